/*
 * Name with a check flag; toString gives name/isChecked, e.g. A1/true.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.model;

public class AreaNode {
    public String name;
    public boolean isChecked;

    @Override
    public String toString() {
        return name + "/" + isChecked;
    }
}
