/*
 * Holds one wave's inspection summary and its orders. The orders are kept both as a flat list and
 * grouped by an integer key in insertion order.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.util.LinkedHashMap;
import java.util.List;

public class CheckWaveModel {
    public long wave_id; //: 3607600721412608,-
    public int total_order_count; //: 2,-
    public String remark; //: "ww",-
    public int left_count; //: 1,-
    public String status; //: "部分待验货(2)请发货(2)",-

    public List<CheckoutOrderModel> ios;
    public LinkedHashMap<Integer, List<CheckoutOrderModel>> localBinMap;
}
