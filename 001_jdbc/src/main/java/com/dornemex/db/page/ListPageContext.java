/*
 * Keeps one page request per thread in a ThreadLocal, so a caller can set it once and later paging
 * calls on the same thread read it. With no request set, the current page index and size fall back
 * to 1 and 10. Also builds GenericPager instances, with or without their rows.
 */
package com.dornemex.db.page;

import java.util.List;

/**
 * The current thread's page request, read by the queries that are given no page number.
 */
public class ListPageContext {
    public static final int DEFAULT_PAGE_INDEX = 1;
    public static final int DEFAULT_PAGE_SIZE = 10;

    private static final ThreadLocal<PageSearch> PAGE_SEARCH = new ThreadLocal<>();

    public static PageSearch getPageSearch() {
        return PAGE_SEARCH.get();
    }

    /**
     * A null pageSearch clears the current thread's request.
     */
    public static void setPageSearch(PageSearch pageSearch) {
        if (pageSearch == null) {
            // Removing the entry, rather than storing null, drops the value from the thread's
            // ThreadLocal map.
            PAGE_SEARCH.remove();
        } else {
            PAGE_SEARCH.set(pageSearch);
        }
    }

    public static int getCurrentPageIndex() {
        PageSearch pageSearch = getPageSearch();
        // Page index and size are read independently, each falling back to its own default.
        return pageSearch == null ? DEFAULT_PAGE_INDEX : pageSearch.getPageIndex();
    }

    public static int getCurrentPageSize() {
        PageSearch pageSearch = getPageSearch();
        return pageSearch == null ? DEFAULT_PAGE_SIZE : pageSearch.getPageSize();
    }

    public static <T> GenericPager<T> createGenericPager(int pageIndex, int pageSize, int totalCount) {
        return new GenericPager<>(pageIndex, pageSize, totalCount);
    }

    public static <T> GenericPager<T> createGenericPager(List<T> datas, int pageIndex, int pageSize, int totalCount) {
        // setDatas returns the pager, so the new pager comes back already holding the rows.
        return new GenericPager<T>(pageIndex, pageSize, totalCount).setDatas(datas);
    }
}
