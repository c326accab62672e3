/*
 * A named entry with an id and a selection flag that starts unselected.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

public class ReportFromsSupplyBean {
    public String name;
    public boolean isSelected = false;
    public int id;
}
