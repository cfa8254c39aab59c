package com.dornemex.jdbc;

import com.dornemex.db.Sorts;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.MapPager;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * 数据库操作基础接口
 *
 */
public interface BaseDao {

    /**
     * 执行查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版（如果是模版，请用？作为参数替代)
     * @param args      参数值列表，如果没有请设为null
     * @param rowMapper 结果集封装类，
     * @param <T>       结果集使用RowMapper封装的类型（POJO类型）
     * @return 返回分页对象GenericPager.
     * @throws DataAccessException
     */
    <T> GenericPager<T> selectSplit(String sql, Object[] args, int pageNo, int pageSize, RowMapper<T> rowMapper) throws DataAccessException;

    /**
     * 执行查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版
     * @param args      参数值列表，如果没有请设为null
     * @param rowMapper 结果集封装类，
     * @param sort      添加排序字段
     * @param <T>       结果集使用RowMapper封装的类型（POJO类型）
     * @return 返回分页对象GenericPager.
     * @throws DataAccessException
     */
    <T> GenericPager<T> selectSplit(String sql, Object[] args, final int pageNo, final int pageSize, final RowMapper<T> rowMapper, Sorts.Sort sort) throws DataAccessException;

    /**
     * 查询类型为T对象的分页记录
     *
     * @param sql      SQL语句或者SQL语句模版
     * @param args     参数值列表，
     * @param pageNo   页码
     * @param pageSize 记录数
     * @param t        查询sql结果集封装的类
     * @return 返回分页对象GenericPager
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(String sql, Object[] args, int pageNo, int pageSize, T t) throws DataAccessException;

    /**
     * 插入一条记录(仅操作非null值的字段)
     *
     * @param o 插入字段的内容
     * @return the object has created
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int insert(T o) throws DataAccessException;

    /**
     * 插入多条记录
     *
     * @param objects 插入集合
     * @return int 插入成功的记录数
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int insert(List<T> objects) throws DataAccessException;

    /**
     * 批量插入，对象属性没有值时为null
     * @param objects 插入集合
     * @param <T> extends BasePo<T>
     * @return 插入成功的记录数
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int insertBatch(List<T> objects) throws DataAccessException;

    /**
     * 根据对象的主键字段的值来更新
     *
     * @param o 待更新对象
     * @return the object has been updated.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int update(T o) throws DataAccessException;

    /**
     * 批量更新，遇到对象属性值为NULL时不更新
     *
     * @param objects 更新对象集合
     * @return the object has been updated.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int update(List<T> objects) throws DataAccessException;

    /**
     * 批量更新，遇到对象属性值为NULL时也置空
     *
     * @param objects 更新对象集合
     * @return the object has been updated.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int updateBatch(List<T> objects) throws DataAccessException;

    /**
     * 保存对象(id不存在则插入，id存在则更新)
     *
     * @param t extends BasePO<T>
     * @param <T>
     * @return the object has been saved.
     */
    <T extends BasePo<T>> int save(T t);

    /**
     * 根据对象属性中某些字段值作为条件更新记录
     *
     * @param o     更新对象
     * @param where 条件 "AND \"id\"=:id AND \"userId\" =:userId"
     * @param args  参数值
     * @return the object has been updated.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int update(T o, String where, Map<String, Object> args) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件更新记录
     *
     * @param o     更新对象
     * @param where 条件: "AND \"id\"=:id AND \"userId\" =:userId"
     * @param args  参数值
     * @return the object has been updated.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int update(T o, String where, Object[] args) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件删除记录
     *
     * @param o 删除对象
     * @return the object has been deleted.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int delete(T o) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件删除记录
     *
     * @param objects 删除对象集合
     * @return int 删除记录数
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int delete(List<T> objects) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件删除记录
     *
     * @param o     删除对象
     * @param where
     * @param args
     * @return the object has been delete.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int delete(T o, String where, Map<String, Object> args) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件删除记录
     *
     * @param o     删除对象
     * @param where
     * @param args
     * @return the object has been deleted.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> int delete(T o, String where, Object[] args) throws DataAccessException;

    /**
     * 查询对象
     *
     * @param o 查询条件对象，以对象属性中某些字段值作为条件
     * @return BasePO extends o.getClass()
     * @throws DataAccessException
     */
    <T extends BasePo<T>> T get(T o) throws DataAccessException;

    /**
     * @param o     查询对象
     * @param where 条件
     * @param args  参数
     * @param <T>   BasePo extends T
     * @return BasePo extends o.getClass()
     * @throws DataAccessException
     */
    <T extends BasePo<T>> T get(T o, String where, Map<String, Object> args) throws DataAccessException;

    /**
     * @param o     查询对象
     * @param where
     * @param args
     * @return the object found.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> T get(T o, String where, Object[] args) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param params 参数值列表，如果没有请设为null
     * @return the record of Map<String, Object> has found.
     * @throws DataAccessException
     */
    Map<String, Object> get(String sql, Map<String, Object> params) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql  SQL语句或者SQL语句模版（如果是模版，请用？作为参数替代)
     * @param args 参数值列表，如果没有请设为null
     * @return the record of Map<String, Object> has found.
     * @throws DataAccessException
     */
    Map<String, Object> get(String sql, Object[] args) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版.
     * @param args      参数值列表，如果没有请设为null
     * @param rowMapper 结果集封装类，
     * @param <T>
     * @return
     * @throws DataAccessException
     */
    <T> T get(String sql, Map<String, Object> args, RowMapper<T> rowMapper) throws DataAccessException;

    /**
     * 根据sql查询结果封装到对象t
     *
     * @param sql    SQL语句或者SQL语句模版.
     * @param params 参数值列表
     * @param t      对象
     * @param <T>    泛型
     * @return 对象t
     * @throws DataAccessException
     */
    <T extends BasePo<T>> T get(String sql, Map<String, Object> params, T t) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版.
     * @param args      参数值列表，如果没有请设为null
     * @param rowMapper 结果集封装类，
     * @param <T>       结果集使用RowMapper封装的类型（POJO类型）
     * @return te record of T has found.
     * @throws DataAccessException
     */
    <T> T get(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql    SQL语句或者SQL语句模版.
     * @param args   参数值列表，如果没有请设为null
     * @param entity 结果集封装类，使用BasePO...
     * @param <T>    类型，必须是BasePO或者其子类
     * @return te record of T has found.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> T get(String sql, Object[] args, T entity) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件
     *
     * @param o    查询条件对象，以对象属性中某些字段值作为条件
     * @param <T>
     * @return 如果不存在或多于1条记录，则返回一个空的List<Map<String, Object>>
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> List<T> select(T o) throws DataAccessException;

    /**
     * 查询符合条件的分页记录
     *
     * @param o     查询条件对象，以对象属性中某些字段值作为条件
     * @param pn    页码
     * @param size  记录数
     * @param <T>
     * @return 返回分页对象GenericPager
     * @throws DataAccessException if there is any problem
     * @see BasePo
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(T o, int pn, int size) throws DataAccessException;

    /**
     * 查询符合条件的分页记录，并排序
     *
     * @param o     查询条件对象，以对象属性中某些字段值作为条件
     * @param pn    页码
     * @param size  记录数
     * @param sort  排序
     * @return 返回分页对象GenericPager
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(T o, int pn, int size, Sorts.Sort sort) throws DataAccessException;

    /**
     * 根据对象及附加条件(where)查询分页记录
     *
     * @param o     查询对象
     * @param where 过滤条件
     * @param args  参数值
     * @param pn    页码
     * @param size  记录数
     * @return 返回分页对象GenericPager
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(T o, String where, Map<String, Object> args, int pn, int size) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param params 参数值列表，
     * @return 如果不存在或多于1条记录，则返回一个空的List<Map<String, Object>>
     * @throws DataAccessException if there is any problem
     */
    List<Map<String, Object>> select(String sql, Object[] params) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版
     * @param args      参数值列表，
     * @param rowMapper 结果集封装类
     * @param <T>
     * @return 返回类型 List<T> 如果不存在或多于1条记录，则返回一个空的List<T>
     * @throws DataAccessException if there is any problem
     */
    <T> List<T> select(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件
     *
     * @param o    查询条件对象，以对象属性中某些字段值作为条件
     * @param <T>
     * @return 如果不存在或多于1条记录，则返回一个空的List<Map<String, Object>>
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> List<T> select(T o, Sorts.Sort sort) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param params 参数值列表，
     * @return 如果不存在或多于1条记录，则返回一个空的List<Map<String, Object>>
     * @throws DataAccessException if there is any problem
     */
    List<Map<String, Object>> select(String sql, Map<String, Object> params) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版
     * @param args      参数值列表，
     * @param rowMapper 结果集封装类
     * @param <T>
     * @return 返回类型 List<T> 如果不存在或多于1条记录，则返回一个空的List<T>
     * @throws DataAccessException if there is any problem
     */
    <T> List<T> select(String sql, Map<String, Object> args, RowMapper<T> rowMapper) throws DataAccessException;

    /**
     * 查询sql语句(SQL语句或者SQL语句模版)
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param args   参数值列表，
     * @param entity POJO类（需要是BasePo或者子类）
     * @param <T>    T 为POJO类，或者BasePo子类
     * @return 如果不存在或多于1条记录，则返回一个空的List<Map<String, Object>>
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> List<T> select(String sql, Map<String, Object> args, T entity) throws DataAccessException;

    /**
     * 查询sql语句, 支持SQL语句或者SQL语句模版
     *
     * @param sql    SQL语句
     * @param args   参数值列表，
     * @param entity POJO类（需要是BasePo或者子类）
     * @param <T>    T 为POJO类，或者BasePo子类
     * @return 如果不存在或多于1条记录，则返回一个空的List<Map<String, Object>>
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> List<T> select(String sql, Object[] args, T entity) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件
     *
     * @param o     查询条件对象，以对象属性中某些字段值作为条件
     * @param where 条件 "AND \"id\"=:id AND \"userId\" =:userId"
     * @param args  参数值，列表
     * @return 如果不存在或多于1条记录，则返回一个空的List<Map<String, Object>>
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> List<T> select(T o, String where, Map<String, Object> args) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件
     *
     * @param o     查询条件对象，以对象属性中某些字段值作为条件
     * @param where 条件 "AND \"id\"=?, AND \"userId\"=?"
     * @param args  参数值，列表
     * @return list of found, may empty list.
     * @throws DataAccessException
     */
    <T extends BasePo<T>> List<T> select(T o, String where, Object[] args) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件
     *
     * @param o    查询条件对象，以对象属性中某些字段值作为条件
     * @param <T>
     * @return 返回分页对象
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(T o) throws DataAccessException;

    /**
     * 根据对象属性中某些字段值作为条件，并排序
     *
     * @param o    查询条件对象，以对象属性中某些字段值作为条件
     * @param sort 排序
     * @return 返回分页对象
     * @throws DataAccessException if there is any problem
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(T o, Sorts.Sort sort) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param params 参数值列表，
     * @return 返回分页对象，pageNo为当前页码，pageSize为每页数
     * @throws DataAccessException
     */
    MapPager selectSplit(String sql, Map<String, Object> params, int pn, int pageSize) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param params 参数值列表，
     * @param pn     页数
     * @param size   每页记录数
     * @param sort   排序
     * @return 返回分页对象，pageNo为当前页码，pageSize为每页数
     * @throws DataAccessException
     */
    MapPager selectSplit(String sql, Map<String, Object> params, int pn, int size, Sorts.Sort sort) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param args   参数值列表，
     * @param pn     页数
     * @param size   每页记录数
     * @return 返回分页对象，pageNo为当前页码，pageSize为每页数
     * @throws DataAccessException
     */
    MapPager selectSplit(String sql, Object[] args, int pn, int size) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param args   参数值列表，
     * @param pn     页数
     * @param size   每页记录数
     * @param sort   排序
     * @return 返回分页对象，pageNo为当前页码，pageSize为每页数
     * @throws DataAccessException
     */
    MapPager selectSplit(String sql, Object[] args, int pn, int size, Sorts.Sort sort) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版
     * @param args      参数值列表，
     * @param rowMapper 结果集封装类
     * @param <T>       结果集封装类，使用RowMapper封装的类型（POJO类型）
     * @return 返回分页对象T, pageNo为当前页码，pageSize为每页数
     * @throws DataAccessException
     */
    <T> GenericPager<T> selectSplit(String sql, Map<String, Object> args, int pn, int size, RowMapper<T> rowMapper) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版
     * @param args      参数值列表
     * @param rowMapper 数类封装类
     * @return 返回分页对象T, pageNo为当前页码，pageSize为每页数
     * @throws DataAccessException
     */
    <T> GenericPager<T> selectSplit(String sql, Map<String, Object> args, RowMapper<T> rowMapper, Sorts.Sort sort) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql       SQL语句或者SQL语句模版
     * @param args      参数值列表
     * @param rowMapper 数据封装类
     * @param sort      排序对象
     * @return 返回分页对象T, pageNo为当前页码，pageSize为每页数
     * @throws DataAccessException
     * @see Sorts
     */
    <T> GenericPager<T> selectSplit(String sql, Map<String, Object> args, int pn, int size, RowMapper<T> rowMapper, Sorts.Sort sort) throws DataAccessException;

    /**
     * 查询SQL语句分页(SQL语句或者SQL语句模版)
     *
     * @param sql    the sql to execute
     * @param args   the args
     * @param pn     当前页码
     * @param size   每页记录数
     * @param entity 查询结果返回值类型
     * @return returns the GenericPager with POJO T
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(String sql, Map<String, Object> args, int pn, int size, T entity) throws DataAccessException;

    /**
     * 查询SQL语句分页(SQL语句或者SQL语句模版)
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param args   参数值列表
     * @param entity 查询结果返回值类型
     * @return 返回分页对象T
     * @throws DataAccessException
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(String sql, Object[] args, T entity) throws DataAccessException;

    /**
     * 查询SQL语句分页(SQL语句或者SQL语句模版)
     *
     * @param sql       the sql to execute
     * @param args      the args
     * @param rowMapper the rowMapper of the T
     * @param <T>       the POJO
     * @return returns the GenericPager with POJO T
     * @throws DataAccessException
     */
    <T> GenericPager<T> selectSplit(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException;

    /**
     * 查询SQL语句分页(SQL语句或者SQL语句模版)
     *
     * @param sql    the sql to execute
     * @param args   the args
     * @param <T>    the POJO of T, must be BasePO and subtype of BasePO
     * @param entity the POJO T
     * @return returns the GenericPager with POJO T
     * @throws DataAccessException
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(String sql, Map<String, Object> args, T entity) throws DataAccessException;

    /**
     * 查询sql语句
     *
     * @param sql  SQL语句或者SQL语句模版
     * @param args 参数值列表
     * @return 返回分页对象MapPager
     * @throws DataAccessException
     */
    MapPager selectSplit(String sql, Object[] args) throws DataAccessException;

    /**
     * 指定原执行方法(sql)不变，添加过滤的条件(where) 并分页.
     *
     * @param o      查询对象
     * @param where  过滤条件
     * @param params 参数
     * @return returns the GenericPager with BasePO
     * @throws DataAccessException
     */
    <T extends BasePo<T>> GenericPager<T> selectSplit(T o, String where, Map<String, Object> params) throws DataAccessException;

    /**
     * 执行查询，对每一行封装后的结果调用rowExecution处理
     *
     * @param sql          SQL语句或者SQL语句模版
     * @param args         参数值列表
     * @param rowMapper    结果集封装类
     * @param rowExecution 每行结果的处理
     */
    <T> void execute(String sql, final Object[] args, final RowMapper<T> rowMapper, final RowExecution<T> rowExecution);

    /**
     * 执行查询，对每一行封装后的结果调用rowExecution处理
     *
     * @param sql          SQL语句或者SQL语句模版
     * @param args         参数值列表
     * @param entity       结果集封装类（需要是BasePo或者子类）
     * @param rowExecution 每行结果的处理
     */
    <T extends BasePo<T>> void execute(String sql, final Object[] args, final T entity, final RowExecution<T> rowExecution);

    /**
     * 执行删除或更新，并返回结果.
     *
     * @param sql  SQL语句或者SQL语句模版
     * @param args 参数
     * @return 操作影响的行数
     * @throws DataAccessException
     */
    int execute(String sql, Object[] args) throws DataAccessException;

    /**
     * 执行数据库操作sql语句
     *
     * @param sql    SQL语句或者SQL语句模版
     * @param params 查询参数
     * @return 操作影响的行数
     * @throws DataAccessException if there is any problem
     */
    int execute(String sql, Map<String, Object> params) throws DataAccessException;

    /**
     * 执行查询，并返回Int结果
     *
     * @param sql  SQL语句或者SQL语句模版
     * @param args 参数
     * @return 查询返回整数结果
     * @throws DataAccessException
     */
    int queryForInt(String sql, Object[] args) throws DataAccessException;

    /**
     * 执行查询，并返回Int结果
     *
     * @param sql    sql
     * @param params 参数
     * @return 查询返回整数结果
     * @throws DataAccessException
     */
    int queryForInt(String sql, Map<String, Object> params) throws DataAccessException;

    /**
     * 执行查询语句，并返回一行查询结果，返回类型通过requiredType指定
     *
     * @param sql          SQL语句或者SQL语句模版
     * @param args         参数值列表
     * @param requiredType the type that the result object is required to match
     * @return 查询返回对象
     * @throws DataAccessException
     */
    <T> T queryForObject(String sql, Object[] args, final Class<T> requiredType) throws DataAccessException;

    /**
     * 执行查询语句，并返回一行查询结果，返回类型通过requiredType指定
     *
     * @param sql          SQL语句或者SQL语句模版
     * @param args         参数值列表
     * @param requiredType the type that the result object is required to match
     * @return 查询返回对象
     * @throws DataAccessException
     */
    <T> T queryForObject(String sql, Map<String, Object> args, final Class<T> requiredType) throws DataAccessException;

    /**
     * 执行存储过程
     *
     * @param sql  执行存储过程执行语句
     * @param args 参数列表
     * @throws DataAccessException
     */
    void execCall(String sql, final Object[] args) throws DataAccessException;

    /**
     * 执行sql可执行语句(存储过程等),  返回一个查询结果(单值)
     *
     * @param sql          执行存储过程执行语句
     * @param requiredType
     * @param args         参数列表
     * @param <T>
     * @return 存储过程返回
     * @throws DataAccessException
     */
    <T> T execCall(String sql, final Object[] args, Class<T> requiredType) throws DataAccessException;

    /**
     * 执行批量更新操作
     *
     * @param sql  SQL语句或者SQL语句模版
     * @param args 参数值列表
     * @return 操作影响的总行数
     * @throws DataAccessException
     */
    int execBatchUpdate(final String sql, List<?> args) throws DataAccessException;

    //----------------- 其他 ----------------

    /**
     * Issue an single SQL execute, typically a DDL statement.
     *
     * @param sql static SQL to execute
     * @throws DataAccessException there is any problem
     */
    void update(String sql);

    /**
     * 执行更新语句
     *
     * @param sql  SQL语句或者SQL语句模版
     * @param args 参数值列表
     * @return 操作影响的行数
     */
    int update(String sql, Object[] args);

    /**
     * Parameters put into where IN clause must be: List<List<Object>>.
     * Usage: <code> Map<Long, Object[]> params = Maps.newHashMap();</code>
     * <code>sql = paginationHelper.whereIn(sql, params);</code>
     * @param sql SQL语句或者SQL语句模版
     * @param rowMapper 数据封装类
     * @param <T> 数据封装类型（POJO类类型）
     * @return 执行查询，并返回结果
     */
    <T> List<T> sqlQuery(String sql, RowMapper<T> rowMapper);

    /**
     * @param sql        SQL语句或者SQL语句模版
     * @param params     参数值列表
     * @param rowMapper  数据封装类
     * @return 执行查询，并返回结果
     */
    <T> List<T> sqlQuery(String sql, Object[] params, RowMapper<T> rowMapper);

    /**
     *
     * @param sql
     * @param params
     * @return 执行查询，并返回结果集. 查询返回列表诸如<br>
     *         {CREATED_ON=2012-04-13 18:57:30.674, ITEM_SIZE=0,
     *         CUSTOM_ID=3111, FIELD=GGGKLKL, LAST_UPDATED=2012-04-13
     *         18:57:30.674}
     */
    List<Map<String, Object>> sqlQueryListMap(String sql, Object[] params);

    /**
     * @param <E>
     * @param sql
     * @param params
     * @param rowMapper
     * @return 执行查询分页，并返回结果集.
     */
    <E> GenericPager<E> sqlGeneralQueryPager(String sql, Object[] params, RowMapper<E> rowMapper);

    /**
     * @param <E>
     * @param sql
     * @param params
     * @param rowMapper
     * @param pageIndex
     * @return 执行查询分页，并返回结果集.
     */
    <E> GenericPager<E> sqlGeneralQueryPager(String sql, Object[] params, RowMapper<E> rowMapper, int pageIndex);

    /**
     * @param <T>
     * @param sql
     * @param params
     * @param rowMapper
     * @param pageIndex
     * @param pageSize
     * @return 执行查询分页，并返回结果集.
     */
    <T> GenericPager<T> sqlGeneralQueryPager(String sql, Object[] params, RowMapper<T> rowMapper, int pageIndex, int pageSize);

    /**
     * @param sql
     * @param params
     * @param requiredType
     * @return 执行查询，并返回requiredType类型的单值结果.
     */
    <T> T sqlMathQuery(String sql, Object[] params, Class<T> requiredType);

    /**
     * 使用IN条件查询，返回封装后的对象列表
     *
     * @param where     SQL语句或者SQL语句模版
     * @param rowMapper 数据封装类
     * @param params    参数
     * @return 查询结果列表
     */
    <T> List<T> sqlListObjectWhereIn(String where, RowMapper<T> rowMapper, SqlParameterSource params);

    /**
     * 使用IN条件查询，返回Map列表
     *
     * @param sql       SQL语句或者SQL语句模版
     * @param mapParams 参数
     * @return 查询结果列表
     */
    List<Map<String, Object>> queryListObjectWhereIn(final String sql, final SqlParameterSource mapParams);


    /**
     * 查询结果逐行处理的回调
     */
    interface RowExecution<T> {
        /**
         * Called once for each mapped row. It may throw any Exception, so a handler does not have
         * to wrap checked exceptions itself.
         */
        void execute(T t) throws Exception;
    }

}
