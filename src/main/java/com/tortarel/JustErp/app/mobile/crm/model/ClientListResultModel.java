/*
 * Customer list response with the rows, holding counts and the paging state from the server.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.util.List;

public class ClientListResultModel {

    public List<ClientModel> data;
    public Capacity capacity;   //容量信息
    /**
     * Paging state, including whether this page is the first or the last.
     */
    public PageInfo dp;

    public static class Capacity{
        public int hasQty;  //存货量
        public int maxQty;  //最大容量
    }

    public static class PageInfo{
        public int PageCount;
        public int DataCount;
        public int PageIndex;
        public int PageSize;
        public int SkipCount;
        public boolean IsFirst;
        public boolean IsLast;
    }
}
