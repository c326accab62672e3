/*
 * Every public event method funnels into report, which does nothing until init has stored a
 * context. The static fields are shared by all callers: init and setGlobalDomain set the defaults,
 * login and logout swap the user attached to later records, and onPageStart and onPageEnd pair up
 * through a page-code map to measure time on a page.
 */
package com.braletro.app.lib.statics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Event tracking (app launch/foreground/background, page start/end, elements, custom events).
 * Every event is built as one JSON record: type, code, ext, time, the app key and source given to
 * init, the common params the provider fills at that moment, the signed-in user and the report
 * domain. This build has no tracking service to upload to, so records are written to the log (tag =
 * the source) instead of being sent.
 */
public class StaticsManager {

    /**
     * Fills the params sent with every event; called once per event.
     */
    public interface CommonParamsProvider {
        /**
         * Called on the thread that reports the event; it adds entries to the given empty map, and
         * those entries override earlier record keys of the same name.
         */
        void provide(Map<String, String> map);
    }

    private static boolean sDebug;
    private static Context sContext;
    private static String sAppKey = "";
    private static String sSource = "track";
    private static String sDomain = "";
    private static CommonParamsProvider sProvider;
    private static LoginInfoSimple sLoginInfo;
    private static final Map<String, Long> sPageStartTimes = new HashMap<>();

    public static void init(boolean isDebug, Context context, String appKey, String source, String domain,
                            CommonParamsProvider provider) {
        sDebug = isDebug;
        // Only the application context is kept, so the static field does not hold an activity; a
        // non-null context also marks the manager as initialised.
        sContext = context.getApplicationContext();
        sAppKey = appKey;
        sSource = source;
        sDomain = domain;
        sProvider = provider;
    }

    public static void setGlobalDomain(String domain) {
        sDomain = domain;
    }

    public static void sendEvent(String eventId, Object ext, String domain) {
        report("event", eventId, ext, domain, null);
    }

    public static void element(String elementCode, Object ext, String domain) {
        report("element", elementCode, ext, domain, null);
    }

    public static void onPageStart(String pageCode, String pageName, Object ext, String domain) {
        synchronized (sPageStartTimes) {
            // Starting the same page code again overwrites its earlier start time.
            sPageStartTimes.put(pageCode, System.currentTimeMillis());
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("page_name", pageName);
        report("page_start", pageCode, ext, domain, extra);
    }

    public static void onPageEnd(String pageCode, String domain) {
        Long start;
        synchronized (sPageStartTimes) {
            start = sPageStartTimes.remove(pageCode);
        }
        Map<String, Object> extra = new HashMap<>();
        // No duration is added when the page was never started or was already ended; a start at
        // 1000 ms and an end at 4500 ms give a duration of 3500.
        if (start != null) {
            extra.put("duration", System.currentTimeMillis() - start);
        }
        report("page_end", pageCode, null, domain, extra);
    }

    public static void onAppLaunch(String domain) {
        report("app_launch", null, null, domain, null);
    }

    public static void onAppForeground(String domain) {
        report("app_foreground", null, null, domain, null);
    }

    public static void onAppBackground(String domain) {
        report("app_background", null, null, domain, null);
    }

    public static void login(LoginInfoSimple loginInfo) {
        sLoginInfo = loginInfo;
        // sLoginInfo is set first so the login record itself carries the user fields; loginInfo
        // must not be null.
        report("login", null, loginInfo.ext, null, null);
    }

    public static void logout() {
        // Reported before clearing, so the logout record still names the user who left.
        report("logout", null, null, null, null);
        sLoginInfo = null;
    }

    private static void report(String type, String code, Object ext, String domain, Map<String, Object> extra) {
        if (sContext == null) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("type", type);
            record.put("code", code);
            // org.json's put removes the key for a null value, so a null code or ext leaves that
            // key out of the record.
            record.put("ext", ext == null ? null : String.valueOf(ext));
            record.put("time", System.currentTimeMillis());
            record.put("app_key", sAppKey);
            record.put("source", sSource);
            // A null or empty domain falls back to the global one from init or setGlobalDomain.
            record.put("domain", domain == null || domain.length() == 0 ? sDomain : domain);
            if (extra != null) {
                for (Map.Entry<String, Object> e : extra.entrySet()) {
                    record.put(e.getKey(), e.getValue());
                }
            }
            if (sProvider != null) {
                Map<String, String> params = new HashMap<>();
                sProvider.provide(params);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    record.put(e.getKey(), e.getValue());
                }
            }
            // Read once into a local so all four user fields come from the same object even if
            // logout runs meanwhile.
            LoginInfoSimple login = sLoginInfo;
            if (login != null) {
                record.put("uid", login.uid);
                record.put("uname", login.uname);
                record.put("ucoid", login.ucoid);
                record.put("uconame", login.uconame);
            }
            if (sDebug) {
                Log.d(sSource, record.toString());
            } else {
                Log.i(sSource, record.toString());
            }
        } catch (JSONException e) {
            Log.e(sSource, "track record failed", e);
        }
    }
}
