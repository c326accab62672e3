/*
 * Generic list reply envelope: a code, message and trace id beside a list payload and page info,
 * with helpers that read success and data presence.
 */
package com.tortarel.common_http.model.base;

import java.util.List;

/**
 * 通用的 列表实体类
 *
 * @param <T>
 */
public class BaseListResponse<T> {
	public String traceId;
	public int code;
	public String msg;
	public String act;
	public List<T> data;
	public BasePageInfo page;

	public BaseListResponse() {
	}

	public BaseListResponse(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public BaseListResponse(String traceId, int code, String msg) {
		this.traceId = traceId;
		this.code = code;
		this.msg = msg;
	}

	/**
	 * The no-arg constructor leaves code at 0, so an unfilled response counts as success.
	 */
	public boolean isSuccess() {
		return code == 0;
	}

	/**
	 * An empty list still counts as data; only null does not.
	 */
	public boolean hasData() {
		return data != null;
	}

	@Override
	public String toString() {
		return "BaseListResponse{" +
				"traceId='" + traceId + '\'' +
				", code=" + code +
				", msg='" + msg + '\'' +
				", act='" + act + '\'' +
				", data=" + data +
				", page=" + page +
				'}';
	}
}
