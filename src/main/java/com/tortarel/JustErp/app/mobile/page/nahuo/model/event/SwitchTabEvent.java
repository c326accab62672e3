package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

/**
 * 切换tab事件
 */

public class SwitchTabEvent {
}
