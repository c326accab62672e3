/*
 * Redirects list callbacks toward header-carrying responses: the inherited BaseListResponse
 * callbacks become empty no-ops, and subclasses must implement the HeaderListResponse overloads
 * instead.
 */
package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.HeaderListResponse;

/**
 * 包含RspHeaders的网络请求接口(List类型)
 *
 * @param <T> 网络请求返回体
 */
public abstract class HeaderDataListListener<T> extends DataListListener<T> {

    /**
     * 网络请求(success)
     */
    @Override
    public void onSuccess(int code, BaseListResponse<T> res) {

    }

    /**
     * 网络请求失败(error)
     */
    @Override
    public void onFailure(int code, BaseListResponse<T> res) {

    }


    /**
     * Java picks this overload only when the argument's static type is HeaderListResponse.
     */
    public abstract void onSuccess(int code, HeaderListResponse<T> res);

    public abstract void onFailure(int code, HeaderListResponse<T> res);
}
