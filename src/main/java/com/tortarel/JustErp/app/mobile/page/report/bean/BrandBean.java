/*
 * Holds a brand name with a flag for whether it is checked.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

public class BrandBean {
    public String brand;
    public boolean isChecked;
}
