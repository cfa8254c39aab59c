/*
 * Hikari connection pool that also reports host, port, database name, database type and
 * credentials through DataSourceMeta. These values can be filled in two ways. One is to pass a URL
 * to setJdbcUrl, which parses it. The other is to call setDatabaseType, then setIp and setPort,
 * then setDatabaseName, which builds a URL through Constants and passes it to setJdbcUrl. Either
 * way, setJdbcUrl decides the final host, port, name and type.
 */
package com.dornemex.jdbc.ds;

import com.dornemex.db.DatabaseType;
import com.dornemex.infrastructure.ApplicationRuntimeException;
import com.dornemex.infrastructure.utils.StringUtils;
import com.dornemex.jdbc.Constants;
import com.dornemex.jdbc.DataSourceMeta;
import com.dornemex.jdbc.util.TextUtils;
import com.zaxxer.hikari.HikariDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDataSource extends HikariDataSource implements DataSourceMeta {

    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Stays null until setJdbcUrl recognises the URL or setDatabaseType runs, and setDatabaseName
     * refuses to run while it is null.
     */
    private DatabaseType databaseType = null;

    private String username;
    private String password;
    /**
     * Set only from a parsed URL in setJdbcUrl, never directly from the argument of
     * setDatabaseName.
     */
    private String databaseName;

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    @Override
    public String getUrl() {
        return getJdbcUrl();
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setJdbcUrl(String jdbcUrl) {
        super.setJdbcUrl(jdbcUrl);
        logger.info("jdbcUrl = " + jdbcUrl);

        // When the parser returns an array, indexes 0, 1 and 2 become host, port and database
        // name, and a non-numeric port makes Integer.parseInt throw. A null result leaves the
        // earlier values unchanged.
        String[] ipAndPortAndService = TextUtils.parseIpAndPortFromUrl(jdbcUrl);
        if (ipAndPortAndService != null) {
            ip = ipAndPortAndService[0];
            port = Integer.parseInt(ipAndPortAndService[1]);
            databaseName = ipAndPortAndService[2];
        }

        //jdbc:mysql://host:3306/dbname?useUnicode=true&characterEncoding=utf-8&autoReconnect=true
        String[] values = jdbcUrl.split(":");
        if (values != null && values.length > 1) {
            for (String v : values) {
                if(v.equalsIgnoreCase("mysql")) {
                    this.databaseType = DatabaseType.MYSQL;
                    return;
                }

                if(v.equalsIgnoreCase("oracle")) {
                    this.databaseType = DatabaseType.ORACLE;
                    return;
                }

                if(v.equalsIgnoreCase("postgres") || v.equalsIgnoreCase("postgresql")) {
                    this.databaseType = DatabaseType.POSTGRES;
                    return;
                }

                if(v.equalsIgnoreCase("sqlite")) {
                    this.databaseType = DatabaseType.SQLITE;
                    return;
                }

                if(v.equalsIgnoreCase("dm")) {
                    this.databaseType = DatabaseType.DAMENG;
                    return;
                }
            }
            // Reached only when no token matched. A type set earlier by setDatabaseType is then
            // kept and logged instead of throwing.
            if (this.databaseType == null) {
                throw new UnsupportedOperationException("不支持的数据库URL参数：" + jdbcUrl);
            }
            logger.info("数据库类型：" + databaseType.name());

        } else {
            throw new ApplicationRuntimeException("DataSource set jdbcUrl error: " + jdbcUrl);
        }
    }

    @Override
    public void setDriverClassName(String driverClassName) {
        super.setDriverClassName(driverClassName);
        logger.debug("driverClassName = " + driverClassName);
    }

    protected String ip;
    protected int port = 0;

    /**
     * Maps the numeric code to a DatabaseType and derives the driver class from it. Any exception
     * while applying that driver is rethrown as IllegalArgumentException naming the driver.
     */
    public void setDatabaseType(int databaseTypeValue) {
        this.databaseType = DatabaseType.getType(databaseTypeValue);
        //自动设置类名
        String driverName = Constants.getDriverClassName(databaseType);
        try {
            setDriverClassName(driverName);
        } catch (Exception e) {
            throw new IllegalArgumentException("未找到该驱动：" + driverName, e);
        }
    }

    public void setIp(String ip) {
        assert StringUtils.isNotEmpty(ip);
        this.ip = ip;
    }

    public void setPort(int port) {
        assert port > 0 && port < Integer.MAX_VALUE;
        this.port = port;
    }

    /**
     * DERBY skips the ip check, and port is not checked, so it stays 0 if setPort was never
     * called. The built URL goes through setJdbcUrl, which re-parses it and may replace ip, port
     * and databaseName.
     */
    public void setDatabaseName(String databaseName) {
        if(databaseType == null) throw new IllegalArgumentException("databaseType must be set firstly!");
        if(databaseType != DatabaseType.DERBY) {
            if (StringUtils.isEmpty(ip)) {
                throw new IllegalArgumentException("ip or port must be set firstly!");
            }
        }
        assert StringUtils.isNotEmpty(databaseName);
        String url = Constants.getJdbcUrl(this.databaseType, databaseName, this.ip, port);
        setJdbcUrl(url);
    }
}
