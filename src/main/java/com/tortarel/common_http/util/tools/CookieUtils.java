/*
 * Merges a freshly received cookie list into an existing one by cookie name, mutating and
 * returning the existing list.
 */
package com.tortarel.common_http.util.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * CookieUtil
 *
 */
public final class CookieUtils {

    private CookieUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 将新cookie合并到已有列表：同名的更新值，新名称的追加到末尾
     */
    public static synchronized List<Cookie> getCompareCookie(ArrayList<Cookie> cookies, ArrayList<Cookie> cookiesnew) {
        List<Cookie> result = new ArrayList<>();
        if (cookiesnew != null && cookiesnew.size() > 0) {
            for (Cookie cookie : cookiesnew) {
                boolean add = false;
                // Only entries present before this call are searched, since unmatched cookies are
                // appended after the loop; two new cookies with the same unseen name are therefore
                // both appended.
                for (int i = 0; cookies != null && i < cookies.size(); i++) {
                    Cookie cookieItem = cookies.get(i);
                    if (cookieItem != null && cookie != null && TextUtils.equals(cookieItem.name(), cookie.name())) {
                        if (!TextUtils.equals(cookieItem.value(), cookie.value())) {
                            cookies.set(i, cookie);
                        }
                        add = true;
                        break;
                    }
                }
                if (!add) {
                    result.add(cookie);
                }
            }
            if (cookies != null) {
                cookies.addAll(result);
            }
        }
        // Example: existing [a=1, b=2] and new [b=3, c=4] give [a=1, b=3, c=4]; a null existing
        // list yields null.
        return cookies;
    }
}
