package com.tortarel.JustErp.app.mobileNew.model;

import java.io.Serializable;

/**
 * 事件的 "data" 节点；目前没有代码读取其中的字段
 */
public class EventDataBean implements Serializable {
}
