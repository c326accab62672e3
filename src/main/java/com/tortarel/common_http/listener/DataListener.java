package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseResponse;

/**
 * 基础网络请求接口
 *
 * @param <T> 网络请求返回体
 */
public abstract class DataListener<T> {
	/**
	 * Only held here and never invoked by this class. It is null unless set.
	 */
	public DataListener<T> innerCallback;

	public void setInnerCallback(DataListener<T> innerCallback) {
		this.innerCallback = innerCallback;
	}

	public DataListener<T> getInnerCallback() {
		return innerCallback;
	}

	/**
	 * 网络请求(success)
	 *
	 * @param code code
	 * @param res  (服务器返回的原始数据-尽量不用修改)
	 */
	public abstract void onSuccess(int code, BaseResponse<T> res);

	/**
	 * 网络请求失败(error)
	 *
	 * @param code code
	 * @param res  (服务器返回的原始数据-尽量不用修改)
	 */
	public abstract void onFailure(int code, BaseResponse<T> res);
}
