/*
 * Turns an OkHttp Response into calls on a RequestCallBack. handleResponse reads the body, rejects
 * non-2xx statuses and a fixed text, strips a leading "0|", parses the rest as a CallResponse and
 * branches on GotoLogin and IsSuccess. Success values are converted by reflection to the
 * callback's declared generic type, and failures take their message and code from the
 * CallResponse. Parsed outcomes reach the inner callback, then the main one, through the Handler,
 * so they run on the Handler's thread; path, method and param serve only for error reporting.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.AccountUtil;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public class ResponseHandle {

    private RequestCallBack callBack;
    private Handler handler;

    //是否允许返回值为空
    private boolean isAllowReturnValue;


    private String traceId;
    private String method;
    private String path;
    private String param;

    /**
     * isAllowReturnValue lets a successful call with an empty ReturnValue reach onSuccess with an
     * empty string instead of failing.
     */
    public ResponseHandle(Handler handler, final RequestCallBack callBack, boolean isAllowReturnValue, String path, String method, String param) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
        this.path = path;
        this.method = method;
        this.param = param;
    }

    public void handleResponse(Response response) {
        // Headers are stored before any branch, so a ResponseHeaderCallback sees them in both raw
        // and parsed modes.
        if (callBack instanceof ResponseHeaderCallback) {
            ((ResponseHeaderCallback) callBack).mHeaders = response.headers(); //设置header
        }

        // Raw mode calls onSuccess directly on this thread, bypassing the Handler and the inner
        // callback, and leaves the body unread for the callback.
        if (callBack.isReturnResponse()) {
            callBack.onSuccess(response, "");
        } else {
            try {
                // The body can be read only once, so every later step works on this string; a read
                // failure lands in the catch below.
                String str = response.body().string();

                // This only reports to UMengEvent; processing continues with the normal checks.
                if (StringUtil.isNotEmpty(str) &&
                        str.contains("-20040") && str.contains("\u8bf7\u5728\u7f51\u5173\u6388\u6743\u63a5\u53e3")) {
                    //网关授权错误
                    UMengEvent.webapiAuthError(path, method, str);
                }

                // Non-2xx statuses fail with code -1 before any parsing, and the body text is only
                // logged.
                if (!response.isSuccessful()) {
                    MyLog.e("responseStr", str.trim());
                    callBackFailure(-1, "\u8bf7\u6c42\u5931\u8d25\uff0c\u63a5\u53e3\u670d\u52a1\u51fa\u73b0\u5f02\u5e38");
                    return;
                }
                str = str.trim();

                // A body starting with this fixed text is passed verbatim as the failure message,
                // with code 0.
                if (str.startsWith("\u60a8\u6ca1\u6709\u8bbf\u95ee")) {
                    callBackFailure(str);
                    return;
                }
                // Example: "0|{...}" is parsed as "{...}", and bodies without the prefix are
                // parsed as they are.
                if (str.startsWith("0|")) {
                    str = str.substring(2);
                }

                // Empty text yields null, handled below; malformed JSON throws into the catch.
                CallResponse callResponse = JSONObject.parseObject(str, CallResponse.class);

                if (null == callResponse) {
                    callBackFailure("\u670d\u52a1\u5668\u8bf7\u6c42\u5f02\u5e38");
                    return;
                }


                // Login expiry takes precedence over IsSuccess: a failure is posted, then the
                // session is logged out.
                if (callResponse.GotoLogin) {
                    callBackFailure("\u7528\u6237\u767b\u5f55\u4fe1\u606f\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                    AccountUtil.logout("auto_aspx", "\u8001\u63a5\u53e3\u767b\u5f55\u4fe1\u606f\u5931\u6548\u9000\u51fa\u767b\u5f55");
                    return;
                }

                if (callResponse.IsSuccess) {
                    // ReturnValue counts as empty when it is null or its toString is empty.
                    if (null == callResponse.ReturnValue || StringUtil.isEmpty(callResponse.ReturnValue.toString())) {
                        if (isAllowReturnValue) {
                            callBackSuccess("", callResponse.Message);
                        } else {
                            callBackFailure("ReturnValue\u4e3a\u7a7a\uff0c\u6570\u636e\u975e\u6cd5");
                        }
                        return;
                    }
                    DebugLog.e("JustRequestUtil:", callResponse.ReturnValue.toString());
                    handleSuccessData(callResponse.ReturnValue.toString(), callResponse.Message);
                } else {
                    handleFailData(callResponse, response.request().header("timestamp"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBackFailure("\u670d\u52a1\u5668\u6570\u636e\u5f02\u5e38:" + e.getMessage());
            }
        }
    }

    /**
     * Example: for a callback declared as RequestCallBack<List<Order>>, the type is Order, so a
     * JSON array becomes a List of Order and a JSON object becomes one Order. Plain text or
     * unparsable JSON passes through as the raw string, and so does everything when no type can be
     * read.
     */
    private void handleSuccessData(String result, String message) {

        final Class recursiveType = getRecursiveTypeClass(callBack.getClass().getGenericSuperclass());
        if (null == recursiveType) {
            callBackSuccess(result, message);
            return;
        }

        StringUtil.TEXT_FORMAT type = StringUtil.getJsonType(result);

        switch (type) {
            case TEXT:
                callBackSuccess(result, message);
                break;
            case JSON_OBJECT:
                callBackSuccess(JSON.parseObject(result, recursiveType), message);
                break;
            case JSON_ARRAY:
                callBackSuccess(JSONObject.parseArray(result, recursiveType), message);
                break;
            case JSON_ERROR:
                callBackSuccess(result, message);
                break;
            default:
                callBackSuccess("", message);
                break;
        }


    }

    /**
     * Message priority is ExceptionMessage, then Message, then a fixed text. Example: ReturnValue
     * {"ErrorCode":1001} gives onFailure(1001, message), and any other ReturnValue gives code 0.
     * The timestamp is the header set when the request was built.
     */
    private void handleFailData(CallResponse result, String timestamp) {

        String message = result.ExceptionMessage;


        if (StringUtil.isEmpty(message)) {
            message = result.Message;
        }

        if (StringUtil.isEmpty(message))
            message = "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25";

        if (null != result.ReturnValue && StringUtil.isNotEmpty(result.ReturnValue.toString()) && StringUtil.isJSONObject(result.ReturnValue.toString()) && JSONObject.parseObject(result.ReturnValue.toString()).containsKey("ErrorCode")) {
            callBackFailure(JSONObject.parseObject(result.ReturnValue.toString()).getIntValue("ErrorCode"), message);
        } else {
            callBackFailure(message);
        }

        UMengEvent.requestBizError(path, method, message, param, timestamp);//统计错误信息
    }


    /**
     * Descends through nested parameterized types, taking the first type argument each time, until
     * it reaches a Class; returns null when the given superclass is not written with type
     * arguments.
     */
    private Class getRecursiveTypeClass(Type genericSuperclass) {
        Type recursiveType = null;
        Class recursiveTypeClass = null;

        if (genericSuperclass instanceof ParameterizedType) {
            Type[] genericType = ((ParameterizedType) genericSuperclass).getActualTypeArguments();
            recursiveType = genericType[0];
            if (recursiveType instanceof ParameterizedType) {
                recursiveTypeClass = getRecursiveTypeClass(recursiveType);
            } else {
                recursiveTypeClass = (Class) genericType[0];
            }
        }

        return recursiveTypeClass;
    }

    /**
     * The inner callback runs before the main one. An exception from either becomes a code-0
     * failure posted as a separate Handler task, so onFailure can follow an onSuccess that threw.
     */
    private void callBackSuccess(final Object object, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != callBack.getInnerRequestCallBack()) {
                        callBack.getInnerRequestCallBack().onSuccess(object, message);
                    }
                    callBack.onSuccess(object, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackFailure("\u6570\u636e\u89e3\u6790\u5f02\u5e38:" + (null == e ? "" : e.getMessage()));

                }

            }
        });
    }

    /**
     * Failures without a specific code report 0.
     */
    private void callBackFailure(String msg) {
        callBackFailure(0, msg);
    }

    /**
     * Same order as success: the inner callback first, then the main one.
     */
    private void callBackFailure(final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != callBack.getInnerRequestCallBack()) {
                        callBack.getInnerRequestCallBack().onFailure(code, msg);
                    }
                    callBack.onFailure(code, msg);
                } catch (Exception e) {

                }
            }
        });
    }


}
