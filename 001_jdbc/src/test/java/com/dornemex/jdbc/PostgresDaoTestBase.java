/*
 * Shares one PostgreSQL-wired application context and its SqlDaoSupport across all tests of a
 * subclass. start builds both before the first test, stop closes the context after the last, and
 * createUserTable can run in between to reset t_user.
 */
package com.dornemex.jdbc;

import com.dornemex.jdbc.dao.SqlDaoSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A test class's library, wired on PostgreSQL, with an empty t_user on demand.
 */
public abstract class PostgresDaoTestBase {
    protected static AnnotationConfigApplicationContext context;
    protected static SqlDaoSupport dao;

    @BeforeAll
    static void start() {
        context = TestDatabases.postgres();
        dao = context.getBean(SqlDaoSupport.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    protected static void createUserTable() {
        // Dropping first lets the create succeed whatever an earlier test left behind.
        dao.update("drop table if exists t_user");
        dao.update(UserPo_mapper.DDL);
    }
}
