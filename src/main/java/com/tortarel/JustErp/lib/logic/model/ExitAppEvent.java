package com.tortarel.JustErp.lib.logic.model;

/**
 * 退出app事件
 */
public class ExitAppEvent {
}
