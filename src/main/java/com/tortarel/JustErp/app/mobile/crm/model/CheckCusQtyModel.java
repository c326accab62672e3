/*
 * Counts of customers held and the maximum allowed, returned by the CheckCusQty request.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

/**
 * 已有客户数量模型
 */

public class CheckCusQtyModel {
    public  int hasQty;
    public  int maxQty;
}
