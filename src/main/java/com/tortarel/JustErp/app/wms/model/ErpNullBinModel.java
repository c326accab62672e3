package com.tortarel.JustErp.app.wms.model;

import com.alibaba.fastjson.JSONArray;

/**
 * One section of the empty-bin search result: a title and the bin names listed under it.
 */
public class ErpNullBinModel {
    private String title;
    private JSONArray bins;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONArray getBins() {
        return bins;
    }

    public void setBins(JSONArray bins) {
        this.bins = bins;
    }
}
