/*
 * SKU record for bills that extends SkuInfo with a short name, reference price, weight and checked
 * and stock quantities, filled from a JSON object. FillWithData copies only the keys the JSON
 * contains, so absent keys keep their current values. The clone method returns a field copy made
 * by the superclass clone. Weight is not read from JSON here.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;

public class BillSkuInfo extends SkuInfo implements Cloneable {

    public String short_name;// 简称
    public float sale_price;// 参考价
    public float weight;// 重量

    public int checked_qty;
    public int stock_qty;

    /**
     * True for each new instance; nothing in this class changes it.
     */
    public boolean isSale = true;

    @Override
    public BillSkuInfo clone() {
        BillSkuInfo info = null;
        try {
            // If the superclass clone throws CloneNotSupportedException, the stack trace is
            // printed and null is returned, so a caller should check the result.
            info = (BillSkuInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A null json leaves the object unchanged. Example: {"sku_id":"A1","checked_qty":3} sets SkuId
     * to "A1" and checked_qty to 3, leaving Name, sale_price and the rest as they were.
     */
    public void FillWithData(JSONObject json) {
        if (json != null) {
            if (json.containsKey("i_id")) {
                IId = json.getString("i_id");
            }
            if (json.containsKey("sku_id")) {
                SkuId = json.getString("sku_id");
            }
            if (json.containsKey("name")) {
                Name = json.getString("name");
            }
            if (json.containsKey("short_name")) {
                short_name = json.getString("short_name");
            }
            if (json.containsKey("sale_price")) {
                // getFloatValue yields 0 when the key is present but its value is null.
                sale_price = json.getFloatValue("sale_price");
            }
            if (json.containsKey("pic")) {
                pic = json.getString("pic");
            }
            if (json.containsKey("sku_type")) {
                sku_type = json.getString("sku_type");
            }
            if (json.containsKey("sku_code")) {
                SkuCode = json.getString("sku_code");
            }
            if (json.containsKey("properties_value")) {
                PropertiesValue = json.getString("properties_value");
            }
            if (json.containsKey("checked_qty")) {
                checked_qty = json.getIntValue("checked_qty");
            }
            if (json.containsKey("stock_qty")) {
                // stock_qty goes through StringUtil.getIntValue, whereas checked_qty uses
                // json.getIntValue directly.
                stock_qty = StringUtil.getIntValue(json, "stock_qty");
            }
        }
    }
}
