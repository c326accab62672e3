/*
 * Wraps the StaticsManager tracking SDK in static helpers. Each helper catches and prints any
 * Throwable, so a tracking failure does not propagate to the caller. The companion holds one
 * shared urlRoot reporting domain. init, setGlobalDomain and every event helper except login and
 * logout overwrite it when given a non-null domain, and that value stays in effect for later calls
 * that pass none. init also hands the SDK a callback that fills the map it receives with network
 * type, debug and simulator flags, build and version code.
 */
package com.tortarel.JustErp.common.util

import android.content.Context
import com.braletro.app.lib.statics.LoginInfoSimple
import com.braletro.app.lib.statics.StaticsManager
import com.tortarel.common_http.util.tools.NetUtils

/**
 * 数据埋点工具类
 */
class StatUtils {

    /**
     * The companion is named, so instance.urlRoot and urlRoot refer to the same field.
     */
    companion object instance {
        /**
         * Shared reporting root. The event helpers send it as urlRoot ?: "", so a null never
         * reaches the SDK.
         */
        var urlRoot: String? = ""

        /**
         * Reads the versionCode of this app's own package. If the lookup throws, it returns 0, so
         * the report then shows version 0.
         */
        fun getVersionCode(context: Context): Int {
            var verCode = 0
            try {
                val packageManager = context.applicationContext.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                verCode = packageInfo.versionCode
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return verCode
        }

        /**
         * 初始化 SDK
         */
        fun init(
            context: Context,
            isDebug: Boolean,
            isSimulator: Boolean,
            build: String,
            domain: String? = null
        ) {
            try {
                // A non-null domain replaces the shared root before the SDK receives it. Null
                // keeps the current root.
                domain?.let { instance.urlRoot = it }
                StaticsManager.init(
                    isDebug,
                    context,
                    "android-pda",
                    "pda-track",
                    urlRoot ?: ""
                ) { map ->
                    val netType = NetUtils.getNetWork()
                    // These values are read each time the callback runs, not once at init. For
                    // example, a network change between two runs gives different net_type entries.
                    map["net_type"] = netType
                    map["is_debug"] = isDebug.toString()
                    map["is_simulator"] = isSimulator.toString()
                    // Debug runs report the fixed "---" in place of the build string passed in.
                    map["build"] = if (isDebug) "---" else build
                    map["app_vcode"] = getVersionCode(context).toString()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 设置全局上报域名
         */
        fun setGlobalDomain(domain: String?) {
            // Stores the domain first, then pushes the current root to the SDK. With a null
            // argument, it re-sends the existing root.
            domain?.let { instance.urlRoot = it }
            try {
                urlRoot?.let { StaticsManager.setGlobalDomain(it) }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 发送自定义事件，ext 可为任意类型
         */
        fun sendEvent(
            eventId: String,
            ext: Any? = null,
            domain: String? = null
        ) {
            try {
                // ext goes to the SDK as given, including null.
                domain?.apply { instance.urlRoot = this }
                StaticsManager.sendEvent(eventId, ext, urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 上报元素事件
         */
        fun element(
            elementCode: String,
            ext: Any?,
            domain: String?
        ) {
            try {
                // domain has no default here, so every caller must pass it, but null still keeps
                // the current root.
                domain?.apply { instance.urlRoot = this }
                StaticsManager.element(elementCode, ext, urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 页面开始埋点
         */
        fun onPageStart(
            pageCode: String,
            pageName: String,
            domain: String? = null
        ) {
            try {
                domain?.apply { instance.urlRoot = this }
                // Sends null as ext. This overload and the next one differ only in that argument.
                StaticsManager.onPageStart(
                    pageCode,
                    pageName,
                    null,
                    urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 页面开始埋点，ext 可为任意类型
         */
        fun onPageStart(
            pageCode: String,
            pageName: String,
            ext: Any? = null,
            domain: String? = null
        ) {
            try {
                // Same flow as the overload above, but it forwards the caller's ext.
                domain?.apply { instance.urlRoot = this }
                StaticsManager.onPageStart(
                    pageCode,
                    pageName,
                    ext,
                    urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 页面结束埋点
         */
        fun onPageEnd(pageCode: String, domain: String? = null) {
            try {
                domain?.apply { instance.urlRoot = this }
                // A domain passed here also becomes the root for every later call.
                StaticsManager.onPageEnd(pageCode, urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * App 启动
         */
        fun onAppLaunch(domain: String? = null) {
            try {
                domain?.apply { instance.urlRoot = this }
                // The launch, foreground and background helpers share one pattern: an optional
                // domain update, then one SDK call with the current root.
                StaticsManager.onAppLaunch(urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * App 前台
         */
        fun onAppForeground(domain: String? = null) {
            try {
                domain?.apply { instance.urlRoot = this }
                StaticsManager.onAppForeground(urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * App 后台
         */
        fun onAppBackground(domain: String? = null) {
            try {
                domain?.apply { instance.urlRoot = this }
                StaticsManager.onAppBackground(urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 用户登录
         */
        fun login(uid: String, uname: String, ucoid: String, uconame: String) {
            try {
                // Builds the login record from the four user fields with null as its fifth
                // argument. No domain is set or sent here.
                val loginInfo = LoginInfoSimple(uid, uname, ucoid, uconame,null)
                StaticsManager.login(loginInfo)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 用户注销
         */
        fun logout() {
            try {
                // Takes no domain and leaves urlRoot unchanged.
                StaticsManager.logout()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

}
