/*
 * Builds a named-parameter SQL where clause from a persistent object's non-null fields, and
 * creates the mapper that belongs to a persistent object class. acquireQueryCondition turns the
 * object into a JSON tree, turns each field name from camel case to underscore form, and returns
 * the clause text with its parameter map. getInstance appends the mapper suffix to the object's
 * class name, loads that class once into a shared concurrent cache, and calls its constructor with
 * the object.
 */
package com.dornemex.jdbc.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dornemex.infrastructure.ApplicationRuntimeException;
import com.dornemex.infrastructure.utils.JsonUtils;
import com.dornemex.infrastructure.utils.StringUtils;
import com.dornemex.jdbc.BaseMapper;
import com.dornemex.jdbc.BasePo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class JdbcUtils {
    private static final Logger logger = LoggerFactory.getLogger(JdbcUtils.class);

    public final static String MAPPER_SUFFIX = "_mapper";

    private static final Map<String, Class<?>> cachedMapperClass = new ConcurrentHashMap<>();

    /**
     * Returns a two-element array: index 0 is the clause string, index 1 is the map from
     * underscore column names to bound values.
     */
    public static final <T extends BasePo<T>> Object[] acquireQueryCondition(T po) {
        Object[] result = new Object[2];
        ObjectNode objectNode = JsonUtils.javaObjectToObjectNode(po);
        String fieldName, valueText;
        JsonNode jsonNode = null;
        Map.Entry<String, JsonNode> entry = null;
        Map<String, Object> fieldNameAndValue = new HashMap<>(4);
        StringBuilder where = new StringBuilder("where");
        Iterator<Map.Entry<String, JsonNode>> it = objectNode.fields();
        // Counts the conditions appended so far, so that " and" is added only between conditions,
        // as in "where a=:a and b=:b".
        int i = 0;
        while (it.hasNext()) {
            entry = it.next();
            // The "parameter" property is never turned into a condition.
            if (entry.getKey().equals("parameter")) {
                continue;
            }
            jsonNode = entry.getValue();
            if (jsonNode == null || jsonNode.toString().equals("null")) {
                continue;
            }
            //使用驼峰实体字段名  to 下划线SQL字段名
            fieldName = StringUtils.transferCamelName2Underline(entry.getKey());
            //使用and操作符拼接语句
            if (i > 0) {
                where.append(" ").append("and");
            }
            //Text值则使用like or =
            if (jsonNode.isTextual()) {
                valueText = jsonNode.asText();
                logger.debug("valueText = {}", valueText);
                if (StringUtils.isEmpty(valueText)) {
                    valueText = "";
                }
                //如果包含%标识为模糊查询
                if (valueText.indexOf("%") >= 0) {
                    where.append(" ").append(fieldName).append(" ").append("like").append(" ").append(":").append(fieldName);
                } else {
                    where.append(" ").append(fieldName).append("=").append(":").append(fieldName);
                }
                valueText = valueText.replace("\"", "");
                fieldNameAndValue.put(fieldName, valueText);
            } else {//非Text值则使用=
                where.append(" ").append(fieldName).append("=").append(":").append(fieldName);
            }
            // The Jackson node type decides the boxed type of the bound value, such as Long for a
            // long node or Integer for an int node. Booleans and all other nodes are bound as
            // their text.
            if (jsonNode.isLong()) {
                fieldNameAndValue.put(fieldName, jsonNode.longValue());
            } else if (jsonNode.isDouble()) {
                fieldNameAndValue.put(fieldName, jsonNode.doubleValue());
            } else if (jsonNode.isInt()) {
                fieldNameAndValue.put(fieldName, jsonNode.intValue());
            } else if (jsonNode.isFloat()) {
                fieldNameAndValue.put(fieldName, jsonNode.floatValue());
            } else {
                fieldNameAndValue.put(fieldName, jsonNode.asText());
            }
            i++;
        }

        // "where" alone is 5 characters, so this holds only when no condition was appended.
        if (where.length() <= 5) {
            logger.warn("po未设置任何查询字段:{}", po.getClass().getName());
            where.append(" 1=1 ");
        }
        result[0] = where.toString();
        result[1] = fieldNameAndValue;
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BasePo<T>> BaseMapper<T> getInstance(T basePo) {
        try {
            String className = basePo.getClass().getName() + MAPPER_SUFFIX;
            // Two threads may both miss the cache and load the class. Both store the same Class,
            // so the race does no harm.
            Class<?> mapperClass = cachedMapperClass.get(className);
            if (mapperClass == null) {
                mapperClass = Class.forName(className);
                cachedMapperClass.put(className, mapperClass);
            }
            // The mapper must declare a public constructor whose parameter type is exactly the
            // object's runtime class. Otherwise getConstructor fails, and the exception is wrapped
            // below.
            return (BaseMapper<T>) BeanUtils.instantiateClass(mapperClass.getConstructor(basePo.getClass()), basePo);
        } catch (Exception e) {
            throw new ApplicationRuntimeException(e.getMessage(), e);
        }
    }
}
