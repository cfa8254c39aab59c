/*
 * Maps each DatabaseType to its JDBC driver class name and builds its connection URL from the
 * database name, host and port. Both switches send any type they do not list, which here is only
 * DERBY, to the default branch. A null type throws NullPointerException at the switch.
 */
package com.dornemex.jdbc;

import com.dornemex.db.DatabaseType;

/**
 * 各数据库的驱动类名和连接URL
 */
public class Constants {

    public static String getDriverClassName(DatabaseType databaseType) {
        switch (databaseType) {
            case MYSQL:
                return "com.mysql.cj.jdbc.Driver";
            case ORACLE:
                return "oracle.jdbc.OracleDriver";
            case POSTGRES:
                return "org.postgresql.Driver";
            case SQLITE:
                return "org.sqlite.JDBC";
            case DAMENG:
                return "dm.jdbc.driver.DmDriver";
            default:
                return "org.apache.derby.jdbc.EmbeddedDriver";
        }
    }

    /**
     * SQLite and Derby are embedded: their URLs name only the database, not ip and port.
     */
    public static String getJdbcUrl(DatabaseType databaseType, String databaseName, String ip, int port) {
        switch (databaseType) {
            case MYSQL:
                return "jdbc:mysql://" + ip + ":" + port + "/" + databaseName;
            case ORACLE:
                // Oracle's thin form puts the database after the slash as the service name.
                return "jdbc:oracle:thin:@//" + ip + ":" + port + "/" + databaseName;
            case POSTGRES:
                return "jdbc:postgresql://" + ip + ":" + port + "/" + databaseName;
            case SQLITE:
                return "jdbc:sqlite:" + databaseName;
            case DAMENG:
                return "jdbc:dm://" + ip + ":" + port + "/" + databaseName;
            default:
                // create=true makes embedded Derby create the database when it does not exist yet.
                return "jdbc:derby:" + databaseName + ";create=true";
        }
    }
}
