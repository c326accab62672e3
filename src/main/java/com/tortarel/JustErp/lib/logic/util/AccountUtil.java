/*
 * Signs the user out by wiping stored session data, then opens the login screen. logout records
 * the reason in the debug log and as a logout event, resets the start time, and clears the config
 * map with its database copy, the OkHttp and network cookie jars, the disk cache and the saved
 * login. It then removes cookies from both the system WebView and the com.tencent.smtt.sdk
 * WebView. Any Throwable thrown while clearing is caught and printed, so the jump to the login
 * screen still happens.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustCookieJarImpl;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.ACache;
import com.tortarel.common_http.JstNet;
import com.lidroid.xutils.DbUtils;

import java.util.Set;

import net.jaltador.small.Small;

public class AccountUtil {

    /**
     * These constants are values for logout's type argument; logout logs and reports type but does
     * not branch on it.
     */
    public static final String SINGLE_LOGIN = "single_login";//单点登录下线
    public static final String MANUAL_QUIT = "manual_quit";//手动退出登录
    public static final String MANUAL_SETTING = "manual_setting";//手动设置切去ASPX
    public static final String AUTO_WEBAPI = "auto_webapi";//webapi登录到webapi,这种要清楚ASPX和系统登录状态,保留webapi的登录状态
    public static final String AUTO_ASPX = "auto_aspx";//ApiCallBack 返回 401，response 为"{\"code\":0,\"data\":null,\"msg\":\"您还未登录或登录已失效\"}"
    public static final String PAGE = "page";

    /**
     * type and msg only reach the debug log and the logout event.
     */
    public static void logout(String type, String msg) {
        DebugLog.d("logout-AccountUtil", "logout type:" + type + ", msg:" + msg);
        try {
            Small.setStartTime(0);
            UMengEvent.logoutEvent(type, msg);
            Set<String> keys = AppConfig.map.keySet();
            HashHelp hashHelp = new HashHelp(Small.getContext());
            if (keys != null) {
                AppConfig.map.clear();
                hashHelp.removeAll();
            }

            JustCookieJarImpl.getInstance().cleanCookie();
            JstNet.clearCookie();
            ACache.get(Small.getContext()).clear();

            AppConfig.DB2Map = false;
            JustSP.get().loginOut();

            // Cleared a second time after loginOut, so anything the preceding calls put into the
            // map is dropped too.
            AppConfig.map.clear();

            // CookieSyncManager.createInstance has to run before getInstance is used on older
            // Android versions.
            android.webkit.CookieSyncManager.createInstance(Small.getContext());
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();//移除
            cookieManager.removeAllCookie();
            // Below API 21 the removal is persisted through CookieSyncManager.sync; from API 21
            // on, CookieManager.flush does it.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }

            // The com.tencent.smtt.sdk WebView keeps its own cookie store, so the same removal and
            // flush steps are repeated for it.
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(Small.getContext());
            com.tencent.smtt.sdk.CookieManager tencentCookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
            tencentCookieManager.setAcceptCookie(true);
            tencentCookieManager.removeSessionCookie();//移除
            tencentCookieManager.removeAllCookie();
            if (android.os.Build.VERSION.SDK_INT < 21) {
                com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
            } else {
                com.tencent.smtt.sdk.CookieManager.getInstance().flush();
            }

            StatUtils.instance.logout();

            // This has its own try block, so a failure while deleting stored CookieDomain rows is
            // printed and swallowed here.
            try {
                DbUtils.create(Small.getContext()).deleteAll(CookieDomain.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the login screen opens even if clearing failed part way.
        RouterUtil.gotoLogin(Small.getContext());
    }
}
