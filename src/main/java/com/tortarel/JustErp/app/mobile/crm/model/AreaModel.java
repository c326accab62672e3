/*
 * Area entry with id, parent id, work-group level and a selection flag that starts false.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

public class AreaModel {
    public String text;
    public int id;
    public int pid;
    public int workGroupLevel;
    public String value;
    public boolean isChecked = false;
}
