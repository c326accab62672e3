package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

/**
 * 描述：选择的店铺
 */
public class ChoiceStoreEvent {
}
