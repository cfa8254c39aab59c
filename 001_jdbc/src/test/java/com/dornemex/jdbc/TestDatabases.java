/*
 * Builds a Spring context for one test database and hands it to the caller, who must close it. The
 * URL and credentials are read from system properties with local defaults and placed in a property
 * source that AppConfig's beans and the imported DatabaseConfig read. AppConfig adds the data
 * source, the transaction manager and a UserServiceImpl around the BaseDao bean.
 */
package com.dornemex.jdbc;

import com.dornemex.jdbc.config.DatabaseConfig;
import com.dornemex.jdbc.ds.DefaultDataSource;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * The test databases, from system properties with this machine's defaults, and the library wired
 * as an application wires it.
 */
public class TestDatabases {
    /**
     * Each value can be overridden with -D on the test run, and the passwords default to empty.
     */
    public static final String PG_URL = System.getProperty("test.pg.url", "jdbc:postgresql://127.0.0.1:5432/test");
    public static final String PG_USER = System.getProperty("test.pg.username", "postgres");
    public static final String PG_PASSWORD = System.getProperty("test.pg.password", "");
    public static final String MYSQL_URL = System.getProperty("test.mysql.url", "jdbc:mysql://127.0.0.1:3306/test");
    public static final String MYSQL_USER = System.getProperty("test.mysql.username", "root");
    public static final String MYSQL_PASSWORD = System.getProperty("test.mysql.password", "");

    public static AnnotationConfigApplicationContext postgres() {
        return context(PG_URL, PG_USER, PG_PASSWORD);
    }

    public static AnnotationConfigApplicationContext mysql() {
        return context(MYSQL_URL, MYSQL_USER, MYSQL_PASSWORD);
    }

    private static AnnotationConfigApplicationContext context(String url, String username, String password) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Added first so these keys win over any other property source defining the same name;
        // app.url feeds the dataSource bean below.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                "app.url", url, "database.username", username, "database.password", password)));
        context.register(AppConfig.class);
        // Refresh must follow the property source and the registration, because the beans read
        // their settings while they are created.
        context.refresh();
        return context;
    }

    /**
     * Proxying is switched on so that the transaction advice from DatabaseConfig can wrap
     * UserServiceImpl.
     */
    @Configuration
    @Import(DatabaseConfig.class)
    @EnableAspectJAutoProxy
    public static class AppConfig {
        @Bean
        public DefaultDataSource dataSource(Environment environment) {
            // Only the URL is set here, yet DatabaseConfigTest checks that this bean still reports
            // the configured username.
            DefaultDataSource dataSource = new DefaultDataSource();
            dataSource.setJdbcUrl(environment.getProperty("app.url"));
            return dataSource;
        }

        @Bean
        public DataSourceTransactionManager transactionManager(DataSource dataSource) {
            return new DataSourceTransactionManager(dataSource);
        }

        @Bean
        public UserServiceImpl userServiceImpl(BaseDao dao) {
            return new UserServiceImpl(dao);
        }
    }
}
