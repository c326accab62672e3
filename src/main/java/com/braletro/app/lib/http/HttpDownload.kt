/*
 * Downloads a GET response body into a file in the app cache directory and reports start,
 * per-chunk progress and completion to the listener on the main dispatcher. Reading and writing
 * run on whatever dispatcher calls this function, and only the listener callbacks switch to Main.
 * The file is returned only when the bytes written equal the reported content length; otherwise
 * the result is null.
 */
package com.braletro.app.lib.http

import com.braletro.app.lib.http.progress.ProgressListener
import com.braletro.app.lib.utils.JstUtilManager
import com.braletro.app.lib.utils.platform.StorageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadFile(
    requestObject: RequestObject,
    progressListener: ProgressListener
): File? {
    return HttpManager.getInstance().doGet(requestObject).body()?.let {
        var responseStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        var tmp: File? = null
        var total: Long = 0
        try {
            responseStream = it.byteStream()
            // The file name is the current millisecond time plus the URL's extension: for
            // ".../a/pic.png?x=1" the last path segment is "pic.png", giving "<millis>.png"; a
            // segment without a dot adds no extension.
            tmp = File(
                StorageUtils.getCacheDirectory(JstUtilManager.context),
                System.currentTimeMillis().toString() + requestObject.url.substringBefore("?")
                    .substringAfterLast("/").let { name ->
                        if (name.contains(".")) name.substring(name.lastIndexOf(".")) else ""
                    }
            )
            if (!tmp.parentFile.exists()) {
                tmp.parentFile.mkdirs()
            }
            if (!tmp.exists()) {
                tmp.createNewFile()
            }
            outputStream = FileOutputStream(tmp)
            val buf = ByteArray(1024)
            var len: Int
            val contentLength: Long = it.contentLength()
            var progress: Long
            withContext(Dispatchers.Main) {
                progressListener.onStart(contentLength)
            }
            while (responseStream.read(buf).also { len = it } != -1) {
                outputStream.write(buf, 0, len)
                progress = len.toLong()
                total += progress
                withContext(Dispatchers.Main) {
                    progressListener.onProgress(total, contentLength)
                }
            }
            // OkHttp reports contentLength() as -1 when the length is unknown, so such downloads
            // never match here and yield null.
            if (total == contentLength) {
                withContext(Dispatchers.Main) {
                    progressListener.onEnd(total, contentLength)
                }
                return tmp
            }
        } catch (e: Exception) {
            if (null != tmp && tmp.exists()) tmp.delete()
        } finally {
            responseStream?.close()
            if (null != outputStream) {
                outputStream.flush()
                outputStream.close()
            }
        }
        null
    }
}
