/*
 * Serializable setting holder with a single flag, which is false until it is set.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.io.Serializable;

/**
 * 列表拣货
 *
 */
public class ListPickSettingBean implements Serializable {
    public boolean isShowTiled;
}
