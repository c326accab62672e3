/*
 * Serializable SKU record pairing id and serial with a quantity.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;

public class HangSkuBean implements Serializable {
    public String sku_id;
    public String sku_sn;
    public int qty;    //商品已扫数量
}
