/*
 * Shelving request tied to an order: one bin, remark and source pack apply to a list of SKU and
 * quantity items.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OnShelvesByOrderReqBean implements Serializable {

    public String shelveIOId;
    public String remark;
    /**
     * Pack type defaults to in, and the item list starts empty, so items can be added without
     * creating the list first.
     */
    public String defaultPackType = "in";
    public String bin;
    public String fromPackId;
    public List<Item> shelveIOItems = new ArrayList<>();
    public boolean IsCheckProducedBatch = true; //是否需要判断唯一性和生产日期时间戳

    public static class Item implements Serializable {

        public String skuId;
        public BigDecimal qty;

        public Item() {
        }

        /**
         * Convenience constructor pairing a SKU id with its BigDecimal quantity.
         */
        public Item(String skuId, BigDecimal qty) {
            this.skuId = skuId;
            this.qty = qty;
        }
    }
}
