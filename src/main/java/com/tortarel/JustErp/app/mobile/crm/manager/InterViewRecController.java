/*
 * Singleton that loads visit-record lists and maps a visit type index to its tab label. Both load
 * methods call the same ClientDataApiManager request and unwrap the returned wrapper to its data
 * list before calling the caller's callback; failures pass straight through.
 */
package com.tortarel.JustErp.app.mobile.crm.manager;

import android.app.Activity;

import com.tortarel.JustErp.app.mobile.crm.model.IvRecListDataModel;
import com.tortarel.JustErp.app.mobile.crm.model.IvRecModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.List;

public class InterViewRecController {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static InterViewRecController controller;
    /**
     * Index 0 is all, 1 is in-person visits and 2 is phone calls; getTypeText reads this array by
     * index.
     */
    public static final String[] titleList = {"全部", "上门", "电话"};

    private InterViewRecController() {
    }

    public static InterViewRecController getInstance() {
        if (controller == null) {
            controller = new InterViewRecController();
        }

        return controller;
    }


    /**
     * 获取信息数据
     */
    public void loadListData(Activity activity, List params, final RequestCallBack<List<IvRecModel>> callBack) {
        ClientDataApiManager.loadInterviewRecordListData(activity, params, new RequestCallBack<IvRecListDataModel>() {
            @Override
            public void onSuccess(IvRecListDataModel ivRecModelList, String msg) {

                // The caller receives the inner data list, which may be null if the response has
                // no data field.
                callBack.onSuccess(ivRecModelList.data, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callBack.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 获取加载更多信息
     */
    public void loadMoreListData(Activity activity, List params,
                                 final RequestCallBack<List<IvRecModel>> callBack) {
        // The body is the same as loadListData; paging differs only through the params the caller
        // builds.
        ClientDataApiManager.loadInterviewRecordListData(activity, params, new RequestCallBack<IvRecListDataModel>() {
            @Override
            public void onSuccess(IvRecListDataModel ivRecModelList, String msg) {
                callBack.onSuccess(ivRecModelList.data, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callBack.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 根据type获得对应的文本
     */
    public String getTypeText(int type) {
        // The type must be 0 to 2, or an ArrayIndexOutOfBoundsException is thrown; for example
        // getTypeText(1) returns "上门".
        return titleList[type];
    }

}
