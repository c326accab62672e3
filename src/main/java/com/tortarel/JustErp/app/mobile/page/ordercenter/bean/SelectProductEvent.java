/*
 * Event carrying one or several selected SKU ids and a flag.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.util.List;

public class SelectProductEvent {
    public  String skuId;
    public  boolean isZu;
    public List<String> skuIds;
}
