/*
 * Reports analytics events for the app. Public helpers put event fields into a String-to-Object
 * map and pass it with an event id to one of three senders. postCustomEvent sends to
 * StatUtils.sendEvent and then to MobclickAgent. postOnClickEvent does the same but uses
 * StatUtils.element. postOnShowEvent sends only to MobclickAgent. Before each StatUtils call, the
 * current URL root from JustSP is set as the global domain. Request events are first checked by
 * isIgnore against fixed path and method fragments. Durations are turned into a label by
 * transCostRange and into a whole-second count, cost / 1000 + 1.
 */
package com.tortarel.JustErp.lib.logic.umeng;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.jaltador.small.Small;

public class UMengEvent {

    /**
     * Fragments are matched with contains, not equality, so a fragment can sit anywhere in the
     * path. For example, a path of "/crm/app/checkUpdate?v=2" is ignored because it contains
     * "/crm/app/checkUpdate".
     */
    private static final String[] ignore_path = {
            "app.vendor.example",
            "sdrms/checkversion",
            "mobile/service/log/log.aspx",
            "/crm/app/checkUpdate",
            "/webapi/MenuApi/Menu/CheckMenusHasRole",
            "/webapi/AuthApi/ActionSetting/BatchEnable",
            "/webapi/WmsApi/CheckOut/GetFastDeliveryConfig",
            "/webapi/WmsApi/purchasein/CheckPriivacy",
            "/usercenterapi/Passport/IsAppSingle",
            "/usercenter/AuthApi/WebLogin/RefreshUJson",
            "/webapi/itemApi/CompanyInfo/IsOpenUse",
            "/mobile/service/msg/msg.aspx"
    };
    /**
     * Also matched by substring, so any method name that contains this text is ignored, not just
     * an exact match.
     */
    private static final String[] ignore_method = {
            "LoadWaitPickWaves"
    };

    /**
     * Returns true at the first fragment found, checking every path entry before any method entry.
     * It is called at the top of requestBizError, requestError, requestEnd and requestStart, so a
     * match drops the event before any map is built.
     */
    private static boolean isIgnore(String path, String method) {
        for (String s : ignore_path) {
            if (path.contains(s)) return true;
        }
        for (String s : ignore_method) {
            if (method.contains(s)) return true;
        }
        return false;
    }

    public static void postCustomEvent(String eventID, Map<String, Object> ext) {
        // Logging runs before the null check, so a null ext is logged as "null" even though an
        // empty map is what gets sent.
        DebugLog.d("UMengEvent-custom", eventID + ":" + ext);
        // An empty map replaces null, so both sinks below always get a map. When the caller passes
        // a map, that same map is what gets sent.
        if (ext == null) ext = new HashMap<>();
        // Each sink has its own try block, so a Throwable from StatUtils is only printed. It does
        // not stop the MobclickAgent send below, and it never reaches the caller.
        try {
            // The URL root is read from JustSP on every call and set as the global domain just
            // before sending. A root that changes at runtime therefore applies from the next event
            // on.
            StatUtils.instance.setGlobalDomain(JustSP.get().getUrlRoot());
            StatUtils.instance.sendEvent(eventID, ext, JustSP.get().getUrlRoot());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // This runs even when the StatUtils block above failed, so the event can still reach
            // this sink alone.
            MobclickAgent.onEventObject(Small.getContext(), eventID, ext);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only MobclickAgent gets show events. StatUtils is not called, and the logging and null
     * handling sit inside the one try block.
     */
    public static void postOnShowEvent(String eventID, Map<String, Object> ext) {
        try {
            DebugLog.d("UMengEvent-onShow", eventID + ":" + ext);
            if (ext == null) ext = new HashMap<>();
            MobclickAgent.onEventObject(Small.getContext(), eventID, ext);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-sink order as postCustomEvent, but StatUtils gets the event through element instead
     * of sendEvent. Every menu and item click helper below reports through here.
     */
    public static void postOnClickEvent(String eventID, Map<String, Object> ext) {
        DebugLog.d("UMengEvent-onClick", eventID + ":" + ext);
        if (ext == null) ext = new HashMap<>();
        try {
            StatUtils.instance.setGlobalDomain(JustSP.get().getUrlRoot());
            StatUtils.instance.element(eventID, ext, JustSP.get().getUrlRoot());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            MobclickAgent.onEventObject(Small.getContext(), eventID, ext);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void postElementClick(final String txt) {
        // Passes null so the two-argument overload makes a fresh map, holding only name and ts.
        postElementClick(txt, null);
    }

    public static void postElementClick(final String txt, Map<String, Object> ext) {
        // A caller map is changed in place: "name" and "ts" are written into it and replace any
        // values already under those keys.
        if (ext == null) ext = new HashMap<>();
        ext.put("name", txt);
        // The timestamp is taken here at report time from DateUtil, not supplied by the caller.
        ext.put("ts", DateUtil.getNowTimeStr());
        postOnClickEvent("element_click", ext);
    }

    public static void postRegistClick() {
        // Sends no extra fields; only the event id carries the information.
        postCustomEvent("regist_click", new HashMap<>());
    }

    public static void postRegistResult(String status) {
        Map<String, Object> ext = new HashMap<>();
        // The status string is passed as given, with no check on its value.
        ext.put("status", status);
        postCustomEvent("regist_result", ext);
    }

    public static void crash(String type, String msg, String error, String date, String viewname) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("msg", msg);
        map.put("error", error);
        // The caller's date string becomes "ts" unchanged, unlike postElementClick, which makes
        // its own timestamp.
        map.put("ts", date);
        map.put("name", viewname);
        postCustomEvent("app_crash", map);
    }


    public static void launchTime(long launchTs) {
        if (launchTs <= 0) return;
        if (DateUtil.getSecond(launchTs) <= 0) return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", DateUtil.getSecond(launchTs));
    }

    public static void lowMemory(String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("msg", msg);
        // The message is passed through unchanged under "msg".
        postCustomEvent("low_memory", map);
    }

    public static void newInstall() {
        postCustomEvent("new_install", new HashMap<>());
    }

    public static void autoUpgradePopShow() {
        postCustomEvent("app_upgrade_pop_show", new HashMap<>());
    }

    public static void autoUpgradeClick() {
        postCustomEvent("app_upgrade_pop_click", new HashMap<>());
    }

    public static void manualUpgradeClick(boolean isQaMode) {
        Map<String, Object> map = new HashMap<>();
        // True gives "release" and false gives "developer".
        map.put("msg", isQaMode ? "release" : "developer");
        postCustomEvent("app_upgrade_manual", map);
    }

    public static void appUpgrade(String ver_str) {
        Map<String, Object> hashmap = new HashMap<>();
        // The version string goes under "msg" exactly as the caller passes it.
        hashmap.put("msg", ver_str);
        postCustomEvent("app_upgrade", hashmap);
    }

    public static void httpLog(String log) {
        Map<String, Object> map = new HashMap<>();
        // The whole log text is one "msg" value, so the field is as long as the caller's log.
        map.put("msg", log);
        postCustomEvent("http_log_detail", map);
    }


    /**
     * Unlike requestError, this is not filtered by isIgnore, so even ignored paths are reported
     * here.
     */
    public static void screenOnNetBlock(String path, String method, String scan, String errortype, String errormsg, String trace_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("scan", scan);
        map.put("trace_id", trace_id);
        map.put("path", path);
        map.put("method", method);
        // pathmethod joins path and method as a query. Path "/api/x" with method "Load" gives
        // "/api/x?method=Load". An empty method gives just "/api/x".
        map.put("pathmethod", path + (StringUtil.isEmpty(method) ? "" : "?method=" + method));
        map.put("error_type", errortype);
        map.put("error", errormsg);
        postCustomEvent("screenon_net_block", map);
    }

    public static void decimal() {
        // Passes null for ext; postCustomEvent turns it into an empty map before sending.
        postCustomEvent("qty_decimal", null);
    }

    public static void JstPda() {
        Map<String, Object> map = new HashMap<>();
        // The label is picked by SystemUtil.isSupportSpecialModel: true gives the first fixed
        // label, false the second.
        map.put("is_jst", SystemUtil.isSupportSpecialModel() ? "定制设备" : "外采设备");
        postCustomEvent("jst_pda", map);
    }

    public static void JstKeyClick(String keyname) {
        Map<String, Object> map = new HashMap<>();
        map.put("is_jst", SystemUtil.isSupportSpecialModel() ? "定制设备" : "外采设备");
        map.put("name", keyname);
    }

    public static void isPdaMode() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("is_pda", JustSP.get().isPdaDevice() ? "手持模式" : "默认模式");
    }

    /**
     * Not filtered by isIgnore, so auth errors on ignored paths are still reported.
     */
    public static void webapiAuthError(String path, String method, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        map.put("method", method);
        map.put("msg", msg);
        postCustomEvent("webpai_auth_error", map);
    }

    public static void postDialogInfo(int level, String msg) {
        Map<String, Object> map = new HashMap<>();
        // level is boxed into an Integer in the map, so it is sent as a number, not a string.
        map.put("level", level);
        map.put("msg", msg);
        postCustomEvent("dialog_tip", map);
    }

    public static void requestBizError(String path, String method, String msg, String scan, String trace_id) {
        // Returns before building anything when path or method matches an ignore fragment.
        if (isIgnore(path, method)) return;
        Map<String, Object> map = new HashMap<>();
        map.put("msg", msg);
        map.put("trace_id", trace_id);
        map.put("scan", scan);
        map.put("path", path);
        map.put("method", method);
        // Same path-plus-method rule as screenOnNetBlock, built from the raw path the caller
        // gives.
        map.put("pathmethod", path + (StringUtil.isEmpty(method) ? "" : "?method=" + method));
        postCustomEvent("request_biz_error", map);
    }

    public static void requestError(String path, String method, String scan, String error_type, String error, String trace_id) {
        // Filtered the same way as requestBizError.
        if (isIgnore(path, method)) return;
        Map<String, Object> map = new HashMap<>();
        map.put("scan", scan);
        map.put("trace_id", trace_id);
        // pathmethod is put before path and method, but HashMap does not keep insertion order, so
        // this order has no effect on what is sent.
        map.put("pathmethod", path + (StringUtil.isEmpty(method) ? "" : "?method=" + method));
        map.put("path", path);
        map.put("method", method);
        map.put("error_type", error_type);
        map.put("error", error);
        postCustomEvent("request_error", map);
    }

    /**
     * 账套 信息
     *
     * @param scan
     */
    public static void companyType(String scan) {
        // The scan argument is sent under the key "type".
        Map<String, Object> map = new HashMap<>();
        map.put("type", scan);
        postCustomEvent("company_type", map);
    }

    public static void loginEvent(String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", msg);
        postCustomEvent("login_event", map);
    }

    public static void logoutEvent(String tag, String msg) {
        Map<String, Object> map = new HashMap<>();
        // tag goes under "type" and msg under "msg".
        map.put("type", tag);
        map.put("msg", msg);
        postCustomEvent("logout", map);
    }

    public static void wmsQuickMenuEvent(boolean enable) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_status", enable ? "有使用" : "没有使用");
    }

    public static void postSpeakMode() {
        try {
            String platform = "其他";
            // The stored sound index is read as a string, so the checks below compare text, not
            // numbers.
            String tts = JustSP.get().getString(AbstractSP.KEY_END_SYSTEM_SOUND_INDEX);
            // An empty or missing index gives the "not set" label. "0" and "1" each map to their
            // own label. Any other value keeps the default label set above.
            if (TextUtils.isEmpty(tts)) platform = "未设置";
            else if (TextUtils.equals(tts, "0")) platform = "微软语音";
            else if (TextUtils.equals(tts, "1")) platform = "科大讯飞";
            Map<String, Object> params = new HashMap<>();
            params.put("platform", platform);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void postWebUrl(String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        // Host and path-with-query are both taken from the same url by StringUtil, so all three
        // fields describe one address.
        map.put("host", StringUtil.getHost(url));
        map.put("pathmethod", StringUtil.getPathAndQuery(url));
        postCustomEvent("web_url", map);
    }

    public static void seedSpeak(String interval) {
        Map<String, Object> map = new HashMap<>();
        // The value is the company name from JustSP, a colon, then the interval, for example
        // "name:3".
        map.put("sku_to_speak_time",
                JustSP.get().getUserCoName() + ":" + interval);
        postCustomEvent("seed_speak", map);
    }


    public static void appMenuOnShow() {
        Map<String, Object> map = new HashMap<>();
        // show_cnt is always 1, so each call counts as one show.
        map.put("show_cnt", 1);
        postOnShowEvent("app_menu_show", map);
    }

    public static void appMenuOnClick(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_name", name);
        // Every item-click helper from here to afterSaleItemClick and appAIDataOnClick puts the
        // name under "menu_name" and reports through postOnClickEvent; only the event id differs.
        postOnClickEvent("app_menu_click", map);
    }

    public static void appOrderOnClick(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_name", name);
        postOnClickEvent("app_order_item_click", map);
    }

    public static void appStockOnClick(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_name", name);
        postOnClickEvent("app_stock_item_click", map);
    }

    // [APP] 报表概览  报表概览点击时间
    public static void appReprotOnClick(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_name", name);
        postOnClickEvent("app_reprot_item_click", map);
    }

    // [WMS] 售后 售后|wms|点击动作
    public static void afterSaleItemClick(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_name", name);
        postOnClickEvent("after_sale_item_click", map);
    }

    // [APP] AI报表-日销榜top10  日销流水tob10点击数
    public static void appAIDataOnClick(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_name", name);
        postOnClickEvent("app_aidata_item_click", map);
    }

    public static void onWmsMenuClick(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_name", name);
        postOnClickEvent("wms_menu_click", map);
    }

    public static void wmsSubMenuClick(String menu, String name) {
        Map<String, Object> map = new HashMap<>();
        // The menu value is used both as a key and as the "type" value. Menu "pick" with name
        // "Wave" gives pick=Wave, type=pick and menu_name=Wave, so a new menu value adds a new
        // key.
        map.put(menu, name);
        map.put("type", menu);
        map.put("menu_name", name);
        postOnClickEvent("wms_sub_menu_click", map);
    }

    public static void onShelvesClick(String scan) {
        Map<String, Object> map = new HashMap<>();
        map.put("scan", scan);
    }

    public static void searchSkuIdEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put("sku_id", 1);
    }

    public static void searchSkuIdByZxingEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put("sku_id_by_zxing", 1);
    }

    public static void searchSkuIdByChooseEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put("sku_id_by_choose", 1);
    }

    public static void requestEnd(String owner_coid, String authorize_co_id, int code, String host, String path, String method, long cost, String trace_id, String request_id) {
        // isIgnore sees the path as passed in, before the getPath step below removes anything from
        // it.
        if (isIgnore(path, method)) return;
        Map<String, Object> map = new HashMap<>();
        // Coarse buckets include their lower bound. 999 gives "0-1", 1000 gives "1-3", 3000 gives
        // "3-5", 5000 gives "5-10" and 10000 or more gives "10+".
        if (cost >= 10000) {
            map.put("cost", "10+");
        } else if (cost >= 5000) {
            map.put("cost", "5-10");
        } else if (cost >= 3000) {
            map.put("cost", "3-5");
        } else if (cost >= 1000) {
            map.put("cost", "1-3");
        } else {
            map.put("cost", "0-1");
        }

        map.put("owner_co_id", owner_coid);
        map.put("authorize_co_id", authorize_co_id);

        // A second, finer label from transCostRange sits beside the coarse "cost". For 4200 ms,
        // "cost" is "3-5" and "cost_range" is "3000+".
        map.put("cost_range", transCostRange(cost));
        map.put("trace_id", trace_id);
        map.put("request_id", request_id);
        map.put("statusCode", code);
        map.put("x_host", host);
        map.put("cost_ms", cost);
        // Integer division rounds down, then 1 is added: 0 to 999 ms gives 1, 1000 ms gives 2,
        // 4200 ms gives 5.
        map.put("cost_s", (cost / 1000) + 1);
        // "url" keeps the path argument unchanged, while "path" and "pathmethod" use the
        // StringUtil.getPath result.
        map.put("url", path);
        String pathtmp = StringUtil.getPath(path);
        map.put("path", pathtmp);
        map.put("method", method);
        // Built from the reduced path, unlike requestStart, which joins the raw path with the
        // method.
        map.put("pathmethod", pathtmp + (StringUtil.isEmpty(method) ? "" : "?method=" + method));
        postCustomEvent("request_end", map);
    }

    public static void requestStart(String owner_coid, String authorize_co_id, String url, String host, String path, String method, String traceid) {
        // Filtered by the same isIgnore rule as requestEnd, so a request whose end event is
        // dropped here also has its start dropped.
        if (isIgnore(path, method)) return;
        Map<String, Object> map = new HashMap<>();
        map.put("owner_co_id", owner_coid);
        map.put("authorize_co_id", authorize_co_id);
        map.put("host", host);
        map.put("trace_id", traceid);
        map.put("path", path);
        map.put("method", method);
        // Uses the raw path argument; requestEnd uses the reduced path for this same key.
        map.put("pathmethod", path + (StringUtil.isEmpty(method) ? "" : "?method=" + method));
        map.put("url", url);
        postCustomEvent("request_start", map);
    }

    public static void PickWaveScan(int wave_id, String pagetag, boolean isOffline, long time, boolean isWavePreReduceStock, int skuNotFindCount, int dochanged, int alllack) {
        Map<String, Object> map = new HashMap<>();
        map.put("wave_id", wave_id);
        // pagetag is used as a key, so each page tag becomes its own field holding the duration
        // label.
        map.put(pagetag, transCostRange(time));
        map.put("isOffline", isOffline);

        map.put("cost_range_v2", transCostRange(time));
        map.put("cost_v2", time);
        // The whole-second count is sent twice: as a long under "cost_s" and as a string under
        // "cost_s_v2".
        long sec = time / 1000 + 1;
        map.put("cost_s", sec);
        map.put("cost_s_v2", String.valueOf(sec));
        map.put("wave_status", isWavePreReduceStock ? "预占批次" : "非预占批次");
        map.put("skip", skuNotFindCount);
        map.put("dochange", dochanged);
        map.put("dolack", alllack);
        // error is 1 when the three counters add up to more than zero. For example skip 0,
        // dochange 2 and dolack 0 give 2, so error is 1. All zeros give 0.
        map.put("error", (skuNotFindCount + dochanged + alllack) > 0 ? 1 : 0);
        postCustomEvent("pick_wave_scan_cost", map);
    }

    public static void PickWaveChangeBin(int wave_id, String typeName, boolean isOffline, String method) {
        Map<String, Object> map = new HashMap<>();
        map.put("wave_id", wave_id);
        map.put("wave_type", typeName);
        map.put("isOffline", isOffline);
        // The method argument is stored under the key "path", not "method".
        map.put("path", method);
        postCustomEvent("pick_wave_change_bin", map);
    }

    public static void PickLoadWaveInfo(int wave_id, String typeName, boolean isOffline, boolean reverse, boolean isChangeCode, boolean isSeedPick, String method) {
        Map<String, Object> map = new HashMap<>();
        map.put("wave_id", wave_id);
        map.put("wave_type", typeName);
        map.put("isOffline", isOffline);
        // Both flags are turned into fixed text labels instead of being sent as booleans.
        map.put("wave_status", isChangeCode ? "是改码批次" : "不是改码批次");
        map.put("isPickSeed", isSeedPick ? "是边拣边播批次" : "不是边拣边播批次");
        // The method argument is stored under "pick_seed_type".
        map.put("pick_seed_type", method);
        postCustomEvent("pick_load_wave_info", map);
    }

    /**
     * [WMS] 播种  播种未找到商品出错信息
     *
     * @param mainID
     * @param qty
     * @param list
     * @param childId
     * @param inOutId
     */
    public static void pickSeedNotFindError(String mainID, BigDecimal qty, JSONArray list, JSONArray childId, JSONArray inOutId) {
        Map<String, Object> map = new HashMap<>();
        map.put("sku_id", mainID);
        map.put("qty", qty);
        // All three arrays are turned into JSON text by fastjson's toJSONString. Each must be
        // non-null, or the call throws before anything is sent.
        map.put("pick_inouts", list.toJSONString());
        map.put("sku_inouts", childId.toJSONString());
        map.put("wave_inouts", inOutId.toJSONString());
        postCustomEvent("pick_seed_not_find_error", map);
    }

    public static void pickMenuClick(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_name", name);
        postOnClickEvent("pick_menu_click", map);
    }

    public static void pickStyle() {
        Map<String, Object> map = new HashMap<>();
        if (WmsConfig.getInstance().getConfig().IsOpenPickList) {
            map.put("style", JustSP.get().getBoolean("old_pick") ? "old" : "new");
        } else {
            map.put("style", "N/A");
        }
    }

    public static void listPickWaveCost(String wave_id, String wave_type, String pageTag, long cost) {
        Map<String, Object> map = new HashMap<>();
        // The wave type is used both as a key holding the duration label and as the "wave_type"
        // value, so each wave type adds its own field.
        map.put(wave_type, transCostRange(cost));
        map.put("scan", pageTag);
        map.put("wave_id", wave_id);
        map.put("wave_type", wave_type);
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        // Same whole-second rule as requestEnd: 2500 ms gives 3, sent as a long and as a string.
        long sec = cost / 1000 + 1;
        map.put("cost_s", sec);
        map.put("cost_s_v2", String.valueOf(sec));
        postCustomEvent("listpick_wave_cost", map);
    }

    public static void listPickGetList(String pageTag, long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put(pageTag, transCostRange(cost));
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        long sec = cost / 1000 + 1;
        map.put("cost_s", sec);
        map.put("cost_s_v2", String.valueOf(sec));
    }

    public static void listPickPick(String pageTag, long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put(pageTag, transCostRange(cost));
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        long sec = cost / 1000 + 1;
        map.put("cost_s", sec);
        map.put("cost_s_v2", String.valueOf(sec));
    }


    public static void listPickLack(String pageTag, long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put(pageTag, transCostRange(cost));
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        long sec = cost / 1000 + 1;
        map.put("cost_s", sec);
        map.put("cost_s_v2", String.valueOf(sec));
    }

    public static void listPickDoLack(boolean isShortage) {
        Map<String, Object> map = new HashMap<>();
        map.put("dolack", isShortage ? 1 : 0);
    }

    public static void listPickDoChangeBin(boolean isShortage) {
        Map<String, Object> map = new HashMap<>();
        map.put("dochange", isShortage ? 1 : 0);
    }

    public static void hotPickDoLack(boolean isShortage) {
        Map<String, Object> map = new HashMap<>();
        map.put("dolack", isShortage ? 1 : 0);
    }

    public static void hotPickDoChangeBin(boolean isShortage) {
        Map<String, Object> map = new HashMap<>();
        map.put("dochange", isShortage ? 1 : 0);
    }

    public static void checkout2SkuCost(long cost) {//快速出库
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void afterScanSkuCost(long cost) {//退货入库
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void onSearchType(String tag, String scan) {
        Map<String, Object> map = new HashMap<>();
        // The tag goes under "type" and the scanned text under "name".
        map.put("type", tag);
        map.put("name", scan);
        postCustomEvent("erp_search_type", map);
    }

    public static void searchSkuCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchIIdCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchPackCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchBinCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchLidCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchOidCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchIoIdCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchEmptyBinCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchExLidCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchPickAreaCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void searchSeedInfoCost(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    /**
     * [APP] 公共 APP通用调用
     *
     * @param event_id
     * @param module
     * @param name
     */
    public static void postAppCommonEvent(String event_id, String module, String name) {
        Map<String, Object> params = new HashMap<>();
        // The caller picks the event id, and only name and module are added, so any id can be
        // reported with these two fields.
        params.put("name", name);
        params.put("module", module);
        postCustomEvent(event_id, params);
    }

    /**
     * [WMS] 上架 上架事件耗时
     *
     * @param event_id
     * @param cost
     * @param isOffline
     * @param isBinClicked
     * @param isOpen2Click
     * @param isBy2Click
     * @param isHitRecommend
     */
    public static void onShelvesCostEvent(String event_id, long cost, boolean isOffline, boolean isBinClicked, boolean isOpen2Click, boolean isBy2Click, boolean isHitRecommend) {
        Map<String, Object> map = new HashMap<>();
        // Only the v2 keys are used here, and seconds are sent as a string. For 2500 ms the fields
        // are "2000-2500", 2500 and "3".
        map.put("cost_range_v2", transCostRange(cost));
        map.put("cost_v2", cost);
        map.put("cost_s_v2", String.valueOf(cost / 1000 + 1));
        map.put("isOffline", isOffline);
        map.put("isBinClick", isBinClicked);
        // Read from WmsConfig when the event is reported, so it reflects the setting at that
        // moment, not when the shelving began.
        map.put("isRecommendBinV2", WmsConfig.getInstance().getConfig().IsOpenRecommendBinNewRule);
        // These three flags are sent as 1 or 0, while isOffline and isBinClick above stay
        // booleans.
        map.put("isOpen2Click", isOpen2Click ? 1 : 0);
        map.put("isBy2Click", isBy2Click ? 1 : 0);
        map.put("isHitRecommend", isHitRecommend ? 1 : 0);
        postCustomEvent(event_id, map);
    }

    /**
     * [WMS] 拣货/破零/补拣拣货结果绑定
     */
    public static void sendByOrder(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    /**
     * [WMS] 拣货/破零/补拣批量绑定 [关闭]
     */
    public static void sendByWave(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    /**
     * [WMS] 拣货/破零/补拣去打包
     */
    public static void toPack(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    /**
     * [WMS] 打包 一单一件订单
     *
     * @param cost
     */
    public static void toPackPl(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    /**
     * [WMS] 打包 入库单打包
     *
     * @param cost
     */
    public static void supplierPack(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }


    /**
     * [WMS] 返拣 返拣耗时
     *
     * @param cost
     */
    public static void pickReturn(long cost) {

        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    /**
     * [WMS] 盘点 盘盈商品界面 入库点击/退回点击
     *
     * @param cost
     */
    public static void otherInSku(long cost) {

        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    /**
     * [WMS] 盘点 盘亏商品界面 出库点击/取消点击
     *
     * @param cost
     */
    public static void otherOutSku(long cost) {

        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }


    /**
     * [WMS] 公共 通用耗时埋点，上报所有的耗时demo
     *
     * @param event_id
     * @param cost
     */
    public static void commonCostEvent(String event_id, long cost) {
        Map<String, Object> map = new HashMap<>();
        // Shared cost shape: bucket label, raw milliseconds and a seconds string. For 2500 ms it
        // gives "2000-2500", 2500 and "3". The caller picks the event id.
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
        postCustomEvent(event_id, map);
    }

    public static void pickBlindAB() {
        Map<String, Object> map = new HashMap<>();
        map.put("style", WmsConfig.getInstance().getConfig().IsOpenBlindPickWave);
    }

    public static void pickBlindSkuWithQty(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range_v2", transCostRange(cost));
        map.put("cost_v2", cost);
        map.put("cost_s_v2", String.valueOf(cost / 1000 + 1));
    }

    public static void pickBlindSkuByEach(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void pickBlindLoadwave(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void pickBlindPick(long cost) {
        Map<String, Object> map = new HashMap<>();
        map.put("cost_range", transCostRange(cost));
        map.put("cost", cost);
        map.put("cost_s", String.valueOf(cost / 1000 + 1));
    }

    public static void xunfeiOcr(String scene) {
        Map<String, Object> map = new HashMap<>();
        map.put("scene", scene);
        postCustomEvent("xunfei_ocr", map);
    }

    public static void skuInputType(int type, String scan) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        map.put("scan", scan);
        // The numeric type is also sent as text under "type", and its label comes from
        // getSkuIdTypeName.
        String typename = getSkuIdTypeName(type);
        map.put("type_name", typename);
    }

    public static void skuScanEvent(String scanID, String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("scan", scanID);
        params.put("status", action);
    }

    public static void postWebApiEvent(String eventType, String action, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("status", action);
        // msg is only put when StringUtil.isNotEmpty passes, so null or empty messages leave the
        // key out instead of sending an empty value.
        if (StringUtil.isNotEmpty(msg)) {
            params.put("msg", msg);
        }
        postCustomEvent(eventType, params);
    }

    public static void purchaseBackWhSnRepeart(String err_msg, String scan_sn, String sku_id, String ownerCoId) {
        Map<String, Object> params = new HashMap<>();
        params.put("sku_id", sku_id);
        // The keys do not match the argument names: err_msg goes under "status" and ownerCoId
        // under "msg".
        params.put("status", err_msg);
        params.put("scan", scan_sn);
        params.put("msg", ownerCoId);
        postCustomEvent("purchaseback_wh_snrepeart", params);
    }

    public static void taskItemBatchInfoError(String task_id, String entity_id) {
        Map<String, Object> map = new HashMap<>();
        // entity_id is sent under "sku_id".
        map.put("task_id", task_id);
        map.put("sku_id", entity_id);
        postCustomEvent("task_item_batch_info_error", map);
    }

    public static void taskItemScanBatchId(String task_id, String sku_id, String batch_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("sku_id", sku_id);
        map.put("batch_id", batch_id);
        postCustomEvent("task_item_scan_batch_id", map);
    }

    public static void taskItemScanProducedDate(String task_id, String sku_id, String batch_id, String date) {
        Map<String, Object> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("sku_id", sku_id);
        map.put("batch_id", batch_id);
        // Key names follow taskItemInputQty, so both events use the same fields for batch and
        // produced date.
        map.put("produced_date", date);
        postCustomEvent("task_item_scan_produced_date", map);
    }

    public static void taskItemScanSku(String task_id, String sku_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("sku_id", sku_id);
    }

    public static void taskItemInputQty(String task_id, String sku_id, String qty, String batch_id, String date) {
        Map<String, Object> map = new HashMap<>();
        map.put("task_id", task_id);
        map.put("sku_id", sku_id);
        map.put("qty", qty);
        map.put("batch_id", batch_id);
        map.put("produced_date", date);
        postCustomEvent("task_item_input_qty", map);
    }

    public static void weightSetResponseData(String response, boolean weight_sound_switch, boolean weight_sound_done) {
        Map<String, Object> map = new HashMap<>();
        // The two flags are sent as booleans together with the raw response text.
        map.put("response", response);
        map.put("weight_sound_switch", weight_sound_switch);
        map.put("weight_sound_done", weight_sound_done);
        postCustomEvent("weight_set_response_data", map);
    }

    /**
     * 称重界面商品扫描埋点
     *
     * @param event_id
     * @param isRebuild 重构后
     */
    public static void checkoutSkuScanEvent(String event_id, boolean isRebuild) {
        Map<String, Object> params = new HashMap<>();
        // The rebuilt flag becomes "isRebuild" or "isOld".
        params.put("status", isRebuild ? "isRebuild" : "isOld");
        postCustomEvent(event_id, params);
    }


    /**
     * 播种和上架商品扫描埋点
     *
     * @param event_id
     * @param isOffline 是否离线
     */
    public static void seedAndOnShelvesSkuScanEvent(String event_id, boolean isOffline) {
        Map<String, Object> params = new HashMap<>();
        // isOffline is sent as a boolean, and the caller picks the event id.
        params.put("isOffline", isOffline);
        postCustomEvent(event_id, params);
    }

    /**
     * 播种和上架的顺序不同的商品序列号扫描埋点
     *
     * @param event_id
     * @param scanSn   扫描的序列号
     * @param commitSn 提交的sku_id
     * @param waveId
     */
    public static void seedProSkuSnEvent(String event_id, String scanSn, String commitSn, String waveId) {
        Map<String, Object> params = new HashMap<>();
        params.put("scan", scanSn);
        params.put("sku_id", commitSn);
        params.put("wave_id", waveId);
        // status is true when the scanned serial and the committed value are equal, ignoring case,
        // as decided by StringUtil.equalsIgnoreCase.
        params.put("status", StringUtil.equalsIgnoreCase(scanSn, commitSn));
        postCustomEvent(event_id, params);
    }

    /**
     * 采购入库
     *
     * @param event_id
     * @param isRebuild 重构后
     */
    public static void incountSkuScanEvent(String event_id, boolean isRebuild) {
        Map<String, Object> params = new HashMap<>();
        // False gives "old" here, and the same two labels are used by incountCalcPurchaseInEvent.
        params.put("status", isRebuild ? "isRebuild" : "old");
        postCustomEvent(event_id, params);
    }

    public static void incountCalcPurchaseInEvent(String event_id, boolean isRebuild) {
        Map<String, Object> params = new HashMap<>();
        params.put("status", isRebuild ? "isRebuild" : "old");
        postCustomEvent(event_id, params);
    }

    /**
     * wms_menu_新增_商品信息-启用停用 开启行为
     *
     * @param status 启用 停用
     */
    public static void skuDetailsOption(String status) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", status);
        // The company type is read from CompanyUtil when the event is reported and goes under
        // "msg".
        map.put("msg", CompanyUtil.getCompanyType());
        postCustomEvent("sku_operator", map);
    }

    /**
     * 取件扫描
     *
     * @param take
     */
    public static void pickupScanTake(String take) {
        Map<String, Object> map = new HashMap<>();
        // The take value is the only field, stored under "type".
        map.put("type", take);
        postCustomEvent("pickup_pickup_scan_take", map);
    }

    // 1:唯一码;2:序列号;3:国标码/辅助码;其他:商品编码
    public static String getSkuIdTypeName(int type) {
        // Any code other than 1, 2 or 3, including 0 and negative values, falls through to the
        // last label.
        if (type == 1) {
            return "唯一码";
        } else if (type == 2) {
            return "序列号";
        } else if (type == 3) {
            return "国标码/辅助码";
        }
        return "商品编码";
    }

    /**
     * Buckets include their lower bound and exclude their upper bound. Steps are 100 ms up to 600,
     * 200 ms up to 1000, then 500 ms up to 3000. So 250 gives "200-300", 1000 gives "1000-1500"
     * and 3000 gives "3000+". Negative values land in "0-100".
     */
    public static String transCostRange(long cost) {
        if (cost < 100) {
            return "0-100";
        }
        if (cost < 200) {
            return "100-200";
        }
        if (cost < 300) {
            return "200-300";
        }
        if (cost < 400) {
            return "300-400";
        }
        if (cost < 500) {
            return "400-500";
        }
        if (cost < 600) {
            return "500-600";
        }
        if (cost < 800) {
            return "600-800";
        }
        if (cost < 1000) {
            return "800-1000";
        }
        if (cost < 1500) {
            return "1000-1500";
        }
        if (cost < 2000) {
            return "1500-2000";
        }
        if (cost < 2500) {
            return "2000-2500";
        }
        if (cost < 3000) {
            return "2500-3000";
        }
        return "3000+";
    }
}
