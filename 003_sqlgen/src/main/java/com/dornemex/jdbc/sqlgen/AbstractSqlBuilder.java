/*
 * Declares how subclasses produce SQL with its parameters, either as a name-to-value map or a
 * positional array, and gives them a shared test that treats null and empty strings alike.
 */
package com.dornemex.jdbc.sqlgen;

import com.dornemex.jdbc.SqlAndParameters;

import java.util.Map;

/**
 * sql builder father class
 */
public abstract class AbstractSqlBuilder {
   
	public  abstract SqlAndParameters<Map<String,Object>> genMapSql();
	
	public abstract SqlAndParameters<Map<String,Object>> genMapSql(String extWhere, Map<String,Object> extMap);
	
	public  abstract SqlAndParameters<Object[]> genArraySql();
	
	public abstract SqlAndParameters<Object[]> genArraySql(String extWhere, Object[] extObjs);
		
	protected boolean isSqlNull(Object obj){
		// Only an exactly empty String counts; blank text such as " " is kept as a real value.
		return obj == null || "".equals(obj);
	}
	
	protected Object getNotEmptyValue(Object obj){
		return isSqlNull(obj)?null:obj;
	}
}
