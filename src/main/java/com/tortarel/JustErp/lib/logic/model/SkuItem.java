/*
 * Holds one SKU line for picking screens, naturally ordered by the sort field with the largest
 * first.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.math.BigDecimal;

public class SkuItem implements  Comparable<SkuItem> {
    public String skuCode;
    public String skuId;
    public String iId;//商品编码
    public String properties; // 颜色尺码
    public String batchInfo;//批次信息
    public String skuSn;//sn SKU
    public String name;// 商品名
    public String weight;
    public String price;//单价

    public BigDecimal qty;
    public String bindBin;//库位
    public int fastOrderCount;
    public int lackOrder;
    public String pic;
    public int multiOrderQty;//散单已分拣数量

    public long sort;//排序
    public int snQty;//实际数量

    // Descending by sort
    @Override
    public int compareTo(SkuItem another) {
        // Ties return 0.
        if(this.sort==another.sort){
            return 0;
        }
        // With sort 5 against 3 this returns -1, placing 5 first. Comparing directly rather than
        // returning a difference keeps large long values from overflowing the int result.
        if(this.sort<another.sort){
            return 1;
        }
        return -1;
    }
}
