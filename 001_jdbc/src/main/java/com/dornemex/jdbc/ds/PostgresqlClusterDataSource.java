/*
 * Druid pool for a PostgreSQL URL that may list several hosts, and it reports metadata for the
 * first host only. setUrl stores the URL in this class's own field and hands it to Druid. It then
 * reads host and port through acquireIpAndPort and the database name through acquireDatabaseName,
 * both of which cut the URL with a SegmentReader. setJdbcUrl only records a URL, and
 * setDatabaseName later feeds that recorded URL into setUrl. For that reason setJdbcUrl and
 * setDatabaseType must be called before setDatabaseName.
 */
package com.dornemex.jdbc.ds;

import com.alibaba.druid.pool.DruidDataSource;
import com.dornemex.db.DatabaseType;
import com.dornemex.infrastructure.ApplicationRuntimeException;
import com.dornemex.infrastructure.utils.SegmentReader;
import com.dornemex.infrastructure.utils.StringUtils;
import com.dornemex.jdbc.Constants;
import com.dornemex.jdbc.DataSourceMeta;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresqlClusterDataSource extends DruidDataSource implements DataSourceMeta {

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
        // Returns this class's private jdbcUrl, which setUrl and the first setJdbcUrl call assign.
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
        // Kept here as well as in Druid so that getUrl and the emptiness check in setJdbcUrl see
        // the value.
        this.jdbcUrl = jdbcUrl;
        super.setUrl(jdbcUrl);
        logger.info("jdbcUrl = " + jdbcUrl);

        String[] ipAndPort = acquireIpAndPort(jdbcUrl);
        // acquireIpAndPort throws instead of returning null, so this branch always runs. A host
        // without ':' gives a one-element array, and reading index 1 then throws
        // ArrayIndexOutOfBoundsException.
        if (ipAndPort != null) {
            ip = ipAndPort[0];
            port = Integer.parseInt(ipAndPort[1]);
            databaseName = acquireDatabaseName(jdbcUrl);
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
            if (this.databaseType == null) {
                throw new UnsupportedOperationException("不支持的数据库URL参数：" + jdbcUrl);
            }
            logger.info("数据库类型：" + databaseType.name());

        } else {
            throw new ApplicationRuntimeException("DataSource set jdbcUrl error: " + jdbcUrl);
        }
    }

    /**
     * Takes the first segment the reader collects between '//' and '/', keeps the part before the
     * first ',', and splits it on ':'. A segment 'h1:5432,h2:5432' gives ['h1', '5432'], and the
     * other hosts are ignored. An empty segment list throws ApplicationRuntimeException.
     */
    protected String[] acquireIpAndPort(String jdbcUrl) {
        SegmentReader reader = new SegmentReader();
        reader.setKeyCaseSensitive(false);
        reader.addKey("//", "/");

        logger.info(reader.read(jdbcUrl));
        List<StringBuilder> paramList = reader.getSolvedList("//", "/");
        if (StringUtils.isEmptyList(paramList)) {
            throw new ApplicationRuntimeException("druid设置的url中未包含任何数据库ip信息：" + jdbcUrl, null);
        }

        String ipPort = paramList.get(0).toString().split(",")[0];
        return ipPort.split(":");
    }

    /**
     * Returns the first segment the reader collects between '/' and '?' as the database name, and
     * throws when none is found.
     */
    protected String acquireDatabaseName(String jdbcUrl) {
        SegmentReader reader = new SegmentReader();
        reader.setKeyCaseSensitive(false);
        reader.addKey("/", "?");

        logger.info(reader.read(jdbcUrl));
        List<StringBuilder> paramList = reader.getSolvedList("/", "?");
        if (StringUtils.isEmptyList(paramList)) {
            throw new ApplicationRuntimeException("druid设置的url中未包含任何数据库名称信息：" + jdbcUrl, null);
        }

       return paramList.get(0).toString();
    }


    @Override
    public void setDriverClassName(String driverClassName) {
        super.setDriverClassName(driverClassName);
        logger.debug("driverClassName = " + driverClassName);
    }

    private DatabaseType databaseType = null;
    private String username;
    private String password;
    private String databaseName;
    private String jdbcUrl;
    protected String ip;
    protected int port = 0;

    @Deprecated
    public void setIp(String ip) {
        assert StringUtils.isNotEmpty(ip);
        this.ip = ip;
    }

    @Deprecated
    public void setPort(int port) {
        assert port > 0 && port < Integer.MAX_VALUE;
        this.port = port;
    }

    /**
     * Records the URL only while none is stored and does not parse it. Later calls, including
     * calls after setUrl, keep the old value and log a warning.
     */
    public void setJdbcUrl(String jdbcUrl) {
        if(StringUtils.isEmpty(this.jdbcUrl)) {
            this.jdbcUrl = jdbcUrl;
        } else {
            logger.warn("jdbcUrl已经存在，无需重复设置! 当前url={}, 要设置的url={}", this.jdbcUrl, jdbcUrl);
        }
    }

    public void setDatabaseType(int databaseTypeValue) {
        this.databaseType = DatabaseType.getType(databaseTypeValue);
        //自动设置类名
        String driverName = Constants.getDriverClassName(databaseType);
        setDriverClassName(driverName);
    }

    /**
     * The argument is only checked for emptiness, and the name actually kept comes from parsing
     * the URL already stored. The type must be set first and, except for DERBY, an ip must already
     * be known from setIp or an earlier setUrl.
     */
    public void setDatabaseName(String databaseName) {
        if(StringUtils.isEmpty(databaseName)) throw new IllegalArgumentException("databaseName 必须填写!");
        if(databaseType == null) throw new IllegalArgumentException("databaseType must be set firstly!");
        if(databaseType != DatabaseType.DERBY) {
            if (StringUtils.isEmpty(ip)) {
                throw new IllegalArgumentException("ip or port must be set firstly!");
            }
        }
        setUrl(jdbcUrl);
    }

}
