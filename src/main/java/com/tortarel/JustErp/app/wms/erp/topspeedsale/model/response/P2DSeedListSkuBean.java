package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response;

import java.io.Serializable;

/**
 * Nothing here ties totalQty, seededQty and waitSeedQty together; each is set on its own.
 */
public class P2DSeedListSkuBean implements Serializable {

    //商品图片
    public String pic;
    //商品编码
    public String skuId;
    //商品名称
    public String name;
    //播种格子
    public String areaBin;
    //库区
    public String area;
    //总数量
    public int totalQty;
    //已经播种数量
    public int seededQty;
    //待播数量
    public int waitSeedQty;
    //播种格子id
    public String binId;

}
