/*
 * Holds one product row: code, quantity, name and picture. localIsSelect is a local selection flag
 * that starts false.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response;

import java.io.Serializable;

public class P2DOrderProductBean implements Serializable {
    //商品编码
    public String skuId;
    //商品数量
    public int qty;
    //商品名称
    public String name;
    //商品图片
    public String pic;
    //本地标记
    public boolean localIsSelect;
}
