/*
 * HttpManager forwards each do* call here, and each method builds a Request from the RequestObject
 * and runs it on the calling thread, blocking until the response arrives. The client can be passed
 * in; by default each instance builds its own with a 20-second connect timeout and 60-second read
 * and write timeouts.
 */
package com.braletro.app.lib.http

import com.braletro.app.lib.http.util.HttpBuildUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Runs RequestObjects synchronously on OkHttp. GET and DELETE put params on the URL; POST and PUT
 * send the body HttpBuildUtil builds for the content type.
 */
open class OkHttpImpl(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
) {

    open fun doGet(requestObject: RequestObject): Response {
        val request = Request.Builder()
            .url(HttpBuildUtil.getUrlWithParams(requestObject.url, requestObject.params))
            .get()
            .build()
        // execute() throws IOException on a network failure but returns non-2xx responses
        // normally; the caller owns the open Response and must close it.
        return client.newCall(request).execute()
    }

    open fun doPost(requestObject: RequestObject): Response {
        val request = Request.Builder()
            .url(requestObject.url)
            .post(HttpBuildUtil.requestObjectToRequestBody(requestObject))
            .build()
        return client.newCall(request).execute()
    }

    open fun doPut(requestObject: RequestObject): Response {
        val request = Request.Builder()
            .url(requestObject.url)
            .put(HttpBuildUtil.requestObjectToRequestBody(requestObject))
            .build()
        return client.newCall(request).execute()
    }

    open fun doDelete(requestObject: RequestObject): Response {
        val request = Request.Builder()
            .url(HttpBuildUtil.getUrlWithParams(requestObject.url, requestObject.params))
            .delete()
            .build()
        return client.newCall(request).execute()
    }
}
