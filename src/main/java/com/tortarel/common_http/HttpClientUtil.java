/*
 * Holds a single process-wide OkHttp setup: timeouts, the header interceptor, SSL settings and a
 * cookie jar. It builds one client from it on first request. Cookies live in a static map keyed by
 * host. After each save the whole map is handed to JstNet for storage, and the map is filled again
 * from JstNet's stored copy when a request finds it empty. The package-level methods let JstNet
 * read, replace and clear this cache.
 */
package com.tortarel.common_http;

import com.tortarel.common_http.util.SSLSocketClient;
import com.tortarel.common_http.util.tools.CookieUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Http请求客户端封装
 */
public class HttpClientUtil {

  /**
   * In seconds, as are the read and write timeouts below.
   */
  private static final int CONNECT_TIMEOUT = 20;
  private static final int WR_TIMEOUT = 60;

  /**
   * Changes made through getOkHttpClientBuilder affect requests only if made before the first
   * getHttpClient call, because the client is built once.
   */
  OkHttpClient.Builder okHttpClientBuilder = null;
  /**
   * volatile keeps the double-checked lock in getInstance from publishing a half-built instance.
   */
  private static volatile HttpClientUtil mInstance;

  private OkHttpClient mOkHttpClient;//okHttp客户端，用来执行Request的同步和异步请求


  /**
   * The key is the exact host, so cookies saved for one subdomain are not sent to another.
   */
  private static ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

  public static HttpClientUtil getInstance() {
    if (mInstance == null) {
      synchronized (HttpClientUtil.class) {
        if (mInstance == null) {
          mInstance = new HttpClientUtil();
        }
      }
    }
    return mInstance;
  }

  private HttpClientUtil() {
    okHttpClientBuilder = new OkHttpClient.Builder();
    okHttpClientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
    //读写60s超时
    okHttpClientBuilder.readTimeout(WR_TIMEOUT, TimeUnit.SECONDS);
    okHttpClientBuilder.writeTimeout(WR_TIMEOUT, TimeUnit.SECONDS);
    // Added as an application interceptor, so the headers are in place before OkHttp adds cookies
    // and its own bridge headers.
    okHttpClientBuilder.interceptors().add(new HeaderInteceptor());
    okHttpClientBuilder.followRedirects(true);
    //https SSL配置
    okHttpClientBuilder.hostnameVerifier(SSLSocketClient.getHostnameVerifier());
    //设置SSL证书校验
    okHttpClientBuilder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager());
    //cookie配置
    okHttpClientBuilder.cookieJar(new CookieJar() {
      @Override
      public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Responses with no cookies change nothing and trigger no save.
        if (cookies != null && cookies.size() > 0) {
          String requestHost = url.host();
          if (cookieStore.containsKey(requestHost)) {
            List<Cookie> cookieList = cookieStore.get(url.host());
            if (cookieList != null) {
              // The merge works on copies, so the stored list is not changed in place while a
              // request may be reading it.
              cookieStore.put(requestHost, CookieUtils.getCompareCookie(new ArrayList<>(cookieList), new ArrayList<>(cookies)));
            }
          } else {
            cookieStore.put(url.host(), cookies);
          }
          // The whole map goes to storage, with the host that just changed.
          save2LocalCookie(url.host());
        }
      }

      @Override
      public List<Cookie> loadForRequest(HttpUrl url) {
        // Stored cookies are restored only while the map is empty; once any host is cached,
        // storage is not read again.
        if (cookieStore.isEmpty() && JstNet.getCookieFromLocal() != null) {
          cookieStore.putAll(JstNet.getCookieFromLocal());
        }
        // The whole list for the host is returned; path and expiry are not checked here.
        List<Cookie> cookies = cookieStore.get(url.host());
        // The jar must return a non-null list, so a host with no cookies gets an empty one.
        if (cookies == null) {
          cookies = new ArrayList<>();
        }
        return cookies;
      }
    });
  }

  public OkHttpClient.Builder getOkHttpClientBuilder() {
    return okHttpClientBuilder;
  }

  private void save2LocalCookie(String host) {

    JstNet.onSaveCookie(cookieStore, host);
  }

  /**
   * Returns null for a host with no cookies.
   */
  List<Cookie> getLocalCookie(String host) {

    return cookieStore.get(host);
  }

  /**
   * 获取所有 Cookie 内存Cache
   */
  ConcurrentHashMap<String, List<Cookie>> getLocalCookie() {
    return cookieStore;
  }

  void clearCookie(String host) {
    if (cookieStore != null) {
      cookieStore.remove(host);
    }
  }

  /**
   * 清除Cookie 内存 Cache
   */
  void clearCookie() {
    if (cookieStore != null) {
      cookieStore.clear();
    }
  }

  /**
   * 存储Cookie
   */
  void setCookie(HashMap<String, List<Cookie>> cookieList) {

    // Replaces the whole cache. ConcurrentHashMap rejects null values, so a null list in the
    // argument throws.
    if (cookieStore != null) {
      cookieStore.clear();
      cookieStore.putAll(cookieList);
    }
  }

  /**
   * A null cookies list throws for the same reason.
   */
  void setCookie(String host, List<Cookie> cookies) {
    if (cookieStore != null) {
      cookieStore.put(host, cookies);
    }
  }


  /**
   * Built once and reused by later calls.
   */
  public OkHttpClient getHttpClient() {
    if (mOkHttpClient == null) {
      synchronized (HttpClientUtil.class) {
        mOkHttpClient = okHttpClientBuilder.build();
      }
    }
    return mOkHttpClient;
  }


}
