/*
 * Holds the database username, password and showSql flag, which Spring fills from property
 * placeholders when the class is a Spring bean.
 */
package com.dornemex.jdbc.config;

import org.springframework.beans.factory.annotation.Value;

/**
 * 数据库配置: database.username, database.password and database.showSql of the application's
 * Spring Environment.
 */
public class DatabaseProperties {

    /**
     * A missing property gives null through the SpEL default, not an empty string.
     */
    @Value("${database.username:#{null}}")
    private String username;

    @Value("${database.password:#{null}}")
    private String password;

    /**
     * False when the property is absent.
     */
    @Value("${database.showSql:false}")
    private boolean showSql;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isShowSql() {
        return showSql;
    }
}
