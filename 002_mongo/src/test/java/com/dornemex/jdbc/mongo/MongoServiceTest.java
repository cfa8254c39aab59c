/*
 * Runs MongoService against the in-memory server, which is started once on a free port with the
 * user tester and the password secret. The shared service gets its template from
 * MongoTemplateFactory with those credentials. Every test begins with both the Person-class
 * collection and the people collection dropped, so each test sees only what it inserts. The tests
 * cover authentication and argument checks, creating and dropping collections, and inserts,
 * updates and deletes addressed by class or by collection name. They also cover sorted and paged
 * listing.
 */
package com.dornemex.jdbc.mongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornemex.db.Sorts;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.PageSearch;
import com.dornemex.stubs.MongoServerStandIn;
import com.mongodb.MongoSecurityException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

class MongoServiceTest {
    static MongoServerStandIn server;
    static int port;
    /**
     * Created at class load, but usable only after start has set its template.
     */
    static MongoService service = new MongoService();

    public static class Person {
        @Id
        public String id;
        public String name;
        public int age;

        public Person(String id, String name, int age) {
            this.id = id;
            this.name = name;
            this.age = age;
        }
    }

    /**
     * Reads port, so it must be called after start has bound the server; minSize is left at 0.
     */
    static MongoProperty property(String ip, String database, String password) {
        MongoProperty property = new MongoProperty();
        property.setIp(ip);
        property.setPort(port);
        property.setDatabase(database);
        property.setUserName("tester");
        property.setPassword(password);
        property.setMaxSize(4);
        property.setMaxIdleTimeSeconds(60);
        property.setMaxWaitTimeSeconds(5);
        return property;
    }

    static List<String> names(List<Person> people) {
        return people.stream().map(p -> p.name).collect(Collectors.toList());
    }

    @BeforeAll
    static void start() {
        server = new MongoServerStandIn("testdb", "tester", "secret");
        // Port 0 lets the server take a free port, which is read back from the bound address.
        port = server.start("127.0.0.1", 0).getPort();
        service.setMongoTemplate(new MongoTemplateFactory().createTemplate(property("127.0.0.1", "testdb", "secret")));
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @BeforeEach
    void empty() {
        service.dropCollection(Person.class);
        service.dropCollection("people");
    }

    @Test
    void templateIsAuthenticatedAndChecksItsArguments() {
        MongoTemplate wrong = new MongoTemplateFactory().createTemplate(property("127.0.0.1", "testdb", "wrong"));
        // The wrong password only surfaces on the first command. It arrives wrapped in a
        // RuntimeException whose cause is the driver's MongoSecurityException, while
        // createTemplate itself does not throw.
        assertInstanceOf(MongoSecurityException.class, assertThrows(RuntimeException.class, wrong::getCollectionNames).getCause());
        assertEquals("testdb", service.getMongoTemplate().getDb().getName());
        // An empty host and, next, a null database are both refused by the factory with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new MongoTemplateFactory().createTemplate(property("", "testdb", "secret")));
        assertThrows(IllegalArgumentException.class, () -> new MongoTemplateFactory().createTemplate(property("127.0.0.1", null, "secret")));
    }

    @Test
    void createAndDropCollections() {
        service.createCollection(Person.class);
        service.createCollection("people");
        assertTrue(service.getMongoTemplate().collectionExists(Person.class));
        assertTrue(service.getMongoTemplate().collectionExists("people"));
        service.dropCollection(Person.class);
        service.dropCollection("people");
        assertFalse(service.getMongoTemplate().collectionExists(Person.class));
        assertFalse(service.getMongoTemplate().collectionExists("people"));
    }

    @Test
    void insertUpdateAndDeleteByClassAndByName() {
        service.insert(new Person("1", "ann", 10));
        service.insertBatch(List.of(new Person("2", "bob", 20), new Person("3", "cid", 30)), Person.class);
        // Ids 1 and 2 are reused in people, since ids need only be unique within one collection.
        service.insert(new Person("1", "dan", 40), "people");
        service.insertBatch(List.of(new Person("2", "eve", 50)), "people");

        // Each update changes one field of one document, so each reports one modified document.
        assertEquals(1, service.updateById("1", "age", 11, Person.class).getModifiedCount());
        assertEquals(1, service.updateById("1", "age", 41, "people").getModifiedCount());
        // Afterwards document 2 reads name bo and age 21, as the listings below confirm.
        assertEquals(1, service.updateEntity("2", new Person("2", "bo", 21)).getModifiedCount());
        assertEquals(1, service.updateEntity("2", new Person("2", "ev", 51), "people").getModifiedCount());
        Query all = new Query();
        // A null collection name means the Person class's own collection. Sorting by _id ascending
        // gives 1, 2, 3, so the ages 11, 21 and 30 show both class-addressed updates and the
        // untouched third row.
        assertEquals(List.of(11, 21, 30), service.queryList(all, Person.class, null, new Sorts.Sort("_id", "asc"))
                .stream().map(p -> p.age).collect(Collectors.toList()));
        assertEquals(List.of("dan", "ev"), names(service.queryList(new Query(), Person.class, "people", new Sorts.Sort("_id", "asc"))));
        assertEquals(41, service.queryList(new Query(Criteria.where("name").is("dan")), Person.class, "people", null).get(0).age);

        assertEquals(1, service.deleteById("3", Person.class));
        assertEquals(1, service.deleteById("1", "people"));
        // A missing id deletes nothing and returns 0 rather than throwing.
        assertEquals(0, service.deleteById("9", "people"));
        // An empty collection name falls back to the class's collection like null, which now holds
        // ann and bo.
        assertEquals(List.of("ann", "bo"), names(service.queryList(new Query(), Person.class, "", new Sorts.Sort("name", "asc"))));
        // A null sort is enough here only because people holds a single document.
        assertEquals(List.of("ev"), names(service.queryList(new Query(), Person.class, "people", null)));
    }

    @Test
    void queryListSortsBothWays() {
        service.insertBatch(List.of(new Person("1", "b", 2), new Person("2", "c", 3), new Person("3", "a", 1)), Person.class);
        assertEquals(List.of("a", "b", "c"), names(service.queryList(new Query(), Person.class, null, new Sorts.Sort("age", "asc"))));
        assertEquals(List.of("c", "b", "a"), names(service.queryList(new Query(), Person.class, null, new Sorts.Sort("age", "desc"))));
        service.insertBatch(List.of(new Person("1", "x", 1), new Person("2", "y", 2)), "people");
        // Descending age works on the named collection too: y (age 2) comes before x (age 1).
        assertEquals(List.of("y", "x"), names(service.queryList(new Query(), Person.class, "people", new Sorts.Sort("age", "desc"))));
    }

    @Test
    void queryPageListCountsAllMatches() {
        for (int i = 1; i <= 5; i++) {
            service.insert(new Person(String.valueOf(i), "p" + i, i * 10));
            service.insert(new Person(String.valueOf(i), "q" + i, i), "people");
        }
        // age > 10 matches p2 to p5, four of the five. Page 1 of size 3, sorted by age descending,
        // gives p5, p4 and p3.
        GenericPager<Person> first = service.queryPageList(new Query(Criteria.where("age").gt(10)), Person.class, null,
                new PageSearch(1, 3), new Sorts.Sort("age", "desc"));
        assertEquals(4, first.getTotalCount());
        assertEquals(List.of("p5", "p4", "p3"), names(first.getDatas()));
        // Page 2 skips the first three matches and holds the one left, p2, while the total stays
        // 4.
        GenericPager<Person> second = service.queryPageList(new Query(Criteria.where("age").gt(10)), Person.class, null,
                new PageSearch(2, 3), new Sorts.Sort("age", "desc"));
        assertEquals(4, second.getTotalCount());
        assertEquals(List.of("p2"), names(second.getDatas()));
        // With no criteria all five match. Page 2 of size 2 in ascending age skips q1 and q2,
        // giving q3 and q4.
        GenericPager<Person> named = service.queryPageList(new Query(), Person.class, "people", new PageSearch(2, 2), new Sorts.Sort("age", "asc"));
        assertEquals(5, named.getTotalCount());
        assertEquals(List.of("q3", "q4"), names(named.getDatas()));
    }
}
