/*
 * Holds the filter for the seed-list query: a free-text search plus SKU, category and area lists,
 * all of which start empty.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class P2DSeedListReqBean implements Serializable  {

    public String searchText;
    public ArrayList<String> skuIds = new ArrayList<>();
    public List<String> categories = new ArrayList<>();
    public List<String> areas = new ArrayList<>();

    public int isComplete;

    /**
     * The only default set here is isComplete = 2. Without this call it stays 0.
     */
    public void initDefault(){
        isComplete = 2;
    }
}
