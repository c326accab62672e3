/*
 * Serializable order payload for a single checkout submission. It holds one outbound order's
 * identifiers, logistics, owner and warehouse company ids, batch and production data, and a list
 * of nested Sku lines, each with checked and total quantities and display details.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;
import java.util.List;

public class CheckoutSingleSubmitOrderBean implements Serializable {
    /**
     * A line's progress is read from checked_qty against qty, with gift and order-use flags kept
     * per line.
     */
    public static class Sku implements Serializable {
        public boolean is_gift;
        public int checked_qty;
        public String i_id;
        public  String sku_code;
        public String name;
        public String properties_value;
        public String pic;
        public List<String> labels;
        public String sku_id;
        public String num_sku_id;
        public boolean is_order_use_qty;
        /**
         * Kept as a String, unlike the int quantities beside it, so parse it before any
         * arithmetic.
         */
        public String total_use_qty;
        public int qty;// 总数量
    }

    public boolean notLimitBatchProduced;//	Boolean	所有从erp端推送的批次都不卡 就是true

    public String lc_id;
    public String shop_name;
    public String logistics_company;	
    public long owner_co_id;
    public String o_id;
    public String io_id;	//	String	
    public String co_id;	//	String	
    public String produced_date;
    public String batch_id;	//	String	
    public String l_id;	//	String	
    public long wms_co_id;	//	Long	
    public String remark;	//	String	
    public List<Sku> items;
}
