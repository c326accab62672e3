/*
 * Static wrappers for pre-sale requests: list, add, detail and approval-permission checks. All
 * four send the same thing, the path, method name and params list taken from a BasePostParameter,
 * and differ only in the callback's result type, which decides how the response is parsed. Which
 * server call runs therefore depends entirely on the parameter subclass the caller passes.
 */
package com.tortarel.JustErp.app.mobile.crm.manager;

import android.app.Activity;

import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobile.crm.model.CheckPowerResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.PreSaleDetailModel;
import com.tortarel.JustErp.app.mobile.crm.model.PreSaleModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

public class PreSaleManager {

    /**
     * 售前信息接口（获取已提交的售前处理数据 等）
     */
    public static void loadListData(Activity activity, BasePostParameter postParameter, RequestCallBack<PreSaleModel> callBack) {
        JustRequestUtil.post(activity, postParameter.afterUrl, postParameter.method, postParameter.getParamsList(),
                callBack);
    }

    /**
     * 添加售前处理相关
     */
    public static void addPreSale(Activity activity, BasePostParameter postParameter, RequestCallBack callBack) {
        // The callback is untyped here, so no result model is specified for the add request.
        JustRequestUtil.post(activity, postParameter.afterUrl, postParameter.method, postParameter.getParamsList(),
                callBack);
    }

    /**
     * 售前单详情接口
     */
    public static void loadDetailData(Activity activity, BasePostParameter postParameter,
                                      RequestCallBack<PreSaleDetailModel> callBack) {
        JustRequestUtil.post(activity, postParameter.afterUrl, postParameter.method, postParameter.getParamsList(),
                callBack);
    }

    /**
     * 获取审批权限
     */
    public static void loadCheckPowerData(Activity activity, BasePostParameter postParameter,
                                          RequestCallBack<CheckPowerResultModel> callBack) {
        // The callback is typed to CheckPowerResultModel.
        JustRequestUtil.post(activity, postParameter.afterUrl, postParameter.method, postParameter.getParamsList(),
                callBack);
    }
}
