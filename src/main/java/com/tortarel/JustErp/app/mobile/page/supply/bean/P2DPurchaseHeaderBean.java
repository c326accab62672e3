/*
 * Header record for one supplier. It holds the supplier id and name, two counters, the local
 * select, shrink and print flags, and the list of SKU entries grouped under it.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseListBean;

import java.io.Serializable;
import java.util.List;

public class P2DPurchaseHeaderBean implements Serializable {
    public int supplierId ;
    public String supplierName ;
    public int unPrintNum ;
    public int waitCheckNum ;
    public boolean localIsSelect ;
    public boolean localIsShrink ;
    public boolean isPrintToday ;

    public P2DPurchaseHeaderBean(){}

    /**
     * Sets four fields. waitCheckNum, localIsSelect, localIsShrink and isPrintToday keep their
     * defaults of 0 and false. The list is stored by reference, so later changes to it show
     * through skuList.
     */
    public P2DPurchaseHeaderBean(int supplierId, String supplierName,
                                 int unPrintNum, List<P2DPurchaseListBean.P2DSkuInfo> skuList) {
        this.supplierId = supplierId;
        this.supplierName = supplierName;
        this.unPrintNum = unPrintNum;
        this.skuList = skuList;
    }

    /**
     * Assigned only by the four-argument constructor; the no-argument constructor leaves it null.
     */
    public List<P2DPurchaseListBean.P2DSkuInfo> skuList ;
}
