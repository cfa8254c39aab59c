/*
 * Runs a small end-to-end demo. Spring builds the context from this class, which supplies the JDBC
 * data source and transaction manager and imports DatabaseConfig; main takes BaseDao from that
 * context. main recreates example_article, inserts five articles, prints a sorted first page, then
 * runs ArticleQueryBuilder's named and positional forms. Finally it builds a MongoService from the
 * example.mongo properties and pages through three notes. All of this happens inside
 * try-with-resources, so the context is closed even when a step throws.
 */
package com.dornemex.example;

import com.dornemex.db.Sorts;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.PageSearch;
import com.dornemex.example.po.ArticlePo;
import com.dornemex.jdbc.BaseDao;
import com.dornemex.jdbc.SqlAndParameters;
import com.dornemex.jdbc.config.DatabaseConfig;
import com.dornemex.jdbc.ds.DefaultDataSource;
import com.dornemex.jdbc.mongo.MongoProperty;
import com.dornemex.jdbc.mongo.MongoService;
import com.dornemex.jdbc.mongo.MongoTemplateFactory;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * The application's part: a data source and a transaction manager from example.properties, with
 * DatabaseConfig imported. Then a few articles through the dao and a few notes through MongoService.
 */
@Configuration
@Import(DatabaseConfig.class)
@EnableAspectJAutoProxy
@PropertySource("classpath:example.properties")
public class ExampleMain {

    @Bean
    public DefaultDataSource dataSource(Environment environment) {
        DefaultDataSource dataSource = new DefaultDataSource();
        // Only the URL is set here, no username or password. A URL the data source does not
        // support throws UnsupportedOperationException, as the data source tests show, and that
        // aborts context start-up.
        dataSource.setJdbcUrl(environment.getProperty("example.jdbcUrl"));
        return dataSource;
    }

    @Bean
    public DataSourceTransactionManager transactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleMain.class)) {
            BaseDao dao = context.getBean(BaseDao.class);
            // Dropping first lets the demo be rerun against the same database.
            dao.update("drop table if exists example_article");
            dao.update("create table example_article (id bigint primary key, title varchar(100), author varchar(50), views int)");
            dao.insert(List.of(new ArticlePo(1L, "Paging", "ann", 120), new ArticlePo(2L, "Pools", "bob", 80),
                    new ArticlePo(3L, "Dialects", "ann", 45), new ArticlePo(4L, "Mappers", "cid", 300),
                    new ArticlePo(5L, "Fragments", "ann", 210)));

            // Page 1 of size 3 by views descending gives articles 4 (300), 5 (210) and 1 (120),
            // with a total of 5.
            GenericPager<ArticlePo> page = dao.selectSplit(new ArticlePo(), 1, 3, new Sorts.Sort("views", "desc"));
            System.out.println("Most viewed, page 1 of 3 rows, " + page.getTotalCount() + " articles in all:");
            page.getDatas().forEach(article -> System.out.println("  " + article));

            ArticleQueryBuilder builder = new ArticleQueryBuilder("ann", 100);
            SqlAndParameters<Map<String, Object>> named = builder.genMapSql();
            // author ann with views >= 100 gives articles 1 and 5, in id order.
            System.out.println("ann's articles with 100 views or more: " + dao.select(named.getSql(), named.getParameters(), new ArticlePo()));
            // The extra 1L fills the third ? after ann and 100, leaving only article 5.
            SqlAndParameters<Object[]> positional = builder.genArraySql("and id <> ?", new Object[]{1L});
            System.out.println("the same but article 1: " + dao.select(positional.getSql(), positional.getParameters(), new ArticlePo()));

            Environment environment = context.getEnvironment();
            MongoProperty property = new MongoProperty();
            property.setIp(environment.getProperty("example.mongo.ip"));
            // Falls back to 27017 when the property is missing. A missing database property gives
            // null, which the factory refuses.
            property.setPort(environment.getProperty("example.mongo.port", Integer.class, 27017));
            property.setDatabase(environment.getProperty("example.mongo.database"));
            property.setUserName(environment.getProperty("example.mongo.userName"));
            property.setPassword(environment.getProperty("example.mongo.password"));
            property.setMaxSize(4);
            property.setMaxIdleTimeSeconds(60);
            property.setMaxWaitTimeSeconds(10);
            MongoService mongo = new MongoService();
            mongo.setMongoTemplate(new MongoTemplateFactory().createTemplate(property));
            // Dropping first keeps a rerun from failing on the notes' duplicate _id values.
            mongo.dropCollection(Note.class);
            mongo.insertBatch(List.of(new Note("n1", "buy milk", 1), new Note("n2", "call ann", 2),
                    new Note("n3", "fix paging", 3)), Note.class);
            // Ascending order, page 1 of size 2: n1 and n2, with 3 in all.
            GenericPager<Note> notes = mongo.queryPageList(new Query(), Note.class, null, new PageSearch(1, 2),
                    new Sorts.Sort("order", "asc"));
            System.out.println("Notes, page 1 of 2, " + notes.getTotalCount() + " in all: " + notes.getDatas());
        }
    }
}
