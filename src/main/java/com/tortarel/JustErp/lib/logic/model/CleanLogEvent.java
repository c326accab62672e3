package com.tortarel.JustErp.lib.logic.model;

/**
 * 清空日志
 */
public class CleanLogEvent {
}
