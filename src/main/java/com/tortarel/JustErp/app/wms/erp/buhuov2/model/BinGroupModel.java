/*
 * Bin group with name, type, tag and selection flag; tag starts as an empty string unless the
 * constructor sets it.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

public class BinGroupModel {
    public BinGroupModel() {
    }

    public BinGroupModel(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public String name;
    public String binType;
    public String tag = "";
    public boolean isSelected;
}
