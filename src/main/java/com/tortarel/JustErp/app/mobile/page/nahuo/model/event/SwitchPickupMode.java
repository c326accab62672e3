package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

/**
 * Description: 切换传单为单品模式
 */
public class SwitchPickupMode {
}
