/*
 * Runs the DAO's raw-SQL methods against PostgreSQL, and each test starts from the rows ann 10,
 * bob 20 and cid 30. Most calls come in pairs: one with named parameters in a Map, one with
 * positional ? and an Object array. Results are shaped by a RowMapper, or by a UserPo whose type
 * the rows are mapped to, or come back as column-name maps when neither is given.
 */
package com.dornemex.jdbc.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;
import com.dornemex.db.page.PageSearch;
import com.dornemex.infrastructure.ApplicationRuntimeException;
import com.dornemex.jdbc.PostgresDaoTestBase;
import com.dornemex.jdbc.UserPo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

class BaseDaoSqlTest extends PostgresDaoTestBase {
    /**
     * Maps each row to its user_name, so results compare against plain lists of names.
     */
    static final RowMapper<String> NAME = (rs, i) -> rs.getString("user_name");

    @BeforeEach
    void table() {
        createUserTable();
        dao.insert(List.of(new UserPo(1L, "ann", 10), new UserPo(2L, "bob", 20), new UserPo(3L, "cid", 30)));
    }

    @AfterEach
    void clearPage() {
        // The page search set in sqlDaoSupportOwnMethods is held statically, so it is cleared to
        // keep it from leaking into other tests.
        ListPageContext.setPageSearch(null);
    }

    @Test
    void getAndSelectOfSql() {
        String byAge = "select * from t_user where age = :age";
        String byAgeArg = "select * from t_user where age = ?";
        // Without a mapper the row comes back as a map keyed by column name.
        assertEquals("bob", dao.get(byAge, Map.of("age", 20)).get("user_name"));
        assertEquals("bob", dao.get(byAgeArg, new Object[]{20}).get("user_name"));
        assertEquals("bob", dao.get(byAge, Map.of("age", 20), NAME));
        assertEquals("bob", dao.get(byAge, Map.of("age", 20), new UserPo()).getUserName());
        assertEquals("bob", dao.get(byAgeArg, new Object[]{20}, NAME));
        assertEquals(2L, dao.get(byAgeArg, new Object[]{20}, new UserPo()).getId());
        // No matching row gives null rather than an exception.
        assertNull(dao.get(byAgeArg, new Object[]{99}, NAME));

        String older = "select * from t_user where age > :age order by id";
        String olderArg = "select * from t_user where age > ? order by id";
        assertEquals(List.of("bob", "cid"), dao.select(older, Map.of("age", 10), NAME));
        assertEquals(List.of("bob", "cid"), dao.select(olderArg, new Object[]{10}, NAME));
        // Index 1 is cid, the second of the rows ordered by id with age above 10.
        assertEquals(30, dao.select(older, Map.of("age", 10)).get(1).get("age"));
        assertEquals(30, dao.select(olderArg, new Object[]{10}).get(1).get("age"));
        assertEquals(3L, dao.select(older, Map.of("age", 10), new UserPo()).get(1).getId());
        assertEquals(3L, dao.select(olderArg, new Object[]{10}, new UserPo()).get(1).getId());
    }

    @Test
    void executeAndQueryForValues() {
        // execute returns the affected row count for both parameter styles.
        assertEquals(1, dao.execute("update t_user set age = ? where id = ?", new Object[]{11, 1}));
        assertEquals(1, dao.execute("update t_user set age = :age where id = :id", Map.of("age", 12, "id", 1)));
        assertEquals(12, dao.queryForInt("select age from t_user where id = ?", new Object[]{1}));
        // After the update ann is 12, so only bob and cid are older.
        assertEquals(2, dao.queryForInt("select count(*) from t_user where age > :age", Map.of("age", 12)));
        assertEquals("cid", dao.queryForObject("select user_name from t_user where id = ?", new Object[]{3}, String.class));
        assertEquals("cid", dao.queryForObject("select user_name from t_user where id = :id", Map.of("id", 3), String.class));
    }

    @Test
    void executeCallsRowExecutionOncePerRow() {
        List<String> names = new ArrayList<>();
        // The row action runs once per mapped row, in query order: bob and cid here, then ann from
        // the UserPo form below.
        dao.execute("select * from t_user where age > ? order by id", new Object[]{10}, NAME, names::add);
        dao.execute("select * from t_user where id = ?", new Object[]{1}, new UserPo(), u -> names.add(u.getUserName()));
        assertEquals(List.of("bob", "cid", "ann"), names);
        // A checked exception from the row action is wrapped in ApplicationRuntimeException; null
        // args are accepted here.
        assertThrows(ApplicationRuntimeException.class, () -> dao.execute("select * from t_user", null, NAME, n -> {
            throw new IOException("checked");
        }));
    }

    @Test
    void execCallAndExecBatchUpdate() {
        // DDL goes through update as well.
        dao.update("create or replace procedure t_user_birthday(uid bigint) language sql as 'update t_user set age = age + 1 where id = uid'");
        dao.update("create or replace function t_user_age(uid bigint) returns int language sql as 'select age from t_user where id = uid'");
        // The procedure raises ann's age from 10 to 11, and the function then returns that value
        // through the JDBC escape call form.
        dao.execCall("call t_user_birthday(?)", new Object[]{1L});
        assertEquals(11, dao.execCall("{call t_user_age(?)}", new Object[]{1L}, Integer.class));

        // One statement with two parameter sets, each touching one row, reports 2.
        assertEquals(2, dao.execBatchUpdate("update t_user set user_name = ? where id = ?",
                List.of(new Object[]{"al", 1}, new Object[]{"bo", 2})));
        assertEquals(List.of("al", "bo"), dao.select("select * from t_user where id < 3 order by id", (Object[]) null, NAME));
    }

    @Test
    void sqlDaoSupportOwnMethods() {
        dao.update("update t_user set age = ? where id = ?", new Object[]{31, 3});
        // Without arguments the whole table changes, and the ages become 11, 21 and 32.
        dao.batchUpdate("update t_user set age = age + 1");
        dao.batchUpdate("update t_user set user_name = ? where id = ?", List.<Object[]>of(new Object[]{"bea", 2L}));
        assertEquals(List.of("ann", "bea", "cid"), dao.sqlQuery("select * from t_user order by id", NAME));
        assertEquals(List.of("cid"), dao.sqlQuery("select * from t_user where age > ?", new Object[]{30}, NAME));
        assertEquals(32, dao.sqlQueryListMap("select age from t_user where id = ?", new Object[]{3}).get(0).get("age"));
        // 11 + 21 + 32 = 64, read as a Long.
        assertEquals(64, dao.sqlMathQuery("select sum(age) from t_user", null, Long.class));

        // The list bound to :ids is expanded into one placeholder per element, so in (:ids)
        // matches ids 1 and 3.
        MapSqlParameterSource ids = new MapSqlParameterSource("ids", List.of(1, 3));
        assertEquals(List.of("ann", "cid"), dao.sqlListObjectWhereIn("select * from t_user where id in (:ids) order by id", NAME, ids));
        assertEquals(2, dao.queryListObjectWhereIn("select * from t_user where id in (:ids)", ids).size());

        String sql = "select * from t_user where age > ? order by id";
        // Page 2 of size 2 over the three rows holds only cid, while the total counts all 3.
        GenericPager<String> pager = dao.sqlGeneralQueryPager(sql, new Object[]{0}, NAME, 2, 2);
        assertEquals(3, pager.getTotalCount());
        assertEquals(List.of("cid"), pager.getDatas());
        ListPageContext.setPageSearch(new PageSearch(1, 2));
        // Without page numbers, the page and size come from the PageSearch, here page 1 of size 2.
        assertEquals(List.of("ann", "bea"), dao.sqlGeneralQueryPager(sql, new Object[]{0}, NAME).getDatas());
        // The lone number replaces the page, not the size, so page 2 of size 2 gives cid.
        assertEquals(List.of("cid"), dao.sqlGeneralQueryPager(sql, new Object[]{0}, NAME, 2).getDatas());
        // An uppercase type pages the same way. The original value is put back so that later tests
        // in this class see the wired type.
        dao.getPaginationHelper().setType("POSTGRES");
        assertEquals(List.of("cid"), dao.sqlGeneralQueryPager(sql, new Object[]{0}, NAME, 2, 2).getDatas());
        dao.getPaginationHelper().setType("postgres");
    }
}
