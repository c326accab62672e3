/*
 * Holds an area name and a check flag; toString gives e.g. "A/true".
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

public class AreaNode {
    public String name;
    public boolean isChecked;

    @Override
    public String toString() {
        return name + "/" + isChecked;
    }
}
