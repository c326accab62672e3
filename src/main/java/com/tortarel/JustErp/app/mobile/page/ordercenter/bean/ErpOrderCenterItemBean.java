/*
 * Holds an order's ids, status text and SKU lines, plus an isChecked selection flag that starts
 * false.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.util.List;

/**
 * 描述：ERP订单中心子item订单数据
 */
public class ErpOrderCenterItemBean {

    public boolean isChecked = false;
    public List<AllOrderSkuInfo> items;
    public int o_id;
    public String so_id;
    public String status_text;

}
