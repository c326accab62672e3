/*
 * Visit list response wrapper whose data field InterViewRecController unwraps.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.util.List;

/**
 * 面访记录列表
 */

public class IvRecListDataModel {
    public List<IvRecModel> data;
}
