// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
// send() makes a real HTTP call with OkHttp 3 on a background thread; the callback runs on the main thread
// (onStart before the call, then onSuccess with the body text or onFailure). Cookies of the configured
// org.apache.http CookieStore that match the host go out in the Cookie header.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String userAgent;
    private CookieStore cookieStore;
    private long currentRequestExpiry;

    public HttpUtils(String userAgent) {
        this.userAgent = userAgent;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /** xUtils caches GET replies for this long; 0 means no cache (this stand-in keeps no cache). */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentRequestExpiry = currRequestExpiry;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * This returns nothing, so a started request cannot be cancelled, whereas xUtils returns an
     * HttpHandler for that. onStart runs at once on the calling thread, before the request is even
     * built; xUtils delivers it on the main thread from its task.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        callBack.onStart();
        final Request request;
        try {
            request = buildRequest(method, url, params);
        } catch (IllegalArgumentException e) {
            final HttpException error = new HttpException(e);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, error.getMessage());
                }
            });
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = CLIENT.newCall(request).execute()) {
                    final int code = response.code();
                    String body = response.body() == null ? "" : response.body().string();
                    if (code < 300) {
                        List<String[]> headerPairs = new ArrayList<>();
                        for (int i = 0; i < response.headers().size(); i++) {
                            headerPairs.add(new String[]{response.headers().name(i), response.headers().value(i)});
                        }
                        @SuppressWarnings("unchecked")
                        final ResponseInfo<T> info = new ResponseInfo<>((T) body, code, headerPairs);
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                    } else {
                        final HttpException error = new HttpException(code, response.message());
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(error, error.getMessage());
                            }
                        });
                    }
                } catch (IOException e) {
                    final HttpException error = new HttpException(e);
                    final String msg = e.getMessage();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, msg);
                        }
                    });
                }
            }
        });
    }

    private Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        HttpUrl httpUrl = HttpUrl.get(url);
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        String cookieHeader = cookieHeader(httpUrl.host());
        if (cookieHeader.length() > 0) {
            builder.header("Cookie", cookieHeader);
        }
        // For GET the params are ignored, and for POST only the body pairs are sent, as a form;
        // xUtils also puts the query-string parameters and headers held in RequestParams on the
        // request.
        if (method == HttpRequest.HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (String[] pair : params.getBodyParams()) {
                    form.add(pair[0], pair[1] == null ? "" : pair[1]);
                }
            }
            builder.post(form.build());
        } else {
            builder.get();
        }
        return builder.build();
    }

    /** name=value of every unexpired stored cookie whose domain (port ignored) is the host or a parent of it. */
    private String cookieHeader(String host) {
        StringBuilder sb = new StringBuilder();
        if (cookieStore == null) {
            return "";
        }
        Date now = new Date();
        for (Cookie cookie : cookieStore.getCookies()) {
            if (cookie.isExpired(now)) {
                continue;
            }
            String domain = cookie.getDomain();
            if (domain != null) {
                domain = domain.toLowerCase(Locale.ROOT);
                int colon = domain.indexOf(':');
                if (colon >= 0) {
                    domain = domain.substring(0, colon);
                }
                if (domain.startsWith(".")) {
                    domain = domain.substring(1);
                }
                String h = host.toLowerCase(Locale.ROOT);
                if (!h.equals(domain) && !h.endsWith("." + domain)) {
                    continue;
                }
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return sb.toString();
    }
}
