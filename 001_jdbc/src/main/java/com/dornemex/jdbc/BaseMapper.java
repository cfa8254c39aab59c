package com.dornemex.jdbc;

import com.dornemex.infrastructure.utils.StringUtils;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * Base of a po's mapper X_mapper, which names only X's table and primary-key column. The mapper
 * gives the po's column values and maps a result row to a new po.
 */
public abstract class BaseMapper<T extends BasePo<T>> implements RowMapper<T> {

    protected final T po;

    private final RowMapper<T> rowMapper;

    @SuppressWarnings("unchecked")
    protected BaseMapper(T po) {
        this.po = po;
        this.rowMapper = new BeanPropertyRowMapper<>((Class<T>) po.getClass());
    }

    public abstract String getTableName();

    public abstract String getPkName();

    /**
     * @return column name to value of every property of the po, null values included
     */
    public Map<String, Object> getColumnValues() {
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(po);
        Map<String, Object> values = new LinkedHashMap<>();
        for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(po.getClass())) {
            if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                values.put(StringUtils.transferCamelName2Underline(pd.getName()), wrapper.getPropertyValue(pd.getName()));
            }
        }
        return values;
    }

    @Override
    public T mapRow(ResultSet rs, int rowNum) throws SQLException {
        return rowMapper.mapRow(rs, rowNum);
    }
}
