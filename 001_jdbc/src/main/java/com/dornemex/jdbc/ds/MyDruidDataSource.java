/*
 * Druid connection pool carrying the same metadata as the Hikari-based pool. setUrl parses a URL
 * into host, port, database name and database type. Alternatively, setDatabaseType, setIp, setPort
 * and setDatabaseName build a URL through Constants and send it back into setUrl. On that path the
 * type and ip must be set before setDatabaseName.
 */
package com.dornemex.jdbc.ds;

import com.alibaba.druid.pool.DruidDataSource;
import com.dornemex.db.DatabaseType;
import com.dornemex.infrastructure.ApplicationRuntimeException;
import com.dornemex.infrastructure.utils.StringUtils;
import com.dornemex.jdbc.Constants;
import com.dornemex.jdbc.DataSourceMeta;
import com.dornemex.jdbc.util.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyDruidDataSource extends DruidDataSource implements DataSourceMeta {

    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public DatabaseType getDatabaseType() {
        return databaseType;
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
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUrl() {
        // Returns the jdbcUrl field inherited from the Druid base class, since this class declares
        // none of its own.
        return jdbcUrl;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setUrl(String jdbcUrl) {
        super.setUrl(jdbcUrl);
        logger.info("jdbcUrl = " + jdbcUrl);

        // A non-null parse result supplies host, port and database name from indexes 0 to 2, and a
        // non-numeric port makes Integer.parseInt throw.
        String[] ipAndPortAndService = TextUtils.parseIpAndPortFromUrl(jdbcUrl);
        if (ipAndPortAndService != null) {
            ip = ipAndPortAndService[0];
            port = Integer.parseInt(ipAndPortAndService[1]);
            databaseName = ipAndPortAndService[2];
        }

        //jdbc:mysql://host:3306/dbname?useUnicode=true&characterEncoding=utf-8&autoReconnect=true
        String[] values = jdbcUrl.split(":");
        // 'jdbc:oracle:thin:@h:1521:db' splits into tokens whose second is 'oracle', so ORACLE is
        // chosen and the method returns on that first match. A URL without any ':' goes to the
        // else branch and throws.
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
            // Hit only when no token matched. A type already set by setDatabaseType survives and
            // is logged.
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

    /**
     * databaseType stays null until setUrl or setDatabaseType assigns it, and the overridden
     * accessors above read these private fields.
     */
    private DatabaseType databaseType = null;
    private String username;
    private String password;
    private String databaseName;
    protected String ip;
    protected int port = 0;

    public void setIp(String ip) {
        assert StringUtils.isNotEmpty(ip);
        this.ip = ip;
    }

    public void setPort(int port) {
        assert port > 0 && port < Integer.MAX_VALUE;
        this.port = port;
    }

    /**
     * Unlike the Hikari-based pool, a failure while applying the derived driver name propagates
     * without being wrapped.
     */
    public void setDatabaseType(int databaseTypeValue) {
        this.databaseType = DatabaseType.getType(databaseTypeValue);
        //自动设置类名
        String driverName = Constants.getDriverClassName(databaseType);
        setDriverClassName(driverName);
    }

    /**
     * Rejects an empty name with an explicit check rather than an assertion. It then requires a
     * type and, except for DERBY, an ip. The built URL goes through setUrl, whose parse may
     * overwrite ip, port and databaseName.
     */
    public void setDatabaseName(String databaseName) {
        if(StringUtils.isEmpty(databaseName)) throw new IllegalArgumentException("databaseName 必须填写!");
        if(databaseType == null) throw new IllegalArgumentException("databaseType must be set firstly!");
        if(databaseType != DatabaseType.DERBY) {
            if (StringUtils.isEmpty(ip)) {
                throw new IllegalArgumentException("ip or port must be set firstly!");
            }
        }
        String url = Constants.getJdbcUrl(this.databaseType, databaseName, this.ip, port);
        setUrl(url);
    }
}
