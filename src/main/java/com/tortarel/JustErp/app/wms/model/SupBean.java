package com.tortarel.JustErp.app.wms.model;

/**
 * A supplier reference held as an id and a name, both as text.
 */
public class SupBean {
    public String id;
    public String name;
}
