/*
 * Sends POST requests through JustRequestUtil and turns each reply into an AjaxInfo. The AjaxInfo
 * goes either to an Android Handler as a Message or to a CommonRequest.OnCommonLoadListener. The
 * public postString and postObject overloads only choose the reply type code and the delivery
 * target, then all call postDo. postDo registers a ResponseHeaderCallback that keeps the raw body
 * as text and, for the object type, parses it with fastjson based on its first character.
 * getPrintUtil, which is separate from the request path, builds a PrintUtil from the JSON stored
 * under the PrinterSetting config key.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.ResponseHeaderCallback;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;

import java.util.List;

@Deprecated
public class WMSHttpUtil {
    /**
     * Reply type codes passed to postDo. They only steer how onSuccess fills AjaxInfo.Obj; the
     * string type keeps the body text as it is.
     */
    public final static int HTTP_RETYPE_STATUS_STRING = 0;// 返回字符串类型的数据的类型
    public final static int HTTP_RETYPE_STATUS_OBJECT = 1;// 返回Object类型的数据的类型
    /**
     * Makes onSuccess call parseArray on the whole body without the first-character check the
     * object type does. A body fastjson cannot read as an array throws out to the outer catch, so
     * nothing is delivered.
     */
    public final static int HTTP_RETYPE_STATUS_OBJECTARRAY = 2;// 返回(正确的)jsonArray类型的数据的类型



    /**
     * 在子链程中发送post请求
     *
     * @param moudelName
     *            模块名称
     * @param url
     *            请求地址
     * @param paramList
     *            参数列表
     * @param delHandle
     *            处理返回信息的handle
     * @deprecated
     *
     */
    @Deprecated
    public static void postString(String moudelName, String url, List<Object> paramList, Context ctx, Handler delHandle) {
        postDo(ctx, moudelName, url, paramList, HTTP_RETYPE_STATUS_STRING, delHandle, null);
    }

    /**
     * 在子链程中发送post请求
     *
     * @param moudelName
     *            模块名称
     * @param url
     *            请求地址
     * @param paramList
     *            参数列表
     * @param listener
     *            处理请求得到的信息接口
     *
     */
    public static void postString(String moudelName, String url, List<Object> paramList, Context ctx,
                                  CommonRequest.OnCommonLoadListener listener) {
        // The null Handler makes postDo use the listener branch in both callbacks.
        postDo(ctx, moudelName, url, paramList, HTTP_RETYPE_STATUS_STRING, null, listener);
    }

    /**
     * 在子链程中发送post请求,并把类型对象化,得到的数据类型是JSONObject
     *
     * @param moudelName
     *            模块名称
     * @param url
     *            请求地址
     * @param paramList
     *            参数列表
     * @param delHandle
     *            处理返回信息的handle
     * @deprecated
     *
     */
    @Deprecated
    public static void postObject(String moudelName, String url, List<Object> paramList, Context ctx, Handler delHandle) {
        postDo(ctx, moudelName, url, paramList, HTTP_RETYPE_STATUS_OBJECT, delHandle, null);
    }

    /**
     * 在子链程中发送post请求,并把类型对象化,得到的数据类型是JSONObject
     *
     * @param moudelName
     *            模块名称
     * @param url
     *            请求地址
     * @param paramList
     *            参数列表
     * @param listener
     *            处理请求得到的信息接口
     *
     */
    public static void postObject(String moudelName, String url, List<Object> paramList, Context context,
                                  CommonRequest.OnCommonLoadListener listener) {
        postDo(context, moudelName, url, paramList, HTTP_RETYPE_STATUS_OBJECT, null, listener);
    }


    /**
     * delHandle is checked before listener in both callbacks, so if both are given only the
     * Handler receives the result. Results arrive only through the callback passed to
     * JustRequestUtil.post, never as a return value.
     */
    private static void postDo(Context context, String mName, String relatedUrl, List<Object> params, final int iReType,
                               final Handler delHandle, final CommonRequest.OnCommonLoadListener listener) {
        JustRequestUtil.post(context,mName,relatedUrl,params, new ResponseHeaderCallback() {
            @Override
            public void onSuccess(Object obj, String responeString) {
                try {
                    String orgReString = null;
                    // A null result still counts as success: the body becomes the empty string, a
                    // toast is shown and delivery continues, so receivers see IsSuccess true with
                    // an empty SrcReturnValue.
                    if (obj == null) {
                        orgReString = "";
                        ToastUtil.getInstance().showToast("接口返回数据异常，请稍后重试");
                    } else {
                        orgReString = obj.toString();
                        DebugLog.e(orgReString);
                    }
                    AjaxInfo ainfo = new AjaxInfo();
                    // mHeaders comes from the ResponseHeaderCallback base. When it is present, the
                    // Date header becomes serverDate; otherwise serverDate keeps its default.
                    if (mHeaders != null) {
                        ainfo.serverDate = mHeaders.getDate("Date");
                    }
                    ainfo.IsSuccess = true;
                    ainfo.SrcReturnValue = orgReString;
                    // Message holds the responeString argument as given, separate from the text
                    // form of obj kept in SrcReturnValue.
                    ainfo.Message = responeString;
                    if (iReType == HTTP_RETYPE_STATUS_STRING) {
                        ainfo.Obj = orgReString;
                    } else if (iReType == HTTP_RETYPE_STATUS_OBJECTARRAY) {
                        ainfo.Obj = JSONObject.parseArray(orgReString);
                    } else {
                        try {
                            // The object type picks a parser by the first character. For example,
                            // a body of {"a":1} becomes a JSONObject, [1,2] becomes a JSONArray,
                            // and plain text such as OK stays a String. An empty body gives a null
                            // Obj.
                            if (StringUtil.isEmpty(orgReString)) {
                                ainfo.Obj = null;
                            } else if (orgReString.startsWith("{")) {
                                ainfo.Obj = JSONObject.parseObject(orgReString);
                            } else if (orgReString.startsWith("[")) {
                                ainfo.Obj = JSONArray.parseArray(orgReString);
                            } else {
                                ainfo.Obj = orgReString;
                            }
                        } catch (Exception e) {
                            // Malformed JSON, such as a body that starts with { but is cut short,
                            // falls back to the raw string instead of failing the whole reply.
                            ainfo.Obj = orgReString;// 返回类型不是对象类型
                            e.printStackTrace();
                        }
                    }
                    // The Message has only obj set, so what stays 0 and the Handler has to cast
                    // obj to AjaxInfo itself.
                    if (delHandle != null) {// 处理子链程返回的信息
                        Message msg = new Message();
                        msg.obj = ainfo;
                        delHandle.sendMessage(msg);
                    } else {
                        listener.onCommonLoaded(ainfo);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failure replies carry IsSuccess false. Only the Handler path copies errorNo into
                // ErrorCode as text; the listener path gets ErrorMsg with SrcReturnValue null.
                // With neither target set, the failure is dropped.
                if (delHandle != null) {// 处理子链程返回的信息
                    Message msg = new Message();
                    AjaxInfo aInfo = new AjaxInfo();
                    aInfo.IsSuccess = false;
                    aInfo.ErrorCode = "" + errorNo;
                    aInfo.ErrorMsg = strMsg;
                    msg.obj = aInfo;
                    delHandle.sendMessage(msg);
                } else if (listener != null) {
                    AjaxInfo aInfo = new AjaxInfo();
                    aInfo.IsSuccess = false;
                    aInfo.ErrorMsg = strMsg;
                    aInfo.SrcReturnValue = null;
                    listener.onCommonLoaded(aInfo);
                }
            }
        });
    }
    /**
     * Reads the PrinterSetting value as a JSON object and registers each top-level key with its
     * nested object. For example, {"label":{...},"bill":{...}} adds two entries. An empty value
     * yields an empty PrintUtil, and values are read with getJSONObject, so each one is expected
     * to be a nested object.
     */
    public static PrintUtil getPrintUtil() {
        PrintUtil printUtil = new PrintUtil();
        String value = AppConfig.getMapVal("PrinterSetting");
        if (!StringUtil.isEmpty(value)) {
            JSONObject json = JSONObject.parseObject(value);
            for (String type : json.keySet()) {
                printUtil.AddPrintInfo(type, json.getJSONObject(type));
            }
        }
        return printUtil;
    }
}
