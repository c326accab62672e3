/*
 * Single-object counterpart of the list variant: the inherited BaseResponse callbacks do nothing,
 * and subclasses implement overloads that receive a HeaderResponse carrying the reply headers.
 */
package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.model.base.HeaderResponse;

/**
 * 包含RspHeaders的网络请求接口
 *
 * @param <T> 网络请求返回体
 */
public abstract class HeaderDataListener<T> extends DataListener<T> {
    /**
     * 网络请求(success)
     *
     */
    @Override
    public void onSuccess(int code, BaseResponse<T> res) {

    }

    /**
     * 网络请求失败(error)
     *
     */
    @Override
    public void onFailure(int code, BaseResponse<T> res) {

    }

    /**
     * A caller holding a BaseResponse-typed reference reaches the empty override, not this one.
     */
    public abstract void onSuccess(int code, HeaderResponse<T> res);

    public abstract void onFailure(int code, HeaderResponse<T> res);
}
