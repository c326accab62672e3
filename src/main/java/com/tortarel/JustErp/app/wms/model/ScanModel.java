/*
 * Holds a scan type, supplier id, pack or bin code and batch id.
 */
package com.tortarel.JustErp.app.wms.model;

public class ScanModel {
    public String scan_type;
    public int supplier_id;

    public String pack_id ; // 箱号/库位
    public String batch_id ; //批号
}
