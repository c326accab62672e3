/*
 * Posts a request that marks a sowing batch finished and reports the outcome through the caller's
 * callback.
 */
package com.tortarel.JustErp.app.wms.erp.seed.manager;

import android.app.Activity;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class SeedApiManager {

    /**
     * 完成此波的播种
     */
    public static void finishSeed(Activity mContext, String sowBatchId, RequestCallBack callBack) {
        // The batch id is passed as the single positional argument of the FinishSeed call.
        List<Object> list = new ArrayList<>();
        list.add(sowBatchId);
        JustRequestUtil.post(mContext, "/app/wms/Wave/SeedWave.aspx", "FinishSeed", list, callBack);
    }

}
