/*
 * Builds one article search in two forms for BaseDao. genMapSql uses SqlFragmentBuilder and named
 * parameters; genArraySql writes ? placeholders with a positional array assembled by hand. Both
 * put the caller's extra where text after the two filters and order by id. The extra values must
 * therefore fit that text's own placeholders.
 */
package com.dornemex.example;

import com.dornemex.jdbc.SqlAndParameters;
import com.dornemex.jdbc.sqlgen.AbstractSqlBuilder;
import com.dornemex.jdbc.sqlgen.SqlFragmentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The articles of an author with at least some views; an empty filter is left out.
 */
public class ArticleQueryBuilder extends AbstractSqlBuilder {
    private static final String SELECT = "select * from example_article where ";

    private final String author;
    private final Integer minViews;

    public ArticleQueryBuilder(String author, Integer minViews) {
        this.author = author;
        this.minViews = minViews;
    }

    @Override
    public SqlAndParameters<Map<String, Object>> genMapSql() {
        return genMapSql("", new HashMap<>());
    }

    @Override
    public SqlAndParameters<Map<String, Object>> genMapSql(String extWhere, Map<String, Object> extMap) {
        // 1=1 keeps the statement valid when every filter is dropped.
        SqlFragmentBuilder where = new SqlFragmentBuilder("1=1");
        where.add("and author = :author", "author", getNotEmptyValue(author));
        where.add("and views >= :minViews", "minViews", minViews);
        where.add(extWhere);
        Map<String, Object> parameters = new HashMap<>(where.getParameters());
        // Extras are put last, so an extra named author or minViews replaces that filter's value.
        parameters.putAll(extMap);
        return new SqlAndParameters<>(SELECT + where.getFragment() + " order by id", parameters);
    }

    @Override
    public SqlAndParameters<Object[]> genArraySql() {
        return genArraySql("", new Object[0]);
    }

    @Override
    public SqlAndParameters<Object[]> genArraySql(String extWhere, Object[] extObjs) {
        StringBuilder sql = new StringBuilder(SELECT + "1=1");
        List<Object> args = new ArrayList<>();
        if (!isSqlNull(author)) {
            sql.append(" and author = ?");
            args.add(author);
        }
        if (minViews != null) {
            sql.append(" and views >= ?");
            args.add(minViews);
        }
        // The extra text comes after the filters, so its ? placeholders take the values appended
        // last. For example, ("ann", 100) with "and id <> ?" and {1L} gives the arguments ann,
        // 100, 1L.
        sql.append(' ').append(extWhere).append(" order by id");
        args.addAll(Arrays.asList(extObjs));
        return new SqlAndParameters<>(sql.toString(), args.toArray());
    }
}
