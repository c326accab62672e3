/*
 * A warehouse user's uid and name; the two-argument constructor takes uid first, the reverse of
 * the field order.
 */
package com.tortarel.JustErp.app.wms.delivery.model;

import java.io.Serializable;

public class WarehouseUserModel implements Serializable {
    public String name;

    public String uid;

    public WarehouseUserModel() {
    }

    public WarehouseUserModel(String uid,String name) {
        this.name = name;
        this.uid = uid;
    }
}
