package com.tortarel.common_http;

import android.content.Context;
import android.text.TextUtils;

import com.braletro.app.lib.utils.JstUtilManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

/**
 * Set-up of the network layer. init takes the app's InitListener, which supplies the values the
 * HeaderInteceptor puts on every request to the app's own server (user agent, app key, versions,
 * channel, token) and the
 * cookies persisted by an earlier run. JstNet keeps a local copy of the cookie store: it is seeded
 * from provideCookieStore at init, updated on every onSaveCookie and emptied by clearCookie; the
 * cookie jars merge it back in when they load.
 */
public class JstNet {

    /** Version of the jst header protocol (header jst-pv). */
    public static final String PROTOCOL_VERSION = "1.0";
    /** Version of this network layer (header jst-sdkv). */
    public static final String SDK_VERSION = "1.0.0";

    private static Context sContext;
    private static InitListener sListener;
    private static String sUserAgent = "";
    private static String sAppKey = "";
    private static String sPlatform = "";
    private static int sAppVersionCode;
    private static String sAppVersion = "";
    private static String sAppBuild = "";
    private static String sAppChannel = "";
    private static final ConcurrentHashMap<String, List<Cookie>> sLocalCookie = new ConcurrentHashMap<>();

    public static void init(Context context, InitListener listener) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        JstUtilManager.init(sContext);
        sListener = listener;
        sAppKey = nonNull(listener.setAppkey());
        sPlatform = nonNull(listener.setPlatform());
        sAppVersionCode = listener.setAppVersionCode();
        sAppVersion = nonNull(listener.setAppVersion());
        sAppBuild = nonNull(listener.setAppBuild());
        sAppChannel = nonNull(listener.setAppChannel());
        sUserAgent = nonNull(listener.setUserAgent());
        ConcurrentHashMap<String, List<Cookie>> stored = listener.provideCookieStore();
        sLocalCookie.clear();
        if (stored != null) {
            sLocalCookie.putAll(stored);
        }
        // builds the client builder with its header interceptor and cookie jar
        HttpClientUtil.getInstance();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public static Context getContext() {
        return sContext;
    }

    public static OkHttpClient.Builder getHttpClientBuilder() {
        return HttpClientUtil.getInstance().getOkHttpClientBuilder();
    }

    public static String getUserAgent() {
        return sUserAgent;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static String getPlatform() {
        return sPlatform;
    }

    public static int getAppVersionCode() {
        return sAppVersionCode;
    }

    public static String getAppVersion() {
        return sAppVersion;
    }

    public static String getAppBuild() {
        return sAppBuild;
    }

    public static String getAppChannel() {
        return sAppChannel;
    }

    /**
     * The login token the listener injects at the time of the call; "" when it gives none.
     */
    public static String getToken() {
        if (sListener == null) {
            return "";
        }
        return nonNull(sListener.injectToken());
    }

    public static boolean isDebug() {
        return sListener != null && sListener.isDebug();
    }

    /**
     * The local copy of the cookie store (host or host key → cookies).
     */
    public static ConcurrentHashMap<String, List<Cookie>> getCookieFromLocal() {
        return sLocalCookie;
    }

    /**
     * Called by the cookie jars after they stored cookies for requestHost; hands the whole store to
     * the listener, whose default updates the local copy.
     */
    public static void onSaveCookie(ConcurrentHashMap<String, List<Cookie>> cookies, String requestHost) {
        if (sListener != null) {
            sListener.onSaveCookie(cookies, requestHost);
        } else if (cookies != null) {
            sLocalCookie.putAll(cookies);
        }
    }

    /**
     * Forgets all cookies: the client's store and, through the listener, the local copy.
     */
    public static void clearCookie() {
        HttpClientUtil.getInstance().clearCookie();
        if (sListener != null) {
            sListener.cleanCookie();
        } else {
            sLocalCookie.clear();
        }
    }

    /**
     * Values and hooks the app gives JstNet.init.
     */
    public abstract static class InitListener {

        /**
         * Base user agent: the system's http agent; apps append their own part.
         */
        protected String setUserAgent() {
            String agent = System.getProperty("http.agent");
            return TextUtils.isEmpty(agent) ? "" : agent;
        }

        protected abstract String injectToken();

        protected abstract String setAppkey();

        protected abstract String setPlatform();

        protected abstract int setAppVersionCode();

        protected abstract String setAppVersion();

        protected abstract String setAppBuild();

        protected abstract String setAppChannel();

        protected boolean isDebug() {
            return false;
        }

        /**
         * Cookies persisted by an earlier run, to seed the local copy; none by default.
         */
        protected ConcurrentHashMap<String, List<Cookie>> provideCookieStore() {
            return null;
        }

        /**
         * Empties the local copy of the cookie store.
         */
        protected void cleanCookie() {
            sLocalCookie.clear();
        }

        /**
         * Takes the saved store into the local copy; apps extend it to persist the cookies.
         */
        protected void onSaveCookie(ConcurrentHashMap<String, List<Cookie>> cookies, String requestHost) {
            if (cookies != null) {
                sLocalCookie.putAll(cookies);
            }
        }
    }
}
