/*
 * Goods query request naming a skuId, lId and coId, plus a showTop flag. The constructor sets all
 * four in that order.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import java.io.Serializable;

public class QueryGoodsReqBean implements Serializable {

    public String skuId;
    public String lId;
    public String coId;
    public boolean showTop;

    public QueryGoodsReqBean(String skuId, String lId, String coId, boolean showTop) {
        this.skuId = skuId;
        this.lId = lId;
        this.coId = coId;
        this.showTop = showTop;
    }
}
