package com.braletro.app.lib.http.progress

/**
 * Download progress, in bytes; contentLength is -1 when the server did not send it.
 */
interface ProgressListener {
    fun onStart(contentLength: Long)
    fun onProgress(current: Long, contentLength: Long)
    fun onEnd(current: Long, contentLength: Long)
}
