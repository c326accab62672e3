/*
 * Serializable row that AddStockPresenter fills with fastjson from the AddSearch response. Its int
 * fields qty, bin_qty, pack_sum_qty, calc_qty and bin_lack_qty, and the pack_bin string, drive the
 * presenter's filtering and sorting.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.model;

import java.io.Serializable;
import java.util.List;

public class AddStockBean implements Serializable{
    public String sku_id;
    public String name;
    public String pic;
    public String brand;
    public String i_id;
    public String c_name;
    public String properties_value;
    public int qty;
    public int min_qty;
    public int max_qty;
    public int urgent;
    public String pack_bin;
    public String pack_bin_sort;
    public String bin ;
    public String bin_sort;
    public int bin_qty ;
    public int min_bin_qty;
    public int calc_qty;
    /**
     * List of pack bins, separate from the single pack_bin string that the text filter matches.
     */
    public List<String> pack_bins;
    public int pack_sum_qty;
    public int pack_avg_qty;
    public String pack_id;
    public int bin_lack_qty;
    public int wave_qty;
    public int standard_pack_qty;
    public String co_name;
    public int co_id;
    public boolean selected;
}
