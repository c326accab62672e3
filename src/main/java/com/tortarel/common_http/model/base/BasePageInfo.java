package com.tortarel.common_http.model.base;

/**
 * Paging block of a webapi reply: current page, page size, page count and row count.
 */
public class BasePageInfo {
    public int currentPage;
    public int pageSize;
    public int pages;
    public int total;

    @Override
    public String toString() {
        return "BasePageInfo{" +
                "currentPage=" + currentPage +
                ", pageSize=" + pageSize +
                ", pages=" + pages +
                ", total=" + total +
                '}';
    }
}
