package com.dornemex.jdbc;

/**
 * An SQL and its parameters: a Map for named, an Object[] for positional placeholders.
 */
public class SqlAndParameters<P> {
    private final String sql;
    private final P parameters;

    public SqlAndParameters(String sql, P parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return sql;
    }

    public P getParameters() {
        return parameters;
    }
}
