/*
 * Holds one SKU line of a wave: its code, product name and quantity.
 */
package com.tortarel.JustErp.app.wms.erp.hotsale.model;

import java.io.Serializable;

public class SkuInfos implements Serializable {
    public String SkuId = "";//sku编码
    public String SkuName = "";// 商品名称
    public int Qty = 0;// sku数量
}
