/*
 * Shapes an express report as a sum row plus per-shop rows. Each row has a count and a list of
 * items, and each item carries its own count and rate.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.util.List;

public class ReportFormExpressModel {

    public ExpressListModel sum;
    public List<ExpressListModel> datas;

    public static class ExpressListModel {

        public String shop_name;
        public int cnt;
        public int shop_id;
        public String drpfrom_type;
        public List<ItemsBean> Items;
    }

    public static class ItemsBean {

        public String lc_id;
        public String lc_name;
        public int cnt;
        public double rate;
    }
}
