/*
 * Turns a RequestObject into an OkHttp request body and builds query strings for GET URLs.
 * requestObjectToRequestBody picks a body by the content type string: a multipart form with text
 * and file parts, a URL-encoded form from the params map, or JSON from the data string. Any other
 * type sends the file whose path is in data, using that type. The private helpers each build one
 * of these bodies, and file parts get a random UUID name that keeps the source extension.
 */
package com.braletro.app.lib.http.util

import android.text.TextUtils
import com.braletro.app.lib.http.NameValuePair
import com.braletro.app.lib.http.RequestObject
import java.io.File
import java.util.UUID
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * http 请求相关
 */
object HttpBuildUtil {
    /**
     * get  url 加 param
     */
    fun getUrlWithParams(url: String?, params: Map<String, String>?): String {
        // A null url gives an empty string instead of throwing.
        if (null == url) {
            return ""
        }

        // An empty map returns the url unchanged. A null map does not match here, so it falls
        // through and the result is the url followed by a bare "?".
        if (params?.isEmpty() == true) {
            return url
        }

        StringBuffer(url).apply {
            append("?")

            // Keys and values are appended without URL encoding. index counts the entries so that
            // "&" goes between pairs but not after the last one, e.g. {a=1, b=2} gives
            // "url?a=1&b=2" in the map's iteration order.
            var index = 0
            params?.entries?.forEach {
                append(it.key)
                append("=")
                append(it.value)

                index += 1
                if (index != params.size) {
                    append("&")
                }
            }
        }.toString().let {
            return it
        }

    }

    /**
     * 转 RequestBody
     */
    fun requestObjectToRequestBody(requestObject: RequestObject): RequestBody {
        // The content type must match these strings exactly. Anything else, such as "image/png",
        // is treated as a file upload with data as the path, and MediaType.parse must succeed or
        // the !! throws.
        return when (requestObject.contentType) {
            "multipart/form-data" -> { // multipart/form-data 表单上传   文件上传参数等
                paramsToMultipartBody(
                    requestObject.multiParams, requestObject.multiFileParams
                )
            }
            "application/x-www-form-urlencoded" -> { // application/x-www-form-urlencoded
                paramsToFormBody(requestObject.params)
            }
            "application/json" -> { // json http
                paramsToJsonBody(requestObject.data)
            }
            else -> { // 文件
                createFileRequestBody(
                    MediaType.parse(requestObject.contentType)!!,
                    File(requestObject.data)
                )
            }
        }
    }

    /**  application/x-www-form-urlencoded  */
    private fun paramsToFormBody(params: List<NameValuePair>?): RequestBody {
        val formBuilder = FormBody.Builder()
        if (null != params && params.isEmpty()) {
            return formBuilder.build()
        }
        params?.forEach {
            formBuilder.add(it.name, it.value)
        }
        return formBuilder.build()
    }

    private fun paramsToFormBody(params: Map<String, String>?): RequestBody {
        val formBuilder = FormBody.Builder()
        // An empty map and a null map both give an empty form body; the early return only skips
        // the loop.
        if (null != params && params.isEmpty()) {
            return formBuilder.build()
        }

        params?.forEach {
            formBuilder.add(it.key, it.value)
        }
        return formBuilder.build()
    }

    /**  json  */
    private fun paramsToJsonBody(jsonData: String?): RequestBody {
        // Null or empty JSON text is sent as "{}", so a missing payload still sends an empty
        // object.
        if (TextUtils.isEmpty(jsonData)) {
            return RequestBody.create(
                MediaType.parse("application/json")!!,
                "{}"
            )
        }
        return RequestBody.create(MediaType.parse("application/json")!!, jsonData)
    }


    /**  http 表单 或者 上传文件    */
    private fun paramsToMultipartBody(
        params: List<NameValuePair>?,
        fileParams: List<NameValuePair>?
    ): RequestBody {
        val requestBuilder = MultipartBody.Builder()
        requestBuilder.setType(MultipartBody.FORM)
        params?.forEach {
            requestBuilder.addFormDataPart(it.name, it.value)
        }

        // Each file part uses the pair's name as the form field and its value as the file path.
        // The part's filename is randomized, and its type is always application/octet-stream.
        fileParams?.forEach {
            val fileName = it.name
            val randomFileName = getRandomFileName(it.value)
            requestBuilder.addFormDataPart(
                fileName, randomFileName,
                createFileRequestBody(
                    MediaType.parse("application/octet-stream")!!, File(it.value)
                )
            )
        }
        return requestBuilder.build()
    }

    private fun getRandomFileName(filePath: String): String {
        var imageType = ""
        val lastIndex = filePath.lastIndexOf('.')
        // lastIndex > 0 ignores a dot at index 0. "/tmp/a.jpg" gives "<uuid>.jpg", and "/tmp/a"
        // with no dot gives "<uuid>." ending in a bare dot.
        if (lastIndex > 0) {
            imageType = filePath.substring(lastIndex + 1)
        }
        return UUID.randomUUID().toString() + "." + imageType
    }

    private fun createFileRequestBody(
        mediaType: MediaType,
        file: File
    ): RequestBody {
        // OkHttp reads the file when it writes the body, not when the body is created here.
        return RequestBody.create(mediaType, file)
    }
}
