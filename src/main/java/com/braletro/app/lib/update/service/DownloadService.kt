/*
 * A client binds, gets a DownloadBinder and calls start. startDownload checks the busy flag and
 * the url, and makes sure the shared context and HttpManager exist. It then launches one coroutine
 * that downloads on the IO dispatcher, checks the MD5 and hands the file to the callback and the
 * installer. The scope lives as long as the service and is cancelled in onDestroy.
 */
package com.braletro.app.lib.update.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.braletro.app.lib.http.HttpManager
import com.braletro.app.lib.http.OkHttpImpl
import com.braletro.app.lib.http.RequestObject
import com.braletro.app.lib.http.downloadFile
import com.braletro.app.lib.http.progress.ProgressListener
import com.braletro.app.lib.update.DownloadCallback
import com.braletro.app.lib.update.DownloadConfig
import com.braletro.app.lib.update.utils.AppUpdateUtils
import com.braletro.app.lib.utils.JstUtilManager
import com.braletro.app.lib.utils.commons.MD5Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bound service that downloads an update apk. DownloadBinder.start runs one download and reports
 * start, progress, finish (with the file and the FileProvider authority) or error to the callback on
 * the main thread. A file whose MD5 differs from the config's is deleted and reported as an error.
 * (Progress is reported to the callback only; no notification is posted.)
 */
class DownloadService : Service() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope; Main makes the code between
     * the withContext blocks run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var isDownloading = false

    inner class DownloadBinder : Binder() {
        fun start(config: DownloadConfig, callback: DownloadCallback) {
            startDownload(config, callback)
        }
    }

    override fun onBind(intent: Intent?): IBinder = DownloadBinder()

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun startDownload(config: DownloadConfig, callback: DownloadCallback) {
        // A second start while one runs is not queued: the caller only gets onDownloading(true).
        if (isDownloading) {
            callback.onDownloading(true)
            return
        }
        val url = config.url
        if (url.isNullOrEmpty()) {
            callback.onError(IllegalArgumentException("download url is empty"))
            return
        }
        // Initialised only when the host app has not done it, so an existing setup is kept.
        if (JstUtilManager.context == null) {
            JstUtilManager.init(this)
        }
        if (!HttpManager.isInit()) {
            // The constructor registers the new object as HttpManager's instance; it is not stored
            // here.
            HttpManager(OkHttpImpl())
        }
        isDownloading = true
        callback.onStart(url)
        scope.launch {
            try {
                var lastPercent = -1L
                val file = withContext(Dispatchers.IO) {
                    downloadFile(RequestObject("get", url, ""), object : ProgressListener {
                        override fun onStart(contentLength: Long) {
                            callback.onProgress(0, contentLength, true)
                        }

                        override fun onProgress(current: Long, contentLength: Long) {
                            // Progress is flagged only when the whole percent changes. With
                            // contentLength 2000, current 25 and 35 both give 1, so only the first
                            // is flagged. An unknown length gives -1 every time and is never
                            // flagged here.
                            val percent = if (contentLength > 0) current * 100 / contentLength else -1
                            callback.onProgress(current, contentLength, percent != lastPercent)
                            lastPercent = percent
                        }

                        override fun onEnd(current: Long, contentLength: Long) {
                            callback.onProgress(current, contentLength, true)
                        }
                    })
                }
                if (file == null) {
                    callback.onError(Exception("download failed"))
                    return@launch
                }
                val md5 = config.apkMD5
                if (!md5.isNullOrEmpty()) {
                    val fileMd5 = withContext(Dispatchers.IO) { MD5Utils.md5(file) }
                    // Compared ignoring case since MD5Utils returns lowercase hex; an unreadable
                    // file yields an empty hash, which fails the check.
                    if (!md5.equals(fileMd5, ignoreCase = true)) {
                        file.delete()
                        callback.onError(Exception("md5 check failed"))
                        return@launch
                    }
                }
                val authority = AppUpdateUtils.getFileProviderAuthority(this@DownloadService)
                callback.onFinish(file, authority)
                if (config.installApk) {
                    AppUpdateUtils.installApk(this@DownloadService, file, authority)
                }
            } catch (e: Exception) {
                callback.onError(e)
            } finally {
                isDownloading = false
                callback.onDownloading(false)
            }
        }
    }
}
