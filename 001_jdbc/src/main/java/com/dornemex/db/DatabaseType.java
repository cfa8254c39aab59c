/*
 * Lists the supported databases, each with a numeric index that getType maps back to its constant
 * and a dialect name that toString returns instead of the constant name.
 */
package com.dornemex.db;

/**
 * 数据库类型; toString() gives the dialect name that the paging code compares.
 */
public enum DatabaseType {
    MYSQL(0, "mysql"),
    ORACLE(1, "oracle"),
    POSTGRES(2, "postgres"),
    SQLITE(3, "sqlite"),
    DAMENG(4, "dm"),
    DERBY(5, "derby");

    private final int typeIndex;
    private final String dialect;

    DatabaseType(int typeIndex, String dialect) {
        this.typeIndex = typeIndex;
        this.dialect = dialect;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    /**
     * Linear search over the constants; an index with no match, such as 6, throws
     * IllegalArgumentException rather than returning null.
     */
    public static DatabaseType getType(int typeIndex) {
        for (DatabaseType type : values()) {
            if (type.typeIndex == typeIndex) {
                return type;
            }
        }
        throw new IllegalArgumentException("不支持的数据库类型：" + typeIndex);
    }

    @Override
    public String toString() {
        return dialect;
    }
}
