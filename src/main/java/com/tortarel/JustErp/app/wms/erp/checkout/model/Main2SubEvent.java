package com.tortarel.JustErp.app.wms.erp.checkout.model;

/**
 * 争对出库主界面到出库详情界面中的无标记操作的封装
 */
public class Main2SubEvent {
}
