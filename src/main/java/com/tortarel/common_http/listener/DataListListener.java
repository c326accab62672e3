package com.tortarel.common_http.listener;

import com.tortarel.common_http.model.base.BaseListResponse;

/**
 * 基础网络请求接口(List类型)
 *
 * @param <T> 网络请求返回体
 */
public abstract class DataListListener<T> {

    /**
     * This class only stores the chained listener. Nothing here calls it, so forwarding is up to
     * the caller.
     */
    public DataListListener<T> innerCallback;

    public void setInnerCallback(DataListListener<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    /**
     * Returns null until setInnerCallback has been called.
     */
    public DataListListener<T> getInnerCallback() {
        return innerCallback;
    }

    /**
     * 网络请求(success)
     *
     * @param code code
     * @param res  (服务器返回的原始数据-尽量不用修改)
     */
    public abstract void onSuccess(int code, BaseListResponse<T> res);

    /**
     * 网络请求失败(error)
     *
     * @param code code
     * @param res  (服务器返回的原始数据-尽量不用修改)
     */
    public abstract void onFailure(int code, BaseListResponse<T> res);
}
