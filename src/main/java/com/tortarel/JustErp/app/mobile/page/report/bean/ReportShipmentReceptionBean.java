/*
 * Holds one shipment report row: dates, warehouse, quantity, and the sale and cost amounts as
 * floats.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

public class ReportShipmentReceptionBean {
    public String io_date;
    public int ls;
    public String qty;
    public String warehouse;
    public String rdate;
    public float sale_amount;
    public float cost_amount;
}
