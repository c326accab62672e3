/*
 * Carries a list of SKU ids and a list of area names, and both start empty.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderProductResultBean implements Serializable {
    public ArrayList<String> skuList = new ArrayList<>();
    public ArrayList<String> areas = new ArrayList<>();
}
