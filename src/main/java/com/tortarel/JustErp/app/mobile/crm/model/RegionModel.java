/*
 * A public-field region node. toString returns text, so anything that turns it into a string shows
 * only that label, or null if text is unset.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

public class RegionModel {
    public int id;
    public int pid;
    public String text;
    public String value;
    public int workGroupLevel;

    @Override
    public String toString() {
        return text;
    }
}
