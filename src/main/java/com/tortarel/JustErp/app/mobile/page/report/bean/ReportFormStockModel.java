/*
 * Holds a stock report page with totals, a page count and item rows; item totals are Strings,
 * while the top-level total_qty is an int.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.util.List;

public class ReportFormStockModel {

    public int total_qty;
    public int page_count;
    public String total_amount;
    public List<ItemsBean> datas;

    public static class ItemsBean {

        public String total_qty;
        public String i_id;
        public String name;
        /**
         * Starts as an empty string rather than null.
         */
        public String pic = "";
        public String total_amount;
    }
}
