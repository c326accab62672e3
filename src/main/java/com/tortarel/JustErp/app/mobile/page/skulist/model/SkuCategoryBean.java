/*
 * Serializable category entry with a cid, a name and a flag telling whether child categories exist
 * under it.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model;

import java.io.Serializable;

public class SkuCategoryBean implements Serializable {
    public String cid;
    public String name;
    public boolean hasChildCategories;

    /**
     * Leaves cid and name null and hasChildCategories false until the fields are assigned.
     */
    public SkuCategoryBean() {
    }

    public SkuCategoryBean(String cid, String name, boolean hasChildCategories) {
        this.cid = cid;
        this.name = name;
        this.hasChildCategories = hasChildCategories;
    }
}
