package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

/**
 * 通知加入备货单页面刷新数据
 */
public class AddStockRefreshEvent {
}
