/*
 * Sets up the application process and, in the main process only, configures the shared HTTP client
 * (user agent, fixed app identity values, cookie persistence), routing, speech, analytics, upgrade
 * checks and a global crash handler. Cookies make a round trip through shared preferences:
 * onSaveCookie writes each host's cookie list as a JSON array of strings under a fixed key, and
 * getLocalCookie parses those arrays back into per-host OkHttp cookies when the network layer asks
 * for its store. Each activity creation records its class name in crashTag, which the crash
 * handler reads through getCurrentActivity and saves. On the next start, reportCrash sends that
 * saved record and clears it.
 */
package com.tortarel.JustErp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.talnoto.FloatActionController;
import com.talnoto.permission.FloatPermissionManager;
import com.iflytek.cloud.SpeechUtility;
import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.MemoryUtils;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.checkupdate.AppUpgradeUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.manager.FloatSearchController;
import com.tortarel.JustErp.lib.logic.storage.internet.LoggingInterceptor;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustCookieJarImpl;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.utils.AppFrontBackHelper;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.speechiat.SpeakerUtil;
import com.tortarel.common_http.JstNet;
import com.tortarel.common_http.util.tools.Tools;
import com.tencent.bugly.beta.Beta;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.jaltador.small.Small;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class JstApp extends Application {

    private static final String TAG = "JstApp";
    /**
     * Set only in onCreate after the main-process check; the network listener callbacks read it,
     * so they rely on onCreate having got that far.
     */
    private Context mContext;
    /**
     * Fully qualified class name of the most recently created activity, or empty before any is
     * created. It is set only on creation, so returning to an earlier activity leaves it naming
     * the later one.
     */
    private String crashTag = "";


    /**
     * Attaches to Small as soon as the instance exists, before attachBaseContext and onCreate run.
     */
    public JstApp() {
        Small.attachApplication(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        //判断进程名，保证只有主进程运行
        if (!AppUtil.isMainProcess(this)) {
            // Other processes keep the attachment made in the constructor but skip everything
            // below, including the crash handler and the cookie setup.
            return;
        }
        mContext = this;

        Small.attachApplication(this);

        // A start time is recorded only for a logged-in user who has passed the guide, and never
        // on a simulator.
        if(JustSP.get().isLogin() && JustSP.get().hasGuided() && !AppUtil.isSimulator()) {
            Small.setStartTime(System.currentTimeMillis());
            DebugLog.i("launch_time", "写时间：" + DateUtil.getNowTimeStr());
        }

        // The listener supplies the identity values and cookie callbacks that JstNet reads for its
        // requests.
        JstNet.init(this, new JstNet.InitListener() {
            @Override
            protected String setUserAgent(){
                // Extends the library's default agent with "/JustErp Android/" followed by version
                // code, version name, build tag, phone, screen, an "ev1" or "ev0" test flag and
                // the device ID, each separated by ";".
                StringBuilder userAgent = new StringBuilder(super.setUserAgent());
                userAgent.append("/JustErp Android").append("/").append(AppUtil.getVersionCode(mContext)).append(";")
                        .append(AppUtil.getVersionName(mContext)).append(";").append("build_2501201350").append(";")
                        .append(Tools.getPhoneDescription()).append(";")
                        .append(Tools.getScreenDescription()).append(";")
                        .append("ev").append(JustSP.get().getIsTest()?1:0).append(";")
                        .append(DeviceIDUtil.getDeviceId());
                return userAgent.toString();
            }


            @Override
            protected String injectToken() {
                // No token is supplied through this hook.
                return null;
            }

            @Override
            protected String setAppkey() {
                return "android-pda";
            }


            @Override
            protected String setPlatform() {
                return "android-pda";
            }

            @Override
            protected int setAppVersionCode() {
                // These literals are separate from the package version that AppUtil reads for the
                // user agent, so changing one does not change the other.
                return 307;
            }

            @Override
            protected String setAppVersion() {
                return "3.0.7";
            }

            @Override
            protected String setAppBuild() {
                return "build_2501201350";
            }

            @Override
            protected String setAppChannel() {
                return "jst-official";
            }

            @Override
            protected ConcurrentHashMap<String, List<Cookie>> provideCookieStore() {
                // Rebuilds the store from preferences each time it is requested, so cookies saved
                // in an earlier run are restored.
                return getLocalCookie();
            }

            @Override
            protected void cleanCookie() {
                super.cleanCookie();
            }

            @Override
            protected void onSaveCookie(ConcurrentHashMap<String, List<Cookie>> cookies, String requestHost) {
                // After the default save, the ERP and APP host lists are mirrored to preferences,
                // each cookie stored as its Cookie.toString() form, which Cookie.parse reads back.
                // A missing or empty list leaves the earlier stored value in place.
                super.onSaveCookie(cookies, requestHost);
                List<Cookie> cookieErp = cookies.get(MapiConfig.HOST_ERP);
                if (cookieErp != null && !cookieErp.isEmpty()) {
                    List<String> cookieStringList = new ArrayList<>();
                    for (Cookie cookie : cookieErp) {
                        if (cookie != null) {
                            cookieStringList.add(cookie.toString());
                        }
                    }
                    JustSP.get().putString("erp321_cookie", JSON.toJSONString(cookieStringList));
                }

                List<Cookie> cookieApp = cookies.get(MapiConfig.HOST_APP);
                if (cookieApp != null && !cookieApp.isEmpty()) {
                    List<String> cookieStringList = new ArrayList<>();
                    for (Cookie cookie : cookieApp) {
                        if (cookie != null) {
                            cookieStringList.add(cookie.toString());
                        }
                    }
                    JustSP.get().putString("tortarel_cookie", JSON.toJSONString(cookieStringList));
                }
                // Any other host shares the single "other_cookie" slot, compared
                // case-insensitively, so saving for host B after host A overwrites A's list.
                if (!requestHost.equalsIgnoreCase(MapiConfig.HOST_ERP) && !requestHost.equalsIgnoreCase(MapiConfig.HOST_APP)) {
                    List<Cookie> cookieOther = cookies.get(requestHost);
                    if (cookieOther != null && !cookieOther.isEmpty()) {
                        List<String> cookieStringList = new ArrayList<>();
                        for (Cookie cookie : cookieOther) {
                            if (cookie != null) {
                                cookieStringList.add(cookie.toString());
                            }
                        }
                        JustSP.get().putString("other_cookie", JSON.toJSONString(cookieStringList));
                    }
                }
            }
        });


        // Added to the shared builder after JstNet.init, so clients built from it log traffic and
        // use the app-wide cookie jar.
        JstNet.getHttpClientBuilder().addInterceptor(new LoggingInterceptor());
        JstNet.getHttpClientBuilder().cookieJar(JustCookieJarImpl.getInstance());

        initARouter();

        //iflytek语音技术
        SpeechUtility.createUtility(JstApp.this, "appid=" + getString(R.string.app_id));
        SpeakerUtil.init(mContext);

        // Computed once per process start and held in a static field for the request layer.
        JustRequestUtil.UUID = com.tortarel.JustErp.lib.utils.Tools.getUUIDNew(mContext, "");

        registerActivityLifecycleCallbacks();
        try {
            // preInit and checkForeground share one try block, so an exception from preInit also
            // skips registering the foreground listener.
            UMConfigure.preInit(mContext, null, null);  // 友盟统计仅预初始化
            checkForeground();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initLeakCanary();
        // Reads the URL root stored at start; foreground and background events later pass the root
        // current at that moment.
        StatUtils.instance.init(this, false, AppUtil.isSimulator(), "2501201350", JustSP.get().getUrlRoot());
        if (JustSP.get().isLogin()) {
            StatUtils.instance.login(JustSP.get().getUserID(), JustSP.get().getUserName(),
                    JustSP.get().getUcoid(), JustSP.get().getUserCoName());
        }

        // Upgrade checks run only when this preference is true, and the automatic version check is
        // skipped on PDA devices.
        if (JustSP.get().getBoolean("show_policy_dialog")) {
            // 升级检查
            AppUpgradeUtil.getInstance().init(this);
            if(!JustSP.get().isPdaDevice()){
                AppUpgradeUtil.getInstance().checkVersionUpdate(true);
            }

        }

        //全局未捕获异常处理
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps whatever handler was installed before, so the new handler can pass the crash on to
        // it after saving its own record.
        Thread.setDefaultUncaughtExceptionHandler(new JstUncaughtExceptionHandler(handler));

        // Runs after the handler is installed and reports a crash stored in an earlier run, not in
        // this one.
        reportCrash();

    }

    /**
     * Returns an empty map when logged out. For each of the three saved keys it parses the JSON
     * array, builds cookies against that host's URL and appends the per-user sid and ati strings
     * when they are not already in the array. Example: erp321_cookie = ["a=1; path=/"] and sid
     * "sid=x" give two cookies under HOST_ERP.
     */
    private ConcurrentHashMap<String, List<Cookie>> getLocalCookie() {
        if(!JustSP.get().isLogin()) {
            return new ConcurrentHashMap<>();
        }
        ConcurrentHashMap<String, List<Cookie>> cookies = new ConcurrentHashMap<>();
        // Keys carry the user ID suffix, so each account keeps its own sid and ati pair.
        String sid = JustSP.get().getString("cookie_sid" + JustSP.get().getUserID());
        String ati = JustSP.get().getString("cookie_ati" + JustSP.get().getUserID());
        try {
            //添加强制保存的cookie到内存中-HOST_ERP
            String cookieContent = JustSP.get().getString("erp321_cookie");
            if(!StringUtil.isEmpty(cookieContent)) {
                List<String> cookieStringList = JSON.parseArray(cookieContent, String.class);
                // When a host's saved array is absent or empty, sid and ati are not added for that
                // host either.
                if(cookieStringList != null && cookieStringList.size() > 0) {
                    List<Cookie> cookieList = new ArrayList<>();
                    for (String cookieString :  cookieStringList) {
                        if(!StringUtil.isEmpty(cookieString)) {
                            Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.HOST_ERP), cookieString);
                            if(cookie != null) {
                                cookieList.add(cookie);
                            }
                        }
                    }
                    // contains compares whole strings, so a sid that differs from a saved entry
                    // only in its attributes is added as a second cookie.
                    if(StringUtil.isNotEmpty(sid)
                            && !cookieStringList.contains(sid)) {
                        Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.HOST_ERP), sid);
                        if(cookie != null) {
                            cookieList.add(cookie);
                        }
                    }
                    if(StringUtil.isNotEmpty(ati)
                            && !cookieStringList.contains(ati)) {
                        Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.HOST_ERP), ati);
                        if(cookie != null) {
                            cookieList.add(cookie);
                        }
                    }
                    cookies.put(MapiConfig.HOST_ERP, cookieList);
                }
            }
            //添加强制保存的cookie到内存中-HOST_APP
            cookieContent = JustSP.get().getString("tortarel_cookie");
            if(!StringUtil.isEmpty(cookieContent)) {
                List<String> cookieStringList = JSON.parseArray(cookieContent, String.class);
                if(cookieStringList != null && cookieStringList.size() > 0) {
                    List<Cookie> cookieList = new ArrayList<>();
                    for (String cookieString :  cookieStringList) {
                        if(!StringUtil.isEmpty(cookieString)) {
                            Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.HOST_APP), cookieString);
                            if(cookie != null) {
                                cookieList.add(cookie);
                            }
                        }
                    }
                    if(!cookieStringList.contains(sid)) {
                        Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.HOST_APP), sid);
                        if(cookie != null) {
                            cookieList.add(cookie);
                        }
                    }
                    if(!cookieStringList.contains(ati)) {
                        Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.HOST_APP), ati);
                        if(cookie != null) {
                            cookieList.add(cookie);
                        }
                    }
                    cookies.put(MapiConfig.HOST_APP, cookieList);
                }

            }
            //添加强制保存的cookie到内存中-自定义的urlroot
            cookieContent = JustSP.get().getString("other_cookie");
            // Saved entries are restored under the URL root current at this moment, not the host
            // they were saved from.
            if(!StringUtil.isEmpty(cookieContent)) {
                List<String> cookieStringList = JSON.parseArray(cookieContent, String.class);
                if(cookieStringList != null && cookieStringList.size() > 0) {
                    List<Cookie> cookieList = new ArrayList<>();
                    for (String cookieString :  cookieStringList) {
                        if(!StringUtil.isEmpty(cookieString)) {
                            Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.getUrlRoot()), cookieString);
                            if(cookie != null) {
                                cookieList.add(cookie);
                            }
                        }
                    }
                    if(!cookieStringList.contains(sid)
                            ) {
                        Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.getUrlRoot()), sid);
                        if(cookie != null) {
                            cookieList.add(cookie);
                        }
                    }
                    if(!cookieStringList.contains(ati)) {
                        Cookie cookie = Cookie.parse(HttpUrl.parse(MapiConfig.getUrlRoot()), ati);
                        if(cookie != null) {
                            cookieList.add(cookie);
                        }
                    }
                    cookies.put(MapiConfig.getUrlRoot(), cookieList);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cookies;
    }

    private void initARouter() {
        ARouter.init(this);
    }

    /**
     * On foreground it shows the debug float window and reports the event; on background it hides
     * the search float and the debug window, then reports the event; both reports pass the current
     * URL root.
     */
    private void checkForeground() {
        AppFrontBackHelper.get().register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront(Activity activity) {

                DebugLog.d(TAG, "onFront()");
                handleDebugFloatWindow(activity, true);
                StatUtils.instance.onAppForeground(JustSP.get().getUrlRoot());
            }
            @Override
            public void onBack(Activity activity) {
                DebugLog.i(TAG, "onBack()");
                FloatSearchController.getInstance().hide();
                handleDebugFloatWindow(activity, false);
                StatUtils.instance.onAppBackground(JustSP.get().getUrlRoot());
            }
        });
    }

    /**
     * Does nothing unless SHOW_DEBUG is set; any failure is only printed.
     */
    private void handleDebugFloatWindow(Context activity, boolean isShow) {
        if (!AppConfig.SHOW_DEBUG) {
            return;
        }

        try {
            if (isShow) {
                DebugLog.d(TAG, "showDebug()");
                //已获悬浮窗权限或7.0以下时开启debug悬浮窗
                if (FloatPermissionManager.getInstance().applyFloatWindow(activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    FloatActionController.getInstance().startMonkServer(activity);
                }
            } else {
                DebugLog.d(TAG, "hideDebug()");
                FloatActionController.getInstance().stopMonkServer(activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void registerActivityLifecycleCallbacks() {
        // Only creation and destruction are handled: creation updates crashTag, and both events
        // are logged.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity != null) {
                    crashTag = activity.getClass().getName();
                } else {
                    crashTag = "";
                }
                DebugLog.e("JuspApp", activity.getClass().getName() + "    onActivityCreated()");
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                DebugLog.e("JuspApp", activity.getClass().getName() + "    onActivityDestroyed()");
            }
        });
    }

    /**
     * Returns crashTag, the class name of the last created activity, not necessarily the one in
     * front.
     */
    public String getCurrentActivity() {
        return crashTag;
    }

    /**
     * Sends the stored record only if a message or detail exists, but always removes all five
     * keys, so a stored crash is sent on at most one launch.
     */
    private void reportCrash() {
        String crashType = JustSP.get().getString("app_crash_type");
        String crashMsg = JustSP.get().getString("app_crash_msg");
        String crashDetail = JustSP.get().getString("app_crash_detail");
        String crashTime = JustSP.get().getString("app_crash_time");
        String currentActivity = JustSP.get().getString("app_crash_current_class");

        if (StringUtil.isNotEmpty(crashMsg) || StringUtil.isNotEmpty(crashDetail)) {
            UMengEvent.crash(crashType, crashMsg, crashDetail, crashTime, currentActivity);
        }

        JustSP.get().removeJustSetting("app_crash_type");
        JustSP.get().removeJustSetting("app_crash_msg");
        JustSP.get().removeJustSetting("app_crash_detail");
        JustSP.get().removeJustSetting("app_crash_time");
        JustSP.get().removeJustSetting("app_crash_current_class");
    }

    @Override
    protected void attachBaseContext(Context paramContext) {
        // MultiDex loads after the base context is attached, and installTinker runs after
        // MultiDex.
        super.attachBaseContext(paramContext);
        MultiDex.install(this);
        Beta.installTinker();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Reports usage as a percentage string, for example 73 becomes "73%".
        UMengEvent.lowMemory(MemoryUtils.getAppMemoryUsagePercentage(this) + "%");
    }

    private void initLeakCanary() {
    }
}
