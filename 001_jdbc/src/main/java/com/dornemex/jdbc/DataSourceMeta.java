package com.dornemex.jdbc;

import com.dornemex.db.DatabaseType;

/**
 * 需要连接配置的接口定义
 *
 */
public interface DataSourceMeta {

    /**
     * The username and password can be replaced after construction; DatabaseConfig overwrites both
     * from DatabaseProperties.
     */
    String getUsername();

    String getPassword();

    /**
     * @return the databaseType
     */
    DatabaseType getDatabaseType();

    String getUrl();

    String getDatabaseName();

    String getIp();

    int getPort();

    /**
     * @param username the username to set
     */
    void setUsername(String username);

    /**
     * @param password the password to set
     */
    void setPassword(String password);

}
