/*
 * Plain data holder for a list of pack item records, each with public fields for bin, pack, batch,
 * quantity, warehouse and SKU.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin.model;

import java.util.List;

public class SkuBinInfoEntity {

    /**
     * Nothing here initializes this list, so it stays null until it is assigned.
     */
    public List<PackItemBean> pack_item;


    public static class PackItemBean {

        public int pack_item_id;
        public String batch_id;
        public String bin;
        public int co_id;
        public String created;
        public String pack_id;
        public String pack_type;
        public int qty;
        public String supplier_id;
        public int wh_id;
        public String sku_id;
        public String expiration_date;

        //组合商品编码
        public String combine_sku_id;
    }
}
