/*
 * Duplicate-check result; pass is true unless the response sets it.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

public class CheckResultModel {
    public boolean pass = true;
    public String status;
}
