/*
 * Singleton that checks a remote endpoint for a newer app version, shows an upgrade dialog on the
 * foreground activity and drives the APK download through a bound service. init runs only in the
 * main process: it stores the application context, picks the host from the debug flag and
 * registers lifecycle callbacks that track the resumed activity, show a pending version again or
 * check again once enough time has passed. checkUpdate posts the request on the main dispatcher
 * and passes a found version to showUpdateDialogByRS. That dialog's update button binds
 * DownloadService with this object as DownloadCallback, and the download callbacks then update the
 * progress bar, install the file or report failure, and unbind.
 */
package com.braletro.app.lib.update

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import com.braletro.app.lib.http.HttpManager
import com.braletro.app.lib.http.OkHttpImpl
import com.braletro.app.lib.http.RequestObject
import com.braletro.app.lib.update.service.DownloadService
import com.braletro.app.lib.update.utils.AppUpdateUtils
import com.braletro.app.lib.utils.JstUtilManager
import com.braletro.app.lib.utils.platform.ProcessUtil
import com.tortarel.JustErp.common.sp.SPUtil
import com.tortarel.crm.app.utils.GsonUtil

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppUpdate private constructor() : DownloadCallback {

    /**
     * Preference key for the time, in milliseconds as a string, when the user postponed an update;
     * it is sent as lastUpdateTime unless sync is set, and cleared to null when a download
     * finishes.
     */
    private val LAST_UPDATE_KEY = "AppUpdate.lastUpdate"
    private val TEST_HOST = "http://test-api.vendor.example"
    private val RELEASE_HOST = "https://api.vendor.example"

    /**
     * Connection of the latest bind; read only while mServiceBound is true, because reading it
     * before the first bind throws.
     */
    private lateinit var mServiceConnection: ServiceConnection

    private var mServiceBound = false

    /**
     * Set only by init; every other method reads it, so calling them before init, or in a process
     * where init returned early, throws for an uninitialized property.
     */
    private lateinit var context: Context

    private lateinit var host: String

    //是否自动检测更新
    private var mIsAutoUpdate: Boolean = false

    /**
     * Activity between resume and pause; while null, no dialog is shown and download callbacks
     * skip their UI work.
     */
    private var mActivity: Activity? = null

    /**
     * Pending version kept until the user taps later, so each resumed activity can show it again.
     */
    private var updateVersion: UpdateVersion? = null

    private var isDebug: Boolean = false

    @Throws(PackageManager.NameNotFoundException::class)
    fun init(context: Context, isDebug: Boolean, isAutoUpdate: Boolean = true) {
        if (!ProcessUtil.isMainProcess(context)) {
            return
        }

        JstUtilManager.init(context)

        this.context = context.applicationContext
        this.isDebug = isDebug
        host = if (isDebug) TEST_HOST else RELEASE_HOST

        (this.context as Application).registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
                // Dropping the dialog here lets the next resume build a new one on the new
                // activity.
                mActivity = null
                mUpdateDialog?.apply {
                    if (isShowing) {
                        dismiss()
                        mUpdateDialog = null
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                mActivity = activity
                // Example: with no pending version, a last check at 0 and a resume at 1800000 ms,
                // the difference exceeds the threshold and a new check starts.
                if (updateVersion != null && mUpdateDialog == null)
                    updateVersion?.let { showUpdateDialogByRS(it) }
                else if (System.currentTimeMillis() - mLastCheckTime > 1728000L) {
                    //距上次检测超过1728000毫秒则重新检测
                    checkUpdate()
                }
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

        })
        this.mIsAutoUpdate = isAutoUpdate
        if (isAutoUpdate) {
            checkUpdate()
        }
    }

    //上次检测更新的时间，避免频繁进行检测更新接口请求
    private var mLastCheckTime = System.currentTimeMillis()

    /**
     * callback 如果检测到更新会回调Data；如果没有更新，有data时回调onSuccess，否则回调onFailed("暂无更新")
     */
    fun checkUpdate(showDialog: Boolean = true, sync: Boolean = false, updateCallback: UpdateCallback? = null) {
        // Stamped before the request, so a failed call still restarts the interval used in
        // onActivityResumed.
        mLastCheckTime = System.currentTimeMillis()

        GlobalScope.launch(Dispatchers.Main) {
            if (!HttpManager.isInit()) {
                HttpManager(OkHttpImpl())
            }
            val params = hashMapOf<String, Any>()
            // Body has the form {"data": {"appId": ..., "lastUpdateTime": ...}}.
            params["data"] = hashMapOf<String, Any>()
            (params["data"] as HashMap<String, Any>)["appId"] = context.packageName
            // With sync set, the stored postponement time is left out of the request.
            if (SPUtil.get(context).contains(LAST_UPDATE_KEY) && !sync) {
                (params["data"] as HashMap<String, Any>)["lastUpdateTime"] =
                    SPUtil.get(context).getString(LAST_UPDATE_KEY)
            }

            val jsonBody = GsonUtil.objectToJson(params)

            val ro = RequestObject("post", "$host/crm/app/checkUpdate", "application/json",
                data = jsonBody)

            // On failure rs is null, so parsing and result handling are skipped and onFailed is
            // called only once.
            val rs: String? = try {
                HttpManager.getInstance().request(ro) as String
            } catch (e: Exception) {
                e.message?.let { it1 -> log(it1) }
                updateCallback?.onFailed(e.message ?: "请求失败")
                null
            }

            val resultEntity: UpdateRSEntity? = rs?.let {
                try {
                    GsonUtil.jsonToObject(rs, UpdateRSEntity::class.java)
                } catch (e: Exception) {
                    e.message?.let { it1 -> log(it1) }
                    updateCallback?.onFailed(e.message ?: "请求失败")
                    null
                }
            }

            // Code 0 with a new version gives onSuccess and then the dialog if showDialog; code 0
            // without one gives onSuccess when data exists, else onFailed; any other code gives
            // onFailed.
            resultEntity?.run {
                if (code == 0) {
                    if (data != null && data.hasNewVersion) {
                        updateCallback?.onSuccess(data)
                        if (showDialog) {
                            data.newVersion?.let { ver ->
                                showUpdateDialogByRS(ver)
                            }
                        }
                    } else {
                        log(msg ?: "暂无更新")
                        if (data == null) {
                            updateCallback?.onFailed(msg ?: "暂无更新")
                        } else {
                            updateCallback?.onSuccess(data)
                        }
                    }
                } else {
                    updateCallback?.onFailed(msg ?: "请求失败")
                }
            }
        }
    }

    /**
     * Writes only when init was called with isDebug true.
     */
    private fun log(msg: String) {
        if (isDebug) {
            Log.d(this::class.java.simpleName, msg)
        }
    }

    private var mUpdateDialog: JSTUpgradeDialog? = null

    fun showUpdateDialogByRS(updateVersion: UpdateVersion) {
        // An already pending version is not replaced, although the dialog below shows the
        // argument.
        if (this.updateVersion == null) {
            this.updateVersion = updateVersion
        }
        if (!HttpManager.isInit()) {
            HttpManager(OkHttpImpl())
        }
        // The version stays pending, and onActivityResumed shows it later.
        if (mActivity == null) {
            return
        }

        if (mUpdateDialog == null) {
            mUpdateDialog = JSTUpgradeDialog(mActivity!!)
        }
        // A dialog created for an earlier activity is dismissed and rebuilt for the current one.
        if (mUpdateDialog!!.context != mActivity) {
            if (mUpdateDialog!!.isShowing) mUpdateDialog!!.dismiss()
            mUpdateDialog = JSTUpgradeDialog(mActivity!!)
        }
        mUpdateDialog!!.show()
        // Layout is set after show. Example: a screen 1080 px wide with density 3 gives width 864
        // and y offset -60, which is centred and 20 dp above the middle.
        mUpdateDialog!!.window!!.apply {
            val lp = attributes
            lp.gravity = Gravity.CENTER
            lp.width = (this@AppUpdate.context.resources.displayMetrics.widthPixels * 0.8F).toInt()
            lp.y = -(this@AppUpdate.context.resources.displayMetrics.density * 20).toInt()
            attributes = lp
        }
        mUpdateDialog!!.run {
            // The later button appears only when updateType is 0.
            showLaterBtn(updateVersion.updateType == 0)
            setVersionName(updateVersion.versionName)
            setUpdateContentLabel(updateVersion.updateContent)
            setUpdateNowClickListener {
                showProgressBar(true)
                // The download is checked against the MD5 and version code. Notification and
                // auto-install are off, because onFinish installs the file.
                val config = DownloadConfig()
                config.url = updateVersion.url
                config.apkMD5 = updateVersion.appMd5
                config.versionCode = updateVersion.versionCode
                config.showNotification = false //不显示通知栏
                config.installApk = false //不自动安装apk
                startDownloadService(config, this@AppUpdate)
            }
            setLaterClickListener {
                // Clearing the pending version stops resumes from showing it again, and the saved
                // time is sent on the next check.
                this@AppUpdate.updateVersion = null
                SPUtil.get(context).putString(LAST_UPDATE_KEY, System.currentTimeMillis().toString())
                dismiss()
            }
        }
    }

    private fun startDownloadService(config: DownloadConfig, callback: DownloadCallback) {
        val intent = Intent(context, DownloadService::class.java)
        // The old connection is captured before being overwritten and unbound only after the new
        // bind, so the service keeps at least one binding throughout.
        val previousConnection = if (mServiceBound) mServiceConnection else null
        mServiceConnection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {

            }

            // The cast expects DownloadService to return its DownloadBinder, which starts the
            // download with this config and callback.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                (service as DownloadService.DownloadBinder).start(config, callback)
            }

        }
        context.applicationContext.bindService(intent, mServiceConnection,
            Context.BIND_AUTO_CREATE)
        mServiceBound = true
        previousConnection?.let { context.applicationContext.unbindService(it) }
    }

    /**
     * The flag keeps a second call from unbinding again.
     */
    private fun unbindDownloadService() {
        if (mServiceBound) {
            mServiceBound = false
            context.applicationContext.unbindService(mServiceConnection)
        }
    }

    override fun onStart(url: String?) {

    }

    override fun onDownloading(isDownloading: Boolean) {

    }

    /**
     * Example: progress 512 of total 2048 gives 512 / 2048 * 100 = 25; a progress of 0 or below
     * passes -1.
     */
    override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
        mActivity?.runOnUiThread {
            mUpdateDialog?.apply {
                if (!isProgressShow()) {
                    showProgressBar(true)
                }
                if (progress > 0) {
                    setProgressBar((progress * 1.0f / total * 100).toInt())
                } else {
                    setProgressBar(-1)
                }
            }
        }

    }

    override fun onFinish(file: File?, authority: String?) {
        // Clearing the key means the next check sends no lastUpdateTime.
        SPUtil.get(context).putString(LAST_UPDATE_KEY, null)
        unbindDownloadService()
        mActivity?.runOnUiThread {
            mUpdateDialog?.apply {
                // The install starts only if the dialog is still showing, so a dialog dismissed on
                // pause skips it.
                if (isShowing) {
                    AppUpdateUtils.installApk(this@AppUpdate.context, file, authority)
                    mUpdateDialog?.showProgressBar(false)
                }
            }
        }
    }

    /**
     * The service is unbound and the progress bar hidden, so the user can tap update again.
     */
    override fun onError(e: Exception?) {
        unbindDownloadService()
        mActivity?.runOnUiThread {
            Toast.makeText(context, "下载失败请重试", Toast.LENGTH_SHORT).show()
            mUpdateDialog?.showProgressBar(false)
        }
    }

    /**
     * Unbinds the service and dismisses the dialog, but updateVersion stays pending.
     */
    override fun onCancel() {
        unbindDownloadService()
        mUpdateDialog?.dismiss()
    }

    companion object {

        fun getInstance(): AppUpdate {
            return Helper.instance
        }
    }

    /**
     * The holder's instance is created when getInstance first reads it, through JVM class
     * initialization.
     */
    private object Helper {
        val instance = AppUpdate()
    }

}
