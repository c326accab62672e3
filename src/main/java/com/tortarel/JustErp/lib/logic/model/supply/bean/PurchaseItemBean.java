/*
 * Data holder for one purchase line item, with no logic. Only qty, io_qty and ioQty are
 * BigDecimal. Price, amount, plan and arrival figures are held as strings, so callers must parse
 * them before doing arithmetic. Id fields such as co_id, poi_id, po_id and supplier_id are ints
 * and read 0 when unset.
 */
package com.tortarel.JustErp.lib.logic.model.supply.bean;

import java.math.BigDecimal;

public class PurchaseItemBean {

    /**
     * i_id : aaa
     * name : aaa
     * io_qty : 1
     * sku_id : shappleiPhoneXr_256gb_01
     * plan_qty : 10
     * plan_arrive_date : 2018-03-21
     * amount : 0
     * in_qty : 0
     * plan_arrive_qty : 0
     * properties_value : 尺码:M; 颜色:绿色
     * price : 0
     * currency_code :
     * currency_price : 0
     * price_rate : 1
     * currency_amount : 0
     */

    public int co_id;
    public String i_id;
    public String name;
    /**
     * Unset BigDecimal fields stay null, so arithmetic on them needs a null check first.
     */
    public BigDecimal qty;
    public BigDecimal io_qty;
    /**
     * io_qty and ioQty are separate fields, and setting one leaves the other unchanged.
     */
    public BigDecimal ioQty;
    public String sku_id;
    public String plan_qty;
    public String plan_arrive_date;
    public String amount;
    public String in_qty;
    public String plan_arrive_qty;
    public String properties_value;
    public String price;
    public String currency_code;
    public String currency_price;
    public String price_rate;
    public String currency_amount;
    public String pic;
    public int poi_id;
    public String cost_price;
    public String last_price;
    public String seller_price;
    public String sale_price;
    public String sale_amount;
    /**
     * This po_id is an int, so textual purchase-order ids must be converted before they are stored
     * here.
     */
    public int po_id;
    public String delivery_date;
    public String outer_pack_id;
    public String mo_id;
    public String sku_code;
    public String skubin_pack_qty;
    public String declare_amount;
    public String unit;
    public String io_type;
    public int supplier_id;
    public String remark;
    public boolean isEnableProductionBatch;//是否开启生产批号
}
