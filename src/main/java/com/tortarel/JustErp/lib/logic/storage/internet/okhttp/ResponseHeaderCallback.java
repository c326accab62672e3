/*
 * Callback variant whose mHeaders field receives the response headers before any result is
 * delivered.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import okhttp3.Headers;

/**
 * 还需要Response中header数据可使用ResponseHeaderCallback
 * ResponseHandle会把响应的header设置到mHeaders
 */
public abstract class ResponseHeaderCallback<T> extends RequestCallBack<T> {

    protected Headers mHeaders;

}
