/*
 * Wraps the server calls a warehouse scanner screen makes for goods, bins, packs, pack-mark
 * printing and production batches, together with the local parsing of scanned codes that feeds
 * those calls. Most goods lookups first pass the raw scan through skuScanInfoParse, which splits
 * off a bin prefix or a trailing quantity. They then send the bare code plus a serial-stripped
 * code from calcScanSkuSN and turn the JSON reply into a SkuInfo through parseSkuInfo before
 * calling the caller's listener. Lookups without a supplier filter read the SQLite SkuCache first,
 * keyed by scan text and company id, and store fresh replies there through cacheSkuInfo unless the
 * code is a serial or box code. Results reach callers either through the listener interfaces,
 * wrapped in AjaxInfo, or as Android Handler messages for the older entry points, and WmsConfig
 * settings are read at call time on every path.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SkuCache;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.skuloader.InputSkuCodeType;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;

public class CommonRequest {

    /**
     * Receives an AjaxInfo whose Obj is a SkuInfo when IsSuccess is true; on failure Obj is unset
     * and ErrorMsg carries the server or parse message.
     */
    public interface OnSkuLoadListener {
        void onSkuLoaded(AjaxInfo ajaxInfo);
    }

    /**
     * Receives an AjaxInfo for a pack lookup; from loadPackInfo, Obj holds a PackSearchModel on
     * success, while getPackInfo passes on whatever AjaxInfo the HTTP helper delivered.
     */
    public interface OnPackLoadListener {
        void onPackLoaded(AjaxInfo ajaxInfo);
    }

    /**
     * On success SrcReturnValue holds the raw reply text for the caller to parse; on failure it is
     * null and ErrorMsg holds the message.
     */
    public interface OnCommonLoadListener {
        void onCommonLoaded(AjaxInfo ajaxInfo);
    }

    /**
     * type is -1 when the request failed or, with isOut set, when no batch came back; it is 0
     * otherwise, and the bean is non-null only when exactly one batch was returned.
     */
    public interface OnDefaultPackItemsBatchListener {
        //type  -1 失败 0成功
        void onBatchLoaded(int type, DefaultPackBatchBean packBatchBean);
    }

    /**
     * Each constant's value is sent as convertType in the AutoLoadSkuInfoJson request; NORMAL
     * sends an empty string and SUPPLIER_CODE asks the server to treat the scan as a supplier
     * code.
     */
    public enum Covert {
        NORMAL(""),
        SUPPLIER_CODE("SupplierSku");

        public String value;

        Covert(String value) {
            this.value = value;
        }
    }

    //获取商品信息
    @Deprecated
    public static void getSkuInfo(Context mBaseActivity, final String scanSkuId,
                                  OnSkuLoadListener listener) {
        // Runs a plain query with an empty source scan text, no calculated id, no supplier, and no
        // checkout or bind-search flag, so the answer may come straight from the local cache.
        getSkuInfoInner(mBaseActivity, Scan.OnlyQuery, "", scanSkuId, "",0, false, false, Covert.NORMAL, listener);
    }

    public static void getSkuInfo(Context mBaseActivity,
                                  final String srcScanSkuId, final String scanSkuId, OnSkuLoadListener listener) {
        // Only overload that sends IsUserBindSearch as true; the source scan text is passed
        // through for both the request and the analytics event.
        getSkuInfoInner(mBaseActivity, Scan.OnlyQuery, srcScanSkuId, scanSkuId, "",0, false, true, Covert.NORMAL, listener);
    }

    public static void getSkuInfo(Context mBaseActivity, Scan scanBusiness,
                                  final String srcScanSkuId, final String scanSkuId, OnSkuLoadListener listener) {
        // Lets the caller name the scan business source; a null scanBusiness is replaced by
        // OnlyQuery inside getSkuInfoInner.
        getSkuInfoInner(mBaseActivity, scanBusiness, srcScanSkuId, scanSkuId, "",0, false, false, Covert.NORMAL, listener);
    }

    public static void getSkuInfo(Context mBaseActivity, Scan scanBusiness,
                                  final String srcScanSkuId, final String scanSkuId, String calcSkuId, OnSkuLoadListener listener) {
        // A non-empty calcSkuId is sent as is, replacing the serial-stripped code that would
        // otherwise be derived from the parsed scan.
        getSkuInfoInner(mBaseActivity, scanBusiness, srcScanSkuId, scanSkuId, calcSkuId,0, false, false, Covert.NORMAL, listener);
    }

    //按供应商加载sku信息
    public static void getSkuInfo(Context mBaseActivity, Scan scanBusiness,
                                  final String srcScanSkuId, final String scanSkuId, String calcSkuId, int supplierId, OnSkuLoadListener listener) {
        // A positive supplierId skips the cache in both directions of lookup and makes the server
        // check that the code belongs to that supplier; zero or a negative id behaves like the
        // overloads without it.
        getSkuInfoInner(mBaseActivity, scanBusiness, srcScanSkuId, scanSkuId, calcSkuId,supplierId, false, false, Covert.NORMAL, listener);
    }

    //按类型加载sku信息
    public static void getSkuInfo(Context mBaseActivity, Scan scanBusiness,
                                  final String srcScanSkuId, final String scanSkuId, Covert type, OnSkuLoadListener listener) {
        // Sends the given conversion type instead of NORMAL, for example SUPPLIER_CODE when the
        // scan is a supplier's own code.
        getSkuInfoInner(mBaseActivity, scanBusiness, srcScanSkuId, scanSkuId, "",0, false, false, type, listener);
    }

    public static void getSkuInfo(Context mBaseActivity, Scan scanBusiness,
                                  final String srcScanSkuId, final String scanSkuId, boolean isCheckout, OnSkuLoadListener listener) {
        // Only overload that can send isCheckout as true; all other request fields match the plain
        // query.
        getSkuInfoInner(mBaseActivity, scanBusiness, srcScanSkuId, scanSkuId, "", 0,isCheckout, false, Covert.NORMAL, listener);
    }

    /**
     * Shared body of every getSkuInfo overload. Empty or unparseable input shows an error dialog,
     * clears the key_list_pick_scan preference and returns without calling the listener, so
     * callers must not wait for a callback in that case. Otherwise a cached result is returned
     * synchronously when one exists, or AutoLoadSkuInfoJson is posted with one JSON string
     * parameter and the reply is parsed, enriched with the scan's quantity and bin, cached, and
     * handed to the listener.
     */
    private static void getSkuInfoInner(Context mBaseActivity, Scan scanBusiness,
                                        final String srcScanSkuId, final String scanSkuId, String calcSkuId, int supId, boolean isCheckout, boolean IsUserBindSearch,
                                        Covert covertType, final OnSkuLoadListener listener) {
        if (StringUtil.isEmpty(scanSkuId)) {
            DialogJst.showError(mBaseActivity, "商品编码不能为空!", 1);
            // The listener is never called on this or the next early exit, so this preference
            // reset and the dialog are the only effects.
            JustSP.get().putBoolean("key_list_pick_scan", false);
            return;
        }

        // Splits the scan into SkuId, Qty and Bin; for example "AB01*3" yields SkuId "AB01" and
        // Qty 3 when goods codes are configured not to contain an asterisk.
        final JSONObject skuobj = skuScanInfoParse(scanSkuId);//在前台把数量解释出来
        if (skuobj == null) {
            DialogJst.showError(mBaseActivity, "解析商品编码失败!", 1);
            JustSP.get().putBoolean("key_list_pick_scan", false);
            return;
        }

        // 按供应商查询时不走缓存
        if (supId <= 0) {
            // The cache key is the raw scan text, not the parsed SkuId, so "AB01*3" and "AB01" are
            // separate entries; a hit still gets its quantity and bin from the current scan inside
            // getCachedSkuResult.
            AjaxInfo coMapAjaxInfo = getCachedSkuResult(scanSkuId, AppConfig.getMapVal("owner_co_id"));
            // Records for analytics whether the answer came from the local database or must be
            // fetched online, before the result is delivered.
            UMengEvent.skuScanEvent(srcScanSkuId, coMapAjaxInfo == null ? "online" : "database");
            if (coMapAjaxInfo != null) {
                if (listener != null) {
                    listener.onSkuLoaded(coMapAjaxInfo);
                }
                return;
            }
        }


        final String parsedSkuId = skuobj.getString("SkuId");

        List<Object> params = new ArrayList<>();
        JSONObject jsParam = new JSONObject();
        // A null business source falls back to OnlyQuery so the server always receives a source
        // value.
        jsParam.put("scanCodeBusinessSource", (scanBusiness == null ? Scan.OnlyQuery : scanBusiness).value);
        jsParam.put("srcScanSkuId", srcScanSkuId);
        //cal_sku 计算sku
        jsParam.put("calcSkuId", StringUtil.isEmpty(calcSkuId) ? calcScanSkuSN(parsedSkuId) : calcSkuId);
        // The server receives the code after the bin prefix or quantity suffix has been removed,
        // never the raw scan.
        jsParam.put("scanSkuId", parsedSkuId);// 转换后的sku id
        jsParam.put("convertType", covertType.value);
        jsParam.put("isCheckout", isCheckout);
        jsParam.put("IsUserBindSearch", IsUserBindSearch);
        // Supplier fields are added only for a positive id, matching the cache bypass above.
        if (supId > 0) {
            jsParam.put("supplierId", supId);
            jsParam.put("isCheckSkuCodeSupplier", true);
        }
        // The server action takes the whole request as a single JSON string argument rather than
        // separate positional values.
        params.add(jsParam.toJSONString());

        JustRequestUtil.postNoCheck(mBaseActivity,
                "/app/wms/Combine.aspx", "AutoLoadSkuInfoJson", params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object returnValue, String msg) {
                        String txt = returnValue.toString();
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        ajaxInfo.IsSuccess = true;
                        ajaxInfo.SrcReturnValue = returnValue.toString();
                        // parsedSkuId is what parseSkuInfo compares against the server SkuId to
                        // decide IsSkuSN and isSn, so a scan whose parsed code equals the SkuId is
                        // never marked as a serial scan.
                        SkuInfo skuinfo = parseSkuInfo(txt, srcScanSkuId, parsedSkuId, true);
                        // These fields come from the local parse of the scan rather than from the
                        // server reply, so the quantity and bin reflect what the operator typed.
                        skuinfo.srcScanTxt = scanSkuId;
                        skuinfo.scanQty = StringUtil.getBigDecimal(skuobj, "Qty");
                        skuinfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
                        if (skuobj.containsKey("skuCodeItems")) {
                            skuinfo.skuCodeItems = skuobj.getJSONArray("skuCodeItems");
                        }
                        ajaxInfo.Obj = skuinfo;
                        // Only the server text is persisted, under the raw scan text and
                        // owner_co_id; serial and box codes are filtered out inside cacheSkuInfo.
                        cacheSkuInfo(scanSkuId, skuinfo, txt);
                        if (listener != null) {
                            listener.onSkuLoaded(ajaxInfo);
                        }
                    }

                    // Failures report an empty SrcReturnValue, unlike getCommonRequestInner, which
                    // reports null.
                    @Override
                    public void onFailure(int httpResult, String msg) {
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        ajaxInfo.IsSuccess = false;
                        ajaxInfo.ErrorMsg = msg;
                        ajaxInfo.SrcReturnValue = "";
                        if (listener != null) {
                            listener.onSkuLoaded(ajaxInfo);
                        }
                    }
                });
    }


    /**
     * Looks goods up through the OutCount LoadSkuInfo action, without reading or writing the local
     * cache. Empty or unparseable input shows a dialog and never calls the listener. The parsed
     * code is used as both the source and the scan id when parsing the reply.
     */
    public static void getSkuInfoWithHasup(String scanSkuId, final Activity mBaseActivity,
                                           final OnSkuLoadListener listener) {
        if (StringUtil.isEmpty(scanSkuId)) {
            DialogJst.showError(mBaseActivity, "商品编码不能为空!", 1);
            return;
        }
        final JSONObject skuobj = skuScanInfoParse(scanSkuId);//在前台把数量解释出来
        if (skuobj == null) {
            DialogJst.showError(mBaseActivity, "解析商品编码失败!", 1);
            return;
        }
        final String parsedSkuId = skuobj.getString("SkuId");

        List<Object> params = new ArrayList<>();
        // The action takes positional arguments: the serial-stripped code first, then the parsed
        // code.
        params.add(calcScanSkuSN(parsedSkuId));
        params.add(parsedSkuId);//转换后的sku id
        JustRequestUtil.postNoCheck(mBaseActivity,
                "/app/wms/OutCount/OutCount.aspx", "LoadSkuInfo", params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object returnValue, String msg) {

                        AjaxInfo ajaxInfo = new AjaxInfo();
                        ajaxInfo.IsSuccess = true;
                        ajaxInfo.SrcReturnValue = returnValue.toString();
                        SkuInfo skuinfo = parseSkuInfo(ajaxInfo.SrcReturnValue, parsedSkuId, parsedSkuId, true);
                        skuinfo.srcScanTxt = scanSkuId;
                        skuinfo.scanQty = StringUtil.getBigDecimal(skuobj, "Qty");
                        skuinfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
                        ajaxInfo.Obj = skuinfo;
                        if (listener != null) {
                            listener.onSkuLoaded(ajaxInfo);
                        }
                    }

                    @Override
                    public void onFailure(int httpResult, String msg) {
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        ajaxInfo.IsSuccess = false;
                        ajaxInfo.ErrorMsg = msg;
                        ajaxInfo.SrcReturnValue = "";
                        if (listener != null) {
                            listener.onSkuLoaded(ajaxInfo);
                        }
                    }
                });
    }

    //前台解析数量后加载商品信息
    public static void getSkuInfoJson(final Activity mBaseActivity, Scan scanBusiness,
                                      final String scanSkuId, final String PartnerBId, String PartnerBName, boolean isCheckout, final OnSkuLoadListener listener) {
        // Differs from getSkuInfoInner in that it never reads the cache before requesting, yet
        // still writes the reply into it. It can pass a partner when merged third-party delivery
        // is on, and it never clears the key_list_pick_scan preference on its early exits.
        if (StringUtil.isEmpty(scanSkuId)) {
            DialogJst.showError(mBaseActivity, "商品编码不能为空!", 1);
            return;
        }
        final JSONObject skuobj = skuScanInfoParse(scanSkuId);//在前台把数量解释出来
        if (skuobj == null) {
            DialogJst.showError(mBaseActivity, "解析商品编码失败!", 1);
            return;
        }
        final String parsedSkuId = skuobj.getString("SkuId");

        List<Object> params = new ArrayList<>();
        JSONObject jsParam = new JSONObject();
        jsParam.put("scanCodeBusinessSource", (scanBusiness == null ? Scan.OnlyQuery : scanBusiness).value);
        jsParam.put("calcSkuId", calcScanSkuSN(parsedSkuId));
        jsParam.put("scanSkuId", parsedSkuId);//转换后的去查商品信息
        jsParam.put("isCheckout", isCheckout);

        // Partner fields are sent only when merged third-party delivery is configured and a
        // partner id is present; a name without an id is not sent.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && !StringUtil.isEmpty(PartnerBId)) {
            jsParam.put("PartnerBName", PartnerBName);
            jsParam.put("PartnerBId", PartnerBId);
        }

        params.add(jsParam.toJSONString());

        JustRequestUtil.postNoCheck(mBaseActivity,
                "/app/wms/Combine.aspx", "AutoLoadSkuInfoJson", params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object returnValue, String msg) {
                        String txt = returnValue.toString();
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        ajaxInfo.IsSuccess = true;
                        ajaxInfo.SrcReturnValue = returnValue.toString();
                        // The raw scan text is passed as the source and the parsed code as the
                        // scan id, so serial detection is judged against the parsed code.
                        SkuInfo skuinfo = parseSkuInfo(txt, scanSkuId, parsedSkuId, true);
                        skuinfo.srcScanTxt = scanSkuId;
                        skuinfo.scanQty = StringUtil.getBigDecimal(skuobj, "Qty");
                        skuinfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
                        if (skuobj.containsKey("skuCodeItems")) {
                            skuinfo.skuCodeItems = skuobj.getJSONArray("skuCodeItems");
                        }
                        ajaxInfo.Obj = skuinfo;
                        // Caches under PartnerBId when it is non-empty, otherwise under
                        // owner_co_id, so getSkuImgJson called with the same partner id can later
                        // find this entry.
                        cacheSkuInfo(PartnerBId, scanSkuId, skuinfo, txt);
                        if (listener != null) {
                            listener.onSkuLoaded(ajaxInfo);
                        }
                    }

                    @Override
                    public void onFailure(int httpResult, String msg) {
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        ajaxInfo.IsSuccess = false;
                        ajaxInfo.ErrorMsg = msg;
                        ajaxInfo.SrcReturnValue = "";
                        if (listener != null) {
                            listener.onSkuLoaded(ajaxInfo);
                        }
                    }
                });
    }

    /**
     * 取SkuInfo缓存
     */
    public static SkuInfo getSkuInfoCache(final String scanSkuId) {
        // Synchronous cache-only lookup with no network call; it returns null for empty input,
        // unparseable input, or a cache miss.
        if (StringUtil.isEmpty(scanSkuId)) {
            return null;
        }
        JSONObject skuobj = skuScanInfoParse(scanSkuId);//在前台把数量解释出来
        if (skuobj == null) {
            return null;
        }

        final String parsedSkuId = skuobj.getString("SkuId");

        List<Object> params = new ArrayList<>();
        params.add(calcScanSkuSN(scanSkuId));
        params.add(parsedSkuId);


        SkuInfo returnSkuinfo = null;
        // Reads the entry stored under the raw scan text joined to owner_co_id with the separator
        // character, the same shape cacheSkuInfo writes.
        SkuCache cache = new SkuCache(Small.getContext());
        TblSku sku = cache.getSkuInfo(scanSkuId + "※" + AppConfig.getMapVal("owner_co_id"));
        if (sku != null) {
            returnSkuinfo = parseSkuInfo(sku.getJsonStr(), scanSkuId, parsedSkuId, true);
            returnSkuinfo.srcScanTxt = scanSkuId;
            returnSkuinfo.scanQty = StringUtil.getBigDecimal(skuobj, "Qty");
            // skuScanInfoParse always stores a Bin entry, so this is an empty string rather than
            // null when the scan had no bin prefix.
            returnSkuinfo.scanBin = skuobj.getString("Bin");
        }
        return returnSkuinfo;
    }

    /**
     * Returns a ready AjaxInfo on a usable cache hit and null otherwise. A miss, an empty stored
     * text, or a parse failure all give null, and a parse failure also deletes the entry so the
     * broken row is not read again on the next scan.
     */
    private static AjaxInfo getCachedSkuResult(String scanSkuId, String coId) {
        String txt = "";
        JSONObject skuobj = skuScanInfoParse(scanSkuId);//在前台把数量解释出来
        if (skuobj == null) {
            // Uses the application context from Small for the dialog, because this helper has no
            // activity of its own.
            DialogJst.showError(Small.getContext(), "解析商品编码失败!", 1);
            return null;
        }
        final String parsedSkuId = skuobj.getString("SkuId");

        SkuCache cache = new SkuCache(Small.getContext());
        TblSku sku = cache.getSkuInfo(scanSkuId + "※" + coId);
        if (sku != null) {
            try {
                txt = sku.getJsonStr();
                SkuInfo skuinfo = parseSkuInfo(txt, scanSkuId, parsedSkuId, true);
                skuinfo.srcScanTxt = scanSkuId;
                skuinfo.scanQty = StringUtil.getBigDecimal(skuobj, "Qty");
                skuinfo.scanBin = skuobj.getString("Bin");
                AjaxInfo ajaxInfo = new AjaxInfo();
                ajaxInfo.IsSuccess = true;
                ajaxInfo.SrcReturnValue = txt;
                ajaxInfo.Obj = skuinfo;
                // An entry whose stored text is empty counts as a miss, so the caller goes online.
                if (!StringUtil.isEmpty(txt)) {
                    return ajaxInfo;
                }
            } catch (Exception e) {
                // Removes using the upper-cased form of the key, matching the way cacheSkuInfo
                // writes keys.
                cache.remove((scanSkuId + "※" + coId).toUpperCase());
            }
        }
        return null;
    }

    /**
     * A null company id makes the four-argument version fall back to owner_co_id.
     */
    private static void cacheSkuInfo(String scanSkuId, SkuInfo skuinfo, String txt) {
        cacheSkuInfo(null, scanSkuId, skuinfo, txt);
    }


    /**
     * Skips caching when the new PDA load service and serial codes are both on, the serial control
     * status is 2 or 3, the item is serial-numbered, and the scan was a goods serial, serial or
     * box code. Box codes are also skipped on their own, whatever the settings, because each such
     * scan stands for a distinct pack.
     */
    private static void cacheSkuInfo(String coId, String scanSkuId, SkuInfo skuinfo, String txt) {
        //snsku一维码不做缓存
        if (WmsConfig.getInstance().getConfig().isUseLoadSkuNewPDAService && WmsConfig.getInstance().getConfig().SkuSnActivated
                && (WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 2 || WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3)
                && skuinfo.IsSerialNumber
                && (skuinfo.InputSkuCodeType == InputSkuCodeType.SKU_SN.value ||
                skuinfo.InputSkuCodeType == InputSkuCodeType.SKU_SERIAL.value ||
                skuinfo.InputSkuCodeType == InputSkuCodeType.PACK_SN.value))
            return;
        //箱码不做缓存
        if (skuinfo.InputSkuCodeType == InputSkuCodeType.PACK_SN.value)
            return;

        // The entry keeps the key goods fields alongside the full reply text.
        SkuCache cache = new SkuCache(Small.getContext());
        TblSku sku = new TblSku();
        sku.setIId(skuinfo.IId);
        sku.setPic(skuinfo.pic);
        sku.setNumSkuId(skuinfo.NumSkuId);
        sku.setPropertiesValue(skuinfo.PropertiesValue);
        sku.setSkuCode(skuinfo.SkuCode);
        sku.setSkuId(skuinfo.SkuId);

        // Key is the scan text and company id joined by the separator and upper-cased; for example
        // scan "ab01" with company "1001" gives "AB01※1001".
        sku.setUnSkuId((scanSkuId + "※" + (StringUtil.isEmpty(coId) ? AppConfig.getMapVal("owner_co_id") : coId)).toUpperCase());

        // The whole server reply is stored so getCachedSkuResult can rebuild the SkuInfo through
        // parseSkuInfo without a request.
        sku.setJsonStr(txt);
        sku.setEnabled(skuinfo.enabled);
        sku.setEnableString(skuinfo.EnableString);

        cache.set(sku);
    }

    //获取商品图片
    public static void getSkuImg(final Context mBaseActivity,
                                 final String scanSkuId, final String calcSkuId, final OnSkuLoadListener listener) {
        // Delegates with no partner, so the cache is checked and written under owner_co_id.
        getSkuImgJson(mBaseActivity, scanSkuId, calcSkuId, "", "", listener);
    }

    /**
     * Loads goods information for showing a picture. It checks the cache first under PartnerBId or
     * owner_co_id, and otherwise posts AutoLoadSkuInfoJson as an OnlyQuery and caches the reply.
     * Parse failures show a dialog only when the context is an Activity and never call the
     * listener. A reply that cannot be parsed reaches the listener as IsSuccess false with no
     * ErrorMsg.
     */
    public static void getSkuImgJson(final Context mBaseActivity,
                                     final String scanSkuId, final String calcSkuId, final String PartnerBId, final String PartnerBName, final OnSkuLoadListener listener) {

        JSONObject skuobj = skuScanInfoParse(scanSkuId);//在前台把数量解释出来
        if (skuobj == null) {
            if (mBaseActivity instanceof Activity) {
                DialogJst.showError((Activity) mBaseActivity, "解析商品编码失败!", 1);
            }
            return;
        }
        final String parsedSkuId = skuobj.getString("SkuId");

        // Unlike getSkuInfoInner, a partner id, when given, replaces owner_co_id in the cache key,
        // so partner results are kept apart from the owner's own.
        final AjaxInfo coMapAjaxInfo = getCachedSkuResult(scanSkuId, StringUtil.isEmpty(PartnerBId) ? AppConfig.getMapVal("owner_co_id") : PartnerBId);
        if (coMapAjaxInfo != null) {
            if (listener != null) {
                listener.onSkuLoaded(coMapAjaxInfo);
            }
            return;
        }


        JSONObject jsParam = new JSONObject();
        //cal_sku 计算sku
        jsParam.put("calcSkuId", StringUtil.isEmpty(calcSkuId) ? calcScanSkuSN(parsedSkuId) : calcSkuId);
        jsParam.put("scanCodeBusinessSource", Scan.OnlyQuery.value);
        jsParam.put("scanSkuId", parsedSkuId);// 转换后的sku id
        // Here the partner fields are gated on PartnerBName being non-empty, whereas
        // getSkuInfoJson gates them on PartnerBId.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && !StringUtil.isEmpty(PartnerBName)) {
            jsParam.put("PartnerBName", PartnerBName);
            jsParam.put("PartnerBId", PartnerBId);
        }

        List<Object> params = new ArrayList<>();
        params.add(jsParam.toJSONString());

        JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "AutoLoadSkuInfoJson", params,
                null, false, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object returnValue, String msg) {
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        try {
                            String txt = returnValue.toString();
                            // The raw scan text is passed as both source and scan id, and scanQty
                            // and scanBin are not filled on this path.
                            SkuInfo skuinfo = parseSkuInfo(txt, scanSkuId, scanSkuId, true);
                            skuinfo.srcScanTxt = scanSkuId;

                            ajaxInfo.IsSuccess = true;
                            ajaxInfo.SrcReturnValue = returnValue.toString();
                            ajaxInfo.Obj = skuinfo;
                            // The result is cached only after parsing succeeded; an exception
                            // below skips caching.
                            cacheSkuInfo(PartnerBId, scanSkuId, skuinfo, returnValue.toString());
                            if (listener != null) {
                                listener.onSkuLoaded(ajaxInfo);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ajaxInfo.IsSuccess = false;
                            if (listener != null) {
                                listener.onSkuLoaded(ajaxInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int httpResult, String msg) {
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        ajaxInfo.IsSuccess = false;
                        ajaxInfo.ErrorMsg = msg;
                        if (listener != null) {
                            listener.onSkuLoaded(ajaxInfo);
                        }
                    }
                }, false);
    }

    public static void getCommonRequest(String apiAddress, String actionName,
                                        List<Object> params, final Context mBaseActivity, final Handler dealHandle) {
        // Handler form: the reply arrives as a Message whose Bundle carries IsSuccess, returnValue
        // and, on failure, errorMsg.
        getCommonRequestInner(mBaseActivity, apiAddress, actionName, params, dealHandle, null);
    }

    public static void getCommonRequest(final Context mBaseActivity, String apiAddress, String actionName,
                                        List<Object> params, final OnCommonLoadListener listener) {
        // Listener form: the reply arrives as an AjaxInfo with the raw text in SrcReturnValue.
        getCommonRequestInner(mBaseActivity, apiAddress, actionName, params, null, listener);
    }

    /**
     * Exactly one delivery route is used per reply: the handler when it is non-null, otherwise the
     * listener; if both are null the reply is dropped. Each public overload passes null for one of
     * them.
     */
    private static void getCommonRequestInner(final Context mBaseActivity, String apiAddress, String actionName,
                                              List<Object> params, final Handler dealHandle, final OnCommonLoadListener listener) {
        JustRequestUtil.post(mBaseActivity, apiAddress, actionName, params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object returnValue, String msg) {

                        String returnTxt = returnValue.toString();
                        Message message = Message.obtain();
                        if (dealHandle != null) {

                            Bundle bundle = new Bundle();
                            // Handlers read these Bundle keys; on success only IsSuccess and
                            // returnValue are set, and there is no errorMsg key.
                            bundle.putBoolean("IsSuccess", true);
                            bundle.putString("returnValue", returnTxt);
                            message.setData(bundle);
                            dealHandle.sendMessage(message);
                        } else if (listener != null) {

                            AjaxInfo ajaxInfo = new AjaxInfo();
                            ajaxInfo.IsSuccess = true;
                            ajaxInfo.SrcReturnValue = returnTxt;
                            listener.onCommonLoaded(ajaxInfo);
                        }
                    }

                    @Override
                    public void onFailure(int httpResult, String msg) {

                        if (dealHandle != null) {
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("IsSuccess", false);
                            bundle.putString("errorMsg", msg);
                            bundle.putString("returnValue", null);
                            message.setData(bundle);
                            dealHandle.sendMessage(message);
                        } else if (listener != null) {

                            AjaxInfo ajaxInfo = new AjaxInfo();
                            ajaxInfo.IsSuccess = false;
                            ajaxInfo.ErrorMsg = msg;
                            ajaxInfo.SrcReturnValue = null;
                            listener.onCommonLoaded(ajaxInfo);
                        }
                    }
                });
    }

    /**
     * 通过CheckBin加载库位信息
     */
    @Deprecated
    public static void loadBinInfo(final BaseActivity mBaseActivity, String bin, final OnCommonLoadListener listener) {
        // An empty bin sends no request, so the listener is never called for it; otherwise the
        // result is relayed unchanged through getCommonRequest.
        if (!StringUtil.isEmpty(bin)) {
            List<Object> params = new ArrayList<>();
            params.add(bin);
            getCommonRequest(mBaseActivity, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", params, new OnCommonLoadListener() {
                @Override
                public void onCommonLoaded(AjaxInfo ajaxInfo) {
                    if (listener != null) {
                        listener.onCommonLoaded(ajaxInfo);
                    }
                }
            });
        }

    }

    /**
     * 通过CheckBin加载库位信息
     */
    public static <T> void loadBinInfo(final Context mBaseActivity, String bin, final RequestCallBack<T> listener) {
        // No empty check here: the bin is always posted, and the typed result or failure goes
        // straight to the caller's callback.
        List<Object> params = new ArrayList<>();
        params.add(bin);
        JustRequestUtil.post(mBaseActivity, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", params, listener);

    }


    //根据串号加载所在库位信息
    public static void loadSkuSnBins(final Context mBaseActivity, List<String> snCodeList, final OnCommonLoadListener listener) {
        // snCodeList must be non-null; an empty list sends nothing and never calls the listener,
        // while a non-empty list is sent as one JSON array string.
        if (!snCodeList.isEmpty()) {
            List<Object> params = new ArrayList<>();
            params.add(JSONObject.toJSONString(snCodeList));
            getCommonRequest(mBaseActivity, "/app/wms/Combine.aspx", "LoadSkuSnBins", params, new OnCommonLoadListener() {
                @Override
                public void onCommonLoaded(AjaxInfo ajaxInfo) {
                    if (listener != null) {
                        listener.onCommonLoaded(ajaxInfo);
                    }
                }
            });
        }
    }

    public static void getSkuPackInfo(String scanText, final BaseActivity mBaseActivity, final Handler dealHandler) {
        // Shows the loading dialog before posting; the reply is relayed to dealHandler as a
        // Message whose obj is the helper's result object.
        DialogJst.startLoading(mBaseActivity);
        List<Object> params = new ArrayList<>();
        params.add(scanText);
        WMSHttpUtil.postObject("/app/wms/Pack/MovePack.aspx", "GetSkuPackInfo", params, mBaseActivity,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A new Message is built because Android recycles the incoming one after
                        // handleMessage returns, so resending it would be unsafe; only its obj is
                        // carried over.
                        Message message = Message.obtain();
                        dealHandler.obtainMessage();
                        message.obj = msg.obj;
                        dealHandler.sendMessage(message);
                    }
                });
    }

    /**
     * 判断是否为商品SN编码，组成规则：商品编号+SN序号（SN序号长度由设置确定）
     *
     * @param scanSkuId
     * @param permid    商品编号前缀
     * @return
     */
    public static boolean isSkuSN(String scanSkuId, String permid) {
        // When the ShanGuan barcode conversion setting is on, a ShanGuan serial counts as a goods
        // serial code; otherwise, or when that check fails, the prefix-plus-digits rule decides.
        boolean result = false;
        if (WmsConfig.getInstance().getConfig().IsSNConvertSGBarCode) {
            result = StringUtil.isShanGuanSN(scanSkuId);
        }
        return result || isSkuSNInner(scanSkuId, permid);
    }

    /**
     * With serials enabled and length 6, prefix "AB12" and scan "AB12000123" pass: the code is
     * longer than 6, its last six characters "000123" are digits, the length 10 equals 4 + 6, and
     * the remaining "AB12" matches the prefix ignoring case. This assumes formatSkuSn leaves that
     * text unchanged.
     */
    private static boolean isSkuSNInner(String scanSkuId, String permid) {
        if (StringUtil.isEmpty(scanSkuId)) return false;
        if (permid == null)
            permid = "";
        //去前后空格后格式化
        String realSku = Utility.formatSkuSn(scanSkuId.trim());

        if (!WmsConfig.getInstance().getConfig().SkuSnActivated) return false;//是否设置了SN序
        // A missing serial length setting defaults to 6, the same default calcScanSkuSN and
        // CalcScanSkuId use.
        int snNumConfigSetting = WmsConfig.getInstance().getConfig().NumSkuSNLength == null ? 6 : WmsConfig.getInstance().getConfig().NumSkuSNLength;
        // Because the code must be longer than the serial length and also exactly the prefix plus
        // that length, an empty or null prefix can never match.
        if (realSku.length() <= snNumConfigSetting) return false;//编码长度
        if (!StringUtil.isInteger(realSku.substring(realSku.length() - snNumConfigSetting))) return false;//SN序号须为数字
        if (realSku.length() != permid.length() + snNumConfigSetting) return false;//编码前缀长度匹配
        return realSku.substring(0, realSku.length() - snNumConfigSetting).equalsIgnoreCase(permid);
    }

    /**
     * 解析扫的商品编码
     * 支持格式：|库位|商品编码 以及 商品编码*数量
     *
     * @param scanSkuId
     * @return JSONObject
     */
    public static JSONObject skuScanInfoParse(String scanSkuId) {
        // Always returns an object with SkuId, Qty (zero when none) and Bin (empty when none);
        // null only for empty input. "|A-01|SKU1" gives Bin "A-01" and SkuId "SKU1", but a
        // bar-prefixed code needs more than three characters, text between the bars, and something
        // after the second bar, or it is kept whole. A code containing a bar that does not start
        // with one is never split for quantity.
        if (StringUtil.isEmpty(scanSkuId)) return null;

        scanSkuId = scanSkuId.trim();
        String validSku = scanSkuId;
        String bin = "";
        BigDecimal qty = BigDecimal.ZERO;
        WMSSettingModel setting = WmsConfig.getInstance().getConfig();

        if (scanSkuId.indexOf("|") != -1) {
            if (scanSkuId.substring(0, 1).equals("|")) {//以|开头
                if (scanSkuId.length() > 3) {
                    int start = scanSkuId.indexOf("|");
                    scanSkuId = scanSkuId.substring(start + 1);

                    int end = scanSkuId.indexOf("|");
                    if (end > 0 && scanSkuId.length() > end + 1) {
                        bin = scanSkuId.substring(0, end);
                        String skuCode = scanSkuId.substring(end + 1);
                        validSku = skuCode;
                    }
                }
            }
        } else {
            // Only the first asterisk counts, and it must be neither the first nor the last
            // character; "SKU1*5" gives SkuId "SKU1" and Qty 5, while "SKU1*a" is kept whole with
            // Qty 0.
            if (scanSkuId.indexOf("*") != -1 && !setting.SkuContrainAsterisk) {//商品编码本身不含*时，*后为数量
                int index = scanSkuId.indexOf("*");
                // The bounds check keeps "*5" and "SKU1*" from producing an empty code or an empty
                // quantity.
                if (index > 0 && index < scanSkuId.length() - 1) {
                    String skuId = scanSkuId.substring(0, index);
                    String qtyStr = scanSkuId.substring(index + 1);
                    if (StringUtil.isInteger(qtyStr)) {
                        validSku = skuId;
                        qty = DecimalUtil.toBigDecimal(qtyStr);
                    }
                }
            }
        }

        JSONObject skuScanInfo = new JSONObject();
        skuScanInfo.put("SkuId", validSku);
        skuScanInfo.put("Qty", qty);
        skuScanInfo.put("Bin", bin);


        return skuScanInfo;
    }

    /**
     * 采购入库商品解释出数量
     *
     * @param scanSkuId
     * @return JSONObject
     */
    public static JSONObject parsePurchaseInSkuScanInfo(String scanSkuId) {
        // "SKU1,5,12,B01" gives SkuId "SKU1", Qty 5, SupplierId 12 and BatchId "B01"; full-width
        // commas are treated like ASCII commas. Null comes back when there are fewer than two
        // parts, the quantity is not an integer or lies outside 1 to MaxInputCount, or a non-empty
        // supplier part is not an integer. Text without a comma falls back to skuScanInfoParse,
        // whose Qty is a BigDecimal rather than an int.
        JSONObject skuScanInfo = new JSONObject();
        if (StringUtil.isEmpty(scanSkuId)) return null;
        if (scanSkuId.indexOf(",") != -1 || scanSkuId.indexOf("，") != -1) {
            scanSkuId = scanSkuId.replace("，", ",");//中文逗号转英文逗号
            String[] skuArr = scanSkuId.split(",");
            // String.split drops trailing empty parts, so "SKU1," has one part and returns null
            // here, and "SKU1,5," has two.
            if (skuArr.length < 2) return null;

            skuScanInfo.put("SkuId", skuArr[0]);
            if (!StringUtil.isInteger(skuArr[1])) return null;

            int qty = StringUtil.toInt(skuArr[1]);
            if (qty <= 0 || qty > StringUtil.MaxInputCount) return null;
            skuScanInfo.put("Qty", qty);

            if (skuArr.length >= 3) {
                String supId = skuArr[2];
                if (!StringUtil.isEmpty(supId)) {
                    if (!StringUtil.isInteger(supId)) return null;
                    skuScanInfo.put("SupplierId", StringUtil.toInt(supId));
                }
            }
            // A batch is read only when there are exactly four parts; a fifth part leaves BatchId
            // unset.
            if (skuArr.length == 4)
                skuScanInfo.put("BatchId", skuArr[3]);

        } else {
            return skuScanInfoParse(scanSkuId);
        }

        return skuScanInfo;
    }

    /**
     * 去掉末尾的SN序号计算sku
     *
     * @param scanSkuId
     * @return
     */
    public static String calcScanSkuSN(String scanSkuId) {
        // When serial codes are active, removes a trailing run of exactly the configured number of
        // ASCII digits, defaulting to 6; "AB123456" becomes "AB". Codes no longer than that
        // length, or whose tail contains a non-digit, come back unchanged, and no formatting is
        // applied first.
        if (StringUtil.isEmpty(scanSkuId)) return "";

        WMSSettingModel setting = WmsConfig.getInstance().getConfig();

        if (setting.SkuSnActivated) {
            int sNNumLen = 6;
            if (setting.NumSkuSNLength != null) {
                sNNumLen = setting.NumSkuSNLength;
            }
            int subLen = scanSkuId.length() - sNNumLen;

            if (subLen > 0) {
                if (scanSkuId.substring(subLen).matches("^[0-9]+$")) {
                    scanSkuId = scanSkuId.substring(0, subLen);
                }
            }
        }
        return scanSkuId;
    }

    /**
     * 格式化后去掉末尾的SN序号计算sku
     *
     * @param scanSkuId 未解释的sku编码
     * @return
     */
    public static String CalcScanSkuId(String scanSkuId) {
        // Returns the input unchanged when produced-batch packing is on or serial codes are off.
        // Otherwise it formats the code with formatSkuSn and returns the formatted text minus its
        // digit serial tail; when there is no such tail it returns the original, unformatted input
        // rather than the formatted one.
        if (StringUtil.isEmpty(scanSkuId)) return "";
        WMSSettingModel setting = WmsConfig.getInstance().getConfig();
        if (setting.ProducedBatchSkuPack || !setting.SkuSnActivated){
            return scanSkuId;
        }

        String formatted = Utility.formatSkuSn(scanSkuId);

        int sNNumLen = setting.NumSkuSNLength == null ? 6 : setting.NumSkuSNLength;
        int subLen = formatted.length() - sNNumLen;
        if (subLen <= 0) return scanSkuId;
        if (formatted.substring(subLen).matches("^[0-9]+$")) {
            return formatted.substring(0, subLen);
        }
        return scanSkuId;
    }

    /**
     * 判断是否为库位
     */
    public static Boolean isBin(String bin) {
        // Delegates the bin format check to Utility.isBin.
        return Utility.isBin(bin);
    }

    /**
     * 去空格、去首位0
     *
     * @param skuSN
     * @return
     */
    public static String formatSkuSN(String skuSN) {
        // skuSN must be non-null. Trims spaces and, unless IgnoreTrimStartSkuSn is set, removes at
        // most one leading zero, so "007" becomes "07", not "7".
        String result = "";
        if (skuSN.isEmpty()) return result;
        result = skuSN.trim();

        if (!StringUtil.isEmpty(result) &&
                !WmsConfig.getInstance().getConfig().IgnoreTrimStartSkuSn &&//IgnoreTrimStartSkuSn true只去空不去0  false去空去0
                result.indexOf("0") == 0) {
            result = result.substring(1);
        }
        return result;
    }


    /**
     * 打印箱唛
     *
     * @param packids      要打印的箱号
     * @param mConfirmSku  商品SKU
     * @param mConfirmQty  商品数量
     * @param mPrinterType 多SKU信息
     */
    public static void boxMarkPrint(final String[] packids, final String mConfirmSku, final BigDecimal mConfirmQty, final String mPrinterType, final BaseActivity mBaseActivity) {
        //加载打印需要的sku信息
        if (!StringUtil.isEmpty(mConfirmSku)) {
            // When a SKU is given, fetches its style id (i_id) and properties_value through GetSku
            // before printing; a failed fetch shows an error and prints nothing. Without a SKU the
            // marks print with empty style and properties.
            List<Object> params = new ArrayList<>();
            params.add(mConfirmSku);
            JustRequestUtil.post(mBaseActivity,
                    "/app/wms/Combine.aspx", "GetSku", params,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(Object data, String msg) {
                            String returnValueTxt = data.toString();
                            JSONObject skuInfo = JSONObject.parseObject(returnValueTxt);
                            String styleId = skuInfo.getString("i_id");
                            String properties = skuInfo.getString("properties_value");
                            printMultixPack(packids, mConfirmSku, mConfirmQty, mPrinterType, mBaseActivity, styleId, properties);
                        }

                        @Override
                        public void onFailure(int httpResult, String msg) {
                            DialogJst.showError(mBaseActivity, "打印出错:" + msg, 3);
                        }
                    });
        } else {
            printMultixPack(packids, mConfirmSku, mConfirmQty, mPrinterType, mBaseActivity, "", "");
        }
    }

    /**
     * Prints one pack mark per pack id. The mode is Bluetooth when the INCOUNT_USE_BLUETOOTH_PRINT
     * preference is non-empty, otherwise network. Bluetooth mode with no saved printer address
     * offers printer setup and returns before any request is sent.
     */
    public static void printMultixPack(final String[] packids, final String mConfirmSku, final BigDecimal mConfirmQty,
                                       final String mPrinterType, final BaseActivity mBaseActivity, final String styleId,
                                       final String properties) {
        int packBlueth = 0;
        String bthPrint = mBaseActivity.mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT");
        //是否使用蓝牙打印
        if (!StringUtil.isEmpty(bthPrint)) {
            packBlueth = 1;
            if (StringUtil.isEmpty(mBaseActivity.mSp.getString("BLUETH_PRINTER_MAC_ADDRESS"))) {
                DialogJst.sendConfrimMessage(mBaseActivity, "未指定蓝牙打印机，是否现在指定打印机？", new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        RouterUtil.gotoBthPrinterSet(mBaseActivity);
                    }
                });
                return;
            }

        }
        // One GetPackMarkCmdByPrinterType request is sent per pack id, and each reply triggers its
        // own print job.
        for (String barcode :
                packids) {
            // 获取打印命令
            List<Object> params = new ArrayList<>();
            // The first argument tells the server which command language to build, Gprint for
            // Bluetooth or Zprint for network printers; the remaining arguments are positional and
            // their order must match the server action.
            if (packBlueth != 0) {
                params.add("Gprint");
            } else {
                params.add("Zprint");
            }
            params.add(barcode);
            params.add(styleId);
            params.add(properties);
            params.add("");
            params.add(mConfirmQty);
            params.add(mPrinterType);
            params.add(mConfirmSku);
            params.add("0");
            JustRequestUtil.postNoCheck(mBaseActivity,
                    "/app/wms/print/ExpressPrint.aspx", "GetPackMarkCmdByPrinterType", params,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(Object returnValue, String msg) {
                            String zPlCmd = returnValue.toString();
                            // An empty command from the server prints nothing and shows no
                            // message.
                            if (!StringUtil.isEmpty(zPlCmd)) {
                                if (!StringUtil.isEmpty(bthPrint)) {//蓝牙打印
                                    ServicesBlueThPrint.startPrint(mBaseActivity, zPlCmd);
                                } else {// 网口打印
                                    // Network printing needs a PrinterSetting JSON object with a
                                    // PACK entry holding ip and port; without it the operator sees
                                    // a printer-not-set error.
                                    String printStr = AppConfig.getMapVal("PrinterSetting");
                                    JSONObject printerObject = JSONObject.parseObject(printStr);
                                    if (printerObject != null && printerObject.size() > 0) {

                                        System.out.println("-------打印成功！！！");
                                        try {
                                            if (printerObject.containsKey("PACK")) {
                                                JSONObject printerec = printerObject.getJSONObject("PACK");
                                                TaskPrint printInfo = new TaskPrint();
                                                printInfo.ip = printerec.getString("ip");
                                                printInfo.printCode = zPlCmd;
                                                printInfo.port = printerec.getIntValue("port");

                                                ServicesPrint.startPrint(mBaseActivity, printInfo);
                                            } else {
                                                DialogJst.showError(mBaseActivity, "打印机未设置", 3);
                                            }

                                        } catch (Exception e) {
                                            MyLog.i("dd", e.getMessage());
                                            DialogJst.showError(mBaseActivity, e, 4);
                                        }

                                    } else {
                                        DialogJst.showError(mBaseActivity, "打印机未设置", 3);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int httpResult, String msg) {
                            DialogJst.showError(mBaseActivity, "打印出错:" + msg, 3);
                        }
                    });
        }
    }




    /**
     * 加载箱
     *
     * @param packid
     * @param mBaseActivity
     * @param listener
     */
    public static void loadPackInfo(Context mBaseActivity, final String packid, OnPackLoadListener listener) {
        // Loads a pack with warehouse checking on and WMS not ignored.
        loadPackInfo(mBaseActivity, packid, false, false, listener);
    }

    /**
     * @param mBaseActivity
     * @param packid
     * @param isNotCheckWarehouse 是否不验证仓库
     * @param IgnoreWMS
     * @param listener
     */
    public static void loadPackInfo(Context mBaseActivity, final String packid, boolean isNotCheckWarehouse, boolean IgnoreWMS, final OnPackLoadListener listener) {
        // Sends packId and both flags as one JSON string and receives a typed PackSearchModel. A
        // null model is reported as a failure meaning the pack is empty in the system. Nothing
        // happens when listener is null, and both Message and ErrorMsg are set on every reply.
        List<Object> params = new ArrayList<>();
        JSONObject objects = new JSONObject();
        objects.put("packId", packid);
        objects.put("isNotCheckWarehouse", isNotCheckWarehouse);
        objects.put("ignoreWms", IgnoreWMS);
        params.add(objects.toJSONString());
        JustRequestUtil.post(mBaseActivity,
                "/app/wms/Combine.aspx", "LoadPackInfoJson", params,
                new RequestCallBack<PackSearchModel>() {
                    @Override
                    public void onSuccess(PackSearchModel packModel, String msg) {
                        if (listener == null)
                            return;
                        if (packModel == null) {
                            AjaxInfo ajaxInfo = new AjaxInfo();
                            ajaxInfo.IsSuccess = false;
                            ajaxInfo.Message = "此箱在系统中为空箱";
                            ajaxInfo.ErrorMsg = "此箱在系统中为空箱";
                            listener.onPackLoaded(ajaxInfo);
                        } else {
                            AjaxInfo ajaxInfo = new AjaxInfo();
                            ajaxInfo.IsSuccess = true;
                            ajaxInfo.Obj = packModel;
                            ajaxInfo.Message = msg;
                            listener.onPackLoaded(ajaxInfo);
                        }
                    }

                    @Override
                    public void onFailure(int httpResult, String msg) {
                        if (listener == null)
                            return;
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        ajaxInfo.IsSuccess = false;
                        ajaxInfo.Message = msg;
                        ajaxInfo.ErrorMsg = msg;
                        listener.onPackLoaded(ajaxInfo);
                    }
                });
    }

    /**
     * 加载箱
     *
     * @param packid
     * @param mBaseActivity
     * @param dealHandle
     */
    @Deprecated
    public static void getPackInfo(String packid, final BaseActivity mBaseActivity, final Handler dealHandle) {

        // The activity's formatPackId normalises the scan; an empty result is reported at once as
        // a failed AjaxInfo message without a request.
        packid = mBaseActivity.formatPackId(packid);
        if (StringUtil.isEmpty(packid)) {
            AjaxInfo ajaxInfo = new AjaxInfo();
            ajaxInfo.IsSuccess = false;
            ajaxInfo.ErrorMsg = "箱号扫描错误";

            Message commonmsg = Message.obtain();
            commonmsg.obj = ajaxInfo;
            if (dealHandle != null)
                dealHandle.sendMessage(commonmsg);

        } else {

            List<Object> params = new ArrayList<>();
            params.add(packid);
            // The reply object from WMSHttpUtil is forwarded as is in a fresh Message, which may
            // be null-checked but is not inspected.
            WMSHttpUtil.postObject("/app/wms/Combine.aspx", "LoadPackInfo", params, mBaseActivity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Message message = Message.obtain();
                    message.obj = msg.obj;
                    if (dealHandle != null)
                        dealHandle.sendMessage(message);
                }
            });
        }
    }

    /**
     * @param packid
     * @param mBaseActivity
     * @param listener
     */
    @Deprecated
    public static void getPackInfo(final BaseActivity mBaseActivity, String packid, final OnPackLoadListener listener) {
        // Listener-only form of the shared pack lookup; no handler message is sent.
        getPackInfo(mBaseActivity, packid, null, listener);
    }

    /**
     * @param packid
     * @param mBaseActivity
     * @param dealHandle
     * @param listener
     */
    @Deprecated
    private static void getPackInfo(final BaseActivity mBaseActivity, String packid, final Handler dealHandle, final OnPackLoadListener listener) {

        // Both routes receive the same result: a non-null handler gets a new Message and a
        // non-null listener gets the AjaxInfo cast from the helper's obj. An empty formatted pack
        // id is reported through both at once, synchronously.
        String packidFormated = mBaseActivity.formatPackId(packid);
        if (StringUtil.isEmpty(packidFormated)) {
            AjaxInfo ajaxInfo = new AjaxInfo();
            ajaxInfo.IsSuccess = false;
            ajaxInfo.ErrorMsg = "箱号扫描错误";
            if (dealHandle != null) {
                Message commonmsg = Message.obtain();
                commonmsg.obj = ajaxInfo;
                dealHandle.sendMessage(commonmsg);
            }
            if (listener != null) {
                listener.onPackLoaded(ajaxInfo);
            }
        } else {

            List<Object> params = new ArrayList<>();
            params.add(packidFormated);
            WMSHttpUtil.postObject("/app/wms/Combine.aspx", "LoadPackInfo", params, mBaseActivity, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (dealHandle != null) {
                        Message message = Message.obtain();
                        message.obj = msg.obj;
                        dealHandle.sendMessage(message);
                    }
                    if (listener != null) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        listener.onPackLoaded(ajaxInfo);
                    }
                    // Returning true marks the message as handled by this callback.
                    return true;
                }
            }));
        }
    }

    /**
     * Public form for replies parsed outside this class; the same text serves as source and scan
     * id.
     */
    public static SkuInfo parseSkuInfo(String returnValue, String scanskuid, boolean isCheckSup) {
        return parseSkuInfo(returnValue, scanskuid, scanskuid, isCheckSup);
    }

    /**
     * 解析服务端返回的商品信息
     *
     * @param returnValue
     * @param scanskuid
     * @param isCheckSup  是否解析供应商信息
     * @return
     */
    private static SkuInfo parseSkuInfo(String returnValue, String srcScanSkuId, String scanskuid, boolean isCheckSup) {
        // Maps the server reply into a new SkuInfo, with defaults for missing keys, for example
        // Enabled 1 and EnableString "1". NumSkuId is taken from the reply's ScanSkuId key and
        // serves as the prefix for serial detection. IsSkuSN and isSn can be true only when the
        // scanned id differs from the server SkuId, so scanning the plain SkuId never marks a
        // serial scan.
        try {
            JSONObject jsonObject = JSONObject.parseObject(returnValue);

            SkuInfo skuinfo = new SkuInfo();
            skuinfo.originScan = scanskuid;
            skuinfo.ScanSkuId = scanskuid;
            skuinfo.NumSkuId = StringUtil.getString(jsonObject, "ScanSkuId", "");
            skuinfo.InputSkuCodeType = StringUtil.getIntValue(jsonObject, "InputSkuCodeType", 0);
            skuinfo.SkuId = StringUtil.getString(jsonObject, "SkuId", "");
            skuinfo.SkuCode = StringUtil.getString(jsonObject, "SkuCode", "");
            skuinfo.PropertiesValue = StringUtil.getString(jsonObject, "PropertiesValue", "");
            skuinfo.IId = StringUtil.getString(jsonObject, "IId", "");
            skuinfo.pic = StringUtil.getString(jsonObject, "pic", "");
            skuinfo.bin = StringUtil.getString(jsonObject, "bin", "");
            skuinfo.bindBin = StringUtil.getString(jsonObject, "bindBin", "");
            skuinfo.other_bin = StringUtil.getString(jsonObject, "otherBindBin", "");
            skuinfo.enabled = StringUtil.getIntValue(jsonObject, "Enabled", 1);
            skuinfo.EnableString = StringUtil.getString(jsonObject, "EnableString", "1");
            skuinfo.name = StringUtil.getStringNoLowerCase(jsonObject, "name", "");
            skuinfo.Name = StringUtil.getStringNoLowerCase(jsonObject, "Name", "");

            // For example, scan "AB12000123" with SkuId "AB12-RED", NumSkuId "AB12" and serial
            // length 6 sets IsSkuSN, because the ids differ and the prefix-plus-digits rule holds.
            skuinfo.IsSkuSN = !TextUtils.equals(scanskuid, skuinfo.SkuId) && isSkuSN(scanskuid, skuinfo.NumSkuId);
            skuinfo.Qty = StringUtil.getBigDecimal(jsonObject, "Qty");
            skuinfo.sku_type = StringUtil.getString(jsonObject, "SkuType", "");
            skuinfo.IsEnableProductionBatch = StringUtil.getBooleanValue(jsonObject, "IsEnableProductionBatch", false);
            skuinfo.ProductionBatchFormat = StringUtil.getString(jsonObject, "ProductionBatchFormat", "");
            skuinfo.ExpirationDateFormat = StringUtil.getString(jsonObject, "ExpirationDateFormat", "");
            skuinfo.ShelfLife = StringUtil.getIntValue(jsonObject, "ShelfLife", 0);
            skuinfo.Weight = StringUtil.getFloatValue(jsonObject, "Weight", 0f);
            skuinfo.IsSerialNumber = StringUtil.getBooleanValue(jsonObject, "IsSerialNumber", false);//注意与isSn区别
            //扫描内容与SkuId不同时才可能为true
            skuinfo.isSn = !TextUtils.equals(scanskuid, skuinfo.SkuId) && StringUtil.getBooleanValue(jsonObject, "isSn", false);
            skuinfo.sales = StringUtil.getString(jsonObject, "sales", "");
            skuinfo.sales_state = StringUtil.getString(jsonObject, "sales_state", "");
            if (jsonObject != null && jsonObject.containsKey("skuCodeItems")) {
                skuinfo.skuCodeItems = jsonObject.getJSONArray("skuCodeItems");
            }

            // OtherSkus is never left null: a missing or null entry becomes an empty list, so
            // callers can iterate it without checks.
            if (jsonObject != null && jsonObject.containsKey("OtherSkus") && jsonObject.get("OtherSkus") != null) {
                skuinfo.OtherSkus = JSON.parseObject(StringUtil.getString(jsonObject, "OtherSkus", ""), new TypeReference<List<String>>() {
                });
            } else {
                skuinfo.OtherSkus = new ArrayList<>();
            }

            // Supplier fields are read only when isCheckSup is true; every call inside this class
            // passes true, and the public overload forwards the caller's choice.
            if (isCheckSup) {
                skuinfo.SupplierId = StringUtil.getIntValue(jsonObject, "SupplierId", 0);
                skuinfo.SupplierName = StringUtil.getString(jsonObject, "SupplierName", "");
            }
            skuinfo.SkuSnSupplierName = StringUtil.getString(jsonObject, "SkuSnSupplierName", "");
            skuinfo.SerialNumberBin = StringUtil.getString(jsonObject, "SerialNumberBin", "");
            skuinfo.SubPackQty = StringUtil.getIntValue(jsonObject, "SubPackQty", 0);
            skuinfo.MultiSuppliers = StringUtil.getMap(jsonObject, "MultiSuppliers");

            skuinfo.subPackUnit = StringUtil.getString(jsonObject, "SubPackUnit");
            skuinfo.IsEnableProductionBatch = StringUtil.getBooleanValue(jsonObject, "IsEnableProductionBatch", false);
            skuinfo.ProductionBatchFormat = StringUtil.getString(jsonObject, "ProductionBatchFormat", "");
            skuinfo.ExpirationDateFormat = StringUtil.getString(jsonObject, "ExpirationDateFormat", "");
            skuinfo.other_1 = StringUtil.getString(jsonObject, "other_1");//备用字段1
            // Labels defaults to an empty JSON array, so a missing entry yields an empty list
            // rather than null.
            skuinfo.Labels = JSON.parseArray(StringUtil.getString(jsonObject, "Labels", "[]"), String.class);
            skuinfo.fromType = StringUtil.getString(jsonObject, "fromType");

            skuinfo.packInfo = JSON.parseArray(StringUtil.getString(jsonObject, "packInfo"), SkuInfo.PackInfoBean.class);

            skuinfo.coId = StringUtil.getString(jsonObject, "coId");
            skuinfo.snType = StringUtil.getString(jsonObject, "snType");
            skuinfo.SkuSnStatus = StringUtil.getString(jsonObject, "SkuSnStatus");
            skuinfo.SkuSnPackId = StringUtil.getString(jsonObject, "SkuSnPackId");
            skuinfo.SkuSnWhId = StringUtil.getString(jsonObject, "SkuSnWhId");
            skuinfo.SkuSnBin = StringUtil.getString(jsonObject, "SkuSnBin");
            // Sub-items keep only sku_id, properties_value, src_qty and pic; when the reply has no
            // items array, the items field stays unset.
            JSONArray items = StringUtil.getJSONArray(jsonObject, "items", null);
            if (items != null) {
                skuinfo.items = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    SkuInfo subSkuInfo = new SkuInfo();
                    subSkuInfo.SkuId = StringUtil.getString(obj, "sku_id", "");
                    subSkuInfo.PropertiesValue = StringUtil.getString(obj, "properties_value", "");
                    subSkuInfo.src_qty = StringUtil.getBigDecimal(obj, "src_qty");
                    subSkuInfo.pic = StringUtil.getString(obj, "pic", "");
                    skuinfo.items.add(subSkuInfo);
                }
            }

            // Reports the input kind for analytics, first match wins: 1 for a goods serial code, 2
            // for a serial-numbered item scanned by serial, 3 when several goods codes came back,
            // and 0 otherwise.
            if (skuinfo.IsSkuSN) {
                UMengEvent.skuInputType(1, scanskuid);//统计SN码录入
            } else if (skuinfo.IsSerialNumber && skuinfo.isSn) {
                UMengEvent.skuInputType(2, scanskuid);//统计SKU_SN串号录入
            } else if (skuinfo.skuCodeItems != null && !skuinfo.skuCodeItems.isEmpty()) {
                UMengEvent.skuInputType(3, scanskuid);//统计多SKU码录入
            } else {
                UMengEvent.skuInputType(0, scanskuid);
            }

            return skuinfo;

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Defaults isOut to true, so an empty result shows an error and reports failure.
     */
    public static void getDefaultPackItemsBatchInfo(Activity mBaseActivity, String warehouseType, String packId, String skuId, OnDefaultPackItemsBatchListener listener) {
        getDefaultPackItemsBatchInfo(mBaseActivity, warehouseType, packId, skuId, true, listener);
    }

    /**
     * 加载箱内商品的生产批次信息
     *
     * @param mBaseActivity
     * @param warehouseType 仓库
     * @param packId        来源箱
     * @param skuId         商品的sku_id
     * @param isOut         结果为空时是否提示错误
     * @param listener
     */
    public static void getDefaultPackItemsBatchInfo(Activity mBaseActivity, String warehouseType, String packId, String skuId, boolean isOut, OnDefaultPackItemsBatchListener listener) {
        // Null warehouse type or pack id are sent as empty strings; the skuId is sent as given and
        // batchInfo is always empty.
        List<Object> params = new ArrayList<>();
        JSONObject objects = new JSONObject();
        objects.put("warehouseType", StringUtil.getDefaultString(warehouseType, ""));
        objects.put("skuId", skuId);
        objects.put("fromPackId", StringUtil.getDefaultString(packId, ""));
        objects.put("batchInfo", "");
        params.add(objects.toJSONString());
        JustRequestUtil.post(mBaseActivity,
                "/app/wms/ToPack/ToBin.aspx", "GetPackItemsBatchInfo", params,
                new RequestCallBack<List<DefaultPackBatchBean>>() {
                    @Override
                    public void onSuccess(List<DefaultPackBatchBean> packBatch, String okMsg) {
                        // The listener is called without a null check and must be non-null. With
                        // isOut set and no batches, the message names a bin when a pack id is
                        // given, otherwise the staging area, and the listener gets -1.
                        if (isOut && CommonUtil.isEmptyList(packBatch)) {
                            DialogJst.showError(mBaseActivity, StringUtil.isNotEmpty(packId) ? "仓位上不存在该商品生产批次" : "暂存位上不存在该商品生产批次", 1);
                            listener.onBatchLoaded(-1, null);
                            return;
                        }

                        // Only a single batch is handed back; for created and expiration_date,
                        // text such as "X Y" keeps only "X", the part before the first space, for
                        // display.
                        if (packBatch != null && packBatch.size() == 1) {
                            DefaultPackBatchBean packBatchBean = packBatch.get(0);
                            //只保留日期部分，便于显示
                            packBatchBean.created = packBatchBean.created != null && packBatchBean.created.contains(" ") ? packBatchBean.created.substring(0, packBatchBean.created.indexOf(" ")) : packBatchBean.created;
                            packBatchBean.expiration_date = packBatchBean.expiration_date != null && packBatchBean.expiration_date.contains(" ") ? packBatchBean.expiration_date.substring(0, packBatchBean.expiration_date.indexOf(" ")) : packBatchBean.expiration_date;
                            listener.onBatchLoaded(0, packBatchBean);
                        } else {
                            // No batches (when isOut is false) or several batches both report
                            // success with a null bean.
                            listener.onBatchLoaded(0, null);
                        }
                    }

                    @Override
                    public void onFailure(int httpResult, String msg) {
                        // A request failure always shows the server message and reports -1,
                        // whatever isOut is.
                        DialogJst.showError(mBaseActivity, msg, 3);
                        listener.onBatchLoaded(-1, null);
                    }
                });
    }
}
