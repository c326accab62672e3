/*
 * Carries a cost-price change for one skuId or a list of skuSn values, under a stall, supplier and
 * pay id. costPrice is kept as a string.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.util.List;

public class ChangePriceRequest {

    public String stallId;
    public String supplierId;
    public String supplierCoId;
    public List<String> skuSnList;
    public String skuId;
    public String payId;
    public String costPrice;
}
