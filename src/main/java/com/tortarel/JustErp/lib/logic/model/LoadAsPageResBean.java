/*
 * One page of IPC devices, plus the total count across all pages.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.List;

public class LoadAsPageResBean {

    public int totalCount;

    public List<IpcDeviceListBean> ipcDeviceList;
}
