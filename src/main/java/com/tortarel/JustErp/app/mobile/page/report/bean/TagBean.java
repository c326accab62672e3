/*
 * Holds a tag name and icon with a checked flag.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

public class TagBean {
    public String name;
    public String icon;
    public boolean isChecked;
}
