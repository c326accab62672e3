/*
 * Sends a request through HttpManager, picking the call from the method string, and returns the
 * response body as text. Before sending, .jpg and .png paths in multipart file parameters or in
 * image-typed data are replaced with the paths of copies compressed by Compressor with its default
 * constraints.
 */
package com.braletro.app.lib.http

import com.braletro.app.lib.utils.JstUtilManager
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.File
import okhttp3.Response

internal suspend fun requestData(requestObject: RequestObject): String? {
    if (requestObject.contentType == "multipart/form-data") {
        requestObject.multiFileParams?.forEach {
            if (it.value.endsWith(".jpg") || it.value.endsWith(".png")) {
                val file = Compressor.compress(
                    JstUtilManager.context,
                    File(it.value)
                ) {
                    default()
                }
                it.value = file.absolutePath
            }
        }
    }
    if (requestObject.contentType.startsWith("image/") && !requestObject.data.isNullOrEmpty()) {
        if (requestObject.data!!.endsWith(".jpg") || requestObject.data!!.endsWith(".png")) {
            val file = Compressor.compress(
                JstUtilManager.context,
                File(requestObject.data!!)
            ) {
                default()
            }
            requestObject.data = file.absolutePath
        }
    }
    // Matching is case-sensitive, so any other method string, such as "POST" or "patch", is sent
    // as a POST.
    val response: Response = when (requestObject.method) {
        "post" -> HttpManager.getInstance().doPost(requestObject)
        "put" -> HttpManager.getInstance().doPut(requestObject)
        "delete" -> HttpManager.getInstance().doDelete(requestObject)
        "get" -> HttpManager.getInstance().doGet(requestObject)
        else -> HttpManager.getInstance().doPost(requestObject)
    }
    // string() reads the whole body into memory at once.
    val responseBody = response.body()?.string()
    return responseBody
}
