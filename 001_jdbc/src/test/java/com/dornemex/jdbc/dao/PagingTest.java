/*
 * Checks every selectSplit overload on both PostgreSQL and MySQL over five users, ids 1 to 5 with
 * ages 10 to 50. It also checks the Oracle and dm paging SQL as plain text. Each pager is
 * flattened by page into its total count followed by the page's ids, so one expected list covers
 * both the count and the page contents. Overloads without page numbers take them from the
 * PageSearch in ListPageContext, which is cleared after each test.
 */
package com.dornemex.jdbc.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dornemex.db.Sorts.Sort;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;
import com.dornemex.db.page.PageSearch;
import com.dornemex.jdbc.SqlAndParameters;
import com.dornemex.jdbc.TestDatabases;
import com.dornemex.jdbc.UserPo;
import com.dornemex.jdbc.UserPo_mapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.RowMapper;

class PagingTest {
    /**
     * Yields the id as a Long, the same type that page extracts from UserPo and map rows.
     */
    static final RowMapper<Object> ID = (rs, i) -> rs.getLong("id");
    static final Sort DESC = new Sort("id", "desc");
    /**
     * age > 0 matches all five rows, so only the paging narrows the result.
     */
    static final String SQL = "select * from t_user where age > ?";
    static final String NAMED = "select * from t_user where age > :age";
    static final Object[] ARGS = {0};
    static final Map<String, Object> PARAMS = Map.of("age", 0);

    @AfterEach
    void clearPage() {
        ListPageContext.setPageSearch(null);
    }

    /** Total count, then the page's ids. */
    static List<Object> page(GenericPager<?> pager) {
        // Map ids are converted through Number to long, so they compare equal to the Long ids from
        // the other row kinds.
        List<Object> result = pager.getDatas().stream()
                .map(row -> row instanceof UserPo ? ((UserPo) row).getId() : row instanceof Map ? ((Number) ((Map<?, ?>) row).get("id")).longValue() : row)
                .collect(Collectors.toList());
        // The total is an int, so each expected list starts with an Integer such as 5, followed by
        // Long ids.
        result.add(0, pager.getTotalCount());
        return result;
    }

    @ParameterizedTest
    @ValueSource(strings = {"postgres", "mysql"})
    void everySelectSplitForm(String database) {
        try (AnnotationConfigApplicationContext context = database.equals("mysql") ? TestDatabases.mysql() : TestDatabases.postgres()) {
            SqlDaoSupport dao = context.getBean(SqlDaoSupport.class);
            // The paging helper's type follows the database under test.
            assertEquals(database, dao.getPaginationHelper().getType());
            dao.update("drop table if exists t_user");
            dao.update(UserPo_mapper.DDL);
            for (long id = 1; id <= 5; id++) {
                dao.insert(new UserPo(id, "u" + id, (int) id * 10));
            }
            UserPo all = new UserPo();
            // Descending by id with page size 2, page 1 is 5 and 4, page 2 is 3 and 2, and page 3
            // is just 1, with a total of 5 each time.
            List<Object> page1 = List.of(5, 5L, 4L), page2 = List.of(5, 3L, 2L), page3 = List.of(5, 1L);
            assertEquals(page1, page(dao.selectSplit(all, 1, 2, DESC)));
            assertEquals(page2, page(dao.selectSplit(all, 2, 2, DESC)));
            // Ages above 20 with id below 5 leave ids 3 and 4, so page 2 of size 1 holds one row
            // out of a total of 2.
            GenericPager<UserPo> where = dao.selectSplit(new UserPo(), "AND age > :age and id < :id", Map.of("age", 20, "id", 5), 2, 1);
            assertEquals(List.of(2, 1), List.of(where.getTotalCount(), where.getDatas().size()));
            // The Sort argument orders SQL that has no order by of its own; the other calls put
            // the order in the SQL text.
            assertEquals(page3, page(dao.selectSplit(SQL, ARGS, 3, 2, ID, DESC)));
            assertEquals(page2, page(dao.selectSplit(SQL + " order by id desc", ARGS, 2, 2, ID)));
            assertEquals(page2, page(dao.selectSplit("select id from t_user order by id desc", (Object[]) null, 2, 2, ID)));
            assertEquals(page2, page(dao.selectSplit(SQL + " order by id desc", ARGS, 2, 2, all)));
            // With neither a mapper nor a UserPo the rows are maps, which page handles.
            assertEquals(page2, page(dao.selectSplit(NAMED + " order by id desc", PARAMS, 2, 2)));
            assertEquals(page2, page(dao.selectSplit(NAMED, PARAMS, 2, 2, DESC)));
            assertEquals(page2, page(dao.selectSplit(SQL + " order by id desc", ARGS, 2, 2)));
            assertEquals(page3, page(dao.selectSplit(SQL, ARGS, 3, 2, DESC)));
            assertEquals(page2, page(dao.selectSplit(NAMED + " order by id desc", PARAMS, 2, 2, ID)));
            assertEquals(page1, page(dao.selectSplit(NAMED, PARAMS, 1, 2, ID, DESC)));
            assertEquals(page2, page(dao.selectSplit(NAMED + " order by id desc", PARAMS, 2, 2, all)));
            assertEquals(5, dao.selectSplit(all, 3, 2).getTotalCount());

            // From here on, the overloads take page 2 of size 2 from this PageSearch.
            ListPageContext.setPageSearch(new PageSearch(2, 2));
            assertEquals(page2, page(dao.selectSplit(all, DESC)));
            assertEquals(2, dao.selectSplit(all).getDatas().size());
            assertEquals(page2, page(dao.selectSplit(NAMED, PARAMS, ID, DESC)));
            assertEquals(page2, page(dao.selectSplit(SQL + " order by id desc", ARGS, all)));
            assertEquals(page2, page(dao.selectSplit(SQL + " order by id desc", ARGS, ID)));
            assertEquals(page2, page(dao.selectSplit(NAMED + " order by id desc", PARAMS, all)));
            assertEquals(page2, page(dao.selectSplit(SQL + " order by id desc", ARGS)));
            where = dao.selectSplit(new UserPo(null, "u%", null), "AND age > :age", Map.of("age", 10));
            // u% with age above 10 matches ids 2 to 5, giving a total of 4 with 2 rows on the
            // page.
            assertEquals(List.of(4, 2), List.of(where.getTotalCount(), where.getDatas().size()));

            // A sort field containing a space and an unknown sort direction are both rejected.
            assertThrows(IllegalArgumentException.class, () -> dao.selectSplit(all, 1, 2, new Sort("id desc", null)));
            assertThrows(IllegalArgumentException.class, () -> dao.selectSplit(all, 1, 2, new Sort("id", "sideways")));
        }
    }

    @Test
    void oracleAndDmPageSqlAsText() {
        // No database is needed, because the helper only builds SQL text and arguments here.
        PaginationHelper helper = new PaginationHelper();
        for (String type : new String[]{"Oracle", "dm"}) {
            helper.setType(type);
            // Page 1 needs only an upper bound, so the one rownum limit of 10 is appended to the
            // caller's args as a Long.
            SqlAndParameters<Object[]> first = helper.getSqlPagingQuery("select * from t", new Object[]{1}, new GenericPager<>(1, 10, 100), null);
            assertEquals("select row_.*, rownum rownum_ from (select * from t) row_ where rownum <= ?", first.getSql());
            assertArrayEquals(new Object[]{1, 10L}, first.getParameters());
            SqlAndParameters<Map<String, Object>> third = helper.getSqlPagingQuery("select * from t", Map.of(), new GenericPager<>(3, 10, 100), DESC);
            // Later pages nest once more: page 3 of size 10 covers rows 21 to 30, bound by name,
            // and the sort goes inside the innermost query.
            assertEquals("select * from (select row_.*, rownum rownum_ from (select * from t order by id desc) row_ where rownum <= :endRow_) where rownum_ >= :startRow_", third.getSql());
            assertEquals(Map.of("endRow_", 30L, "startRow_", 21L), third.getParameters());
            // The count query wraps the SQL as a subquery with the alias dby_num.
            assertEquals("select count(*) as dby_num from (select * from t)", new SqlDaoSupport().getJdbcCountQuery("select * from t", type));
            // With 10 and 10, the Oracle and dm args gain end row 20 and then start row 11, as
            // Integers.
            assertArrayEquals(new Object[]{1, 20, 11}, new SqlDaoSupport().getSqlPageArgs(new Object[]{1}, 10, 10, type));
        }
        // Other types append the two numbers unchanged.
        assertArrayEquals(new Object[]{1, 10, 10}, new SqlDaoSupport().getSqlPageArgs(new Object[]{1}, 10, 10, "sqlite"));
        assertArrayEquals(new Object[]{1, 0, 10}, new SqlDaoSupport().getSqlPageArgs(new Object[]{1}, 0, 10, "sqlserver"));
    }
}
