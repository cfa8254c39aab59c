/*
 * Builds a SQL text fragment and a map of named parameter values together, so conditions can be
 * added one at a time and left out when their values are absent or a flag is false. Each added
 * piece gets a leading space. Callers read the joined text with getFragment or
 * getNoLeadingAndFragment and the values with getParameters.
 */
package com.dornemex.jdbc.sqlgen;

import java.util.HashMap;
import java.util.Map;

public class SqlFragmentBuilder {
	 
	private StringBuffer sql;   
     
     private Map<String,Object> parameters;   
       
     public SqlFragmentBuilder(){   
         sql = new StringBuffer();   
         parameters = new HashMap<String, Object>();   
     }   
       
     public SqlFragmentBuilder(String sql){   
         this.sql = new StringBuffer(sql);  
         this.parameters = new HashMap<String, Object>();   
     }   
        
     public void add(String sqlFragment , String parameterName , Object value ){   
         // A null or empty-String value drops both the text and the parameter; zero and blank
         // strings are still added.
         if(value==null || "".equals(value) ){
             return;  
         }   
         sql.append(" ").append(sqlFragment);   
         parameters.put(parameterName, value);   
     }     
     
     public void add(String sqlFragment , String parameterName , Object value,boolean flag ){   
         // Only the flag decides, so a null value is stored when the flag is true.
         if(!flag){
             return;  
         }   
         sql.append(" ").append(sqlFragment);   
         parameters.put(parameterName, value);   
     }  
       
     public void add(String sqlFragment , String parameterName1 , Object value1 ,String parameterName2 , Object value2 ){   
         // Skipped only when both values are null. If either is present, the null one is still
         // stored under its name, and empty strings count as present here.
         if(value1==null && value2==null){
             return;  
         }   
         sql.append(" ").append(sqlFragment);   
         parameters.put(parameterName1, value1);   
         parameters.put(parameterName2, value2);   
     }   
     
     public void add(String sqlFragment , String parameterName1 , Object value1 ,String parameterName2 , Object value2,boolean flag ){   
         if(!flag ){
             return;  
         }   
         sql.append(" ").append(sqlFragment);   
         parameters.put(parameterName1, value1);   
         parameters.put(parameterName2, value2);   
     }   
        
     public void add(String sqlFragment , String parameterName1 , Object value1 ,String parameterName2 , Object value2, String parameterName3 , Object value3 ){
         if(value1==null && value2==null && value3==null){
             return;  
         }   
         sql.append(" ").append(sqlFragment);   
         parameters.put(parameterName1, value1);   
         parameters.put(parameterName2, value2);   
         parameters.put(parameterName3, value3);   
     }  
     
     public void add(String sqlFragment , String parameterName1 , Object value1 ,String parameterName2 , Object value2, String parameterName3 , Object value3 ,boolean flag){
         if(!flag){
             return;  
         }   
         sql.append(" ").append(sqlFragment);   
         parameters.put(parameterName1, value1);   
         parameters.put(parameterName2, value2);   
         parameters.put(parameterName3, value3);   
     }  
        
     public void add(String sqlFragment){   
         sql.append(" ").append(sqlFragment);   
     }   
       
     public String getFragment(){   
         return sql.toString();   
     }   
    
     /**
      * fragment with a leading "and" (case-insensitive) removed
      */
     public String getNoLeadingAndFragment(){   
         // The ^ anchor strips only an "and" at the very start, after any spaces. For example, "
         // and a = :a and b = :b" becomes " a = :a and b = :b".
         return sql.toString().replaceAll("^(?i) *and", "");   
     }   
       
     public Map<String,Object> getParameters(){   
         // Returns the field itself, so changes the caller makes to the map show up in later
         // reads.
         return parameters;   
     }   
        
     public String toString(){   
         return new StringBuilder(sql).append(", parameters=").append(parameters).toString();   
     }   
}
