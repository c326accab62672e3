/*
 * Bound service that owns one ConcurrentLinkedQueue of on-shelf request beans. It hands a new
 * OfflineOnShelvesImp to each bind, and every client reaching it through that binder gets the same
 * queue instance.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OfflineOnShelvesService extends Service implements IOfflineOnShelvesInterface {
    /**
     * A concurrent queue lets several threads offer and poll without extra locking.
     */
    private Queue<OnShelvesReqBean> mQueue = new ConcurrentLinkedQueue<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new OfflineOnShelvesImp(this);
    }

    @Override
    public Queue<OnShelvesReqBean> getOfflineData() {
        return mQueue;
    }
}
