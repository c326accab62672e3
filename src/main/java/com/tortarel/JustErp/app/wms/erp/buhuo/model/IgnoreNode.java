/*
 * Checkable option pairing an int id with a name; isChecked starts false.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.model;

// 不考虑默认库存
public class IgnoreNode {
    public int id ;
    public String name;
    public boolean isChecked;

    public IgnoreNode(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
