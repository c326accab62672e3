/*
 * Query key for pay records by stall and supplier co.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import com.tortarel.JustErp.common.util.StringUtil;

public class PayRecordRequest {

    public String stallId = "";
    public String supplierCoId = "";

    public PayRecordRequest() {
    }

    public PayRecordRequest(String supplierCoId) {
        this.supplierCoId = supplierCoId;
    }

    public PayRecordRequest(String stallId, String supplierCoId) {
        // Only the two-argument constructor maps empty ids to "0". The other constructors leave
        // stallId at its initial value.
        this.stallId = StringUtil.isEmpty(stallId) ? "0" : stallId;
        this.supplierCoId = StringUtil.isEmpty(supplierCoId) ? "0" : supplierCoId;
    }
}
