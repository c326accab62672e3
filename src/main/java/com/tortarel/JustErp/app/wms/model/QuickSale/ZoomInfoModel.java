/*
 * Tree node for a breakdown by name and bin, with a count, a rate, a remaining quantity and a
 * label.
 */
package com.tortarel.JustErp.app.wms.model.QuickSale;

import java.util.List;

public class ZoomInfoModel {

    public int count;

    /**
     * Child nodes of the same type, so instances nest into a tree of any depth.
     */
    public List<ZoomInfoModel> children;

    public String name;

    public String bin;

    public double _rate;

    public int left_qty;

    public String left_title;

    public boolean hasValue;
}
