/*
 * Sends a POST through JustRequestUtil, built from the parameter object's afterUrl, method and
 * parameter list, and delivers the outcome to the given RequestCallBack.
 */
package com.tortarel.JustErp.app.mobileNew.manager;

import android.app.Activity;

import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

public class ApiManager {
    public static void loadListData(Activity actvity, BasePostParameter param, RequestCallBack backCallBack){
        JustRequestUtil.post(actvity,param.afterUrl,param.method,param.getParamsList(),backCallBack);
    }
}
