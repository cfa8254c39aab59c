/*
 * Pins down how SqlFragmentBuilder decides whether to keep a piece of SQL and which parameters it
 * stores. The first test feeds every add form to one builder and checks the joined fragment and
 * the parameter map. The second checks that a leading AND is stripped. The third uses the builder
 * inside an AbstractSqlBuilder subclass and runs the generated SQL through BaseDao on PostgreSQL,
 * after recreating t_user with three users.
 */
package com.dornemex.jdbc.sqlgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dornemex.jdbc.BaseDao;
import com.dornemex.jdbc.SqlAndParameters;
import com.dornemex.jdbc.TestDatabases;
import com.dornemex.jdbc.UserPo;
import com.dornemex.jdbc.UserPo_mapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SqlFragmentBuilderTest {

    @Test
    void addFormsSkipAsEachSays() {
        // The constructor's text starts the fragment, and each kept piece is appended after a
        // space.
        SqlFragmentBuilder builder = new SqlFragmentBuilder("1=1");
        // A single value that is null, or empty as on the next line, drops both the piece and its
        // parameter.
        builder.add("and a = :a", "a", null);
        builder.add("and a = :a", "a", "");
        // A trailing true keeps the piece even though its value is null. A trailing false, as on
        // the next line, drops it even with a value.
        builder.add("and b = :b", "b", null, true);
        builder.add("and c = :c", "c", 3, false);
        // With two or three values the piece is kept when any value is non-null, an empty string
        // counting as present. Then every value is stored, nulls included.
        builder.add("and d between :d1 and :d2", "d1", null, "d2", "");
        // All values null drops the piece, as in the three-value form below.
        builder.add("and e = :e1", "e1", null, "e2", null);
        // A trailing false drops a multi-value piece even when every value is set.
        builder.add("and f = :f1", "f1", 1, "f2", 2, false);
        builder.add("and g in (:g1, :g2, :g3)", "g1", null, "g2", null, "g3", 7);
        builder.add("and h = :h1", "h1", null, "h2", null, "h3", null);
        builder.add("and i = :i1", "i1", 1, "i2", 2, "i3", 3, false);
        // A repeated piece is appended again and its parameter overwritten, so b ends up as again.
        builder.add("and b = :b", "b", "again");
        // Text without parameters is always appended.
        builder.add("order by 1");
        assertEquals("1=1 and b = :b and d between :d1 and :d2 and g in (:g1, :g2, :g3) and b = :b order by 1", builder.getFragment());
        Map<String, Object> expected = new HashMap<>();
        expected.put("b", "again");
        expected.put("d1", null);
        expected.put("d2", "");
        expected.put("g1", null);
        expected.put("g2", null);
        expected.put("g3", 7);
        assertEquals(expected, builder.getParameters());
        // The builder can still be extended after it has been read; a new getParameters call
        // includes z.
        builder.add("and z = :z", "z", "late");
        assertEquals("late", builder.getParameters().get("z"));
    }

    @Test
    void leadingAndIsDropped() {
        SqlFragmentBuilder builder = new SqlFragmentBuilder();
        // The leading AND is matched regardless of case and removed, leaving the space that
        // followed it.
        builder.add("AND a = :a", "a", 1);
        builder.add("and b = :b", "b", 2);
        assertEquals(" a = :a and b = :b", builder.getNoLeadingAndFragment());
    }

    /** A caller's builder: the users older than a minimum age, named like a pattern where one is given. */
    static class UserQuery extends AbstractSqlBuilder {
        String namePattern;
        Integer minAge;

        @Override
        public SqlAndParameters<Map<String, Object>> genMapSql() {
            // Delegates with an empty where tail and an empty extra map.
            return genMapSql("", new HashMap<>());
        }

        @Override
        public SqlAndParameters<Map<String, Object>> genMapSql(String extWhere, Map<String, Object> extMap) {
            SqlFragmentBuilder where = new SqlFragmentBuilder();
            where.add("and user_name like :name", "name", getNotEmptyValue(namePattern));
            where.add("and age > :age", "age", minAge);
            where.add(extWhere);
            // The empty pattern is dropped, as the first query below shows. extMap is put over the
            // builder's parameters, so an extra with the same name wins.
            Map<String, Object> parameters = new HashMap<>(where.getParameters());
            parameters.putAll(extMap);
            // The builder starts empty here, so the fragment's first and follows the 1=1.
            return new SqlAndParameters<>("select * from t_user where 1=1 " + where.getFragment() + " order by id", parameters);
        }

        @Override
        public SqlAndParameters<Object[]> genArraySql() {
            throw new UnsupportedOperationException();
        }

        @Override
        public SqlAndParameters<Object[]> genArraySql(String extWhere, Object[] extObjs) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    void builtSqlRunsThroughTheDao() {
        try (AnnotationConfigApplicationContext context = TestDatabases.postgres()) {
            BaseDao dao = context.getBean(BaseDao.class);
            dao.update("drop table if exists t_user");
            dao.update(UserPo_mapper.DDL);
            dao.insert(List.of(new UserPo(1L, "ann", 10), new UserPo(2L, "bob", 20), new UserPo(3L, "bea", 30)));
            UserQuery query = new UserQuery();
            query.namePattern = "";
            query.minAge = 15;
            SqlAndParameters<Map<String, Object>> sql = query.genMapSql();
            // The empty pattern is dropped, leaving only age > 15, which matches bob and bea, ids
            // 2 and 3.
            assertEquals(List.of(2L, 3L), ids(dao.select(sql.getSql(), sql.getParameters(), new UserPo())));
            query.namePattern = "b%";
            // b% and age > 15 match ids 2 and 3, and the extra condition id <> 3 leaves only 2.
            sql = query.genMapSql("and id <> :id", Map.of("id", 3));
            assertEquals(List.of(2L), ids(dao.select(sql.getSql(), sql.getParameters(), new UserPo())));
        }
    }

    static List<Long> ids(List<UserPo> users) {
        return users.stream().map(UserPo::getId).collect(Collectors.toList());
    }
}
