/*
 * Request for purchase suggestions, paged from PageIndex 1 at 40 rows per page. Every String
 * filter stays null until set, and the two boolean options default to false.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.io.Serializable;

public class PurchaseSuggestReqBean implements Serializable {
    /**
     * Starts at 1, so a request sent without changes asks for page index 1 with PageSize 40.
     */
    public int PageIndex = 1;
    public int PageSize = 40;
    public String qty_begin;
    public String qty_end;
    public String qty_type;
    public String begin_order_date;
    public String end_order_date;
    public String supplier_id;
    public String shop_id;
    public String i_id;
    public String sku_id;
    public String supplier_sku_id;
    public String brand;
    public String labels;
    public String nolabels;
    public String name;
    public String question_type;
    public String no_question_type;
    public String supplier_i_id;
    public String supplier_name;
    public String remark;
    public String input_category;
    public String goods_type;
    public String vc_name_type;
    public String vc_name;
    public String supplier_group;
    public String properties_value;
    public String wms_co_ids;
    /**
     * A primitive boolean, so it is false rather than null until set, and the same holds for
     * no_exist_sku.
     */
    public boolean ignore_purchasing_qty;
    public boolean no_exist_sku;
    public String drp_co_id;
    public String node;
}
