/*
 * Holds one serializable id and value pair, set through the constructor and kept in public fields.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model;

import java.io.Serializable;

public class BreadcrumbBean implements Serializable {
    public String id;
    public String value;

    public BreadcrumbBean(String id, String value) {
        this.id = id;
        this.value = value;
    }

}
