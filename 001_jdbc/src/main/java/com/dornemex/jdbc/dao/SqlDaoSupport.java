/*
 * Provides JdbcTemplate-based updates, queries, paged queries and batch updates on top of
 * JdbcDaoImpl. A paged query first runs a count over the SQL wrapped as a subquery, then builds a
 * pager through ListPageContext. It then fetches one page using PaginationHelper's positional SQL
 * with arguments extended by getSqlPageArgs. The type string from getPaginationHelper().getType()
 * is dereferenced in the count and argument builders, so it must be non-null for paging.
 */
package com.dornemex.jdbc.dao;

import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;
import com.dornemex.db.page.PageSearch;
import com.dornemex.infrastructure.utils.StringUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class SqlDaoSupport extends JdbcDaoImpl {
	/**
	 * Pieces joined by getJdbcCountQuery into "select count(*) as dby_num from (<sql>) as
	 * dby_temp", or ending with a bare ")" for oracle and dm.
	 */
	protected static final String SELECT_COUNT = "select count(*) as dby_num ";

	protected static final String SELECT_COUNT_1 = "from (";

	protected static final String SELECT_COUNT_2 = ") as dby_temp";

	protected static final String SELECT_COUNT_3 = ")";

	protected static final String SQL_FROM = " from";

	public static final String SQL_ORDERBY = "order by";

	@Override
	public void update(String sql) {
		// These assertions run only when the JVM has assertions enabled; otherwise an empty sql
		// reaches JdbcTemplate unchecked.
		assert StringUtils.isNotEmpty(sql);
		this.getJdbcTemplate().update(sql);
	}

	@Override
	public int update(String sql, Object[] args) {
		assert StringUtils.isNotEmpty(sql);
		return this.getJdbcTemplate().update(sql, args);
	}


	@Override
	public <T> List<T> sqlQuery(String sql, RowMapper<T> rowMapper) {
		return this.sqlQuery(sql, null, rowMapper);
	}

	@Override
	public <T> List<T> sqlQuery(String sql, Object[] args, RowMapper<T> rowMapper) {
		assert StringUtils.isNotEmpty(sql);
		assert rowMapper != null;
		return this.getJdbcTemplate().query(sql, rowMapper, args);
	}

	@Override
	public List<Map<String, Object>> sqlQueryListMap(String sql, Object[] args) {
		return this.getJdbcTemplate().queryForList(sql, args);
	}

	@Override
	public <E> GenericPager<E> sqlGeneralQueryPager(String sql, Object[] args, RowMapper<E> rowMapper) {
		// Page index and size come from the PageSearch held in ListPageContext when one is
		// present. Otherwise the context's current index and size are used.
		PageSearch pageSearch = ListPageContext.getPageSearch();
		if (pageSearch != null) {
			return this.sqlGeneralQueryPager(sql, args, rowMapper, pageSearch.getPageIndex(),
					pageSearch.getPageSize());
		}else{
			return this.sqlGeneralQueryPager(sql, args, rowMapper , ListPageContext.getCurrentPageIndex() ,ListPageContext.getCurrentPageSize());
		}
	}

	@Override
	public <E> GenericPager<E> sqlGeneralQueryPager(String sql, Object[] args, RowMapper<E> rowMapper, int pageIndex) {
		PageSearch pageSearch = ListPageContext.getPageSearch();
		if (pageSearch != null) {
			return this.sqlGeneralQueryPager(sql, args, rowMapper, pageIndex, pageSearch.getPageSize());
		}else{
			return this.sqlGeneralQueryPager(sql, args, rowMapper , pageIndex , ListPageContext.getCurrentPageSize());
		}
	}


	@Override
	public <T> GenericPager<T> sqlGeneralQueryPager(String sql, Object[] args, RowMapper<T> rowMapper, int pageIndex,
			int pageSize) {
		int count = 0;
		// The count query wraps the original SQL, so it takes exactly the same positional args. A
		// null result counts as 0.
		Integer countObj = this.getJdbcTemplate().queryForObject(
				this.getJdbcCountQuery(sql, this.getPaginationHelper().getType()), Integer.class, args);
		if (countObj != null) {
			count = countObj;
		}

		GenericPager<T> pager = ListPageContext.createGenericPager(pageIndex, pageSize, count);
		// A null sort means no ORDER BY is added, so any ordering must already be inside sql. The
		// placeholders appended here are filled by getSqlPageArgs, whose value order matches this
		// helper's output for mysql, sqlite, postgres, oracle and dm.
		String querySql = this.getPaginationHelper().getSqlPagingQuery(sql, null);
		this.logger.debug("......jdbc分页sql: " + querySql);
		List<T> datas = this.getJdbcTemplate().query(querySql, rowMapper,
				this.getSqlPageArgs(args, (int) pager.getFirstRowIndexInPage(), pageSize, this.getPaginationHelper().getType()));
		return pager.setDatas(datas);
	}
	
	/**
	 * 查询单个数值结果,并转换为指定类型
	 * 
	 * @param sql
	 * @param args
	 * @param clazz
	 * @return
	 */
	@Override
	public <T> T sqlMathQuery(String sql, Object[] args, Class<T> clazz) {
		return this.getJdbcTemplate().queryForObject(sql, clazz, args);
	}

	@Override
	public <T> List<T> sqlListObjectWhereIn(String sql, RowMapper<T> rowMapper, SqlParameterSource paramSource) {
		return this.getNamedParameterJdbcTemplate().query(sql, paramSource, rowMapper);
	}

	@Override
	public List<Map<String, Object>> queryListObjectWhereIn(String sql, SqlParameterSource paramSource) {
		return this.getNamedParameterJdbcTemplate().queryForList(sql, paramSource);
	}

	/**
	 * 根据数据库类型,在参数数组后追加分页所需的参数
	 * 
	 * @param args
	 * @param firstRowIndex
	 * @param pageSize
	 * @param type
	 * @return
	 */
	protected Object[] getSqlPageArgs(Object[] args, int firstRowIndex, int pageSize, String type) {
		// j ends each copy loop equal to args.length, so it indexes the first free slot for the
		// two paging values.
		Object[] params = null;
		int j = 0;
		// For sqlserver on the first page the two values go before the caller's args. With args
		// {"a"}, firstRowIndex 0 and pageSize 10 the result is {0, 10, "a"}. Later pages append
		// firstRowIndex and firstRowIndex + pageSize after the args instead.
		if (type.equalsIgnoreCase("sqlserver")) {
			if (firstRowIndex == 0) {
				if (args == null || args.length == 0) {
					return new Object[] { firstRowIndex, pageSize };
				} else {
					return ArrayUtils.insert(0, new Object[] { firstRowIndex, pageSize }, args);
				}
			} else {
				if (args == null || args.length == 0) {
					params = new Object[2];// firstRowIndex,lastRowIndex
					params[0] = firstRowIndex;
					params[1] = firstRowIndex + pageSize;
				} else {
					params = new Object[args.length + 2];// args+firstRowIndex,lastRowIndex
					for (; j < args.length; j++) {
						params[j] = args[j];
					}
					params[j] = firstRowIndex;
					params[j + 1] = firstRowIndex + pageSize;
				}
				return params;
			}
		} else {
			if (args == null || args.length == 0) {
				params = new Object[2];
			} else {
				params = new Object[args.length + 2];
				for (; j < args.length; j++) {
					params[j] = args[j];
				}
			}
			// With args {"a"}, firstRowIndex 20 and pageSize 10, mysql/sqlite/derby give {"a", 20,
			// 10}. Oracle/dm give {"a", 30, 21}, the end row then the 1-based start row, and
			// postgres gives {"a", 10, 20}.
			if (type.equalsIgnoreCase("mysql") || type.equalsIgnoreCase("sqlite") || type.equalsIgnoreCase("derby")) {
				params[j] = firstRowIndex;
				params[j + 1] = pageSize;
				return params;
			} else if (type.equalsIgnoreCase("oracle") || type.equalsIgnoreCase("dm")) {
				params[j] = firstRowIndex + pageSize;
				params[j + 1] = firstRowIndex + 1;
			} else if (type.equalsIgnoreCase("postgres")) {
				params[j] = pageSize;
				params[j + 1] = firstRowIndex;
				return params;
			} else if (type.equalsIgnoreCase("sqlserver")) {
				return params;
			}
			return params;
		}

	}

	protected String getJdbcCountQuery(String sql, String type) {
		if (StringUtils.isEmpty(sql)) {
			throw new RuntimeException("sql is required!");
		}
		StringBuilder sb = new StringBuilder();
		sb.append(SELECT_COUNT).append(SELECT_COUNT_1);
		if (type.equalsIgnoreCase("sqlserver")) {
			// For sqlserver the text from the first "order by" onward is cut off before wrapping.
			// An index of 0 is skipped by the > 0 test, so SQL that starts with the keyword stays
			// whole.
			int index = sql.toLowerCase().indexOf(SQL_ORDERBY);
			if (index > 0) {
				sb.append(sql.substring(0, index));
			} else {
				sb.append(sql);
			}
		} else {
			sb.append(sql);
		}
		// Oracle and dm close the subquery without "as dby_temp"; every other type gets the alias.
		if (!type.equalsIgnoreCase("oracle") && !type.equalsIgnoreCase("dm")) {
			sb.append(SELECT_COUNT_2);
		} else {
			sb.append(SELECT_COUNT_3);
		}

		return sb.toString();
	}
	/** -------------------以下是jdbc批处理------------------------**/ 
	public void batchUpdate(String sql){
		// With null parameters getBatchSize reports 1 and setValues binds nothing, so the
		// statement runs once without parameters.
		this.batchUpdate(sql, null);
	}
	
	/**
	 * 使用同一条sql语句批量执行,parameters中每个数组对应一次执行的参数
	 * 
	 * @param sql
	 * @param parameters 每次执行的参数数组列表,数组中不能包含null
	 */
	public void batchUpdate(String sql, final List<Object[]> parameters) {
		this.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() { 
			public void setValues(PreparedStatement ps, int i) throws SQLException { 
				if (parameters == null) {
					return;
				}
			    Object[] param = parameters.get(i);  
			    if (param == null || param.length == 0) {
			    	return;
			    }
			    int _psize = param.length;
			    Object _p = null;
			    Class<?> _pc = null;
			    // JDBC parameter indexes start at 1, hence j runs from 1 and reads param[j - 1].
			    for (int j = 1; j < _psize + 1; j++) {
			    	_p = param[j - 1];
			    	// A null element aborts the whole batch. An empty or null row, by contrast, is
			    	// skipped above and runs with nothing bound.
			    	if (_p == null) {
						throw new IllegalArgumentException("parameter in arrays can't be null!");
					}
			    	_pc = _p.getClass();
			    	if (_pc.isPrimitive()) {// 是否是 基本的数据类型
						if (_pc == int.class) {
							ps.setInt(j, (Integer)_p);
						} else if (_pc == float.class) {
							ps.setFloat(j, (Float)_p);
						} else if (_pc == boolean.class) {
							ps.setBoolean(j, (Boolean)_p);
						} else if (_pc == long.class) {
							ps.setLong(j, (Long)_p);
						} else if (_pc == double.class) {
							ps.setDouble(j, (Double)_p);
						}
					} else {
						// Boxed numbers, Boolean and String go to their typed setters; any other
						// class, such as a date, goes through setObject.
						if (_pc == String.class) {
							ps.setString(j, _p.toString()); 
						} else if (_pc == Integer.class) {
							ps.setInt(j, (Integer)_p);
						} else if (_pc == Float.class) {
							ps.setFloat(j, (Float)_p);
						} else if (_pc == Boolean.class) {
							ps.setBoolean(j, (Boolean)_p);
						} else if (_pc == Long.class) {
							ps.setLong(j, (Long)_p);
						} else if (_pc == Double.class) {
							ps.setDouble(j, (Double)_p);
						} else {
							ps.setObject(j, _p);
						}
					}
			    }
			}
			 
			public int getBatchSize() { 
			    if (parameters == null) {
			    	return 1;
			    }
			    return parameters.size(); 
			} 
	    });
	}
	
	/**
	 * Drops null entries and keeps the rest in order, so {"a", null, 5} becomes {"a", 5}. Null
	 * input, empty input or all-null input all give null.
	 */
	protected Object[] getSearchConditionParams(Object[] temp) {
		if (temp == null || temp.length == 0) {
			return null;
		}
		List<Object> params = new ArrayList<Object>(temp.length);
		for (Object _p : temp) {
			if (_p != null) {
				params.add(_p);
			}
		}
		if (params.size() > 0) {
			temp = params.toArray();
		} else {
			temp = null;
		}
		return temp; 
	}
}
