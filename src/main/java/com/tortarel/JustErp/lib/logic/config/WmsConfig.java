/*
 * Keeps the WMS setting model in a lazily created singleton backed by the JustSP store, and
 * fetches company feature switches from the web API. The model is read from the store under
 * "WMSSettingModel" when the instance is built, replaced by either save overload, and rebuilt by
 * getConfig while it is still null. loadWmsSettingConfig posts a fixed list of keys and stores the
 * returned data under "baseconfig_switch", an entry nothing in this class reads. Its callback runs
 * once whether the request succeeds or fails.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.base.WmsConfigEntity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import net.jaltador.small.Small;

public class WmsConfig {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     * Without it, another thread could see the reference before the constructor had finished.
     */
    private volatile static WmsConfig wmsConfig;

    public static WmsConfig getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (wmsConfig == null) {
            synchronized (WmsConfig.class) {
                if (wmsConfig == null) {
                    wmsConfig = new WmsConfig();
                }
            }
        }
        return wmsConfig;
    }

    private WMSSettingModel settingModel;

    private WmsConfig() {
        // A parse failure is caught here, leaving settingModel null, so getConfig later tries the
        // store again.
        try {
            String modelStr = JustSP.get().getString("WMSSettingModel");
            if (StringUtil.isEmpty(modelStr)) {
                settingModel = new WMSSettingModel();
            }
            settingModel = JSON.parseObject(modelStr, WMSSettingModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The store and memory are updated together, so later getConfig calls return this model
     * without parsing again.
     */
    public void save(WMSSettingModel model) {
        JustSP.get().putString("WMSSettingModel", JSON.toJSONString(model));
        this.settingModel = model;
    }

    /**
     * The raw string is stored as given, even when empty. An empty string resets the in-memory
     * model to a new default instance instead of keeping the previous one.
     */
    public void save(String modelStr) {
        JustSP.get().putString("WMSSettingModel", modelStr);
        if (StringUtil.isEmpty(modelStr)) {
            settingModel = new WMSSettingModel();
        } else {
            settingModel = JSON.parseObject(modelStr, WMSSettingModel.class);
        }
    }

    /**
     * Goes to the store only when no model is held, and keeps whatever it builds. Repeated calls
     * return the same object until a save replaces it.
     */
    public WMSSettingModel getConfig() {
        if (settingModel == null) {
            String modelStr = JustSP.get().getString("WMSSettingModel");
            if (StringUtil.isEmpty(modelStr)) {
                settingModel = new WMSSettingModel();
            } else {
                settingModel = JSON.parseObject(modelStr, WMSSettingModel.class);
            }
        }
        return settingModel;
    }

    /**
     * PDA WMS的个性化配置
     */
    public interface Key {
        /**
         * The string values, not the field names, are what loadWmsSettingConfig sends in its
         * request.
         */
        String pda_pick_pickcar = "pda.pick.pickcar";
        String load_sku_new_pda_service = "load.sku.new.pda.service";
        String wms_pick_systemskip_sku = "wms.pick.systemskip.sku";
        String wms_video_monitor_timeout = "wms.videoMonitor.timeout";
        String checkout_xinventory_intercept_r = "checkout.xinventory.intercept.r";
        String order_o2o_app_pick = "order.o2o.app.pick";

    }

    /**
     * @param callback 同步完成回调，成功或失败
     */
    public void loadWmsSettingConfig(final Runnable callback) {
        // Every key must also be added here. A key defined in Key but missing from this list is
        // never requested.
        JSONArray list = new JSONArray();
        list.add(Key.pda_pick_pickcar);
        list.add(Key.load_sku_new_pda_service);
        list.add(Key.wms_pick_systemskip_sku);
        list.add(Key.wms_video_monitor_timeout);
        list.add(Key.checkout_xinventory_intercept_r);
        list.add(Key.order_o2o_app_pick);
        JustRequestUtil.postWebapi(Small.getContext(), "/webapi/itemApi/CompanyInfo/IsOpenUse", list, new DataListener<WmsConfigEntity>() {
            @Override
            public void onSuccess(int i, BaseResponse<WmsConfigEntity> baseResponse) {
                // The callback runs after the response is checked and any data stored, so it can
                // rely on the fresh baseconfig_switch value.
                try {
                    // A failed or empty response leaves the stored switches untouched. The return
                    // still passes through finally, so the callback runs.
                    if (!baseResponse.isSuccess() || !baseResponse.hasData()) {
                        return;
                    }
                    String content = JSON.toJSONString(baseResponse.data);
                    DebugLog.d("loadWmsSettingConfig", content);
                    JustSP.get().putString("baseconfig_switch", content);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.run();
                    }
                }
            }

            @Override
            public void onFailure(int i, BaseResponse<WmsConfigEntity> baseResponse) {
                // On failure the callback runs without anything being stored, so callers cannot
                // assume the switches are fresh.
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Variant with no callback, for callers that don't need to know when the request ends.
     */
    public void loadWmsSettingConfig() {
        loadWmsSettingConfig(null);
    }

    public static final String KEY_SERVER_DATE = "c_serverdate";//同步后存储字段
    public static final String HEADER_DATE = "Date";//返回响应头
}
