/*
 * Checks three data source kinds against live PostgreSQL and MySQL databases. Each source is
 * configured either from a JDBC URL or from a database type, host, port and name. assertConnects
 * then sets the credentials, compares the source's parsed parts with the TestDatabases URL as
 * split by TextUtils, runs one query through JdbcTemplate and closes the source. Both ways of
 * configuring must therefore agree with that split. The last test checks that bad credentials make
 * the query fail and that an H2 URL is refused by both setters.
 */
package com.dornemex.jdbc.ds;

import static com.dornemex.jdbc.TestDatabases.MYSQL_PASSWORD;
import static com.dornemex.jdbc.TestDatabases.MYSQL_URL;
import static com.dornemex.jdbc.TestDatabases.MYSQL_USER;
import static com.dornemex.jdbc.TestDatabases.PG_PASSWORD;
import static com.dornemex.jdbc.TestDatabases.PG_URL;
import static com.dornemex.jdbc.TestDatabases.PG_USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornemex.db.DatabaseType;
import com.dornemex.jdbc.DataSourceMeta;
import com.dornemex.jdbc.util.TextUtils;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class DataSourcesTest {
    /**
     * Index 0 is the host, 1 the port as text and 2 the database name, as assertConnects reads
     * them.
     */
    static final String[] PG = TextUtils.parseIpAndPortFromUrl(PG_URL);
    static final String[] MYSQL = TextUtils.parseIpAndPortFromUrl(MYSQL_URL);

    /** Connects with the credentials set on the data source and checks who the database says it is. */
    static void assertConnects(DataSourceMeta meta, String user, String password, DatabaseType type, String[] ipPortName) throws Exception {
        meta.setUsername(user);
        meta.setPassword(password);
        assertEquals(type, meta.getDatabaseType());
        assertEquals(ipPortName[0], meta.getIp());
        assertEquals(Integer.parseInt(ipPortName[1]), meta.getPort());
        assertEquals(ipPortName[2], meta.getDatabaseName());
        try {
            // The cast requires meta to be a DataSource as well. Bad credentials throw here on the
            // first connection, which the last test relies on.
            String current = new JdbcTemplate((DataSource) meta).queryForObject("select current_user", String.class);
            // Only the prefix is compared because MySQL's current_user answers user@host. The
            // returned name doubles as the failure message.
            assertTrue(current.startsWith(user), current);
        } finally {
            ((AutoCloseable) meta).close();
        }
    }

    @Test
    void defaultDataSourceFromUrlAndFromParts() throws Exception {
        DefaultDataSource fromUrl = new DefaultDataSource();
        fromUrl.setJdbcUrl(PG_URL);
        assertConnects(fromUrl, PG_USER, PG_PASSWORD, DatabaseType.POSTGRES, PG);

        DefaultDataSource fromParts = new DefaultDataSource();
        // The type is given by its index rather than the enum. Built from parts, the getters must
        // still report MYSQL and the same host, port and name as the URL split.
        fromParts.setDatabaseType(DatabaseType.MYSQL.getTypeIndex());
        fromParts.setIp(MYSQL[0]);
        fromParts.setPort(Integer.parseInt(MYSQL[1]));
        fromParts.setDatabaseName(MYSQL[2]);
        assertConnects(fromParts, MYSQL_USER, MYSQL_PASSWORD, DatabaseType.MYSQL, MYSQL);
    }

    @Test
    void druidDataSourceFromUrlAndFromParts() throws Exception {
        MyDruidDataSource fromUrl = new MyDruidDataSource();
        fromUrl.setUrl(MYSQL_URL);
        assertConnects(fromUrl, MYSQL_USER, MYSQL_PASSWORD, DatabaseType.MYSQL, MYSQL);

        MyDruidDataSource fromParts = new MyDruidDataSource();
        fromParts.setDatabaseType(DatabaseType.POSTGRES.getTypeIndex());
        fromParts.setIp(PG[0]);
        fromParts.setPort(Integer.parseInt(PG[1]));
        fromParts.setDatabaseName(PG[2]);
        assertConnects(fromParts, PG_USER, PG_PASSWORD, DatabaseType.POSTGRES, PG);
    }

    @Test
    void clusterDataSourceFromTwoHostUrl() throws Exception {
        PostgresqlClusterDataSource cluster = new PostgresqlClusterDataSource();
        String host = PG[0] + ":" + PG[1];
        // Two comma-separated hosts, both the same server, with targetServerType=any so either may
        // serve. The getters are still expected to give the single host, port and name.
        cluster.setUrl("jdbc:postgresql://" + host + "," + host + "/" + PG[2] + "?targetServerType=any");
        assertConnects(cluster, PG_USER, PG_PASSWORD, DatabaseType.POSTGRES, PG);
    }

    @Test
    void wrongCredentialsFailAndUnsupportedUrlIsRefused() {
        DefaultDataSource dataSource = new DefaultDataSource();
        dataSource.setJdbcUrl(PG_URL);
        // Any exception type passes, since the failure comes from the connection attempt inside
        // assertConnects.
        assertThrows(Exception.class, () -> assertConnects(dataSource, "no_such_user", "x", DatabaseType.POSTGRES, PG));
        assertThrows(UnsupportedOperationException.class, () -> new DefaultDataSource().setJdbcUrl("jdbc:h2:mem:test"));
        assertThrows(UnsupportedOperationException.class, () -> new MyDruidDataSource().setUrl("jdbc:h2:mem:test"));
    }
}
