/*
 * Generic request body that wraps a payload with optional paging and the current tenant and user
 * ids.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

public class BaseReqBean<T> {
    /**
     * 数据
     */
    public T data;
    public PageBean page;
    /**
     * 租户id
     */
    public String coid = JustSP.get().getUcoid();
    public String uid = JustSP.get().getUserID();

    public BaseReqBean() {
    }

    public BaseReqBean(T data) {
        this.data = data;
    }

    public BaseReqBean(T data, PageBean page) {
        this.data = data;
        // A null page leaves the field at its default null.
        if (page != null) {
            this.page = page;
        }
    }

    public static class PageBean {
        public PageBean() {
        }

        /**
         * 当前第几页
         */
        public int currentPage;
        /**
         * 页size
         */
        public int pageSize;

        public PageBean(int currentPage, int pageSize) {
            this.currentPage = currentPage;
            this.pageSize = pageSize;
        }
    }
}
