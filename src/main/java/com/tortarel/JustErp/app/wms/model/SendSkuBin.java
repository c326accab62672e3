/*
 * Links one SKU id to a bins string and an integer stock count.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class SendSkuBin implements Serializable {

    /*
     * "sku_id": "商品编码s",
     * "bins": "库位ns",
     * "stock": 0//库存量n
     */

    private String sku_id;
    /**
     * Bins is a single string, so any set of several bins is held within that one value.
     */
    private String bins;
    /**
     * Stock is a primitive int, so it reads as 0 when unset and cannot hold fractional quantities.
     */
    private int stock;

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getBins() {
        return bins;
    }

    public void setBins(String bins) {
        this.bins = bins;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

}
