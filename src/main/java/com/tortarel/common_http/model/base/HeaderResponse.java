/*
 * Single-object reply with the OkHttp response headers attached; headers stays null unless set
 * after construction.
 */
package com.tortarel.common_http.model.base;

import okhttp3.Headers;

/**
 * 带Headers的通用实体类
 *
 * @param <T>
 */
public class HeaderResponse<T> extends BaseResponse<T> {

	public HeaderResponse() {
		super();
	}

	public HeaderResponse(int code, String msg) {
		super(code, msg);
	}

	public HeaderResponse(String traceId, int code, String msg) {
		super(traceId, code, msg);
	}

	public Headers headers;
}
