/*
 * Serializable warehouse option with id, type, name and a selection flag; the one-argument
 * constructor sets only the type.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model;

import java.io.Serializable;

public class WhInfo implements Serializable {
    public String wh_id;
    public String wh_type;
    public String name;
    public boolean isChecked;

    public WhInfo() {
    }

    public WhInfo(String wh_type) {
        this.wh_type = wh_type;
    }
}
