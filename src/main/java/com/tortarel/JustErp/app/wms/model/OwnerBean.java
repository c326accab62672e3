/*
 * Has the same five public fields and the same constructor as Owner, but this type does not
 * implement Serializable.
 */
package com.tortarel.JustErp.app.wms.model;

public class OwnerBean {

    public String code;
    public String name;
    public String flag;
    public String co_name;
    public String c_co_name;

    public OwnerBean(String code, String name, String flag, String co_name, String c_co_name) {
        this.code = code;
        this.name = name;
        this.flag = flag;
        this.co_name = co_name;
        this.c_co_name = c_co_name;
    }
}
