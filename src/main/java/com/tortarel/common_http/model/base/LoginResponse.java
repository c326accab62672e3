/*
 * Login reply carrying code, message, payload, a concurrent map of cookies and the response
 * headers, with the same success and data checks as the other envelopes.
 */
package com.tortarel.common_http.model.base;

import com.tortarel.common_http.util.tools.GsonUtil;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

/**
 * 登录通用的实体类
 *
 * @param <T>
 */
public class LoginResponse<T> {
	public int code;
	public String msg;
	public String act;
	public T data;
	public ConcurrentHashMap<String, String> cookie;
	public Headers headers;

	public LoginResponse() {
	}

	public LoginResponse(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public boolean hasData() {
		return data != null;
	}

	@Override
	public String toString() {
		// Renders the object as JSON through GsonUtil rather than a hand-written string.
		return GsonUtil.getInstance().toJson(this);
	}
}
