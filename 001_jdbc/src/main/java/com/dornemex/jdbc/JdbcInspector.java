/*
 * Eager singleton, reached through getInstance, that records the primary data source's database
 * type and its DataSourceMeta. The private constructor keeps the static instance the only one.
 */
package com.dornemex.jdbc;

import com.dornemex.db.DatabaseType;

/**
 * The process-wide record of the primary data source and its database type.
 */
public class JdbcInspector {
    private static final JdbcInspector INSTANCE = new JdbcInspector();

    private DatabaseType primaryDatabaseType;
    private DataSourceMeta primaryDataSourceMeta;

    private JdbcInspector() {
    }

    public static JdbcInspector getInstance() {
        return INSTANCE;
    }

    public void setPrimaryDatabaseType(DatabaseType primaryDatabaseType) {
        this.primaryDatabaseType = primaryDatabaseType;
    }

    public void setPrimaryDataSourceMeta(DataSourceMeta primaryDataSourceMeta) {
        this.primaryDataSourceMeta = primaryDataSourceMeta;
    }
}
