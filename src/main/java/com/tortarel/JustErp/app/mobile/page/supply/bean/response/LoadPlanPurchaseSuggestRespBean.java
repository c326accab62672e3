/*
 * Response row for a plan purchase suggestion: item and sku ids, name, pic, properties, three
 * quantity counts and a localIsSelect flag.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.response;

import java.io.Serializable;

public class LoadPlanPurchaseSuggestRespBean implements Serializable {
    public String i_id;
    public String sku_id;//商品Id
    public String supplier_i_id;
    public String name;
    public String pic;
    public String properties_value;
    public int bak_stock_s;
    public int filled_qty;
    public int purchase_qty;
    public boolean localIsSelect;
}
