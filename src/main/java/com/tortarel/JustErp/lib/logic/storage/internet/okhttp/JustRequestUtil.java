/*
 * Wraps OkNetCore with several families of POST and GET helpers that drop rapid duplicate
 * submissions, can show a loading dialog, and fill in webapi payloads before sending. Each send
 * builds a string key from the path and one of these: the method name, an MD5 of the JSON body,
 * the bean's JSON, or the bare URL. It records that key with a timestamp in the shared REQUESTS
 * table, and a repeat of the same key inside TIMEOUT is dropped, while a repeat of a key listed in
 * IMPORTENT_API inside IMPORTENT_TIMEOUT raises a warning toast. After dispatching, each helper
 * attaches an inner callback that removes the key and stops the dialog. Webapi success responses
 * also pass through handleWebapiResponse, which reports non-zero codes and logs the user out on
 * code -1.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.AccountUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;

public class JustRequestUtil {

    /**
     * Window in milliseconds, 10 * 1000 = 10 seconds, in which a repeated call to a key listed in
     * IMPORTENT_API brings up the duplicate-submission toast.
     */
    public static int IMPORTENT_TIMEOUT = 10 * 1000;
    /**
     * Window in milliseconds in which a repeat of a recorded key is dropped without a message. A
     * second call 150 ms after the first gives diff 150 < 200 and returns, while one at 250 ms
     * goes through and overwrites the recorded send time.
     */
    public static int TIMEOUT = 200;
    public static String UUID;
    /**
     * Entries are compared against the dedup key built for each request, so they use the same
     * path[method] format; the static block below fills the list once, when the class loads.
     */
    public static List<String> IMPORTENT_API = new ArrayList<>();

    static {
        IMPORTENT_API.add("/app/wms/OtherInOut/OtherInCount.aspx[NewOtherInJSON]");
        IMPORTENT_API.add("/app/wms/InCount/InCount.aspx[InCount]");
        IMPORTENT_API.add("/app/wms/Pack/MovePack.aspx[MoveToBin]");
    }

    public static String[] BLOCK_LIST = {"/app/wms/InCount/InCount.aspx[InCount]"
            , "/mobile/service/aftersale/pda.aspx[BigScanSaveScanInfo]"
            , "/mobile/service/aftersale/pda.aspx#isAllowReturnValue=true[BigScanSaveScanInfo]"
            , "/mobile/service/aftersale/pda.aspx[SaveingAftersaleScanInfo]"
            ,"/app/wms/OutCount/OutCount.aspx[CreatePurchaseOutJson]"
            , "/app/wms/ToPack/ToBin.aspx[SkuShelve]"
            , "/webapi/afterSaleApi/scanning/save/goods"
    };


    /**
     * 正在进行中的请求，用于拦截短时间内的重复提交
     */
    private static Hashtable<String, RequestInfo> REQUESTS = new Hashtable<String, RequestInfo>();

    /**
     * Shortest form: sends an empty parameter list with no extra headers, with the dialog shown
     * and the duplicate check applied.
     */
    public static void post(Context mContext, String afterUrl,
                            String method,
                            RequestCallBack callBack) {
        post(mContext, afterUrl, method, new ArrayList<Object>(), null, callBack);
    }

    public static void post(Context mContext, String afterUrl, String method
            , List<Object> list, RequestCallBack callBack) {
        post(mContext, afterUrl, method, list, null, true, callBack, true);
    }

    /**
     * Same as the list overload except that isMustCheck is false, so the REQUESTS lookup is
     * skipped and even an immediate repeat is sent; the key is still recorded and later removed.
     */
    public static void postNoCheck(Context mContext, String afterUrl, String method
            , List<Object> list, RequestCallBack callBack) {
        post(mContext, afterUrl, method, list, null, true, callBack, false);
    }

    public static void post(Context mContext, String afterUrl, String method, List<Object> data
            , HashMap<String, String> header, RequestCallBack callBack) {
        post(mContext, afterUrl, method, data, header, true, callBack, true);
    }

    /**
     * Serializes the JSONObject into one JSON string and sends it as the only element of the
     * parameter list.
     */
    public static void post(Context mContext, String afterUrl, String method, JSONObject body
            , HashMap<String, String> header, RequestCallBack callBack) {
        List<Object> data = new ArrayList<>();
        data.add(JSON.toJSONString(body));
        post(mContext, afterUrl, method, data, header, true, callBack, true);
    }

    public static void post(Context mContext, String afterUrl, String method
            , HashMap map, RequestCallBack callBack) {
        post(mContext, afterUrl, method, map, null, callBack);
    }

    /**
     * The raw map is converted with fastjson's JSON.toJSON, and its string form becomes the single
     * list element, matching the JSONObject overload.
     */
    public static void post(Context mContext, String afterUrl, String method
            , HashMap map, HashMap<String, String> header, RequestCallBack callBack) {
        List<Object> data = new ArrayList<>();
        data.add(JSON.toJSON(map).toString());
        post(mContext, afterUrl, method, data, header, true, callBack, true);
    }

    /**
     * Lets the caller suppress the loading dialog while keeping the duplicate check.
     */
    public static void post(Context mContext, String afterUrl, String method
            , List<Object> data, boolean showDialog, RequestCallBack callBack) {
        post(mContext, afterUrl, method, data, null, showDialog, callBack, true);
    }

    /**
     * Core method-based sender that all the overloads above lead into.
     */
    public static void post(final Context mContext, final String afterUrl,
                            String method,
                            final List<Object> data,
                            HashMap<String, String> header,
                            final boolean showDialog,
                            RequestCallBack callback, boolean isMustCheck) {
        // Dedup key example: afterUrl "/app/wms/InCount/InCount.aspx" with method "InCount" gives
        // "/app/wms/InCount/InCount.aspx[InCount]", which is listed in IMPORTENT_API.
        final String key = afterUrl + "[" + method + "]";
        if (isMustCheck && REQUESTS.containsKey(key)) {
            RequestInfo info = REQUESTS.get(key);
            // An inner callback can remove the key between containsKey and get. A null entry then
            // counts as sent at time 0, which makes diff large enough to let the request through.
            long sendtime = (info == null) ? 0 : info.sendtime;
            long diff = System.currentTimeMillis() - sendtime;
            // Listed keys are rejected with a toast for the full 10 s window, while other keys are
            // dropped without a message only within 200 ms. With the example key, a repeat after 3
            // s shows the toast and returns.
            if (IMPORTENT_API.contains(key) && diff < IMPORTENT_TIMEOUT) {
                ToastUtil.getInstance().showToast("请勿重复提交!");
                return;
            } else if (diff < TIMEOUT) {
                return;
            }
        }

        // Recorded before sending, so a second tap that arrives while the request is in flight
        // sees the entry.
        REQUESTS.put(key, new RequestInfo(afterUrl, method, System.currentTimeMillis()));
        // The dialog is shown only when the context is an Activity; an application context or null
        // skips it. The same test guards stopLoading below, so start and stop stay paired.
        if (showDialog && mContext instanceof Activity) {
            DialogJst.startLoading((Activity) mContext);
        }
        OkNetCore.newInstance().post(afterUrl, method, data, header, callback);
        // The inner callback clears the key on success and on failure, so once a response arrives
        // a new call with the same key is not blocked. Until then, the entry blocks repeats only
        // within the timeout windows.
        callback.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String errtext) {
                REQUESTS.remove(key);
                if (showDialog && mContext instanceof Activity) {
                    DialogJst.stopLoading();
                }
            }

            @Override
            public void onFailure(int error, String errtext) {
                REQUESTS.remove(key);
                if (showDialog && mContext instanceof Activity) {
                    DialogJst.stopLoading();
                }
            }
        });
    }


    public static <T> void postWebapi(Context context, String path, DataListener<T> callBack) {
        // Sends an empty JSONObject, which the sender wraps into {"data":{}} before adding the
        // account fields.
        postWebapi(context, (int) Math.random(), path, null, new JSONObject(), true, true, callBack);
    }

    public static <T> void postWebapi(Context context, String path, final JSON data, DataListener<T> callBack) {
        postWebapi(context, (int) Math.random(), path, null, data, true, true, callBack);
    }

    public static <T> void postWebapi(Context context, int eventId, String path, final JSON data, DataListener<T> callBack) {
        postWebapi(context, eventId, path, null, data, true, true, callBack);
    }

    /**
     * JSON-body webapi sender: turns the payload into an object, fills in account fields, records
     * the key and dispatches through OkNetCore.postWebapi.
     */
    private static <T> void postWebapi(Context context, int eventId, String path, HashMap<String, String> header
            , final JSON data, boolean showDialog, boolean isMustCheck, DataListener<T> callBack) {
        // Keying on an MD5 of the serialized body means identical payloads to the same path count
        // as duplicates, while different payloads to that path do not.
        final String key = path + "[" + MD5Utils.md5(data.toJSONString()) + "]";
        if (isMustCheck && REQUESTS.containsKey(key)) {
            RequestInfo info = REQUESTS.get(key);
            long sendtime = info.sendtime;
            long diff = System.currentTimeMillis() - sendtime;
            if (IMPORTENT_API.contains(key) && diff < IMPORTENT_TIMEOUT) {
                ToastUtil.getInstance().showToast("请勿重复提交!");
            } else if (diff < TIMEOUT) {
                return;
            }
        }

        //接口参数统一
        JSONObject dataObj;
        // A JSONObject that already has a data field is sent as it is; because it is the caller's
        // own object, the coid and uid steps below modify it. One without that field is wrapped,
        // so {"sku":"A1"} becomes {"data":{"sku":"A1"}}, and a JSONArray [1,2] becomes
        // {"data":[1,2]}.
        if (data instanceof JSONObject) {
            dataObj = (JSONObject) data;
            if (!dataObj.containsKey("data")) {
                dataObj = new JSONObject();
                dataObj.put("data", data);

            }
        } else if (data instanceof JSONArray) {
            dataObj = new JSONObject();
            dataObj.put("data", data);
        } else {
            // Any other JSON subtype fails at once: a tip sound and a toast, then onFailure with
            // code -2 on the caller's listener. Nothing is recorded in REQUESTS and nothing is
            // sent.
            SoundUtil.getInstance().playTip();
            ToastUtil.getInstance().showToast("非法入参格式");
            callBack.onFailure(eventId, new BaseResponse<T>(-2, "非法入参格式"));
            return;
        }
        //登录状态下自动补充coid
        if (JustSP.get().isLogin() && !dataObj.containsKey("coid")) {
            // Values already present in the payload win; only a missing coid is filled in.
            dataObj.put("coid", JustSP.get().getCoid());
        }

        // The update-check path never gets a uid added, though coid may still be filled in above.
        if (!path.contains("/crm/app/checkUpdate") && JustSP.get().isLogin() && !dataObj.containsKey("uid")) {
            dataObj.put("uid", JustSP.get().getUserID());

        }


        if (showDialog && context instanceof Activity) {
            DialogJst.startLoading((Activity) context);
        }

        // Registered only after the payload passed validation, so an invalid payload never leaves
        // a key behind.
        REQUESTS.put(key, new RequestInfo(path, MD5Utils.md5(data.toJSONString()), System.currentTimeMillis()));
        OkNetCore.newInstance().postWebapi(eventId, path, dataObj, header, callBack);
        // Only the success branch goes through handleWebapiResponse, with the caller's data
        // serialized as the request string for error reporting.
        callBack.setInnerCallback(new DataListener<T>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<T> response) {
                REQUESTS.remove(key);
                if (showDialog && context instanceof Activity) {
                    DialogJst.stopLoading();
                }
                handleWebapiResponse(path, JSON.toJSONString(data), response);
            }

            @Override
            public void onFailure(int eventId, BaseResponse<T> response) {
                REQUESTS.remove(key);
                if (showDialog && context instanceof Activity) {
                    DialogJst.stopLoading();
                }
            }
        });
    }


    /**
     * Bean overloads go to the generic bean sender with default headers, the dialog and the
     * duplicate check.
     */
    public static <T, R extends BaseReqBean> void postWebapi(Context context, String path, R data, DataListener<T> callBack) {
        postWebapi(context, (int) Math.random(), path, null, data, true, true, callBack);
    }

    public static <T, R extends BaseReqBean> void postWebapi(Context context, int eventId, String path, R data, DataListener<T> callBack) {
        postWebapi(context, eventId, path, null, data, true, true, callBack);
    }

    /**
     * 不建议使用-升级为BaseReqBean
     */
    @Deprecated
    public static <T, R> void postWebapi(Context context, int eventId, String path, R reqBean, DataListener<T> callBack) {
        postWebapi(context, eventId, path, null, reqBean, true, true, callBack);
    }

    /**
     * Bean-based sender: the bean's JSON is part of the key, and the body is a BaseReqBean, either
     * the caller's own bean or a new wrapper around it.
     */
    @Deprecated
    private static <T, R> void postWebapi(Context context, int eventId, String path
            , HashMap<String, String> header
            , R reqBean, boolean showDialog, boolean isMustCheck, DataListener<T> callBack) {
        // A null path returns without calling the listener, so the caller is never notified.
        if (path == null) {
            return;
        }
        // The full bean JSON, not a hash, goes into the key, so a large bean produces a long key
        // that stays in REQUESTS until the response arrives.
        final String key = path + "[" + JSON.toJSONString(reqBean) + "]";
        if (isMustCheck && REQUESTS.containsKey(key)) {
            RequestInfo info = REQUESTS.get(key);
            long sendtime = info.sendtime;
            long diff = System.currentTimeMillis() - sendtime;
            if (IMPORTENT_API.contains(key) && diff < IMPORTENT_TIMEOUT) {
                ToastUtil.getInstance().showToast("请勿重复提交!");
            } else if (diff < TIMEOUT) {
                return;
            }
        }
        if (showDialog && context instanceof Activity) {
            DialogJst.startLoading((Activity) context);
        }

        REQUESTS.put(key, new RequestInfo(path, JSON.toJSONString(reqBean), System.currentTimeMillis()));
        BaseReqBean baseReqBean;
        // A BaseReqBean is sent unchanged; anything else is wrapped with the single-argument
        // constructor.
        if (reqBean instanceof BaseReqBean) {
            baseReqBean = (BaseReqBean) reqBean;
        } else {
            baseReqBean = new BaseReqBean<>(reqBean);
        }
        // The body passed to OkNetCore is the wrapper serialized to a string, not a JSONObject.
        OkNetCore.newInstance().postWebapi(eventId, path, JSON.toJSONString(baseReqBean), header, callBack);
        callBack.setInnerCallback(new DataListener<T>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<T> response) {
                REQUESTS.remove(key);
                if (showDialog && context instanceof Activity) {
                    DialogJst.stopLoading();
                }
                handleWebapiResponse(path, JSON.toJSONString(reqBean), response);
            }

            @Override
            public void onFailure(int eventId, BaseResponse<T> response) {
                REQUESTS.remove(key);
                if (showDialog && context instanceof Activity) {
                    DialogJst.stopLoading();
                }
            }
        });
    }


    /**
     * List variants follow the single-object ones but use DataListListener and BaseListResponse,
     * and they can add paging fields.
     */
    public static <T> void postWebapiList(Context context, final String path, final JSON data, DataListListener<T> callBack) {
        postWebapiList(context, (int) Math.random(), path, data, 0, 0, callBack);
    }

    public static <T> void postWebapiList(Context context, int eventId, final String path, final JSON data, DataListListener<T> callBack) {
        postWebapiList(context, eventId, path, data, 0, 0, callBack);
    }

    /**
     * Public entry with paging; passing 0 for either page value leaves paging out.
     */
    public static <T> void postWebapiList(Context context, int eventId, final String path, final JSON data, int currentPage, int pageSize, DataListListener<T> callBack) {
        postWebapiList(context, eventId, path, null, data, currentPage, pageSize, true, true, callBack);
    }

    /**
     * Same normalization and dedup as the JSON webapi sender, with paging added at the end. Unlike
     * that sender, uid is added on every path when the user is logged in.
     */
    private static <T> void postWebapiList(Context context, int eventId, final String path, HashMap<String, String> header
            , final JSON data, int currentPage, int pageSize, boolean showDialog, boolean isMustCheck, DataListListener<T> callBack) {
        final String key = path + "[" + MD5Utils.md5(data.toJSONString()) + "]";
        if (isMustCheck && REQUESTS.containsKey(key)) {
            RequestInfo info = REQUESTS.get(key);
            long sendtime = info.sendtime;
            long diff = System.currentTimeMillis() - sendtime;
            if (IMPORTENT_API.contains(key) && diff < IMPORTENT_TIMEOUT) {
                ToastUtil.getInstance().showToast("请勿重复提交!");
            } else if (diff < TIMEOUT) {
                return;
            }
        }
        JSONObject dataObj;
        if (data instanceof JSONObject) {
            dataObj = (JSONObject) data;
            if (!dataObj.containsKey("data")) {
                dataObj = new JSONObject();
                dataObj.put("data", data);
            }
        } else if (data instanceof JSONArray) {
            dataObj = new JSONObject();
            dataObj.put("data", data);
        } else {
            SoundUtil.getInstance().playTip();
            ToastUtil.getInstance().showToast("非法入参格式");
            // The failure uses BaseListResponse with code -2, so list listeners receive their own
            // response type.
            callBack.onFailure(eventId, new BaseListResponse<T>(-2, "非法入参格式"));
            return;
        }

        if (JustSP.get().isLogin() && !dataObj.containsKey("coid")) {
            dataObj.put("coid", JustSP.get().getCoid());
        }

        if (JustSP.get().isLogin() && !dataObj.containsKey("uid")) {
            dataObj.put("uid", JustSP.get().getUserID());
        }


        // Paging fields are added only when both values are positive, and they never override
        // values the caller set. currentPage 2 with pageSize 20 on {"data":[...]} adds both
        // fields, while currentPage 2 with pageSize 0 adds neither.
        if (currentPage > 0 && pageSize > 0) {
            if (!dataObj.containsKey("currentPage")) {
                dataObj.put("currentPage", currentPage);
            }
            if (!dataObj.containsKey("pageSize")) {
                dataObj.put("pageSize", pageSize);
            }
        }

        if (showDialog && context instanceof Activity) {
            DialogJst.startLoading((Activity) context);
        }

        REQUESTS.put(key, new RequestInfo(path, MD5Utils.md5(data.toJSONString()), System.currentTimeMillis()));
        // Dispatch uses the normalized object, while the key was built from the raw data before
        // wrapping.
        OkNetCore.newInstance().postWebapiList(eventId, path, dataObj, header, callBack);
        callBack.setInnerCallback(new DataListListener<T>() {
            @Override
            public void onSuccess(int eventId, BaseListResponse<T> response) {
                REQUESTS.remove(key);
                if (showDialog && context instanceof Activity) {
                    DialogJst.stopLoading();
                }
                handleWebapiResponse(path, JSON.toJSONString(data), response);

            }

            @Override
            public void onFailure(int eventId, BaseListResponse<T> response) {
                REQUESTS.remove(key);
                if (showDialog && context instanceof Activity) {
                    DialogJst.stopLoading();
                }
            }
        });
    }


    public static <T> void postWebapiList(Context context, String path, DataListListener<T> callBack) {
        // Sends an empty BaseReqBean with no page bean.
        postWebapiList(context, (int) Math.random(), path, new BaseReqBean(), null, callBack);
    }

    public static <T, R extends BaseReqBean> void postWebapiList(Context context, String path, R reqBean, DataListListener<T> callBack) {
        postWebapiList(context, (int) Math.random(), path, reqBean, null, callBack);
    }


    /**
     * 不建议使用-升级为BaseReqBean
     */
    @Deprecated
    public static <T, R> void postWebapiList(Context context, int eventId, String path, R reqBean, DataListListener<T> callBack) {
        // Passes a null pageBean, which ends up in the wrapper when reqBean is not already a
        // BaseReqBean.
        postWebapiList(context, eventId, path, reqBean, null, callBack);
    }

    /**
     * 不建议使用-升级为BaseReqBean
     */
    @Deprecated
    public static <T, R> void postWebapiList(Context context, int eventId, String path, R reqBean, BaseReqBean.PageBean pageBean, DataListListener<T> callBack) {
        postWebapiList(context, eventId, path, null, reqBean, pageBean, true, true, callBack);
    }

    /**
     * Bean-based list sender. It follows the bean sender, except that the wrapper for a plain
     * object also carries pageBean; pageBean is ignored when reqBean is already a BaseReqBean.
     */
    private static <T, R> void postWebapiList(Context context, int eventId, String path, HashMap<String, String> header
            , R reqBean, BaseReqBean.PageBean pageBean, boolean showDialog, boolean isMustCheck, DataListListener<T> callBack) {
        if (path == null) {
            return;
        }

        final String key = path + "[" + JSON.toJSONString(reqBean) + "]";
        if (isMustCheck && REQUESTS.containsKey(key)) {
            RequestInfo info = REQUESTS.get(key);
            long sendtime = info.sendtime;
            long diff = System.currentTimeMillis() - sendtime;
            if (IMPORTENT_API.contains(key) && diff < IMPORTENT_TIMEOUT) {
                ToastUtil.getInstance().showToast("请勿重复提交!");
            } else if (diff < TIMEOUT) {
                return;
            }
        }
        if (showDialog && context instanceof Activity) {
            DialogJst.startLoading((Activity) context);
        }

        REQUESTS.put(key, new RequestInfo(path, JSON.toJSONString(reqBean), System.currentTimeMillis()));
        BaseReqBean baseReqBean;
        if (reqBean instanceof BaseReqBean) {
            baseReqBean = (BaseReqBean) reqBean;
        } else {
            baseReqBean = new BaseReqBean<>(reqBean, pageBean);
        }
        OkNetCore.newInstance().postWebapiList(eventId, path, JSON.toJSONString(baseReqBean), header, callBack);
        callBack.setInnerCallback(new DataListListener<T>() {
            @Override
            public void onSuccess(int eventId, BaseListResponse<T> response) {
                REQUESTS.remove(key);
                if (showDialog && context instanceof Activity) {
                    DialogJst.stopLoading();
                }
                handleWebapiResponse(path, JSON.toJSONString(reqBean), response);
            }

            @Override
            public void onFailure(int eventId, BaseListResponse<T> response) {
                REQUESTS.remove(key);
                if (showDialog && context instanceof Activity) {
                    DialogJst.stopLoading();
                }
            }
        });
    }

    /**
     * 统一返回处理：错误打点，code为-1时全局登出
     */
    public static void handleWebapiResponse(String path, String reqStr, Object obj) {
        try {
            // With these defaults, a response of neither type counts as code 0, so it is neither
            // reported nor able to trigger a logout.
            int code = 0;
            String errMsg = "";
            String traceId = "";
            if (obj instanceof BaseResponse) {
                BaseResponse baseResponse = (BaseResponse) obj;
                code = baseResponse.code;
                errMsg = baseResponse.msg;
                traceId = baseResponse.traceId;
            } else if (obj instanceof BaseListResponse) {
                BaseListResponse response = (BaseListResponse) obj;
                code = response.code;
                errMsg = response.msg;
                traceId = response.traceId;
            }

            //打点
            if (code != 0) {
                // Every non-zero code is reported, including -1, which is reported before the
                // logout check.
                cpWebapiError(path, reqStr, code, errMsg, traceId);
            }


            //处理全局掉线(-1)
            if (code == -1) {

                //版本更新接口不处理全局掉线
                if (path.contains("/crm/app/checkUpdate")) {
                    // Update-check responses with code -1 return here, so checking for an update
                    // never logs the user out.
                    return;
                } else {
                    //非登录页-跳登录页
                    if (!AppUtil.isLoginTop()) {
                        // When AppUtil.isLoginTop() reports true, no logout is started; otherwise
                        // AccountUtil.logout runs with an auto_webapi source tag.
                        AccountUtil.logout("auto_webapi", "webapi(code:-1)登出");
                    }
                }


            }
        } catch (Throwable e) {
            // Any error while reading or reporting the response is caught and printed here, so it
            // does not spread into the network callback.
            e.printStackTrace();
        }


    }

    //打点
    private static void cpWebapiError(String path, String reqStr, int code, String errMsg, String traceId) {
        // Every call records a business-error event with the path, the message, the request string
        // and the trace id; the second argument is passed empty.
        UMengEvent.requestBizError(path, "", errMsg, reqStr, traceId);

        //网关授权错误单独打点
        if (code == -20040 && StringUtil.equals("请在网关授权接口", errMsg)) {

            // Code -20040 together with that exact gateway-authorization message is also recorded
            // as a separate auth error.
            UMengEvent.webapiAuthError(path, "", errMsg);
        }
    }


    /**
     * Raw JSON post with a caller-supplied OkHttp Callback. Only the URL format is checked; there
     * is no dedup, no dialog and no response handling.
     */
    public static void postJson(Context mContext, final String afterUrl, Object json, Callback callBack) {
        if (!StringUtil.isURL(afterUrl)) {
            ToastUtil.getInstance().showToast("请输入正确格式的网络地址");
            return;
        }
        OkNetCore.newInstance().postJson(afterUrl, json, callBack);
    }

    public static void postJson(final String afterUrl, Object json, Callback callBack) {
        // Overload without a context; it passes null for the context.
        postJson(null, afterUrl, json, callBack);
    }

    /**
     * Form post keyed by the full URL; limitCheck decides only whether the 200 ms repeat rule
     * drops the call.
     */
    public static void postForm(Context mContext, final String key,
                                HashMap<String, Object> params,
                                boolean showDialog,
                                boolean limitCheck,
                                RequestCallBack callBack) {
        if (!StringUtil.isURL(key)) {
            ToastUtil.getInstance().showToast("请输入正确格式的网络地址");
            return;
        }
        if (REQUESTS.containsKey(key)) {
            RequestInfo info = REQUESTS.get(key);
            long sendtime = info.sendtime;
            long diff = System.currentTimeMillis() - sendtime;
            if (IMPORTENT_API.contains(key) && diff < IMPORTENT_TIMEOUT) {
                ToastUtil.getInstance().showToast("请勿重复提交!");
            } else if (diff < TIMEOUT && limitCheck) {
                return;
            }
        }
        // The method slot is empty because form posts are keyed by the URL alone.
        REQUESTS.put(key, new RequestInfo(key, "", System.currentTimeMillis()));
        if (showDialog && mContext instanceof Activity) {
            DialogJst.startLoading((Activity) mContext);
        }
        OkNetCore.newInstance().postForm(key, params, callBack);
        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String errtext) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int error, String errtext) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
            }
        });
    }

    public static void postForm(Context mContext, final String afterUrl,
                                HashMap<String, Object> params, RequestCallBack callBack) {
        // Defaults: the dialog is shown and the 200 ms limit applies.
        postForm(mContext, afterUrl, params, true, true, callBack);
    }

    public static void postForm(Context mContext, final String afterUrl,
                                HashMap<String, Object> params,
                                boolean showDialog,
                                RequestCallBack callBack) {
        postForm(mContext, afterUrl, params, showDialog, true, callBack);
    }

    public static void postFormNoCheck(Context mContext, final String afterUrl,
                                       HashMap<String, Object> params,
                                       boolean showDialog,
                                       RequestCallBack callBack) {
        // Sends even inside the 200 ms window; the key is still recorded and cleared when the
        // request finishes.
        postForm(mContext, afterUrl, params, showDialog, false, callBack);
    }


    /**
     * GET keyed by the base URL before the parameters are added, so calls to the same URL with
     * different params share one key.
     */
    public static void get(Context mContext, final String key, HashMap<String, Object> params, boolean showDialog, RequestCallBack callBack) {
        if (REQUESTS.containsKey(key)) {
            RequestInfo info = REQUESTS.get(key);
            long sendtime = info.sendtime;
            long diff = System.currentTimeMillis() - sendtime;
            if (IMPORTENT_API.contains(key) && diff < IMPORTENT_TIMEOUT) {
                ToastUtil.getInstance().showToast("请勿重复提交!");
            } else if (diff < TIMEOUT) {
                return;
            }
        }
        REQUESTS.put(key, new RequestInfo(key, "", System.currentTimeMillis()));
        if (showDialog && mContext instanceof Activity) {
            DialogJst.startLoading((Activity) mContext);
        }
        // The parameters go into the query string, each value as its string form, URL-encoded.
        String url = key;
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Example: key "/api/list" with the single entry q -> "a b" yields "/api/list?q="
                // followed by the encoded "a b". Later entries join with & because the URL then
                // contains ?, and entry order follows HashMap iteration.
                url += (url.contains("?") ? "&" : "?") + entry.getKey() + "=" + StringUtil.urlEncode(entry.getValue() + "");
            }
        }
        // Dispatch uses the full URL with its query string, while REQUESTS still holds the bare
        // key.
        OkNetCore.newInstance().get(url, callBack);
        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String errtext) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int error, String errtext) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
            }
        });
    }

    /**
     * Record kept in REQUESTS for each key; the duplicate checks read only sendtime. method holds
     * the method name, the body hash, the bean JSON or an empty string, depending on the sender.
     */
    static class RequestInfo {
        private String url;
        private String method;
        private long sendtime;

        public RequestInfo(String url, String method, long sendtime) {
            this.url = url;
            this.method = method;
            this.sendtime = sendtime;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public long getSendtime() {
            return sendtime;
        }

        public void setSendtime(long sendtime) {
            this.sendtime = sendtime;
        }
    }
}
