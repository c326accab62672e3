/*
 * Sends form-encoded POST calls to the app's server and hands each result to a JsonHrhander
 * callback on the thread that called postData. postData adds login fields to the map built by
 * getPostData, picks the root URL, strips an optional trailing marker, builds the request with
 * buildPostRequest and enqueues it on a shared OkHttpClient. The OkHttp callback runs on a worker
 * thread, so it only packs the outcome into a Bundle and posts it to a Handler. That Handler
 * parses the JSON into CallResponse and calls onSuccess or onFailure, then onFinish.
 * MyTrustManager and MyHostnameVerifier pass TLS checks to the platform defaults.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;

/**
 * Http请求工具类
 */
public class VolleyUtil {
    /**
     * Created on the first postData call and reused by every later call; whether it gets the
     * custom TLS factory depends only on the scheme of that first URL.
     */
    private static OkHttpClient okClient;
    /**
     * Holds the string form of the last form map sent; the non-success response path resets it to
     * an empty string.
     */
    private static String postStr = "";

    /**
     * 发送 POST 请求；参数列表中的 PostDataArg 作为独立的表单字段提交，其余参数放入 Args
     */
    public static void postData(Activity activity, final String url,
                                final String Method, List<Object> args,
                                 final JsonHrhander delHandle) {
        // Backslashes are stripped so the JSON-serialized arguments read without escape characters
        // in the log.
        Log.d("HTTP", "URL:" + url + "\n\r METHOD:" + Method + "\n\r ARGS:" + JSONObject.toJSONString(args).replace("\\", ""));

        JustSP justSP = JustSP.getInstance();
        final HashMap<String, String> map = getPostData(Method, args);
        // Logged-in calls carry the ReturnValue setting as u__ plus owner_co_id; anonymous calls
        // send an empty u__. These puts run after getPostData, so they overwrite a PostDataArg
        // that used the same key.
        if (justSP.isLogin()) {
            map.put("u__", justSP.getJustSetting("ReturnValue"));
            map.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));
        } else {
            map.put("u__", "");
        }

        String urlRoot = MapiConfig.URL_ROOT;

        // 测试环境下，若配置了远程 IP 则用它替换根地址
        if (justSP.getIsTest()) {
            String remoteIP = justSP.getJustSetting("CURRENT_REMOTE_IP_TEST");
            if (!StringUtil.isEmpty(remoteIP)) {
                urlRoot = remoteIP;
            }
        }

        // 完整的url
        String curUrl = urlRoot + url;
        // Set when the URL carries the marker; later it lets a successful call with a null
        // ReturnValue still reach onSuccess.
        boolean isAllowReturnValue = false;

        // 在特殊接口,去掉标记并设置 isAllowReturnValue 为 true
        if (curUrl.indexOf("#isAllowReturnValue=true") > 0) {
            // The marker "#isAllowReturnValue=true" is 24 characters, so this cut assumes it ends
            // the URL: "<root>/Api#isAllowReturnValue=true" becomes "<root>/Api". Because the test
            // is indexOf > 0, a marker at position 0 is ignored.
            curUrl = curUrl.substring(0, curUrl.length() - 24);
            isAllowReturnValue = true;
        }

        try {
            // Any exception here or while setting up TLS skips the network call and is reported by
            // the catch at the end of the method.
            Request postRequest = buildPostRequest(curUrl, map);
            postStr = map.toString();

            if (null == okClient) {
                if (curUrl.startsWith("https")) {
                    SSLContext ssl = SSLContext.getInstance("TLS");
                    // Null key managers leave key selection to the provider defaults; server
                    // certificates are checked through MyTrustManager.
                    ssl.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());
                    okClient = new OkHttpClient().newBuilder()
                            .sslSocketFactory(ssl.getSocketFactory())
                            .hostnameVerifier(new MyHostnameVerifier())
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(40, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new LoggingInterceptor())
                            .build();
                } else {
                    okClient = new OkHttpClient().newBuilder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(40, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new LoggingInterceptor())
                            .build();
                }
            }

            // The anonymous callback can only capture an effectively final copy of the flag.
            final boolean finalIsAllowReturnValue = isAllowReturnValue;
            // enqueue returns at once, and OkHttp runs onFailure or onResponse on its own thread,
            // so the results reach delHandle through mHandler.
            okClient.newCall(postRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // No responseStr is put in the bundle, so handleMessage reports the generic
                    // timeout or network message.
                    e.printStackTrace();
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("isErrorStatus", true);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // For a non-2xx status, the fixed text reaches delHandle.onFailure with code
                    // 9999.
                    if (!response.isSuccessful()) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putBoolean("isErrorStatus", true);
                        data.putString("responseStr", "系统编译错误");
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        // The body is read after the message is posted, only for logging; string()
                        // consumes it.
                        MyLog.d("tt", response.body().string());
                        postStr = "";
                        return;
                    }
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    try {
                        String responseStr = response.body().string().trim();
                        Log.d("HTTP", "RESPONSE:" + responseStr);
                        // A reply that starts with this plain-text prefix is passed through as the
                        // error text rather than parsed as JSON.
                        if (responseStr.startsWith("您没有访问")) {
                            data.putBoolean("isErrorStatus", true);
                            data.putString("responseStr", responseStr);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            return;
                        }

                        // An HTML page in place of JSON is treated as an error, and its markup
                        // becomes the failure message.
                        if (responseStr.contains("<!DOCTYPE html>") && responseStr.contains("<html xmlns")) {
                            data.putBoolean("isErrorStatus", true);
                            data.putString("responseStr", responseStr);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                            return;
                        }
                        Log.v("data", responseStr);
                        // 去除前面的0|
                        if (responseStr.startsWith("0|")) {
                            responseStr = responseStr.substring(2);
                        }
                        data.putBoolean("isErrorStatus", false);
                        data.putString("responseStr", responseStr);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        data.putBoolean("isErrorStatus", true);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                }

                // A Handler built without a Looper binds to the current thread's Looper. This
                // field is set when the Callback is created inside postData, so handleMessage and
                // every delHandle call run on the caller's thread, which must have a Looper.
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (!msg.getData().getBoolean("isErrorStatus")) {
                            try {
                                String jsonStr = msg.getData().getString("responseStr");
                                // 解析返回的json的 object 对象
                                CallResponse callRes = JSONObject.parseObject(jsonStr, CallResponse.class);
                                // The ReturnValue check applies only to successful calls; failed
                                // ones go straight to onFailure with code 001.
                                if (callRes.IsSuccess) {
                                    boolean isAllow = finalIsAllowReturnValue;
                                    // A stored setting of "true" allows a null ReturnValue for
                                    // every call, not only for marked URLs.
                                    String isAllowReturnValue = JustSP.getInstance().getJustSetting("isAllowReturnValue");
                                    if (isAllowReturnValue.equals("true")) {
                                        isAllow = true;
                                    }
                                    // 为调用的方法返回值不为空
                                    if (null != callRes.ReturnValue) {
                                        // 将所有 null 值替换为空字符串
                                        callRes.ReturnValue = callRes.ReturnValue.toString().replace("\":null", "\":\"\"");
                                    } else {
                                        // ReturnValue 返回值为空
                                        if (!isAllow) {
                                            // The empty result is logged with the URL and method
                                            // before the caller sees code 0001; returning here
                                            // skips the onFinish below, so it is called inline.
                                            AsyncLogUtil.crash(url + "--" + Method + "返回值为空", jsonStr);
                                            delHandle.onFailure("0001", "网络接口请求异常，稍后再尝试！");
                                            delHandle.onFinish();
                                            return;
                                        }
                                    }
                                    // Neither sender sets msg.obj, so the cast yields null and
                                    // onSuccess receives null as its second argument.
                                    HttpResponse res = (HttpResponse) msg.obj;
                                    delHandle.onSuccess(callRes, res);
                                } else {
                                    String message = callRes.ExceptionMessage;
                                    if (StringUtil.isEmpty(message)) {
                                        message = callRes.Message;
                                    }
                                    delHandle.onFailure("001", message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                delHandle.onFailure("9999", "未知错误\r\n" + e.getMessage());
                                delHandle.onFinish();
                                return;
                            }
                            // Reached after onSuccess or the 001 failure, so each of those paths
                            // ends with one onFinish.
                            delHandle.onFinish();
                        } else {
                            // Bundles without responseStr come from onFailure or a body-read error
                            // and get the generic message; otherwise the server text or the fixed
                            // error text is shown.
                            if (msg.getData() == null
                                    || msg.getData().get("responseStr") == null
                                    || msg.getData().get("responseStr").toString().length() <= 0) {
                                delHandle.onFailure("9999", "错误\r\n服务器请求超时或网络出错再尝试！");
                                delHandle.onFinish();
                            } else {
                                delHandle.onFailure("9999", msg.getData().get("responseStr")
                                        .toString());
                                delHandle.onFinish();
                            }
                        }
                    }
                };

            });
        } catch (Exception e1) {
            // Setup errors are reported synchronously on the caller's thread; on this path
            // onFinish is called before onFailure.
            e1.printStackTrace();
            delHandle.onFinish();
            delHandle.onFailure("9999", "错误:" + (e1 == null ? "接口报错" : e1.getMessage()));
        }
    }

    /**
     * 构建 okhttp3.request 请求数据
     */
    private static Request buildPostRequest(String url, HashMap<String, String> params) {
        // 判断传入的参数是否为空
        if (params == null) {
            // A null map yields a request with an empty form body.
            params = new HashMap<String, String>();
        }
        FormBody.Builder postData = new FormBody.Builder();
        // Each entry becomes one URL-encoded form field; HashMap gives no fixed field order.
        for (String key : params.keySet()) {
            postData.add(key, params.get(key));
        }
        FormBody formBody = postData.build();
        // 构造request
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        return request;
    }

    /**
     * Builds the form fields for one call. PostDataArg items become their own fields, and every
     * other item, nulls included, goes in order into the Args array of the JSON sent as
     * __CALLBACKPARAM. Example: Method "Load" with args ["a", PostDataArg("k","v"), 3] gives the
     * field k=v and a JSON holding Method "Load", CallControl "{page}" and Args ["a",3].
     */
    private static HashMap<String, String> getPostData(final String Method, final List<Object> args) {
        HashMap<String, String> map = new HashMap<String, String>();

        JSONObject jb = new JSONObject();
        jb.put("Method", Method);
        jb.put("CallControl", "{page}");

        JSONArray ja = new JSONArray();
        if (null != args) {
            for (Object item : args) {
                // Nulls are kept as placeholders so later arguments keep their index in Args.
                if (null == item) {
                    ja.add(item);
                    continue;
                }
                // Matched by a substring of the class's full name, not by instanceof; a later
                // PostDataArg with the same key replaces the earlier value.
                if (item.getClass().getName().indexOf("PostDataArg") >= 0) {
                    PostDataArg arg = (PostDataArg) item;
                    map.put(arg.getKey(), arg.getValue());
                } else {
                    ja.add(item);
                }
            }
        }

        jb.put("Args", ja);

        // The three fixed fields are put last, so they win over any PostDataArg using the same
        // names.
        map.put("__CALLBACKPARAM", jb.toJSONString());
        map.put("__CALLBACKID", "ACall1");
        map.put("__VIEWSTATE", "");

        return map;
    }

    /**
     * 委托给系统默认信任库校验证书
     */
    public static class MyTrustManager implements X509TrustManager {

        /**
         * Resolved once per MyTrustManager instance; every check below is forwarded to it
         * unchanged.
         */
        private final X509TrustManager defaultTrustManager = getDefaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Throws CertificateException when the chain does not lead to a CA in the default
            // trust store, which fails the TLS handshake.
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }

        private static X509TrustManager getDefaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The cast picks the KeyStore overload of init; null selects the platform's
                // default trust store.
                factory.init((KeyStore) null);
                // The first X509TrustManager found is used and any others are ignored.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // Reached only when the factory offers no X509 manager; creating a MyTrustManager then
            // fails with this exception.
            throw new IllegalStateException("No default X509TrustManager");
        }
    }

    /**
     * 使用系统默认的主机名校验
     */
    public static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Delegates to the default verifier, which checks the host name against the
            // certificate in the session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

}
