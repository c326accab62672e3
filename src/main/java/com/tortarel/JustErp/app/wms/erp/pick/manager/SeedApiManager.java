/*
 * Wraps the FinishSeed call: the batch id is sent as the only entry of the parameter list in a
 * POST to the seed-wave page, and the outcome reaches the caller's RequestCallBack.
 */
package com.tortarel.JustErp.app.wms.erp.pick.manager;

import android.app.Activity;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class SeedApiManager {
    public static void finishSeed(Activity activity, String wave, RequestCallBack requestCallBack){
        List<Object> paramList=new ArrayList<>();
        paramList.add(wave);
        String method="FinishSeed";
        JustRequestUtil.post(activity,"/app/wms/Wave/SeedWave.aspx",method,paramList,requestCallBack);
    }
}
