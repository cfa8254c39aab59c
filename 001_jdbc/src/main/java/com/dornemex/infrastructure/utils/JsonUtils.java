package com.dornemex.infrastructure.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * JSON工具
 */
public class JsonUtils {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Every bean property becomes a field, null ones included.
     */
    public static ObjectNode javaObjectToObjectNode(Object object) {
        return OBJECT_MAPPER.valueToTree(object);
    }
}
