/*
 * Binder returned by OfflineOnShelvesService.onBind. It forwards getOfflineData to the service, so
 * a bound client reaches the service's own queue.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui.service;

import android.os.Binder;

import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean;

import java.util.Queue;

public class OfflineOnShelvesImp extends Binder implements IOfflineOnShelvesInterface {

    private final OfflineOnShelvesService mService;

    public OfflineOnShelvesImp(OfflineOnShelvesService service) {
        this.mService = service;
    }

    @Override
    public Queue<OnShelvesReqBean> getOfflineData() {
        // Returns the service's queue instance itself, not a copy.
        return mService.getOfflineData();
    }
}
