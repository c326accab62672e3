/*
 * Query key for pay details by stall, supplier co and pay id, optionally narrowed by SKU.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.util.List;

public class PayDetailRequest {

    public String stallId = "";
    public String supplierCoId = "";
    public String payId;
    public String skuId;
    public List<String> skuSnList;

    public PayDetailRequest() {
    }

    public PayDetailRequest(String supplierCoId) {
        // This form keeps supplierCoId exactly as given, and stallId keeps its initial value.
        this.supplierCoId = supplierCoId;
    }

    public PayDetailRequest(String stallId, String supplierCoId, String payId) {
        // Only this constructor replaces an id that StringUtil reports as empty with "0".
        this.stallId = StringUtil.isEmpty(stallId) ? "0" : stallId;
        this.supplierCoId = StringUtil.isEmpty(supplierCoId) ? "0" : supplierCoId;
        this.payId = payId;
    }
}
