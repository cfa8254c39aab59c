/*
 * Builds dialect-specific paging SQL for the database named by the `type` property, which must be
 * set before any builder is called. Every builder first appends an ORDER BY through getOrderBySql,
 * then either wraps the query in rownum subqueries (oracle, dm) or appends a LIMIT clause. The two
 * parameterised overloads return the new SQL together with the caller's parameters plus the paging
 * values, in placeholder order. Any other type, including null, falls through to the "limit
 * offset, size" form.
 */
package com.dornemex.jdbc.dao;

import com.dornemex.db.Sorts;
import com.dornemex.db.page.GenericPager;
import com.dornemex.jdbc.SqlAndParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public class PaginationHelper{
	/**
	 * Accepts one or more dot-separated identifiers, each starting with a letter or underscore and
	 * then letters, digits, underscore or $. For example "t.create_time" matches, while "id desc"
	 * or "id;drop" fail. This is what keeps the field, which is concatenated straight into the
	 * SQL, to a plain column reference.
	 */
	private static final Pattern SORT_FIELD_PATTERN = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$]*(\\.[\\p{L}_][\\p{L}\\p{N}_$]*)*");
	/**
	 * Database kind, compared case-insensitively against oracle, dm, mysql, sqlite and postgres. A
	 * null value matches none of them and gets the default LIMIT form.
	 */
	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 在sql后追加排序子句
	 * 
	 * @param sql
	 *            sql语句
	 * @param sort
	 *            排序字段
	 * @return 追加排序后的sql,sort为空时返回原sql
	 */
	public String getOrderBySql(String sql, Sorts.Sort sort){
		if (sort == null){
			return sql;
		}
		String field = sort.getField();
		String direction = sort.getValue();
		// A null sort returned the SQL unchanged above, but a sort with a null or non-matching
		// field is rejected rather than skipped.
		if (field == null || !SORT_FIELD_PATTERN.matcher(field).matches()){
			throw new IllegalArgumentException("invalid sort field: " + field);
		}
		// A missing direction becomes an empty string, so the clause is appended with no keyword
		// and the database's default order applies.
		if (direction == null){
			direction = "";
		}
		direction = direction.trim();
		if (!direction.isEmpty() && !"asc".equalsIgnoreCase(direction) && !"desc".equalsIgnoreCase(direction)){
			throw new IllegalArgumentException("invalid sort direction: " + direction);
		}
		StringBuilder sb = new StringBuilder(sql);
		// No check is made for an existing ORDER BY in sql. For field "name" and direction "DESC",
		// "select * from t" becomes "select * from t order by name DESC".
		sb.append(" order by ").append(field).append(" ").append(direction);
		return sb.toString();
	}
	/**
	 * Returns positional SQL only and appends no parameter values. Callers must supply them in
	 * placeholder order: end row then start row for oracle/dm, offset then size for mysql/sqlite
	 * and the default, size then offset for postgres.
	 */
	public String getSqlPagingQuery(String sql, Sorts.Sort sort){
		sql = getOrderBySql(sql, sort);
		if ("oracle".equalsIgnoreCase(type) || "dm".equalsIgnoreCase(type)){
			return "select * from (select row_.*, rownum rownum_ from (" + sql
					+ ") row_ where rownum <= ?) where rownum_ >= ?";
		}else if ("mysql".equalsIgnoreCase(type) || "sqlite".equalsIgnoreCase(type)){
			return sql + " limit ?, ?";
		}else if ("postgres".equalsIgnoreCase(type)){
			return sql + " limit ? offset ?";
		}
		return sql + " limit ?, ?";
	}
	
	/**
	 * 获取从查询结果集中取指定行的sql
	 * 
	 * @param sql
	 *            sql语句
	 * @param parameters
	 *            原始命名参数
	 * @param pager
	 *            分页对象
	 * @param sort
	 *            排序字段
	 * @return 将原始sql包装成查询结果集中指定范围行的sql之后的sql及参数
	 */
	public SqlAndParameters<Map<String, Object>> getSqlPagingQuery(String sql, Map<String, Object> parameters, GenericPager<?> pager,
			Sorts.Sort sort){
		sql = getOrderBySql(sql, sort);
		// The caller's map is copied so the paging names added below never leak into it. The names
		// end in an underscore, which keeps them from colliding with ordinary parameter names.
		Map<String, Object> temp = new HashMap<String, Object>(4);
		temp.putAll(parameters);
		String pageSql = null;
		if ("oracle".equalsIgnoreCase(type) || "dm".equalsIgnoreCase(type)){
			// The pager's row indexes are raised by 1 to match the 1-based rownum. If
			// getFirstRowIndexInPage returns 20 and getEndRowIndexPage returns 29, startRow_ is 21
			// and endRow_ is 30. Page 1 reads from the top, so it needs only the end bound and a
			// single subquery.
			if (pager.getPageIndex() == 1){
				pageSql = "select row_.*, rownum rownum_ from (" + sql
						+ ") row_ where rownum <= :endRow_";
				temp.put("endRow_", pager.getEndRowIndexPage() + 1L);
			}else{
				pageSql = "select * from (select row_.*, rownum rownum_ from ("
						+ sql + ") row_ where rownum <= :endRow_) where rownum_ >= :startRow_";
				temp.put("startRow_", pager.getFirstRowIndexInPage() + 1L);
				temp.put("endRow_", pager.getEndRowIndexPage() + 1L);
			}
		}else if ("mysql".equalsIgnoreCase(type) || "sqlite".equalsIgnoreCase(type)){
			// On page 1 the offset is left out and only the size is bound. Later pages bind the
			// pager's first row index directly as the LIMIT offset.
			if (pager.getPageIndex() == 1){
				pageSql = sql + " limit :pageSize_";
				temp.put("pageSize_", pager.getPageSize());	
			}else{
				pageSql = sql + " limit :startRow_, :pageSize_";
				temp.put("startRow_", pager.getFirstRowIndexInPage());
				temp.put("pageSize_", pager.getPageSize());
			}
		}else if ("postgres".equalsIgnoreCase(type)){
			if (pager.getPageIndex() == 1){
				pageSql = sql + " limit :pageSize_";
				temp.put("pageSize_", pager.getPageSize());	
			}else{
				pageSql = sql + " limit :pageSize_ offset :startRow_";
				temp.put("pageSize_", pager.getPageSize());
				temp.put("startRow_", pager.getFirstRowIndexInPage());
			}
		}else {
			System.out.println("type = " + type);
			if (pager.getPageIndex() == 1){
				pageSql = sql + " limit :pageSize_";
				temp.put("pageSize_", pager.getPageSize());	
			}else{
				pageSql = sql + " limit :startRow_, :pageSize_";
				temp.put("startRow_", pager.getFirstRowIndexInPage());
				temp.put("pageSize_", pager.getPageSize());
			}
		}
		return new SqlAndParameters<Map<String, Object>>(pageSql, temp);
	}
	/**
	 * Same dialect logic as the map overload, but the values are appended to a new array because
	 * ArrayUtils.add never changes the caller's array.
	 */
	public SqlAndParameters<Object[]> getSqlPagingQuery(String sql, Object[] parameters, GenericPager<?> pager,
			Sorts.Sort sort){
		sql = getOrderBySql(sql, sort);
		Object[] tempArray = null;
		String pageSql = null;
		// ArrayUtils.add would give a null array the appended value's own type, which the second,
		// differently typed value can't be stored in, so null args become an empty Object[].
		parameters = parameters == null ? ArrayUtils.EMPTY_OBJECT_ARRAY : parameters;
		if ("oracle".equalsIgnoreCase(type) || "dm".equalsIgnoreCase(type)){
			if (pager.getPageIndex() == 1){
				pageSql = "select row_.*, rownum rownum_ from (" + sql
						+ ") row_ where rownum <= ?";
				// The appended values must follow the placeholder order: end row first, then start row.
				tempArray = ArrayUtils.add(parameters, pager.getEndRowIndexPage() + 1L);
			}else{
				pageSql = "select * from (select row_.*, rownum rownum_ from ("
						+ sql + ") row_ where rownum <= ?) where rownum_ >= ?";
				tempArray = ArrayUtils.add(parameters, pager.getEndRowIndexPage() + 1L);
				tempArray = ArrayUtils.add(tempArray, pager.getFirstRowIndexInPage() + 1L);
			}
		}else if ("mysql".equalsIgnoreCase(type) || "sqlite".equalsIgnoreCase(type)){
			if (pager.getPageIndex() == 1){
				pageSql = sql + " limit ?";
				tempArray = ArrayUtils.add(parameters, pager.getPageSize());
			}else{
				pageSql = sql + " limit ?, ?";
				tempArray = ArrayUtils.add(parameters, pager.getFirstRowIndexInPage());
				tempArray = ArrayUtils.add(tempArray, pager.getPageSize());
			}
		}else if ("postgres".equalsIgnoreCase(type)){
			if (pager.getPageIndex() == 1){
				pageSql = sql + " limit ?";
				tempArray = ArrayUtils.add(parameters, pager.getPageSize());
			}else{
				pageSql = sql + " limit ? offset ?";
				tempArray = ArrayUtils.add(parameters, pager.getPageSize());
				tempArray = ArrayUtils.add(tempArray, pager.getFirstRowIndexInPage());
			}
		}else {
			System.out.println("getSqlPagingQuery,不支持的分页类型:" + type);
			if (pager.getPageIndex() == 1){
				pageSql = sql + " limit ?";
				tempArray = ArrayUtils.add(parameters, pager.getPageSize());
			}else{
				pageSql = sql + " limit ?,?";
				tempArray = ArrayUtils.add(parameters, pager.getFirstRowIndexInPage());
				tempArray = ArrayUtils.add(tempArray, pager.getPageSize());
			}
		}
		return new SqlAndParameters<Object[]>(pageSql, tempArray);
	}
}
