/*
 * Holds a single category name.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response;

public class CategoryBean {
    public String name;
}
