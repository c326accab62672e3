/*
 * Holds a success flag and refreshed rows typed as P2DPurchaseListBean.P2DSkuInfo, the same row
 * type the list response uses.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * P2D-初始化查询全部订单
 */
public class P2DPurchaseCheckRespBean implements Serializable {
    public boolean success;
    public List<P2DPurchaseListBean.P2DSkuInfo> refreshData;
}
