/*
 * Pairs a value with the text shown for it and an isChecked flag that starts false.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

/**
 * 筛选的bean
 */
public class ValueTextBean {
    public String value;

    public String text;

    public boolean isChecked;
}
