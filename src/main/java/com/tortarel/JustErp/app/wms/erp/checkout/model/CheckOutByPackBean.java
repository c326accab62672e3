/*
 * Request body for checking out by pack, serialized to JSON by
 * CheckoutMultiRespBean.buildPackParam. Field names become the JSON keys, and Items holds both
 * goods lines and packaging lines marked by item_type.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckOutByPackBean implements Serializable {
    public List<String> PackIds = new ArrayList<>();

    public long IOId;
    public boolean XConfirm;
    public String LcIds;
    public String PackageMaterials;
    public String PackageMaterial;

    public List<ItemBean> Items;

    public static class ItemBean {
        public String sku_id;
        public String i_id;
        public int qty;
        public int checked_qty;
        public int r_qty;
        public String item_type;
        public String sku_sn;
        public double price;
    }
}
