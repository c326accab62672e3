package com.tortarel.JustErp.app.mobileNew.model;

import java.io.Serializable;

/**
 * 界面配置中 "top" 节点（顶部栏）；目前没有代码读取其中的字段
 */
public class TopBean implements Serializable {
}
