/*
 * Outcome of a payment, with the payee name, account and remark. status holds one of the texts
 * that the three constants name.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

public class PayResult {

    public static final String Fail = "Fail";
    public static final String Success = "Success";
    public static final String Paying = "Paying";

    public String name;
    public String remark;
    public String status;
    public String account;

}
