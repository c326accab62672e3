/*
 * Pairs an integer id with a display name; the checked flag starts false.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

public class IgnoreNode {
    public int id;
    public String name;
    public boolean isChecked;

    public IgnoreNode(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
