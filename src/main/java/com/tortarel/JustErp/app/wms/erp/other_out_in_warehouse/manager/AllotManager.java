/*
 * Sends one box number as the "packId" parameter to the allocate service with the action
 * "CrossAllocate". The caller's activity and callback go straight through to JustRequestUtil.post,
 * which delivers the parsed result.
 */
package com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.manager;

import android.app.Activity;

import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.model.LiveAllotResultModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.HashMap;

public class AllotManager {
    public static void toLiveAllot(Activity activity, String packId, RequestCallBack<LiveAllotResultModel> requestCallBack) {
        HashMap<String, Object> params = new HashMap<>();
        // The box number is the only parameter in the request.
        params.put("packId", packId);
        JustRequestUtil.post(activity, "/mobile/service/wms/allocate.aspx", "CrossAllocate", params, requestCallBack);
    }
}
