/*
 * Runs po CRUD, plain SQL and paged queries through Spring's JdbcTemplate for positional and
 * NamedParameterJdbcTemplate for named parameters. Po operations get the po's mapper from
 * JdbcUtils and either build insert and update SQL from its column values, or build select and
 * delete SQL through poSql from the conditions that JdbcUtils derives from the po. Positional
 * variants convert that named SQL through positional. Paging first runs the subclass's count
 * query, builds a GenericPager from the total, then has the PaginationHelper rewrite the SQL for
 * the pager. Overloads without a page number read the current thread's ListPageContext request.
 */
package com.dornemex.jdbc.dao;

import com.dornemex.db.Sorts;
import com.dornemex.db.page.GenericPager;
import com.dornemex.db.page.ListPageContext;
import com.dornemex.db.page.MapPager;
import com.dornemex.infrastructure.ApplicationRuntimeException;
import com.dornemex.jdbc.BaseDao;
import com.dornemex.jdbc.BaseMapper;
import com.dornemex.jdbc.BasePo;
import com.dornemex.jdbc.SqlAndParameters;
import com.dornemex.jdbc.util.JdbcUtils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * BaseDao on JdbcTemplate: po CRUD through the po's mapper, SQL queries, and paging through the
 * PaginationHelper of the database's dialect.
 */
public abstract class JdbcDaoImpl implements BaseDao {

    /**
     * getClass() names the logger after the concrete subclass, not JdbcDaoImpl.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The templates and the helper come through the setters below; query methods use them without
     * a null check, so they must be set before the first call.
     */
    private JdbcTemplate jdbcTemplate;
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private PaginationHelper paginationHelper;
    /**
     * When true, logSql writes each statement at info level; false unless set.
     */
    private boolean showSql;

    /**
     * The count query over the whole SQL, for the given dialect.
     */
    protected abstract String getJdbcCountQuery(String sql, String type);

    //----------------- po ----------------

    @Override
    public <T extends BasePo<T>> int insert(T o) throws DataAccessException {
        // The mapper carries o, so getColumnValues reads this po's properties.
        BaseMapper<T> mapper = JdbcUtils.getInstance(o);
        // Null properties are dropped, so those columns are left out of the insert and the
        // database fills them as it would for any omitted column.
        Map<String, Object> values = nonNull(mapper.getColumnValues());
        // Column names double as parameter names, so the same map binds every placeholder.
        return execute(insertSql(mapper, values), values);
    }

    @Override
    public <T extends BasePo<T>> int insert(List<T> objects) throws DataAccessException {
        // One insert per po, each with its own non-null column set; the result is the sum of the
        // row counts, 0 for an empty list.
        return objects.stream().mapToInt(this::insert).sum();
    }

    @Override
    public <T extends BasePo<T>> int insertBatch(List<T> objects) throws DataAccessException {
        // Unlike insert(List), this sends one batched statement built from the first po's columns,
        // nulls included.
        return batch(objects, JdbcDaoImpl::insertSql);
    }

    @Override
    public <T extends BasePo<T>> int update(T o) throws DataAccessException {
        BaseMapper<T> mapper = JdbcUtils.getInstance(o);
        Map<String, Object> values = nonNull(mapper.getColumnValues());
        // The primary key stays in values as the parameter of the where clause; updateSql keeps it
        // out of the set list.
        return execute(updateSql(mapper, values), values);
    }

    @Override
    public <T extends BasePo<T>> int update(List<T> objects) throws DataAccessException {
        return objects.stream().mapToInt(this::update).sum();
    }

    @Override
    public <T extends BasePo<T>> int updateBatch(List<T> objects) throws DataAccessException {
        return batch(objects, JdbcDaoImpl::updateSql);
    }

    @Override
    public <T extends BasePo<T>> int save(T t) {
        BaseMapper<T> mapper = JdbcUtils.getInstance(t);
        // The key is looked up by column name, so getPkName must return the snake_case name that
        // getColumnValues produces (property userId gives user_id).
        Object pk = mapper.getColumnValues().get(mapper.getPkName());
        // A null key goes straight to insert; otherwise a count by key decides, e.g. key 7 with a
        // count of 0 inserts and a count of 1 updates.
        if (pk == null || queryForInt("select count(*) from " + mapper.getTableName() + " where "
                + mapper.getPkName() + "=?", new Object[]{pk}) == 0) {
            return insert(t);
        }
        return update(t);
    }

    @Override
    public <T extends BasePo<T>> int update(T o, String where, Map<String, Object> args) throws DataAccessException {
        BaseMapper<T> mapper = JdbcUtils.getInstance(o);
        Map<String, Object> values = nonNull(mapper.getColumnValues());
        // Every non-null column, the primary key included, goes into the set list. The where text
        // follows "1=1 ", so it must start with a connective, as in "and dept=:dept".
        String sql = "update " + mapper.getTableName() + " set " + values.keySet().stream()
                .map(c -> c + "=:" + c).collect(Collectors.joining(", ")) + " where 1=1 " + where;
        // merge lays args over values in one map, so an arg named like a column also changes that
        // column's set value.
        return execute(sql, merge(values, args));
    }

    @Override
    public <T extends BasePo<T>> int update(T o, String where, Object[] args) throws DataAccessException {
        BaseMapper<T> mapper = JdbcUtils.getInstance(o);
        Map<String, Object> values = nonNull(mapper.getColumnValues());
        String sql = "update " + mapper.getTableName() + " set " + values.keySet().stream()
                .map(c -> c + "=?").collect(Collectors.joining(", ")) + " where 1=1 " + where;
        // The ? order of the set list and values.values() both follow the same LinkedHashMap, so
        // they line up; args follow for the where text's placeholders.
        return execute(sql, ArrayUtils.addAll(values.values().toArray(), args));
    }

    @Override
    public <T extends BasePo<T>> int delete(T o) throws DataAccessException {
        // No where text and no args leave only the po's non-null properties as delete conditions;
        // the cast selects the Map overload.
        return delete(o, "", (Map<String, Object>) null);
    }

    @Override
    public <T extends BasePo<T>> int delete(List<T> objects) throws DataAccessException {
        return objects.stream().mapToInt(this::delete).sum();
    }

    @Override
    public <T extends BasePo<T>> int delete(T o, String where, Map<String, Object> args) throws DataAccessException {
        SqlAndParameters<Map<String, Object>> sql = poSql("delete from ", o, where, args);
        return execute(sql.getSql(), sql.getParameters());
    }

    @Override
    public <T extends BasePo<T>> int delete(T o, String where, Object[] args) throws DataAccessException {
        // The po's named conditions are made positional first, with an empty where. The where text
        // is appended only afterwards, so its ? placeholders bind after the condition values.
        SqlAndParameters<Object[]> sql = positional(poSql("delete from ", o, "", null), where, args);
        return execute(sql.getSql(), sql.getParameters());
    }

    @Override
    public <T extends BasePo<T>> T get(T o) throws DataAccessException {
        // singleResult gives null for no row and throws IncorrectResultSizeDataAccessException for
        // more than one.
        return DataAccessUtils.singleResult(select(o));
    }

    @Override
    public <T extends BasePo<T>> T get(T o, String where, Map<String, Object> args) throws DataAccessException {
        return DataAccessUtils.singleResult(select(o, where, args));
    }

    @Override
    public <T extends BasePo<T>> T get(T o, String where, Object[] args) throws DataAccessException {
        return DataAccessUtils.singleResult(select(o, where, args));
    }

    @Override
    public <T extends BasePo<T>> List<T> select(T o) throws DataAccessException {
        return select(o, "", (Map<String, Object>) null);
    }

    @Override
    public <T extends BasePo<T>> List<T> select(T o, Sorts.Sort sort) throws DataAccessException {
        SqlAndParameters<Map<String, Object>> sql = poSql("select * from ", o, "", null);
        // The order by is applied to the po's select before it runs; the parameters stay the po's
        // conditions.
        return select(paginationHelper.getOrderBySql(sql.getSql(), sort), sql.getParameters(), JdbcUtils.getInstance(o));
    }

    @Override
    public <T extends BasePo<T>> List<T> select(T o, String where, Map<String, Object> args) throws DataAccessException {
        SqlAndParameters<Map<String, Object>> sql = poSql("select * from ", o, where, args);
        return select(sql.getSql(), sql.getParameters(), JdbcUtils.getInstance(o));
    }

    @Override
    public <T extends BasePo<T>> List<T> select(T o, String where, Object[] args) throws DataAccessException {
        SqlAndParameters<Object[]> sql = positional(poSql("select * from ", o, "", null), where, args);
        return select(sql.getSql(), sql.getParameters(), JdbcUtils.getInstance(o));
    }

    //----------------- sql ----------------

    @Override
    public Map<String, Object> get(String sql, Map<String, Object> params) throws DataAccessException {
        // Rows come back as column-name maps through ColumnMapRowMapper; more than one row throws,
        // as in get(T).
        return DataAccessUtils.singleResult(select(sql, params));
    }

    @Override
    public Map<String, Object> get(String sql, Object[] args) throws DataAccessException {
        return DataAccessUtils.singleResult(select(sql, args));
    }

    @Override
    public <T> T get(String sql, Map<String, Object> args, RowMapper<T> rowMapper) throws DataAccessException {
        return DataAccessUtils.singleResult(select(sql, args, rowMapper));
    }

    @Override
    public <T extends BasePo<T>> T get(String sql, Map<String, Object> params, T t) throws DataAccessException {
        // The po's mapper serves as the RowMapper, so rows map to new pos of the same class.
        return get(sql, params, JdbcUtils.getInstance(t));
    }

    @Override
    public <T> T get(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException {
        return DataAccessUtils.singleResult(select(sql, args, rowMapper));
    }

    @Override
    public <T extends BasePo<T>> T get(String sql, Object[] args, T entity) throws DataAccessException {
        return get(sql, args, JdbcUtils.getInstance(entity));
    }

    @Override
    public List<Map<String, Object>> select(String sql, Object[] params) throws DataAccessException {
        return select(sql, params, new ColumnMapRowMapper());
    }

    @Override
    public <T> List<T> select(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException {
        logSql(sql);
        // args bind to the ? placeholders in order.
        return jdbcTemplate.query(sql, rowMapper, args);
    }

    @Override
    public List<Map<String, Object>> select(String sql, Map<String, Object> params) throws DataAccessException {
        return select(sql, params, new ColumnMapRowMapper());
    }

    @Override
    public <T> List<T> select(String sql, Map<String, Object> args, RowMapper<T> rowMapper) throws DataAccessException {
        logSql(sql);
        // Named placeholders such as :name bind from the map by key.
        return namedParameterJdbcTemplate.query(sql, new MapSqlParameterSource(args), rowMapper);
    }

    @Override
    public <T extends BasePo<T>> List<T> select(String sql, Map<String, Object> args, T entity) throws DataAccessException {
        return select(sql, args, JdbcUtils.getInstance(entity));
    }

    @Override
    public <T extends BasePo<T>> List<T> select(String sql, Object[] args, T entity) throws DataAccessException {
        return select(sql, args, JdbcUtils.getInstance(entity));
    }

    @Override
    public <T> void execute(String sql, Object[] args, RowMapper<T> rowMapper, RowExecution<T> rowExecution) {
        logSql(sql);
        // A one-element array acts as a counter the lambda can change, since captured locals must
        // be effectively final; it gives each row its 0-based number.
        int[] rowNum = {0};
        // Rows are handed to rowExecution one at a time as the result set is read, not collected
        // into a list; the cast selects the RowCallbackHandler overload.
        jdbcTemplate.query(sql, (RowCallbackHandler) rs -> {
            T row = rowMapper.mapRow(rs, rowNum[0]++);
            // Runtime exceptions pass through unchanged. Checked ones are wrapped in
            // ApplicationRuntimeException with the original as cause, since the row callback can
            // throw only SQLException.
            try {
                rowExecution.execute(row);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new ApplicationRuntimeException(e.getMessage(), e);
            }
        }, args);
    }

    @Override
    public <T extends BasePo<T>> void execute(String sql, Object[] args, T entity, RowExecution<T> rowExecution) {
        execute(sql, args, JdbcUtils.getInstance(entity), rowExecution);
    }

    @Override
    public int execute(String sql, Object[] args) throws DataAccessException {
        logSql(sql);
        // Returns the affected row count.
        return jdbcTemplate.update(sql, args);
    }

    @Override
    public int execute(String sql, Map<String, Object> params) throws DataAccessException {
        logSql(sql);
        return namedParameterJdbcTemplate.update(sql, new MapSqlParameterSource(params));
    }

    @Override
    public int queryForInt(String sql, Object[] args) throws DataAccessException {
        Integer value = queryForObject(sql, args, Integer.class);
        // queryForObject throws for zero rows, so null here means the single value was SQL NULL,
        // which counts as 0.
        return value == null ? 0 : value;
    }

    @Override
    public int queryForInt(String sql, Map<String, Object> params) throws DataAccessException {
        Integer value = queryForObject(sql, params, Integer.class);
        return value == null ? 0 : value;
    }

    @Override
    public <T> T queryForObject(String sql, Object[] args, Class<T> requiredType) throws DataAccessException {
        logSql(sql);
        return jdbcTemplate.queryForObject(sql, requiredType, args);
    }

    @Override
    public <T> T queryForObject(String sql, Map<String, Object> args, Class<T> requiredType) throws DataAccessException {
        logSql(sql);
        return namedParameterJdbcTemplate.queryForObject(sql, new MapSqlParameterSource(args), requiredType);
    }

    @Override
    public void execCall(String sql, Object[] args) throws DataAccessException {
        logSql(sql);
        // Runs as a callable statement with args bound by position; any result is discarded.
        jdbcTemplate.execute(sql, (CallableStatementCallback<Object>) cs -> {
            new ArgumentPreparedStatementSetter(args).setValues(cs);
            cs.execute();
            return null;
        });
    }

    @Override
    public <T> T execCall(String sql, Object[] args, Class<T> requiredType) throws DataAccessException {
        logSql(sql);
        return jdbcTemplate.execute(sql, (CallableStatementCallback<T>) cs -> {
            new ArgumentPreparedStatementSetter(args).setValues(cs);
            // Only the first row's first column is read and converted to requiredType, and no row
            // gives null; the result set is closed on return.
            try (ResultSet rs = cs.executeQuery()) {
                return rs.next() ? new SingleColumnRowMapper<>(requiredType).mapRow(rs, 0) : null;
            }
        });
    }

    @Override
    public int execBatchUpdate(String sql, List<?> args) throws DataAccessException {
        logSql(sql);
        // Each element is one run of the statement: an Object[] supplies all its parameters and
        // any other value becomes the only parameter, so ["a", "b"] runs the SQL twice with one
        // argument each.
        List<Object[]> batchArgs = new ArrayList<>(args.size());
        for (Object arg : args) {
            batchArgs.add(arg instanceof Object[] ? (Object[]) arg : new Object[]{arg});
        }
        return sum(jdbcTemplate.batchUpdate(sql, batchArgs));
    }

    //----------------- paging ----------------

    @Override
    public <T> GenericPager<T> selectSplit(String sql, Object[] args, int pageNo, int pageSize, RowMapper<T> rowMapper) throws DataAccessException {
        return selectSplit(sql, args, pageNo, pageSize, rowMapper, null);
    }

    @Override
    public <T> GenericPager<T> selectSplit(String sql, Object[] args, int pageNo, int pageSize, RowMapper<T> rowMapper, Sorts.Sort sort) throws DataAccessException {
        // The count runs first with the same args, because the pager needs the total before the
        // helper is given the pager; the dialect type selects the count form.
        GenericPager<T> pager = ListPageContext.createGenericPager(pageNo, pageSize,
                queryForInt(getJdbcCountQuery(sql, paginationHelper.getType()), args));
        // The helper gets the pager, whose range for page 2 of size 10 is rows 10 to 19, plus the
        // sort (null for none); its SQL and parameters replace the originals.
        SqlAndParameters<Object[]> page = paginationHelper.getSqlPagingQuery(sql, args, pager, sort);
        // setDatas returns the pager, so the filled pager is the result.
        return pager.setDatas(select(page.getSql(), page.getParameters(), rowMapper));
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(String sql, Object[] args, int pageNo, int pageSize, T t) throws DataAccessException {
        return selectSplit(sql, args, pageNo, pageSize, JdbcUtils.getInstance(t));
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(T o, int pn, int size) throws DataAccessException {
        return selectSplit(o, pn, size, null);
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(T o, int pn, int size, Sorts.Sort sort) throws DataAccessException {
        SqlAndParameters<Map<String, Object>> sql = poSql("select * from ", o, "", null);
        // poSql yields named parameters, so this goes to the Map overload with the po's mapper as
        // the RowMapper.
        return selectSplit(sql.getSql(), sql.getParameters(), pn, size, JdbcUtils.getInstance(o), sort);
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(T o, String where, Map<String, Object> args, int pn, int size) throws DataAccessException {
        SqlAndParameters<Map<String, Object>> sql = poSql("select * from ", o, where, args);
        return selectSplit(sql.getSql(), sql.getParameters(), pn, size, JdbcUtils.getInstance(o));
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(T o) throws DataAccessException {
        // Page index and size come from the thread's ListPageContext request, or 1 and 10 when
        // none is set.
        return selectSplit(o, ListPageContext.getCurrentPageIndex(), ListPageContext.getCurrentPageSize());
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(T o, Sorts.Sort sort) throws DataAccessException {
        return selectSplit(o, ListPageContext.getCurrentPageIndex(), ListPageContext.getCurrentPageSize(), sort);
    }

    @Override
    public MapPager selectSplit(String sql, Map<String, Object> params, int pn, int pageSize) throws DataAccessException {
        return selectSplit(sql, params, pn, pageSize, (Sorts.Sort) null);
    }

    @Override
    public MapPager selectSplit(String sql, Map<String, Object> params, int pn, int size, Sorts.Sort sort) throws DataAccessException {
        // Pages with ColumnMapRowMapper, then copies the result into a MapPager.
        return toMapPager(selectSplit(sql, params, pn, size, new ColumnMapRowMapper(), sort));
    }

    @Override
    public MapPager selectSplit(String sql, Object[] args, int pn, int size) throws DataAccessException {
        return selectSplit(sql, args, pn, size, (Sorts.Sort) null);
    }

    @Override
    public MapPager selectSplit(String sql, Object[] args, int pn, int size, Sorts.Sort sort) throws DataAccessException {
        return toMapPager(selectSplit(sql, args, pn, size, new ColumnMapRowMapper(), sort));
    }

    @Override
    public <T> GenericPager<T> selectSplit(String sql, Map<String, Object> args, int pn, int size, RowMapper<T> rowMapper) throws DataAccessException {
        return selectSplit(sql, args, pn, size, rowMapper, null);
    }

    @Override
    public <T> GenericPager<T> selectSplit(String sql, Map<String, Object> args, RowMapper<T> rowMapper, Sorts.Sort sort) throws DataAccessException {
        return selectSplit(sql, args, ListPageContext.getCurrentPageIndex(), ListPageContext.getCurrentPageSize(), rowMapper, sort);
    }

    @Override
    public <T> GenericPager<T> selectSplit(String sql, Map<String, Object> args, int pn, int size, RowMapper<T> rowMapper, Sorts.Sort sort) throws DataAccessException {
        // A null args becomes an empty map, so on this path the count and paging calls get a map;
        // a caller's map is used as is.
        Map<String, Object> params = args == null ? new HashMap<>() : args;
        GenericPager<T> pager = ListPageContext.createGenericPager(pn, size,
                queryForInt(getJdbcCountQuery(sql, paginationHelper.getType()), params));
        SqlAndParameters<Map<String, Object>> page = paginationHelper.getSqlPagingQuery(sql, params, pager, sort);
        return pager.setDatas(select(page.getSql(), page.getParameters(), rowMapper));
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(String sql, Map<String, Object> args, int pn, int size, T entity) throws DataAccessException {
        return selectSplit(sql, args, pn, size, JdbcUtils.getInstance(entity));
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(String sql, Object[] args, T entity) throws DataAccessException {
        return selectSplit(sql, args, JdbcUtils.getInstance(entity));
    }

    @Override
    public <T> GenericPager<T> selectSplit(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException {
        return selectSplit(sql, args, ListPageContext.getCurrentPageIndex(), ListPageContext.getCurrentPageSize(), rowMapper);
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(String sql, Map<String, Object> args, T entity) throws DataAccessException {
        return selectSplit(sql, args, JdbcUtils.getInstance(entity), null);
    }

    @Override
    public MapPager selectSplit(String sql, Object[] args) throws DataAccessException {
        return selectSplit(sql, args, ListPageContext.getCurrentPageIndex(), ListPageContext.getCurrentPageSize());
    }

    @Override
    public <T extends BasePo<T>> GenericPager<T> selectSplit(T o, String where, Map<String, Object> params) throws DataAccessException {
        return selectSplit(o, where, params, ListPageContext.getCurrentPageIndex(), ListPageContext.getCurrentPageSize());
    }

    //----------------- helpers ----------------

    /**
     * "prefix table where ..." with the po's non-null properties as named conditions, then the
     * where text (starting with AND) whose named args join the parameters.
     */
    private <T extends BasePo<T>> SqlAndParameters<Map<String, Object>> poSql(String prefix, T o, String where, Map<String, Object> args) {
        // condition holds the where text at index 0 and its named-parameter map at index 1.
        Object[] condition = JdbcUtils.acquireQueryCondition(o);
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) condition[1];
        // The table name comes from the po's mapper, and single spaces keep the prefix, conditions
        // and where text apart.
        String sql = prefix + JdbcUtils.getInstance(o).getTableName() + " " + condition[0] + " " + where;
        return new SqlAndParameters<>(sql, merge(params, args));
    }

    /**
     * Turns the named SQL into a positional one, then appends the where text with its positional args.
     */
    private SqlAndParameters<Object[]> positional(SqlAndParameters<Map<String, Object>> named, String where, Object[] args) {
        // Each :name placeholder is replaced with ?, and buildValueArray lists the values in
        // placeholder order, e.g. "name=:name" with name x becomes "name=?" and [x].
        ParsedSql parsed = NamedParameterUtils.parseSqlStatement(named.getSql());
        SqlParameterSource source = new MapSqlParameterSource(named.getParameters());
        String sql = NamedParameterUtils.substituteNamedParameters(parsed, source) + " " + where;
        // The where args go after the condition values, matching the where text's place after the
        // conditions: [x] plus [3] gives [x, 3].
        return new SqlAndParameters<>(sql, ArrayUtils.addAll(NamedParameterUtils.buildValueArray(parsed, source, null), args));
    }

    private static Map<String, Object> merge(Map<String, Object> values, Map<String, Object> args) {
        // A new map, so neither input is changed; args overwrite values on equal keys.
        Map<String, Object> merged = new HashMap<>(values);
        if (args != null) {
            merged.putAll(args);
        }
        return merged;
    }

    private static Map<String, Object> nonNull(Map<String, Object> values) {
        // Removes entries in place through the values view, changing the given map; every caller
        // here passes a fresh map from getColumnValues.
        values.values().removeIf(v -> v == null);
        return values;
    }

    private static <T extends BasePo<T>> String insertSql(BaseMapper<T> mapper, Map<String, Object> values) {
        // Columns user_name and age give "insert into t (user_name, age) values (:user_name,
        // :age)".
        return "insert into " + mapper.getTableName() + " (" + String.join(", ", values.keySet()) + ") values ("
                + values.keySet().stream().map(c -> ":" + c).collect(Collectors.joining(", ")) + ")";
    }

    private static <T extends BasePo<T>> String updateSql(BaseMapper<T> mapper, Map<String, Object> values) {
        // The key column is left out of the set list and bound in the where: with key id, columns
        // id and name give "update t set name=:name where id=:id".
        return "update " + mapper.getTableName() + " set " + values.keySet().stream()
                .filter(c -> !c.equals(mapper.getPkName())).map(c -> c + "=:" + c).collect(Collectors.joining(", "))
                + " where " + mapper.getPkName() + "=:" + mapper.getPkName();
    }

    /**
     * One batch of the SQL that sqlOf builds from the first po's mapper and columns, each po giving
     * all its column values, null ones included.
     */
    private <T extends BasePo<T>> int batch(List<T> objects, BiFunction<BaseMapper<T>, Map<String, Object>, String> sqlOf) {
        // An empty list returns 0 without touching the database.
        if (objects.isEmpty()) {
            return 0;
        }
        BaseMapper<T> mapper = JdbcUtils.getInstance(objects.get(0));
        // The SQL, table included, comes from the first po alone; getColumnValues lists every
        // read-write property, so each po of that class fits the same statement.
        String sql = sqlOf.apply(mapper, mapper.getColumnValues());
        logSql(sql);
        // Each po binds its own full column map, nulls included, unlike insert(T) and update(T),
        // which drop null columns.
        SqlParameterSource[] batchArgs = objects.stream()
                .map(o -> new MapSqlParameterSource(JdbcUtils.getInstance(o).getColumnValues()))
                .toArray(SqlParameterSource[]::new);
        return sum(namedParameterJdbcTemplate.batchUpdate(sql, batchArgs));
    }

    private static MapPager toMapPager(GenericPager<Map<String, Object>> pager) {
        // A GenericPager of maps is not a MapPager, so its fields are copied into a new one; the
        // row list itself is shared.
        MapPager mapPager = new MapPager(pager.getPageIndex(), pager.getPageSize(), pager.getTotalCount());
        mapPager.setDatas(pager.getDatas());
        return mapPager;
    }

    private static int sum(int[] counts) {
        // Adds the per-statement counts as the driver reported them.
        int count = 0;
        for (int c : counts) {
            count += c;
        }
        return count;
    }

    protected void logSql(String sql) {
        if (showSql) {
            logger.info("sql: {}", sql);
        }
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public NamedParameterJdbcTemplate getNamedParameterJdbcTemplate() {
        return namedParameterJdbcTemplate;
    }

    public void setNamedParameterJdbcTemplate(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    public PaginationHelper getPaginationHelper() {
        return paginationHelper;
    }

    /**
     * Supplies the dialect type for count queries as well as the paging and order-by SQL.
     */
    public void setPaginationHelper(PaginationHelper paginationHelper) {
        this.paginationHelper = paginationHelper;
    }

    public boolean isShowSql() {
        return showSql;
    }

    public void setShowSql(boolean showSql) {
        this.showSql = showSql;
    }
}
