/*
 * Checks against PostgreSQL that DatabaseConfig wires one shared set of JDBC beans into the DAO.
 * It also checks that the transaction advice gives UserServiceImpl atomic writes and read-only get
 * methods.
 */
package com.dornemex.jdbc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornemex.jdbc.BaseDao;
import com.dornemex.jdbc.JdbcInspector;
import com.dornemex.jdbc.TestDatabases;
import com.dornemex.jdbc.UserPo;
import com.dornemex.jdbc.PostgresDaoTestBase;
import com.dornemex.jdbc.UserServiceImpl;
import com.dornemex.jdbc.dao.PaginationHelper;
import com.dornemex.jdbc.ds.DefaultDataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

class DatabaseConfigTest extends PostgresDaoTestBase {

    /**
     * The table is created once for the whole class, so rows written by one test stay visible to
     * the other.
     */
    @BeforeAll
    static void table() {
        createUserTable();
    }

    @Test
    void wiresDaoTemplatesHelperAndInspector() {
        assertSame(context.getBean(JdbcTemplate.class), dao.getJdbcTemplate());
        assertSame(context.getBean(NamedParameterJdbcTemplate.class), dao.getNamedParameterJdbcTemplate());
        assertSame(context.getBean(PaginationHelper.class), dao.getPaginationHelper());
        // The helper's type names the database in use.
        assertEquals("postgres", dao.getPaginationHelper().getType());
        assertSame(JdbcInspector.getInstance(), context.getBean(JdbcInspector.class));
        assertEquals(TestDatabases.PG_USER, context.getBean(DefaultDataSource.class).getUsername());
        // Asking the server confirms that the connection really logs in as the configured user.
        assertEquals(TestDatabases.PG_USER, dao.queryForObject("select current_user", (Object[]) null, String.class));
    }

    @Test
    void serviceWritesRollBackTogetherAndReadsAreReadOnly() {
        UserServiceImpl service = context.getBean(UserServiceImpl.class);
        service.insertUsers(new UserPo(1L, "a", 1));
        // The second call inserts id 2 and then fails on the duplicate id 1. The count staying at
        // 1 shows that id 2 was rolled back with it, so one call is one transaction.
        assertThrows(DuplicateKeyException.class,
                () -> service.insertUsers(new UserPo(2L, "b", 2), new UserPo(1L, "again", 3)));
        assertEquals(1, dao.queryForInt("select count(*) from t_user", (Object[]) null));
        // get* runs read-only: PostgreSQL refuses the insert.
        Exception e = assertThrows(RuntimeException.class, () -> service.getCountAfterInsert(new UserPo(3L, "c", 3)));
        // This relies on PostgreSQL's error message containing read-only.
        assertTrue(e.getMessage().contains("read-only"), e.getMessage());
        // Still 1, because the refused insert left nothing behind.
        assertEquals(1, dao.queryForInt("select count(*) from t_user", (Object[]) null));
    }
}
