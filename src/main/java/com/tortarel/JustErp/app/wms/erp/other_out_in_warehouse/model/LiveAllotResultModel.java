/*
 * Holds a transfer result; the activity reads only count and adds it to its total.
 */
package com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.model;

public class LiveAllotResultModel {
    public String fromWhName;//出库仓库
    public int count;//调拨数量
}
