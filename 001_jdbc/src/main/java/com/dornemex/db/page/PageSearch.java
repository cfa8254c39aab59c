package com.dornemex.db.page;

/**
 * 分页查询请求: the requested page index (from 1) and page size.
 */
public class PageSearch {
    private final int pageIndex;
    private final int pageSize;

    public PageSearch(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
}
