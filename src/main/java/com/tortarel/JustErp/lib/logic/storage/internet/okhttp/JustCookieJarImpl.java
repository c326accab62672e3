/*
 * OkHttp cookie jar that keeps cookies in one static map keyed by host group rather than exact
 * host: hosts containing .erp-host.example, hosts containing .app-host.example, and everything
 * else under the current URL root. On each response it merges new cookies into the stored list.
 * syncCookie then copies selected user and session values into JustSP, may rewrite the API root,
 * and pushes every cookie into both WebView cookie managers. After that the map is persisted
 * through JstNet. On each request the persisted map is first pulled back from JstNet, replacing
 * in-memory entries, and then the group's list is returned.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.common_http.JstNet;
import com.tortarel.common_http.util.tools.CookieUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.jaltador.small.Small;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class JustCookieJarImpl implements CookieJar {
    static JustCookieJarImpl instance;

    /**
     * Shared by every caller; each value is a whole cookie list that is replaced per key with put
     * rather than edited in place.
     */
    private static ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<String, List<Cookie>>();

    public static JustCookieJarImpl getInstance() {
        if (instance == null) {
            synchronized (JustCookieJarImpl.class) {
                if (instance == null)
                    instance = new JustCookieJarImpl();
            }
        }
        return instance;
    }

    private JustCookieJarImpl() {
    }


    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A response without cookies returns before any merge, sync or persist, so it never
        // touches JustSP, the WebView or the persisted copy.
        if (cookies == null || cookies.size() <= 0) {
            return;
        }
        String url1 = url.host();
        // The ERP pattern is tested first, and any subdomain matching a pattern maps to the same
        // key. All ERP subdomains therefore share one list under HOST_ERP.
        String ckKey = url1.contains(".erp-host.example") ? MapiConfig.HOST_ERP :
                url1.contains(".app-host.example") ? MapiConfig.HOST_APP : MapiConfig.getUrlRoot();
        // CookieUtils.getCompareCookie merges the stored and incoming cookies. Both are copied
        // into new ArrayLists first, so the merge never works directly on the stored list or on
        // OkHttp's list.
        if (cookieStore.containsKey(ckKey)) {
            List<Cookie> oldCookies = cookieStore.get(ckKey);
            if (oldCookies != null) {
                //http返回的新cookie和本地的cookie进行对比融合
                List<Cookie> newCookies = CookieUtils.getCompareCookie(new ArrayList<Cookie>(oldCookies), new ArrayList<Cookie>(cookies));
                cookieStore.put(ckKey, newCookies);
            }
        } else {
            // The first cookies for a group are stored as the very list OkHttp passed in.
            cookieStore.put(ckKey, cookies);
        }
        // syncCookie receives the exact host, not the group key, so WebView cookies are also set
        // for that host. Persisting comes last so the saved map includes this merge.
        syncCookie(url1, cookieStore.get(ckKey));
        save2LocalCookie(ckKey);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        if (cookieStore == null) {
            cookieStore = new ConcurrentHashMap<>();
        }
        // Every request reloads the persisted map from JstNet, and putAll replaces the in-memory
        // list for each key it holds. This is how cookies from an earlier run return, and why
        // saveFromResponse persists after each merge.
        if (JstNet.getCookieFromLocal() != null) {
            cookieStore.putAll(JstNet.getCookieFromLocal());// 同步本地cookie数据
        }
        String host = url.host();
        String link = url.url().toString();
        String ckKey = host.contains(".erp-host.example") ? MapiConfig.HOST_ERP :
                host.contains(".app-host.example") ? MapiConfig.HOST_APP : MapiConfig.getUrlRoot();

        // An unknown group gets a new empty list instead of null, so the request goes out without
        // cookies.
        List<Cookie> cookies = cookieStore.get(ckKey);
        if (cookies == null) {
            cookies = new ArrayList<>();
        }
        return cookies;
    }

    /**
     * Clears only the in-memory map. If JstNet still returns a persisted map, the next
     * loadForRequest refills it.
     */
    public void cleanCookie() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    /**
     * The two try blocks are independent: a failure while copying values into JustSP does not stop
     * the WebView sync, and neither error reaches OkHttp.
     */
    private void syncCookie(String url, List<Cookie> cookies) {
        // 获取cookie数据同步
        try {
            JSONObject jsonObject = new JSONObject();
            StringBuilder builder = new StringBuilder();
            String host_gi = "";// _gi 替换host
            String host_env = "";// env 替换host
            String cookie_lid = "";// 登录id
            String cookie_id = "";// uid
            String cookie_co_name = "";// 企业名称
            String cookie_u_name = "";// 用户名称
            String cookie_u_co_id = "";// 租户id
            String sid = "";
            String ati = "";
            String sin = "";
            String proxy = "";

            // Each cookie is tested against every rule, so one cookie can set several values, and
            // when two cookies match the same rule the later one wins. builder only serves to show
            // whether any u_ cookie was seen.
            for (Cookie cookie : cookies) {
                if (cookie.name().startsWith("u_")) {
                    jsonObject.put(cookie.name(), cookie.value());
                    builder.append(cookie.name());
                    builder.append("=");
                    builder.append(cookie.value());
                }
                if (cookie.name().equals("_gi")) {
                    host_gi = CookieUtil.urlDeocde(cookie.value());
                }
                if (cookie.name().equals("u_env")) {
                    host_env = CookieUtil.urlDeocde(cookie.value());
                }
                if (cookie.name().contains("u_lid")) {// 登录id
                    cookie_lid = CookieUtil.urlDeocde(cookie.value());
                }
                if (cookie.name().contains("u_id")) {// uid
                    cookie_id = CookieUtil.urlDeocde(cookie.value());
                }
                if (cookie.name().contains("u_co_name")) {// 企业名称
                    cookie_co_name = CookieUtil.urlDeocde(cookie.value());
                }
                if (cookie.name().contains("u_name")) {// 用户名称
                    cookie_u_name = CookieUtil.urlDeocde(cookie.value());
                }
                if (cookie.name().contains("u_co_id")) {// 租户id
                    cookie_u_co_id = CookieUtil.urlDeocde(cookie.value());
                }
                // _sid and _ati keep the full Cookie.toString() form with its attributes, unlike
                // the other fields, which keep only the decoded value.
                if (cookie.name().startsWith("_sid")) {
                    sid = cookie.toString();
                }
                if (cookie.name().equals("_ati")) {
                    ati = cookie.toString();
                }
                if (cookie.name().equals("app_sin")) {
                    sin = CookieUtil.urlDeocde(cookie.value());
                }
                if (cookie.name().equals("proxy")) {
                    proxy = CookieUtil.urlDeocde(cookie.value());
                }
            }
            // Only non-empty values are written, so a response that lacks a cookie keeps the
            // previously stored value.
            if (StringUtil.isNotEmpty(cookie_lid)) {
                JustSP.get().addUserLid(cookie_lid);// 登录id
            }
            if (StringUtil.isNotEmpty(cookie_id)) {
                JustSP.get().addUserID(cookie_id);// uid
            }
            if (StringUtil.isNotEmpty(cookie_co_name)) {
                JustSP.get().addUserCoName(cookie_co_name);// 企业名称
            }
            if (StringUtil.isNotEmpty(cookie_u_name)) {
                JustSP.get().addUserName(cookie_u_name);// 用户名称
            }
            if (StringUtil.isNotEmpty(cookie_u_co_id)) {
                JustSP.get().addUcoid(cookie_u_co_id);// 租户id
            }
            if (StringUtil.isNotEmpty(host_gi)) {
                JustSP.get().putString("host_gi", host_gi);
            }
            if (StringUtil.isNotEmpty(host_env)) {
                JustSP.get().putString("host_env", host_env);
            }
            // These keys are suffixed with the user id read after addUserID above, so a response
            // carrying u_id stores them under the new user.
            if (StringUtil.isNotEmpty(sid)) {
                JustSP.get().putString("cookie_sid" + JustSP.get().getUserID(), sid);
            }
            if (StringUtil.isNotEmpty(ati)) {
                JustSP.get().putString("cookie_ati" + JustSP.get().getUserID(), ati);
            }
            if (StringUtil.isNotEmpty(sin)) {
                JustSP.get().putString("cookie_app_sin" + JustSP.get().getUserID(), sin);
            }
            // ReturnValue receives every u_ cookie as a JSON object of raw, undecoded values.
            if (StringUtil.isNotEmpty(builder.toString())) {
                JustSP.get().putString("ReturnValue", jsonObject.toString());
            }
            if (StringUtil.isNotEmpty(proxy)) {
                JustSP.get().putString("Proxy_origin", proxy);
            }
            // The API root is recomputed only when _gi or u_env arrived.
            if (StringUtil.isNotEmpty(host_gi) || StringUtil.isNotEmpty(host_env)) {// gi 和env 替换host
                restHost(host_gi, host_env);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 同步cookie 到webview
        try {
            CookieSyncManager.createInstance(Small.getContext());
            CookieManager coolieManager = CookieManager.getInstance();
            coolieManager.setAcceptCookie(true);
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(Small.getContext());
            com.tencent.smtt.sdk.CookieManager backCookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
            backCookieManager.setAcceptCookie(true);
            // newUrl widens an app-host or erp-host host to its parent domain, so each cookie is
            // set on each manager for the URL root, the exact host and that domain.
            String newUrl = url;
            if (newUrl.contains("app-host")) {
                newUrl = ".app-host.example";
            } else if (newUrl.contains("erp-host")) {
                newUrl = ".erp-host.example";
            }
            if (cookies != null && cookies.isEmpty() == false) {
                for (Cookie cookie2 : cookies) {
                    coolieManager.setCookie(MapiConfig.getUrlRoot(), cookie2.toString());
                    backCookieManager.setCookie(MapiConfig.getUrlRoot(), cookie2.toString());
                    coolieManager.setCookie(url, cookie2.toString());
                    backCookieManager.setCookie(url, cookie2.toString());
                    coolieManager.setCookie(newUrl, cookie2.toString());
                    backCookieManager.setCookie(newUrl, cookie2.toString());
                }
            }
            // API 21 and later persist with flush; older versions use CookieSyncManager.sync
            // instead.
            if (Build.VERSION.SDK_INT >= 21) {
                coolieManager.flush();
                backCookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
                com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    private void restHost(String gi, String env) {
        if (MapiConfig.getUrlRoot().contains("//pda-api.")) {
            return;
        }
        if (!JustSP.get().getIsTest()) {
            if (!StringUtil.isEmpty(gi) && StringUtil.isInt(gi)) {
                int rule = Integer.parseInt(gi);
                switch (rule) {
                    case -1:
                        MapiConfig.URL_ROOT = "https://w.erp-host.example";
                        break;
                    case -2:
                        MapiConfig.URL_ROOT = "https://ww.erp-host.example";
                        break;
                    default:
                        MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
                        break;
                }
            } else if (StringUtil.isNotEmpty(env)) {
                MapiConfig.URL_ROOT = "https://" + env + ".erp-host.example";
            } else {
                MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
            }
            JustSP.get().saveUrlRoot(MapiConfig.URL_ROOT);
        }
        StatUtils.instance.setGlobalDomain(JustSP.get().getUrlRoot());

    }

    /**
     * Hands the whole map and the changed key to JstNet, which decides what is stored.
     */
    private void save2LocalCookie(String ckKey) {
        JstNet.onSaveCookie(cookieStore, ckKey);
    }
}
