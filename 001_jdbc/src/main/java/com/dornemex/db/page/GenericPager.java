/*
 * Holds one page of a query: the requested page index and size, the total row count, and the
 * page's rows, which are set after construction. It also derives the zero-based row range that the
 * page covers.
 */
package com.dornemex.db.page;

import java.util.List;

/**
 * 分页对象: the page index counts from 1, row indexes from 0.
 */
public class GenericPager<T> {
    private final int pageIndex;
    private final int pageSize;
    private final int totalCount;
    private List<T> datas;

    public GenericPager(int pageIndex, int pageSize, int totalCount) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<T> getDatas() {
        return datas;
    }

    public GenericPager<T> setDatas(List<T> datas) {
        this.datas = datas;
        return this;
    }

    public long getFirstRowIndexInPage() {
        // Page 3 of size 10 gives (3-1)*10 = 20; the cast to long comes before the multiplication.
        return (long) (pageIndex - 1) * pageSize;
    }

    public long getEndRowIndexPage() {
        // The end is inclusive: page 3 of size 10 ends at row 29, whether or not that many rows
        // exist.
        return getFirstRowIndexInPage() + pageSize - 1;
    }
}
