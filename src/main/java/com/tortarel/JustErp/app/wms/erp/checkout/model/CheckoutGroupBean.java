/*
 * Serializable set of display strings for one checkout review group, all kept as preformatted
 * text.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;

/**
 * 功能：出库复核组的对象
 */
public class CheckoutGroupBean implements Serializable {

    public String remarkText;//分销商(赠品)
    public String skuInfo;//数字
    public String totalQty;//数字
    public String waitCheckQty;//数字
    public String batchInfo;//数字
}
