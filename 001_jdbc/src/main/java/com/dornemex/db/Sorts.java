package com.dornemex.db;

/**
 * 排序
 */
public class Sorts {

    /**
     * One sort field with its direction ("asc", "desc", or empty for the database default).
     */
    public static class Sort {
        private final String field;
        private final String value;

        public Sort(String field, String value) {
            this.field = field;
            this.value = value;
        }

        public String getField() {
            return field;
        }

        public String getValue() {
            return value;
        }

        public boolean isAsc() {
            return value == null || !"desc".equalsIgnoreCase(value.trim());
        }
    }
}
