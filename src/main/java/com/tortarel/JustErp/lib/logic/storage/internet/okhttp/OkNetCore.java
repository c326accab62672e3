/*
 * Sends the app's HTTP requests through one shared OkHttp client and hands most results to callers
 * on the Android main thread. A lazily created singleton holds the client, a main-looper Handler
 * and a concurrent queue of calls in flight. The RPC-style post, the webapi posts and postJson add
 * their calls to that queue; OSS uploads, form posts and GETs do not. Every request is enqueued
 * asynchronously, and its OkHttp callback runs on a worker thread before posting to the Handler.
 * Form and GET replies are parsed with fastjson into the class read from the callback's generic
 * superclass, and post failures become negative codes that are also reported to analytics.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.logic.model.OssSignBean;
import com.tortarel.JustErp.lib.logic.storage.internet.LoggingInterceptor;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.common_http.HeaderInteceptor;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class OkNetCore {

    /**
     * Volatile so that the double-checked locking in newInstance never lets another thread see a
     * partly constructed instance.
     */
    private static volatile OkNetCore netCore;

    private OkHttpClient client;
    private Handler handler;
    /**
     * Offered to from the calling thread and removed from OkHttp worker threads, which is why a
     * concurrent queue is used.
     */
    private Queue<Call> calls = new ConcurrentLinkedQueue<>();
    /**
     * In seconds. It is used only as the read timeout; connect and write timeouts are fixed at 20
     * seconds.
     */
    public static final int TIME_OUT = 120;//超时时长

    /**
     * Media type of the file part in postOssPic.
     */
    private MediaType CONTENT_TYPE_IMAGE = MediaType.parse("image/jpeg");

    /**
     * The Handler is bound to the main looper, so anything posted to it runs on the UI thread
     * whichever thread built the singleton.
     */
    private OkNetCore() {
        client = initClient();
        handler = new Handler(Looper.getMainLooper());
    }

    public static OkNetCore newInstance() {
        if (netCore == null) {
            synchronized (OkNetCore.class) {
                if (netCore == null) {
                    netCore = new OkNetCore();
                }
            }
        }
        return netCore;
    }

    private OkHttpClient initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Application interceptors run in the order they are added, so LoggingInterceptor sees the
        // headers that HeaderInteceptor adds. Every call shares one cookie jar.
        builder
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS) // 读取超时
                .writeTimeout(20, TimeUnit.SECONDS) // 写入超时
                .addInterceptor(new HeaderInteceptor())
                .addInterceptor(new LoggingInterceptor())
                .cookieJar(JustCookieJarImpl.getInstance())
        ;
        // The flag is read once, when the client is built, so changing it later does not affect
        // this client.
        if (WmsConfig.getInstance().getConfig().IsWMSPdaHttp1) {
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }
        return builder.build();
    }

    /**
     * Every request method builds its call through this client, so all of them share its timeouts,
     * interceptors and cookie jar.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            newInstance();
        }
        return client;
    }

    /**
     * @param url      短路径,拼成完整路径
     * @param funcName api方法名,例如:auth.authentication
     * @param args     api参数数组
     */
    public void post(String url, String funcName, List<Object> args, HashMap<String, String> header, RequestCallBack callback) {

        // OkRequestBuilder builds the full request from this storage handle plus the url, function
        // name, args and extra headers.
        JustSP api = JustSP.get();
        boolean isAllowReturnResponse = false;
        // The 24-character marker must be the url's suffix, because the last 24 characters are cut
        // off whatever they are. For example, "api/x#isAllowReturnValue=true" becomes "api/x" with
        // the flag set. A marker at index 0 is not matched.
        if (url.indexOf("#isAllowReturnValue=true") > 0) {
            isAllowReturnResponse = true;
            url = url.substring(0, url.length() - 24);
        }
        OkRequestBuilder okRequestBuilder = new OkRequestBuilder(api, url, funcName, args, header);
        Call call = getClient().newCall(okRequestBuilder.getOkRequest());
        DebugLog.e("HTTP", "URL:" + url + "\n\r METHOD:" + funcName + "\n\r ARGS:" + JSONObject.toJSONString(args) + "\n\r HEADER:" + call.request().header("referer"));
        // Every call is added to the shared queue before it is enqueued. RequestCall removes it
        // from the queue when the call finishes.
        calls.offer(call);
        DebugLog.d("okCallqueue-offer", url + "[" + funcName + "]" + " / " + call);
        // The args are serialized again here so that RequestCall can send path, method and
        // parameters with its error report.
        call.enqueue(new RequestCall(callback, isAllowReturnResponse, url, funcName, JSONObject.toJSONString(args)));
    }

    /**
     * funcName is passed as an empty string. args is serialized separately for the request, the
     * log and the callback.
     */
    public <T> void postWebapi(final int from, String url, JSON args, HashMap<String, String> header, DataListener<T> callBack) {
        JustSP api = JustSP.get();
        OkRequestBuilder okRequestBuilder = new OkRequestBuilder(api, url, "", args.toJSONString(), header);
        Call call = getClient().newCall(okRequestBuilder.getWebapiRequest());
        DebugLog.e("HTTP", "URL:" + url + "\n\r METHOD:" + "" + "\n\r ARGS:" + args.toJSONString() + "\n\r HEADER:" + call.request().header("referer"));
        calls.offer(call);
        DebugLog.d("okCallqueue-offer", url + " / " + call);
        call.enqueue(new WebapiCallBack<>(from, url, args.toJSONString(), callBack));
    }

    /**
     * Same as the JSON overload, but the body text is sent exactly as given.
     */
    public <T> void postWebapi(final int from, String url, String json, HashMap<String, String> header, DataListener<T> callBack) {
        JustSP api = JustSP.get();
        OkRequestBuilder okRequestBuilder = new OkRequestBuilder(api, url, "", json, header);
        Call call = getClient().newCall(okRequestBuilder.getWebapiRequest());
        DebugLog.e("HTTP", "URL:" + url + "\n\r METHOD:" + "" + "\n\r ARGS:" + json + "\n\r HEADER:" + call.request().header("referer"));
        calls.offer(call);
        DebugLog.d("okCallqueue-offer", url + " / " + call);
        call.enqueue(new WebapiCallBack<>(from, url, json, callBack));
    }

    /**
     * Same flow as postWebapi, except that a WebapiListCallBack feeds a DataListListener.
     */
    public <T> void postWebapiList(final int from, String url, JSON args, HashMap<String, String> header, DataListListener<T> callBack) {
        JustSP api = JustSP.get();
        OkRequestBuilder okRequestBuilder = new OkRequestBuilder(api, url, "", args.toJSONString(), header);
        Call call = getClient().newCall(okRequestBuilder.getWebapiRequest());
        DebugLog.e("HTTP", "URL:" + url + "\n\r METHOD:" + "" + "\n\r ARGS:" + args.toJSONString() + "\n\r HEADER:" + call.request().header("referer"));
        calls.offer(call);
        DebugLog.d("okCallqueue-offer", url + " / " + call);
        call.enqueue(new WebapiListCallBack<>(from, url, args.toJSONString(), callBack));
    }

    public <T> void postWebapiList(final int from, String url, String json, HashMap<String, String> header, DataListListener<T> callBack) {
        JustSP api = JustSP.get();
        OkRequestBuilder okRequestBuilder = new OkRequestBuilder(api, url, "", json, header);
        Call call = getClient().newCall(okRequestBuilder.getWebapiRequest());
        DebugLog.e("HTTP", "URL:" + url + "\n\r METHOD:" + "" + "\n\r ARGS:" + json + "\n\r HEADER:" + call.request().header("referer"));
        calls.offer(call);
        DebugLog.d("okCallqueue-offer", url + " / " + call);
        call.enqueue(new WebapiListCallBack<>(from, url, json, callBack));
    }


    /**
     * Returns the live queue, which is the same one RequestCall removes finished calls from.
     */
    public Queue<Call> getCalls() {
        return calls;
    }

    /**
     * An inner class, so it uses the enclosing singleton's handler and call queue.
     */
    class RequestCall implements Callback {

        private RequestCallBack callBack;
        private boolean isAllowReturnValue;
        private String path;
        private String method;
        private String param;

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue, String path, String method, String param) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
            this.path = path;
            this.method = method;
            this.param = param;
        }

        @Override
        public void onFailure(final Call call, final IOException exception) {
            try {
                // remove returns false when the call is not queued, and callTemp is then logged as
                // null. The try keeps a queue error from blocking callback delivery.
                if (!OkNetCore.newInstance().getCalls().isEmpty()) {
                    Call callTemp = OkNetCore.newInstance().getCalls().remove(call) ? call : null;
                    DebugLog.w("okCallqueue-remove-okcoreFailure", method + " / " + callTemp + " /  " + call);
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            // The constructor normally sets the handler; this check recreates it on the main
            // looper if it is ever null.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Codes: a timeout gives -999, a message containing "Canceled" gives -2,
                        // one containing "closed" gives -5, and anything else gives -1.
                        // String.valueOf turns a null message into "null", which matches neither
                        // word, so it falls through to -1.
                        if (exception instanceof SocketTimeoutException) {
                            // The inner callback is told before the outer one. Both calls sit in
                            // one try, so a throw from the inner callback skips the outer one.
                            callBack.getInnerRequestCallBack().onFailure(-999, "请求超时，请检查网络后再试(timeout)");
                            callBack.onFailure(-999, "请求超时，请检查网络后再试(timeout)");
                        } else {
                            if (String.valueOf(exception.getMessage()).contains("Canceled")) {
                                callBack.getInnerRequestCallBack().onFailure(-2, "请求异常，请稍候再试(cancel)");
                                callBack.onFailure(-2, "请求异常，请稍候再试(cancel)");
                            } else if (String.valueOf(exception.getMessage()).contains("closed")) {
                                callBack.getInnerRequestCallBack().onFailure(-5, "请求异常，请稍候再试(closed)");
                                callBack.onFailure(-5, "请求异常，请稍候再试(closed)");
                            } else {
                                callBack.getInnerRequestCallBack().onFailure(-1, "请求失败，请稍候再试(error)");
                                callBack.onFailure(-1, "请求失败，请稍候再试(error)");
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // This runs on the worker thread while the UI callback is still queued. Elapsed time
            // is now minus the request's timestamp header: a header of 1000 read at 3500 gives
            // 2500 ms.
            try {
                UMengEvent.requestError(path, method, param, exception.getClass().getSimpleName(), exception.toString(), call.request().header("timestamp"));
                long reqTime = StringUtil.str2Long(call.request().header("timestamp"));
                if (AppConfig.SHOW_DEBUG) {
                    // getUrl strips the query from the url, and the query is passed as its own
                    // field.
                    EventBus.getDefault().post(new NetWorkEvent("", -1, null, getUrl(call.request().url().toString()), method, call.request().url().query(), param, exception.toString(), reqTime, System.currentTimeMillis() - reqTime));
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            try {
                // The same removal as in onFailure. This reads the calls field directly, which is
                // the same queue because there is one instance.
                if (!OkNetCore.newInstance().getCalls().isEmpty()) {
                    Call callTemp = calls.remove(call) ? call : null;
                    DebugLog.w("okCallqueue-remove-okcoreSuccess", method + " / " + callTemp + " /  " + call);
                }
            } catch (Exception tr) {
                tr.printStackTrace();
            }
            try {
                // ResponseHandle gets the main-thread handler together with the request details.
                // Anything it throws is only printed here.
                ResponseHandle handle = new ResponseHandle(handler, callBack, isAllowReturnValue, path, method, param);
                handle.handleResponse(response);
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The caller's own Callback runs on OkHttp's worker thread, not through the Handler. The call
     * is queued, but nothing here removes it when it finishes.
     */
    public void postJson(String url, Object params, Callback callback) {
        String _url = StringUtil.toHttps(url);
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        String content = JSON.toJSONString(params);
        RequestBody body = RequestBody.create(type, content);
        long reqTime = System.currentTimeMillis();
        // The timestamp header carries the send time in epoch milliseconds.
        Request request = new Request.Builder().header("timestamp", "" + reqTime).url(_url).post(body).build();
        Call call = getClient().newCall(request);
        calls.offer(call);
        DebugLog.d("okCallqueue-offer", _url + " / " + call);
        call.enqueue(callback);

    }

    /**
     * An empty path returns at once, without calling the callback. The upload is not added to the
     * call queue.
     */
    public void postOssPic(OssSignBean ossbean, String picPath, final RequestCallBack callback) {
        if (StringUtil.isEmpty(picPath))
            return;

        File file = new File(picPath);
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);
        // The object key is the directory prefix plus the local file name, for example "img/" and
        // "/sdcard/a.jpg" give "img/a.jpg". The same key is used as the file part's name.
        String picName = ossbean.Dir + file.getName();
        multipartBody.addFormDataPart("key", picName);
        multipartBody.addFormDataPart("Policy", ossbean.Policy);
        multipartBody.addFormDataPart("OSSAccessKeyId", ossbean.AccessId);
        multipartBody.addFormDataPart("signature", ossbean.Signature);
        // The file is read only when OkHttp writes the body, so a missing file shows up in
        // onFailure.
        RequestBody body = RequestBody.create(CONTENT_TYPE_IMAGE, file);
        multipartBody.addFormDataPart("file", picName, body);
        String _url = ossbean.Host;
        long reqTime = System.currentTimeMillis();
        Request request = new Request.Builder().header("timestamp", "" + reqTime).url(_url).post(multipartBody.build()).build();
        Call ossCall = getClient().newCall(request);
        ossCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike the other methods, this path does not notify the inner
                            // callback.
                            callback.onFailure(0, e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 2xx reply is reported as success with null data and a fixed message; any other
                // status goes to onFailure with the HTTP code and message.
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                final String msg = response.message();
                // The body is never read, so the response is closed here after the status values
                // have been copied.
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ok) {
                                callback.onSuccess(null, "上传成功");
                            } else {
                                callback.onFailure(code, msg);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        });
    }


    /**
     * Each value is converted with + "", so a null value is sent as the text "null". Form posts
     * are not added to the call queue.
     */
    public void postForm(String url, HashMap<String, Object> parms, final RequestCallBack callback) {
        FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : parms.entrySet()) {
            formBody.add(entry.getKey(), entry.getValue() + "");
        }

        String _url = StringUtil.toHttps(url);
        long reqTime = System.currentTimeMillis();
        Request request1 = new Request.Builder().header("timestamp", "" + reqTime).url(_url).post(formBody.build()).build();
        Call call = getClient().newCall(request1);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.getInnerRequestCallBack().onFailure(0, e.getMessage());
                            callback.onFailure(0, e.getMessage());
                        } catch (Exception ignored) {

                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // In this mode both callbacks run on the worker thread with the unread Response,
                // so the caller owns that Response and must consume or close it.
                if (callback.isReturnResponse()) {
                    callback.getInnerRequestCallBack().onSuccess(response, "");
                    callback.onSuccess(response, "");
                    return;
                }
                // The body is read here on the worker thread, because it is network I/O; only the
                // parsing and delivery run on the main thread.
                final String jsonText = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // For a callback declared as an anonymous subclass such as
                            // Base<List<Order>>, this gives the parameterized superclass, which
                            // resolves to Order.
                            Type callbackType = callback.getClass().getGenericSuperclass();
                            Class<?> dataClass = getRecursiveTypeClass(callbackType);
                            // A callback whose class has no parameterized superclass receives the
                            // raw text unchanged.
                            if (dataClass == null) {
                                callback.getInnerRequestCallBack().onSuccess(jsonText, "");
                                callback.onSuccess(jsonText, "");
                                return;
                            }
                            // TEXT keeps the string, JSON_ARRAY becomes a List of dataClass, and
                            // JSON_OBJECT becomes a single dataClass instance.
                            StringUtil.TEXT_FORMAT format = StringUtil.getJsonType(jsonText);
                            Object value = jsonText;
                            switch (format) {
                                case TEXT:
                                    break;
                                case JSON_ARRAY:
                                    value = JSONObject.parseArray(jsonText, dataClass);
                                    break;
                                case JSON_OBJECT:
                                    value = JSON.parseObject(jsonText, dataClass);
                                    break;
                            }
                            callback.getInnerRequestCallBack().onSuccess(value, "");
                            callback.onSuccess(value, "");
                        } catch (Exception t) {
                            t.printStackTrace();
                            // A parse error goes only to the inner callback's onFailure; the outer
                            // callback hears nothing.
                            callback.getInnerRequestCallBack().onFailure(0, "数据解析异常:" + (t != null ? t.getMessage() : ""));
                        }
                    }
                });
            }

            // Only the first type argument is followed: Base<List<Order>> goes to List<Order> and
            // then to Order, and Map<String, Foo> gives String. A type variable, wildcard or
            // generic array there makes the cast throw, and the caller's catch reports it as a
            // parse error.
            private Class<?> getRecursiveTypeClass(Type currentType) {
                if (currentType instanceof ParameterizedType) {
                    Type[] actualTypeArguments = ((ParameterizedType) currentType).getActualTypeArguments();
                    Type typeArgument = actualTypeArguments[0];
                    if (typeArgument instanceof ParameterizedType) {
                        return getRecursiveTypeClass(typeArgument);
                    } else {
                        return (Class<?>) actualTypeArguments[0];
                    }
                }
                return null;
            }
        });
    }

    /**
     * The return-value marker is stripped but its flag is not used. The builder is used only to
     * expand the url, and this GET is not added to the call queue.
     */
    public void get(String url, final RequestCallBack callback) {
        JustSP api = JustSP.get();
        if (url.indexOf("#isAllowReturnValue=true") > 0) {
            url = url.substring(0, url.length() - 24);
        }
        OkRequestBuilder okRequestBuilder = new OkRequestBuilder(api, url, "", new LinkedList(), null);
        long reqTime = System.currentTimeMillis();
        Request request = new Request.Builder().header("timestamp", "" + reqTime).url(okRequestBuilder.getUrl(url)).build();
        Call call = getClient().newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.getInnerRequestCallBack().onFailure(0, e.getMessage());
                            callback.onFailure(0, e.getMessage());
                        } catch (Exception ignored) {

                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread, and only parsing and delivery are posted
                // to the main thread, as in postForm.
                final String jsonText = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Resolves the target class and parses the reply exactly as postForm
                            // does.
                            Type callbackType = callback.getClass().getGenericSuperclass();
                            Class<?> dataClass = getRecursiveTypeClass(callbackType);
                            if (dataClass == null) {
                                callback.getInnerRequestCallBack().onSuccess(jsonText, "");
                                callback.onSuccess(jsonText, "");
                                return;
                            }
                            StringUtil.TEXT_FORMAT format = StringUtil.getJsonType(jsonText);
                            Object value = jsonText;
                            switch (format) {
                                case TEXT:
                                    break;
                                case JSON_ARRAY:
                                    value = JSONObject.parseArray(jsonText, dataClass);
                                    break;
                                case JSON_OBJECT:
                                    value = JSON.parseObject(jsonText, dataClass);
                                    break;
                            }
                            callback.getInnerRequestCallBack().onSuccess(value, "");
                            callback.onSuccess(value, "");
                        } catch (Exception t) {
                            t.printStackTrace();
                            callback.getInnerRequestCallBack().onFailure(0, "数据解析异常:" + (t != null ? t.getMessage() : ""));
                        }
                    }
                });
            }

            // Same type resolution as in postForm: it follows the first type argument through
            // nested generics.
            private Class<?> getRecursiveTypeClass(Type currentType) {
                if (currentType instanceof ParameterizedType) {
                    Type[] actualTypeArguments = ((ParameterizedType) currentType).getActualTypeArguments();
                    Type typeArgument = actualTypeArguments[0];
                    if (typeArgument instanceof ParameterizedType) {
                        return getRecursiveTypeClass(typeArgument);
                    } else {
                        return (Class<?>) actualTypeArguments[0];
                    }
                }
                return null;
            }
        });
    }

    private String getUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        if (url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        }
        return url;
    }

}
