/*
 * Holds the paging and filter state for a stock query; init replaces both parts with fresh
 * objects, so calling it again resets the request to page 1, 20 rows and Type item.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import com.tortarel.JustErp.app.mobile.page.stock.model.StockSearchWarehouseBean;

import java.util.ArrayList;
import java.util.List;

public class StockRequestModel {
    public Page page;
    public SearchCound filter;

    public StockRequestModel() {
        init();
    }

    public void init() {
        page = new Page();
        filter = new SearchCound();
    }


    public class Page{
        public int pageIndex = 1;
        public int pageSize = 20;
    }


    /**
     * Range filters come in pairs: StockSearchHandleView puts the min box into the field ending in
     * 1 and the max box into the field ending in 2, each as raw text and empty when left blank.
     */
    public class SearchCound{
        public boolean AccurateSearch;
        public String IId;
        public String Type="item";
        public String QueryType;
        public String IsOversold;
        //单据类型
        public String OrderType;
        public String Amount1;
        public String Amount2;
        public String DefectiveQty1;
        public String DefectiveQty2;
        public String InQty1;
        public String InQty2;
        public String MinQty1;
        public String MinQty2;
        public String Qty1;
        public String Qty2;
        public String ReturnQty1;
        public String ReturnQty2;
        public String OrderLock1;
        public String OrderLock2;
        public String PurchaseQty1;
        public String PurchaseQty2;
        public String OrderAble1;
        public String OrderAble2;
        public String OrderFld;
        public String IsSafe;
        public String WmsCoid;
        /**
         * Starts empty, and each commit from the search view clears and refills it.
         */
        public List<StockSearchWarehouseBean>warehouseList=new ArrayList<>();
    }


}
