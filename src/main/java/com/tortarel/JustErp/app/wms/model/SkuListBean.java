/*
 * Carries one SKU row for listing screens as public fields with no behaviour. Quantities, sales
 * figures and ids are kept as strings, and only co_id is numeric.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class SkuListBean implements Serializable {
    public String sku_id;
    public String PartnerBId;
    /**
     * Held as a String, like InQty, ReturnQty and sales, so callers must parse it before comparing
     * or summing.
     */
    public String qty;
    public String IId;
    public String PartnerBName;
    public String name;//商品名称
    public String pic;
    public String properties_value;
    /**
     * Defaults to 0 when absent.
     */
    public int co_id;
    /**
     * 紧急程度
     */
    public String urgencyLevel;
    /**
     * 商品销售状态
     */
    public String sales_state;
    /**
     * 入库数量
     */
    public String InQty;
    /**
     * 退货数量
     */
    public String ReturnQty;
    /**
     * 销量
     */
    public String sales;
    /**
     * 上架仓位
     */
    public String upshelfBins;
    /**
     * wave_co_id
     */
    public String wave_co_id;
    /**
     * pack_id
     */
    public String pack_id;
    public String modified;
    public String created;

}
