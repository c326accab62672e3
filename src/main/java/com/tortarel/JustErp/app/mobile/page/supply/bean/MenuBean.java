/*
 * A menu entry with an int id, a label, and a selection flag that starts false.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

public class MenuBean {
    public int id;
    public String name;
    public boolean isSelected = false;
}
