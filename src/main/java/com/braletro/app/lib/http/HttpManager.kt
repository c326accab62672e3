package com.braletro.app.lib.http

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

/**
 * Entry point of the lib's HTTP calls. Constructing it with an OkHttpImpl makes it the instance
 * getInstance() returns; the do* calls block, request() runs on the IO dispatcher and returns the
 * body text.
 */
class HttpManager(private val impl: OkHttpImpl) {

    init {
        instance = this
    }

    fun doGet(requestObject: RequestObject): Response = impl.doGet(requestObject)

    fun doPost(requestObject: RequestObject): Response = impl.doPost(requestObject)

    fun doPut(requestObject: RequestObject): Response = impl.doPut(requestObject)

    fun doDelete(requestObject: RequestObject): Response = impl.doDelete(requestObject)

    /**
     * Sends the request off the main thread; the body text, or null when there is none.
     */
    suspend fun request(requestObject: RequestObject): String? = withContext(Dispatchers.IO) {
        requestData(requestObject)
    }

    companion object {
        @Volatile
        private var instance: HttpManager? = null

        @JvmStatic
        fun isInit(): Boolean = instance != null

        @JvmStatic
        fun getInstance(): HttpManager =
            instance ?: throw IllegalStateException("HttpManager is not initialised")
    }
}
