/*
 * One named count, which WorkAdapter shows two to a child row.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

public class DataBean {
    public String name;
    public int count;
}
