/*
 * Fetches CRM data for the customer pages by posting to one customer service endpoint through
 * JustRequestUtil. On success, each network method first stores the result through CrmConfig and
 * then forwards it to the caller's callback. On failure, it passes the error code and message
 * through unchanged. getCacheLoseClientTypeList reads the stored reason list first and uses the
 * network only when nothing useful is stored.
 */
package com.tortarel.JustErp.lib.logic.model.crm.manager;

import android.app.Activity;

import com.tortarel.JustErp.lib.logic.config.CrmConfig;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.crm.LoseClientTypeModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class WorkManager {
    /**
     * 请求客户页面权限数据
     *
     * @param activity
     * @param callBack
     */
    public static void gePagePowers(final Activity activity, final RequestCallBack<CrmPowerModel> callBack) {
        List<Object> params = new ArrayList<>();
        // One string holds both page names, separated by a comma. They match the Customer and
        // PubCustomer lists that CrmPowerModel reads.
        params.add("Customer,PubCustomer");
        // The application context is passed instead of the Activity itself.
        JustRequestUtil.post(activity.getApplicationContext(), "/mobile/service/crm/customer.aspx", "GetCrmPagePowers", params, new RequestCallBack<CrmPowerModel>() {
            @Override
            public void onSuccess(CrmPowerModel result, String msg) {
                // The result is saved before the callback runs, so a callback that reads
                // getCacheCrmPowerModel sees the new data.
                CrmPowerModel.save(result);
                // A null callBack is allowed: the result is still saved, and nothing else happens.
                if (callBack != null) {
                    callBack.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (callBack != null) {
                    callBack.onFailure(errCode, msg);
                }
            }
        });
    }

    /**
     * 获取变公客原因列表
     *
     * @param activity
     * @param callBack
     */
    public static void getLoseClientTypeList(Activity activity, final RequestCallBack<List<LoseClientTypeModel>> callBack) {
        // This post call passes no parameter list, unlike gePagePowers.
        JustRequestUtil.post(activity.getApplicationContext(), "/mobile/service/crm/customer.aspx", "GetCustomerLoseCuase", new RequestCallBack<List<LoseClientTypeModel>>() {
            @Override
            public void onSuccess(List<LoseClientTypeModel> result, String msg) {
                CrmConfig config = new CrmConfig();
                // The result is stored first, which lets a later getCacheLoseClientTypeList call
                // answer from the cache.
                config.saveLoseClientTypeModelList(result);
                if (callBack != null) {
                    callBack.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (callBack != null) {
                    callBack.onFailure(errCode, msg);
                }
            }
        });
    }

    /**
     * 获取变公客原因种类
     * @param activity
     * @param callBack
     */
    public static void getCacheLoseClientTypeList(Activity activity, RequestCallBack<List<LoseClientTypeModel>> callBack) {
        CrmConfig config = new CrmConfig();
        List<LoseClientTypeModel> list = config.getLoseClientTypeModelList();
        // Only a non-null, non-empty stored list counts as a cache hit. For example, a stored list
        // with zero entries still triggers a network request.
        if (list != null && list.size() > 0)
        {
            // On a hit, callBack is called directly with an empty message, so callBack must not be
            // null here.
            callBack.onSuccess(list, "");
            return;
        }
        // On a miss, the work goes to the network path, which saves the fetched list for later
        // hits.
        getLoseClientTypeList(activity, callBack);
    }
}
