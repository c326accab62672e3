/*
 * Splits the request into one Param1 holding header values such as warehouse, shop, seller,
 * remark, status and document id, and param2s holding one Param2 per SKU line.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import java.util.ArrayList;

/**
 * @desc: 保存其他入库单的请求参数载体
 */
public class SaveOtherInRequestModel {

    public Param1 param1;
    public ArrayList<Param2> param2s;

    public static class Param1 {
        public String wh_id;
        public String warehouse;
        public String shop_id;
        public String shop_name;
        public String seller;
        public String seller_id;
        public String remark;//备注
        public String status;

        public String link_wh_id;
        public String link_warehouse;
        public String io_id;
    }

    public static class Param2 {

        public String sku_id;
        /**
         * New lines start with qty_type 1 unless the caller changes it.
         */
        public int qty_type=1;//qty类型
        public String qty;
        public String r_qty;
        public String ioi_id;
        public boolean isdelete;

        public String cost_price;//成本价
        public String sale_price;//零售价


    }
}
