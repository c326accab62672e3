/*
 * Static wrappers that post package-registration and lookup calls through JustRequestUtil, each
 * naming a remote method on a server page and passing its arguments. The five registration
 * variants all serialize the same PackRegRequestModel to one JSON string with fastjson and send it
 * as the only parameter. Which server method runs (by LID, order id, wave id, purchase order or
 * single SKU) is chosen solely by the method name string. The two checks send a plain string
 * instead. Replies come back through the caller's RequestCallBack, whose type names the model the
 * caller expects.
 */
package com.tortarel.JustErp.app.wms.delivery.manager;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.delivery.model.PackRegRequestModel;
import com.tortarel.JustErp.app.wms.delivery.model.PackageCheckWaveIdResultModel;
import com.tortarel.JustErp.app.wms.delivery.model.PackageResultModel;
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class DeliveryManager {
    /**
     * Page shared by every call in this class except getWarehouseUsers, which posts to a common
     * service page instead.
     */
    private static final String packageEntries = "/app/wms/outcheck/packageEntries.aspx";

    public static void getWarehouseUsers(Context activity, RequestCallBack<List<WarehouseUserModel>> callBack) {
        final String JST_COMMON_COMOMS = "/mobile/service/base/common.aspx";
        final String GetWarehouseUsers = "GetWarehouseUsers";
        // No parameter list is sent here, unlike the other calls; the callback type asks for the
        // reply as a list of users.
        JustRequestUtil.post(activity, JST_COMMON_COMOMS, GetWarehouseUsers, callBack);
    }

    /**
     * 按LID登记
     */
    public static void toPackageRegisterByLid(Activity activity, PackRegRequestModel regRequestModel, RequestCallBack<PackageResultModel> callBack) {
        String methodName = "PackageEntiresByLid";
        List<Object> paras = new ArrayList<>();
        // The whole request model travels as a single JSON string, so its public field names, such
        // as lid or skuNum, become the keys the server sees.
        String str = JSON.toJSONString(regRequestModel);
        paras.add(str);
        JustRequestUtil.post(activity, packageEntries, methodName, paras, callBack);
    }


    /**
     * 按OID登记
     */
    public static void toPackageRegisterByOId(Activity activity, PackRegRequestModel regRequestModel, RequestCallBack<PackageResultModel> callBack) {
        String methodName = "PackageEntiresByOId";
        List<Object> paras = new ArrayList<Object>();
        String str = JSON.toJSONString(regRequestModel);
        paras.add(str);
        JustRequestUtil.post(activity, packageEntries, methodName, paras, callBack);
    }


    /**
     * 按waveId登记
     */
    public static void toPackageRegisterByWaveId(Activity activity, PackRegRequestModel regRequestModel, RequestCallBack<PackageResultModel> callBack) {
        // Same body as the LID and order-id variants; only the remote method name differs.
        String methodName = "PackageEntiresByWaveId";
        List<Object> paras = new ArrayList<Object>();
        String str = JSON.toJSONString(regRequestModel);
        paras.add(str);
        JustRequestUtil.post(activity, packageEntries, methodName, paras, callBack);
    }

    /**
     * 校验waveId
     */
    public static void toCheckWaveId(Activity activity, String waveId, RequestCallBack<PackageCheckWaveIdResultModel> callBack) {
        List<Object> paras = new ArrayList<>();
        // The wave id goes raw, not wrapped in JSON, as the sole argument.
        paras.add(waveId);
        JustRequestUtil.post(activity, packageEntries, "CheckWaveId", paras, callBack);
    }

    /**
     * 根据采购单登记
     */
    public static void toPackageRegisterByPoId(Activity activity, PackRegRequestModel regRequestModel, RequestCallBack<PackageResultModel> callBack) {
        String methodName = "PackageEntiresByPoId";
        List<Object> paras = new ArrayList<Object>();
        String str = JSON.toJSONString(regRequestModel);
        paras.add(str);
        JustRequestUtil.post(activity, packageEntries, methodName, paras, callBack);
    }

    /**
     * Sku登记
     */
    public static void toRegisterPackageBySku(Activity activity, PackRegRequestModel regRequestModel, RequestCallBack<PackageResultModel> callBack) {
        // Unlike the other registrations this one calls HandlerSingle, but the body is still the
        // serialized request model.
        String methodName = "HandlerSingle";
        List<Object> paras = new ArrayList<Object>();
        String str = JSON.toJSONString(regRequestModel);
        paras.add(str);
        JustRequestUtil.post(activity, packageEntries, methodName, paras, callBack);
    }

    /**
     * 校验并获取SkuId
     */
    public static void toCheckAndGetSkuId(Activity activity, String sn, RequestCallBack<JSONObject> callBack) {
        String methodName = "CheckAndGetSkuId";
        List<Object> paras = new ArrayList<Object>();
        // The scanned code is sent as a plain string, and the reply stays a generic JSONObject, so
        // the caller picks the SKU id out itself.
        paras.add(sn);
        JustRequestUtil.post(activity, packageEntries, methodName, paras, callBack);
    }
}
