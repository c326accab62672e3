/*
 * Moves cookie data between HTTP responses, the xUtils database and app state. Set-Cookie headers
 * are joined into one string, and named values are pulled from such strings into JustSP or the
 * static AppConfig fields. Stored CookieDomain rows are rebuilt into an Apache CookieStore for a
 * request host. All parsing is plain string splitting on ';' and '=', with no cookie parser.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieUtil {

    /**
     * get cookies from db
     *
     * @return
     */
    public static CookieStore get(Context context, String domain) {

        String domain2 = domain.toLowerCase().replace("https://", "").replace("http://", "").replaceAll("/", "");
        CookieStore cookieStore = new BasicCookieStore();
        DbUtils db = DbUtils.create(context);

        try {
            // Every stored CookieDomain row is used, whatever host it came from; each row's value
            // is a ';'-separated cookie string.
            List<CookieDomain> cookieDomains = db.findAll(CookieDomain.class);
            if (cookieDomains != null) {
                for (CookieDomain item : cookieDomains) {
                    String[] array = item.getValue().split(";");

                    for (String kvStr : array) {
                        if (kvStr.indexOf("=") >= 0) {
                            String[] kv = kvStr.trim().split("=");
                            if (kv.length >= 2) {
                                // The attributes domain, expires and path are dropped. Every other
                                // name=value pair becomes a cookie bound to the request host, with
                                // only the text before any second '=' kept, so "t=a=b" gives value
                                // "a".
                                if (!kv[0].equals("domain")
                                        && !kv[0].equals("expires")
                                        && !kv[0].equals("path")) {
                                    BasicClientCookie clientCookie = new BasicClientCookie(kv[0], kv[1]);
                                    clientCookie.setDomain(domain2);
                                    cookieStore.addCookie(clientCookie);
                                }
                            }
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return cookieStore;
    }

    /**
     * ResponseInfo to string
     *
     * @param responseInfo
     * @return
     */
    public static String ResponseInfo2String(ResponseInfo<String> responseInfo) {
        // Joins the values of all Set-Cookie headers with ';', the format that get, Cookie2SP and
        // getVal parse. Headers "a=1; path=/" and "b=2" give "a=1; path=/;b=2", and an empty
        // header array gives "".
        String strCooike = "";
        Header[] headers = responseInfo.getHeaders("Set-Cookie");
        for (Header header : headers) {
            CookieDomain cookie = new CookieDomain();
            strCooike = strCooike.isEmpty() ? header.getValue() : strCooike + ";" + header.getValue();
        }

        return strCooike;
    }

    /**
     * cookie to SP
     *
     * @param cookieStr
     * @param sp
     */
    public static void Cookie2SP(final String cookieStr, final JustSP sp) {
        // A non-empty u_cid value marks the string as a login cookie; without it nothing is
        // written. u_cid itself is not stored.
        if (cookieStr == null || cookieStr.isEmpty() || (CookieUtil.filterValue(cookieStr, "u_cid").isEmpty())) {
            return;
        } else {

            String u_lid = CookieUtil.filterValue(cookieStr, "u_lid");
            String u_id = CookieUtil.filterValue(cookieStr, "u_id");
            String u_co_name = CookieUtil.filterValue(cookieStr, "u_co_name");
            // The name fields are URL-decoded as UTF-8 before storing, while u_lid and u_id are
            // stored exactly as read.
            u_co_name = urlDeocde(u_co_name);
            String u_name = CookieUtil.filterValue(cookieStr, "u_name");
            u_name = urlDeocde(u_name);
            // The login flag is updated first, then the user fields.
            sp.updateLoginFlag();
            sp.updateUserInfo(u_lid, u_id, u_co_name, u_name);
        }
    }

    public static void Cookie2Reg(final String cookieStr) {
        // Banding_Supplier holds a JSON object, and its type, coid, name and phone fields go into
        // static AppConfig fields. If the key is missing or its value does not parse, those fields
        // keep their previous values.
        String supplierstr = CookieUtil.getVal(cookieStr, "Banding_Supplier");
        if (supplierstr == null || supplierstr.isEmpty()) {
        } else {
            try {
                JSONObject supplierjs = JSONObject.parseObject(supplierstr);
                AppConfig.r_type = supplierjs.getString("type");
                AppConfig.r_coid = supplierjs.getString("coid");
                AppConfig.r_name = supplierjs.getString("name");
                AppConfig.r_phone = supplierjs.getString("phone");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns "" for null or empty input or a missing key; otherwise the result is filterValue's
     * result.
     */
    public static String getVal(final String cookieStr, final String key) {

        String result = "";

        if (cookieStr == null || cookieStr.isEmpty()) {
            return result;
        } else {
            result = CookieUtil.filterValue(cookieStr, key);
        }

        return result;
    }

    /**
     * Returns the trimmed value of the first pair whose trimmed name equals key, so "a=1; u_id=42"
     * with key "u_id" gives "42". The contains test is only a quick exit, because a key that
     * appears inside another name or value still has to match a name exactly in the loop. Pairs
     * that do not split into exactly two parts on '=' are skipped.
     */
    private static String filterValue(String cookie, String key) {
        String result = "";
        String[] cookieStrs = cookie.split(";");
        if (cookieStrs.length == 0) {
            return result;
        }
        if (!cookie.contains(key)) {
            return result;
        }
        for (String var : cookieStrs) {
            String[] varr = var.split("=");
            if (varr.length != 2) {
                continue;
            }
            if (varr[0].trim().equals(key)) {
                result = varr[1].trim();
                break;
            }
        }

        return result;
    }

    public static String urlDeocde(String w) {
        String result = w;
        try {
            // '+' and "%20" both decode to a space; on UnsupportedEncodingException the input is
            // returned unchanged.
            result = URLDecoder.decode(w, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return result;
    }
}
