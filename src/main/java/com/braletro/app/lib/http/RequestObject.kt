package com.braletro.app.lib.http

/**
 * 请求时候用到的对象
 * @property method String
 * @property url String
 * @property contentType String
 * @property params Map<String, String>?
 * @property multiParams List<NameValuePair>?
 * @property multiFileParams List<NameValuePair>?
 * @property data String?
 * @property jstSign String?
 * @constructor
 */
data class RequestObject(
    var method: String,
    var url: String,
    var contentType: String,
    var params: Map<String, String>? = null,
    var multiParams: List<NameValuePair>? = null,
    var multiFileParams: List<NameValuePair>? = null,
    var data: String? = null,
    var jstSign: String? = null
)
