/*
 * Holds nine public String fields with no behavior or checks, so each stays null until assigned.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

public class PurchaseBean {
    public String po_id;
    public String po_date;
    public String status;
    public String sub_type;
    public String seller;
    public String supplier_status;
    public String statusname;
    public String statusStr;
    public String sub_type_name;
}
