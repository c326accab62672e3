package com.braletro.app.lib.http

/**
 * One form field or file part of a request: name, and the value (for file parts, the file path).
 */
data class NameValuePair(var name: String, var value: String)
