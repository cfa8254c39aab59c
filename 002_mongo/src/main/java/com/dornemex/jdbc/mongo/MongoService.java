/*
 * Wraps a MongoTemplate, which must be supplied through setMongoTemplate before any other call,
 * with collection creation and dropping, inserts, deletes and updates matched on the _id field,
 * and list or paged queries. Most operations come in two forms: one finds the collection from the
 * entity class, the other takes a collection name. The query methods add an optional single-field
 * sort to the caller's Query. Paging also adds a skip and limit, counts all matches separately and
 * wraps the page in a GenericPager.
 */
package com.dornemex.jdbc.mongo;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;
import com.dornemex.db.Sorts;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;
import com.dornemex.db.page.PageSearch;
import com.dornemex.infrastructure.utils.StringUtils;

import java.util.List;

import org.bson.Document;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.lang.Nullable;

public class MongoService {

	/**
	 * Null until setMongoTemplate is called; every method dereferences it, so any call made
	 * earlier throws NullPointerException.
	 */
	private MongoTemplate mongoTemplate;

	/**
	 * Field name that every id-based delete and update matches the given id against.
	 */
	public static final String KEY_ID_DEFAULT="_id";

	public <T> MongoCollection createCollection(Class<T> entity) {
		return mongoTemplate.createCollection(entity);
	}


	public void createCollection(String name) {
		mongoTemplate.createCollection(name);
	}

	public <T> void dropCollection(Class<T> entity) {
		mongoTemplate.dropCollection(entity);
	}

	public void dropCollection(String tableName) {
		mongoTemplate.dropCollection(tableName);
	}

	public <T> void insert(T data, String tableName) {
		mongoTemplate.insert(data, tableName);
	}

	public <T> void insert(T data){
		mongoTemplate.insert(data);
	}

	public <T> void insertBatch(List<T> data, Class<T> entity){
		mongoTemplate.insert(data,entity);
	}

	public <T> void insertBatch(List<T> data, String tableName){
		mongoTemplate.insert(data,tableName);
	}

	/**
	 * Returns the number of removed documents: 1 at most, since _id is unique within a collection,
	 * and 0 when nothing matched or no result came back.
	 */
	public long deleteById(String id,String tableName) {
		Query query=new Query(Criteria.where(KEY_ID_DEFAULT).is(id));
		DeleteResult deleteResult=mongoTemplate.remove(query,tableName);
		if(deleteResult != null){
			return deleteResult.getDeletedCount();
		}
		return 0;
	}

	public  <T> long deleteById(String id, Class<T> entity) {
		Query query=new Query(Criteria.where(KEY_ID_DEFAULT).is(id));
		DeleteResult deleteResult=mongoTemplate.remove(query,entity);
		if(deleteResult != null){
			return deleteResult.getDeletedCount();
		}
		return 0;
	}

	/**
	 * Sets only the named field on the first document whose _id equals id and leaves its other
	 * fields as they were; if nothing matches, no document is created.
	 */
	public UpdateResult updateById(String id, String column, Object value, String tableName) {
		Query query=new Query(Criteria.where(KEY_ID_DEFAULT).is(id));
		Update update=new Update();
		update.set(column,value);
		return mongoTemplate.updateFirst(query,update,tableName);
	}

	public <T>UpdateResult updateById(String id, String column, Object value, Class<T> entity) {
		Query query=new Query(Criteria.where(KEY_ID_DEFAULT).is(id));
		Update update=new Update();
		update.set(column,value);
		return mongoTemplate.updateFirst(query,update,entity);
	}

	public <T>UpdateResult updateEntity(String id, T data) {
		Query query=new Query(Criteria.where(KEY_ID_DEFAULT).is(id));
		// The cast requires the converter to turn data into a Document; any other converted type
		// makes the cast throw ClassCastException.
		Document document = (Document) mongoTemplate.getConverter().convertToMongoType(data);
		Update update=Update.fromDocument(document);
		// The collection comes from the runtime class of data, not from the declared type T.
		return mongoTemplate.updateFirst(query,update,data.getClass());
	}

	public <T>UpdateResult updateEntity(String id, T data,String tableName) {
		Query query=new Query(Criteria.where(KEY_ID_DEFAULT).is(id));
		Document document = (Document) mongoTemplate.getConverter().convertToMongoType(data);
		Update update=Update.fromDocument(document);
		return mongoTemplate.updateFirst(query,update,tableName);
	}

	/**
	 * The sort, if given, is applied to the caller's Query in place, so that object keeps the sort
	 * afterwards. A null or empty tableName falls back to the collection mapped for entity.
	 */
	public <T> List<T> queryList(Query query,Class<T> entity,@Nullable String tableName,@Nullable Sorts.Sort sorts) {
		if(sorts != null){
			if(sorts.isAsc()){
				query.with(Sort.by(Sort.Order.asc(sorts.getField())));
			}else{
				query.with(Sort.by(Sort.Order.desc(sorts.getField())));
			}
		}
		List<T> data=null;
		if(StringUtils.isEmpty(tableName)) {
			data = mongoTemplate.find(query, entity);
		}else{
			data = mongoTemplate.find(query, entity,tableName);
		}

		return data;
	}

	public <T> GenericPager<T> queryPageList(Query query,Class<T> entity,@Nullable String tableName, PageSearch pageSearch, @Nullable Sorts.Sort sorts) {
		// pageIndex is 1-based, but PageRequest is 0-based: page 3 of size 20 becomes
		// PageRequest.of(2,20) and skips 40 documents. An index below 1 makes PageRequest throw
		// IllegalArgumentException.
		query.with(PageRequest.of(pageSearch.getPageIndex()-1,pageSearch.getPageSize()));
		if(sorts != null){
			if(sorts.isAsc()){
				query.with(Sort.by(Sort.Order.asc(sorts.getField())));
			}else{
				query.with(Sort.by(Sort.Order.desc(sorts.getField())));
			}
		}
		// The total counts every matching document, not only the page's.
		long total=0;
		List<T> data=null;
		if(StringUtils.isEmpty(tableName)) {
			// Query.of copies the query, then skip(0) and limit(0) clear the page window on the
			// copy only, so the count is not limited to one page while query keeps its window for
			// find.
			total=mongoTemplate.count(Query.of(query).skip(0).limit(0),entity);
			data = mongoTemplate.find(query, entity);
		} else{
			total=mongoTemplate.count(Query.of(query).skip(0).limit(0),entity,tableName);
			data = mongoTemplate.find(query, entity,tableName);
		}

		// The pager gets the caller's 1-based index unchanged, and the long count is narrowed to
		// int.
		return ListPageContext.createGenericPager(data,pageSearch.getPageIndex(),pageSearch.getPageSize(),(int)total);
	}

	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	public void setMongoTemplate(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}
}
