/*
 * OkHttp interceptor that adds common headers to every request and records telemetry for it.
 * Before the call it extracts the RPC method, Args and company ids from the form body, falling
 * back to the query string, and reports the request start to UMengEvent. After the call it buffers
 * the response body without consuming it, reports slow or HTML responses through AsyncLogUtil.api,
 * and reports the end with a RequestId to UMengEvent. In debug builds it also posts a NetWorkEvent
 * to EventBus. The response itself is returned unchanged.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import net.jaltador.small.Small;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;

public class LoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static String version;

    static {
        version = SystemUtil.getAPPVersion(Small.getContext());
        String[] arr = version.split("\\.");
        if (arr.length >= 3) {
            version = arr[0] + arr[1] + arr[2];
        }
    }

    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String bodyString = "";

        String method = "";

        String args = "";

        String ownerId = "";

        String authorizeCoId = "";

        if (request.body() != null) {
            bodyString = bodyToString(request);

            try {
                // Each pair is split on the first "=" only and decoded separately, so encoded "&"
                // or "=" inside a value do not break the parse. A matched key with no "=" throws
                // at itemArray[1] and ends the scan, keeping whatever was found so far.
                final String[] items = rawBodyToString(request).split("&");
                for (String item : items) {
                    final String[] itemArray = item.split("=", 2);
                    if (itemArray[0].equals("__CALLBACKPARAM")) {
                        final JSONObject body = JSON.parseObject(URLDecoder.decode(itemArray[1], "UTF-8"));
                        method = body.getString("Method");
                        args = body.getString("Args");
                    } else if (itemArray[0].equals("owner_co_id")) {
                        ownerId = URLDecoder.decode(itemArray[1], "UTF-8");
                    } else if (itemArray[0].equals("authorize_co_id")) {
                        authorizeCoId = URLDecoder.decode(itemArray[1], "UTF-8");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            //请求体中没有 owner_co_id 与 authorize_co_id 时,从查询参数中获取
            if (StringUtil.isEmpty(ownerId) && StringUtil.isEmpty(authorizeCoId)) {
                // The query is used only when the body supplied neither id. HttpUrl.query() is
                // already decoded, so the values are taken as they are.
                final String query = request.url().query();
                if (StringUtil.isNotEmpty(query)) {
                    final String[] items = query.split("&");
                    for (String item : items) {
                        final String[] itemArray = item.split("=", 2);
                        if(itemArray[0].equals("owner_co_id")){
                            ownerId = itemArray[1];
                        } else if(itemArray[0].equals("authorize_co_id")){
                            authorizeCoId = itemArray[1];
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ///-------------------------------------上面是获取参数,下面是添加信息和请求----------------------

        Request.Builder builder = request.newBuilder();
        //添加公共header
        Headers.Builder headerBuilder = request.headers().newBuilder();

        //统一添加APP_VERSION,OS_TYPE
        headerBuilder.add("APP_VERSION", version);
        headerBuilder.add("OS_TYPE", "android");
        if(JustSP.get().getIsTest()) {
            headerBuilder.add("Origin", MapiConfig.getErpRoot());
        }

        builder.headers(headerBuilder.build());
        request = builder.build();

        // The timestamp header is set by the caller and is null when absent.
        String timestamp = request.header("timestamp");

        try {
            final String host = request.url().uri().getHost();
            StringBuilder url = new StringBuilder("");
            for (String item : request.url().pathSegments()) {
                url.append("/");
                url.append(item);
            }
            UMengEvent.requestStart(ownerId, authorizeCoId, request.url().uri().toString(), host, url.toString(), method, timestamp);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        long begin = System.currentTimeMillis();

        //请求
        Response response = chain.proceed(request);

        long end = System.currentTimeMillis();

        BufferedSource source = response.body().source();
        // The whole body is buffered and a clone is read, which leaves the original buffer intact
        // for whoever reads the returned response.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        String str = source.buffer().clone().readString(Charset.forName("UTF-8"));

        // When Args were found they replace the decoded form body in the logs, so reports show the
        // call arguments instead of the whole form.
        bodyString = "".equals(args) ? bodyString : args;

        long requestTime = end - begin;

        // Only calls slower than LogConfig.timeOut milliseconds, or bodies containing an HTML
        // doctype instead of JSON, are reported.
        if (requestTime > LogConfig.timeOut || str.contains("<!DOCTYPE html>")) {
            //收集服务器信息
            String methodStart = "";
            String methodEnd = "";
            String serverProcess = "";

            if (response.isSuccessful()) {
                // Server timing headers default to "0", and a "0" Method-Start or Method-End falls
                // back to Server-Start or Server-End. Unsuccessful responses send empty strings.
                methodStart = response.header("Method-Start", "0");
                methodEnd = response.header("Method-End", "0");
                serverProcess = response.header("Server-Process", "0");
                if (!StringUtil.isEmpty(methodStart) && methodStart.equalsIgnoreCase("0"))
                    methodStart = response.header("Server-Start", "0");
                if (!StringUtil.isEmpty(methodEnd) && methodEnd.equalsIgnoreCase("0"))
                    methodEnd = response.header("Server-End", "0");
            }

            //上报
            HttpUrl originUrl = request.url();
            AsyncLogUtil.api(response.header("X-Host"), originUrl.uri().toString(), method, request.method(), request.method().equalsIgnoreCase("POST") ? bodyString : originUrl.query(), "",
                    response.isSuccessful(), AsyncLogUtil.getFullNow(begin), AsyncLogUtil.getFullNow(end), methodStart, methodEnd, serverProcess);
        }

        try {
            final String url = getUrl(request.url().uri().toString());
            final String body = request.url().query();
            final String responseBody = str;
            // Math.abs keeps the duration non-negative even if the wall clock moved backwards
            // during the call.
            final long Timestamp = Math.abs(requestTime);
            String requestId = "";
            if (StringUtil.isNotEmpty(responseBody)) {
                String result;
                // The RequestId is read from the JSON body after stripping any "0|" prefix, trying
                // "RequestId" first and then "requestId". A body that is not JSON leaves it empty.
                if(responseBody.startsWith("0|")) {
                    result = responseBody.substring(2);
                } else {
                    result = responseBody;
                }
                if(StringUtil.isNotEmpty(result)) {
                    JSONObject jsObject = null;
                    try {
                        jsObject = JSONObject.parseObject(result, JSONObject.class);
                        if (jsObject != null) {
                            requestId = jsObject.getString("RequestId");
                            requestId = StringUtil.isEmpty(requestId) ? jsObject.getString("requestId") : requestId;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // The end event is sent for every response, whether it is slow or not.
            UMengEvent.requestEnd(ownerId, authorizeCoId, response.code(), response.header("X-Host"), request.url().uri().toString(), method, Timestamp, timestamp, requestId);

            // The EventBus event is posted only when AppConfig.SHOW_DEBUG is set.
            if(AppConfig.SHOW_DEBUG) {
                final String protocol = response.protocol().name();
                final int code = response.code();
                final String server = response.header("X-Host");
                final String method_ = method;
                final String operation = url;
                final String param = request.method().equalsIgnoreCase("POST") ? bodyString : request.url().query();
                final String status = responseBody;
                final long start = StringUtil.str2Long(timestamp);
                EventBus.getDefault().post(new NetWorkEvent(protocol, code, server, operation, method_, body, param, status, start, Timestamp));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return response;
    }

    private String getUrl(String str) {
        if (StringUtil.isEmpty(str)) {
            return "";
        }
        //过滤参数
        return str.contains("?") ? str.substring(0, str.indexOf("?")) : str;
    }

    private static String rawBodyToString(final Request request) throws IOException {
        final Buffer buffer = new Buffer();
        // The request body is written into a fresh buffer on every call, so the body is serialized
        // again each time.
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    private static String bodyToString(final Request request) {

        try {
            return URLDecoder.decode(rawBodyToString(request), "UTF-8");
        } catch (final Throwable e) {
            // Any read or decode failure returns this fixed marker text instead of throwing.
            return "not string paramter";
        }
    }
}
