/*
 * List reply that also keeps the OkHttp response headers; the constructors only forward to the
 * parent, and headers stays null until assigned.
 */
package com.tortarel.common_http.model.base;

import okhttp3.Headers;

/**
 * 带Headers的通用列表实体类
 *
 * @param <T>
 */
public class HeaderListResponse<T> extends BaseListResponse<T> {

	public HeaderListResponse() {
		super();
	}

	public HeaderListResponse(int code, String msg) {
		super(code, msg);
	}

	public HeaderListResponse(String traceId, int code, String msg) {
		super(traceId, code, msg);
	}

	public Headers headers;
}
