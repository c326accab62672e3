package com.tortarel.JustErp.app.wms.erp.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * count is its own field and is not computed from item. item starts null, so check it before
 * iterating.
 */
public class P2DSpeedRespBean implements Serializable {
    public String pKey;
    public String binId;//集货口号码
    public String lId;//拆分编码
    public String buyerMessage;//买家留言
    public String remark;// 订单备注
    public String fromOId;//外部订单号
    public int count;
    public List<SnInfo> item;

    public static class SnInfo {
        public String skuSn; //sn码
        public String skuId;
        public String name;
        public String pic;
        public String propertiesValue;// 	规格值
        public String iid; //商品编码
        public boolean isCancelled;// 是否取消 true 取消 false 绑定
        public String skuSnStatus;// 绑定不通过原因
        public String skuSnStatusColor; // 绑定前景色
        public boolean isArrival;//是否到仓

    }
}
