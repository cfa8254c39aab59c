/*
 * Null-tolerant emptiness checks for strings and lists, and conversion of camelCase names to lower
 * snake_case.
 */
package com.dornemex.infrastructure.utils;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 驼峰名转下划线名: "userName" gives "user_name".
     */
    public static String transferCamelName2Underline(String name) {
        // Each uppercase letter becomes '_' plus its lower case, so "URLPath" gives "_u_r_l_path"
        // and a leading capital gives a leading underscore. A null name throws
        // NullPointerException.
        StringBuilder sb = new StringBuilder(name.length() + 4);
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
