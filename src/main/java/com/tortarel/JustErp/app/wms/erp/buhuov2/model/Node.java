/*
 * Holds a description paired with a value, both set by the constructor.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

public class Node {
    public String desc;
    public String value;

    public Node(String desc, String value) {
        this.desc = desc;
        this.value = value;
    }
}
