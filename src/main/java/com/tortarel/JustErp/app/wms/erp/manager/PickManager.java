/*
 * Static wrappers for pick-wave calls on the server. Each one builds its parameters, posts them to
 * the same pickwave.aspx page under a different method name, and passes the success or failure
 * result unchanged to the caller's callback. The first two send a one-element list holding a JSON
 * string, while the allocation call sends a string map.
 */
package com.tortarel.JustErp.app.wms.erp.manager;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.pick.model.SkipStockInfoModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickManager {

    /**
     * 跳过一段库区
     */
    public static void toSkipStockDistrict(Activity activity, String waveId, String skuId, RequestCallBack<JSONObject> callBack) {

        //参数集合
        JSONObject jsonObject = new JSONObject();
        // Both ids go into one JSON object that is serialized to a single string, so the server
        // receives one argument, not two.
        jsonObject.put("waveId", waveId);
        jsonObject.put("skuId", skuId);

        List<Object> ls = new ArrayList<>();
        ls.add(jsonObject.toJSONString());

        // callBack is invoked without a null check, so callers must pass a non-null one.
        JustRequestUtil.post(activity, "/app/wms/wave/pickwave.aspx", "SkipPickPack", ls, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                callBack.onSuccess(jsonObject, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    /**
     * Fetches skip info for one SKU; the response arrives typed as a list of SkipStockInfoModel
     * and is handed on as is.
     */
    public static void getSkipStockTip(Activity activity, String skuId, RequestCallBack<List<SkipStockInfoModel>> callBack) {

        //参数集合
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("skuId", skuId);

        List<Object> ls = new ArrayList<>();
        ls.add(jsonObject.toJSONString());

        JustRequestUtil.post(activity, "/app/wms/wave/pickwave.aspx", "GetSkipPickPackInfo", ls, new RequestCallBack<List<SkipStockInfoModel>>() {
            @Override
            public void onSuccess(List<SkipStockInfoModel> skipStockInfoModelList, String msg) {
                callBack.onSuccess(skipStockInfoModelList, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }

    public static void  toAllotPickWave(Activity activity,String waveId,RequestCallBack<Object> callBack){
        //参数集合
        HashMap<String,String> map=new HashMap<>();
        // Sent as a map instead of a list holding a JSON string, so this call's parameters reach
        // the server in a different shape from the two above.
        map.put("waveId",waveId);
        JustRequestUtil.post(activity, "/app/wms/wave/pickwave.aspx", "ConfirmAllocateByPickWave", map, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o, String msg) {
                callBack.onSuccess(o,msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code,msg);
            }
        });
    }



}
