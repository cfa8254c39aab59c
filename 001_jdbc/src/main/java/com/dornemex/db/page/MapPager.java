package com.dornemex.db.page;

import java.util.Map;

/**
 * 分页对象, each row a Map of column name to value.
 */
public class MapPager extends GenericPager<Map<String, Object>> {

    public MapPager(int pageIndex, int pageSize, int totalCount) {
        super(pageIndex, pageSize, totalCount);
    }
}
