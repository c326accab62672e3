/*
 * Declares the events a download reports: start, progress, finish, error, cancel and downloading
 * state.
 */
package com.braletro.app.lib.update

import java.io.File

interface DownloadCallback
{
    fun onStart(url: String?)
    fun onProgress(progress: Long, total: Long, isChange: Boolean)
    fun onFinish(file: File?, authority: String?)
    fun onError(e: Exception?)
    fun onCancel()
    fun onDownloading(isDownloading: Boolean)
}
