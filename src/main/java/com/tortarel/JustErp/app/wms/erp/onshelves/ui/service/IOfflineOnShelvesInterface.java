/*
 * Gives holders access to one shared queue of on-shelf request beans.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui.service;

import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean;

import java.util.Queue;

public interface IOfflineOnShelvesInterface {
    Queue<OnShelvesReqBean> getOfflineData();
}
