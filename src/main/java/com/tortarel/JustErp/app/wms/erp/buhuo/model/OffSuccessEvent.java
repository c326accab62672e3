/*
 * Empty marker type with no fields; only its type carries meaning.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.model;

// 子页面下架成功事件
public class OffSuccessEvent {
    public OffSuccessEvent() {
    }
}
