/*
 * Stores cookies through the persistent jar and also copies each response's cookies into the
 * WebView CookieManager, so web pages see the same session. saveFromResponse first lets the parent
 * keep the cookies, then passes the response host to syncCookie, which writes name=value pairs,
 * moves two host groups onto a parent domain, and flushes the manager.
 */
package com.braletro.app.lib.http.cookie

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import com.braletro.app.lib.utils.JstUtilManager
import java.lang.ref.WeakReference
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * 持久化 cookie，并同步到 WebView 的 CookieManager
 */
class JstCookieJar(cache: CookieCache, persistor: CookiePersistor) :
    PersistentCookieJar(cache, persistor) {

    /**
     * Holds the context only weakly. It is read only on the pre-Lollipop path, to create the
     * CookieSyncManager.
     */
    private var weakReference: WeakReference<Context>? = WeakReference(JstUtilManager.context)

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        super.saveFromResponse(url, cookies)
        // The parent has already stored the cookies, so an error while syncing to WebView is
        // printed and does not undo that.
        try {
            val str: String = url.host()
            syncCookie(str, cookies)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun syncCookie(url: String, cookies: List<Cookie>?) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if (null != cookies && cookies.isNotEmpty()) {
            // 这两类域名下的 cookie 写到一级域名上
            val finalUrl = when {
                url.contains("vendorone") -> {
                    ".vendorone.example"
                }
                url.contains("vendortwo") -> {
                    ".vendortwo.example"
                }
                else -> {
                    url
                }
            }
            for (ck: Cookie in cookies) {
                // Only the name and value are copied. The path, expiry and other attributes of the
                // Cookie are not passed on.
                cookieManager.setCookie(finalUrl, "${ck.name()}=${ck.value()}")
            }
        }
        cookieManager.getCookie(url)
        // On API 21 and above, flush writes the cookies out. Older versions need CookieSyncManager
        // created with a context before sync is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush()
        } else {
            weakReference.let {
                CookieSyncManager.createInstance(it?.get())
            }
            CookieSyncManager.getInstance().sync()
        }
    }

    override fun clear() {
        super.clear()
    }

    override fun clearSession() {
        super.clearSession()
    }
}
