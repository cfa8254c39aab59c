/*
 * Exercises the DAO's UserPo-based methods on a fresh t_user for each test. Non-null properties of
 * the passed object become either written values or equality and like filters. These can be
 * narrowed by an extra AND fragment with named or positional arguments.
 */
package com.dornemex.jdbc.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dornemex.db.Sorts;
import com.dornemex.jdbc.PostgresDaoTestBase;
import com.dornemex.jdbc.UserPo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BaseDaoPoTest extends PostgresDaoTestBase {

    @BeforeEach
    void table() {
        createUserTable();
    }

    /**
     * Only the id is set, so it acts as the sole filter; get returns null when no row matches.
     */
    static UserPo byId(long id) {
        return dao.get(new UserPo(id, null, null));
    }

    static List<Long> ids(List<UserPo> users) {
        return users.stream().map(UserPo::getId).collect(Collectors.toList());
    }

    @Test
    void insertUpdateSaveGetAndDelete() {
        assertEquals(1, dao.insert(new UserPo(1L, "ann", null)));
        assertEquals(7, byId(1).getAge(), "a null property is not written: the column default stays");
        // Both insert forms return the total number of rows written, 2 here.
        assertEquals(2, dao.insert(List.of(new UserPo(2L, "bob", 20), new UserPo(3L, "cid", 30))));
        assertEquals(2, dao.insertBatch(List.of(new UserPo(4L, "dan", null), new UserPo(5L, "eve", 50))));
        assertNull(byId(4).getAge(), "insertBatch writes null properties as null");

        // Updates by primary key; with userName null only age changes, so bob stays.
        assertEquals(1, dao.update(new UserPo(2L, null, 21)));
        assertEquals("bob", byId(2).getUserName());
        assertEquals(21, byId(2).getAge());
        assertEquals(2, dao.update(List.of(new UserPo(2L, "bo", null), new UserPo(3L, "ci", null))));
        // Age 30 survives because the list update also skips null properties.
        assertEquals(30, byId(3).getAge());
        assertEquals(1, dao.updateBatch(List.of(new UserPo(5L, "eva", null))));
        assertNull(byId(5).getAge(), "updateBatch sets null properties to null");

        // save inserts when id 6 is new and updates when it exists, again skipping the null name.
        assertEquals(1, dao.save(new UserPo(6L, "fay", 60)));
        assertEquals(1, dao.save(new UserPo(6L, null, 61)));
        assertEquals("fay", byId(6).getUserName());
        assertEquals(61, byId(6).getAge());

        // userName %a% is matched with like and finds ann, dan, eva and fay, while bo and ci no
        // longer contain an a.
        assertEquals(List.of(1L, 4L, 5L, 6L), ids(dao.select(new UserPo(null, "%a%", null), new Sorts.Sort("id", "asc"))));
        assertEquals(1, dao.delete(new UserPo(null, "fay", null)));
        assertNull(byId(6));
        assertEquals(2, dao.delete(List.of(new UserPo(4L, null, null), new UserPo(5L, null, null))));
        // An empty UserPo filters nothing, which leaves ids 3, 2 and 1 after the deletes.
        assertEquals(List.of(3L, 2L, 1L), ids(dao.select(new UserPo(), new Sorts.Sort("id", "desc"))));
    }

    @Test
    void whereAndArgsNamedAndPositional() {
        dao.insert(List.of(new UserPo(1L, "ann", 10), new UserPo(2L, "bob", 20), new UserPo(3L, "bill", 30)));
        // b% keeps bob (20) and bill (30), and the appended AND age > 25 leaves only id 3.
        assertEquals(List.of(3L), ids(dao.select(new UserPo(null, "b%", null), "AND age > :age", Map.of("age", 25))));
        assertEquals(List.of(3L), ids(dao.select(new UserPo(null, "b%", null), "AND age > ?", new Object[]{25})));
        assertEquals("bob", dao.get(new UserPo(), "AND age = :age", Map.of("age", 20)).getUserName());
        assertEquals("ann", dao.get(new UserPo(), "AND age < ?", new Object[]{15}).getUserName());

        // In update the non-null age is the value written, and the fragment alone picks rows 2 and
        // 3.
        assertEquals(2, dao.update(new UserPo(null, null, 99), "AND id > :id", Map.of("id", 1)));
        assertEquals(99, byId(3).getAge());
        assertEquals(1, dao.update(new UserPo(null, "zed", null), "AND id = ?", new Object[]{1}));
        assertEquals("zed", byId(1).getUserName());

        // In delete the non-null age is a filter ANDed with the fragment; rows 2 and 3 both have
        // age 99 by now.
        assertEquals(1, dao.delete(new UserPo(null, null, 99), "AND id = :id", Map.of("id", 2)));
        assertEquals(1, dao.delete(new UserPo(null, null, 99), "AND id = ?", new Object[]{3}));
        assertEquals(List.of(1L), ids(dao.select(new UserPo())));
    }
}
