/*
 * Groups sku rows under one supplier with its name, id and a notPrintedNum count. P2DSkuInfo is
 * one row and also the row type of P2DPurchaseCheckRespBean.refreshData.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * P2D-查询待采购列表
 */
public class P2DPurchaseListBean implements Serializable {
    public List<P2DSkuInfo> skuList;
    public String supplierName;
    public int supplierId;
    public int notPrintedNum;

    public static class P2DSkuInfo implements Serializable {
        public boolean isPrintToday;
        public String iId;
        public String skuId;
        public String pic;
        public String supplierName;
        public String supplierIid;
        public String name;
        public String propertiesValue;
        public int supplierId;
        /**
         * costPrice is a String, unlike the int counts around it, so any arithmetic on it needs
         * parsing first.
         */
        public String costPrice;
        public int waitCount;
        public int notPrintedNum;
        public int waitPrintCount;

        public boolean localIsSelect;
        public int localCheckNum;
        public int localPrintNum;
    }
}
