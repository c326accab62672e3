/*
 * Category entry with an id, name and enabled flag.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

public class CategoryModel {
    public int CategoryId;
    public String CategoryName;
    public boolean Enabled;
}
