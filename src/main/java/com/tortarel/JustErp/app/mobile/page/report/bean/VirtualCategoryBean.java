/*
 * Forms a tree of virtual categories through plain getters and setters. Each node holds a value, a
 * full value, an id and a list of child nodes of the same type.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.util.List;

public class VirtualCategoryBean {
    private String v;

    private String v_all;

    private String id;

    /**
     * A list of nodes of this same type, which makes the structure recursive; it stays null until
     * setItem is called.
     */
    private List<VirtualCategoryBean> item;

    public void setV(String v) {
        this.v = v;
    }

    public String getV() {
        return this.v;
    }

    public void setV_all(String v_all) {
        this.v_all = v_all;
    }

    public String getV_all() {
        return this.v_all;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setItem(List<VirtualCategoryBean> item) {
        this.item = item;
    }

    public List<VirtualCategoryBean> getItem() {
        return this.item;
    }

}
