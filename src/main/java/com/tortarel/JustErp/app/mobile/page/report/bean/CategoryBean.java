/*
 * Holds a category name with a flag for whether it is checked.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

public class CategoryBean {
    public String category;
    public boolean isChecked;
}
