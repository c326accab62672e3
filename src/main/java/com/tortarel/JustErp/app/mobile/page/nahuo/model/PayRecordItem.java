/*
 * One pay record row. Quantity and amount are held as strings.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

public class PayRecordItem {

    /**
     * The four constants are status texts. Compare status against them with equals, not ==.
     */
    public static final String Fail = "Fail";
    public static final String Success = "Success";
    public static final String Paying = "Paying";
    public static final String Creating = "Creating";
    public String payId;
    public String skuQty;
    public String amount;
    public String created;
    public String status;
    public String statusText;
    public String supplierName;
    public String remark;
}
