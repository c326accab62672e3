/*
 * Base callback that ResponseHandle drives, reporting each request's outcome through onSuccess or
 * onFailure.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

/**
 * 网络请求回调类
 */
public abstract class RequestCallBack<T> {

    /**
     * When true, ResponseHandle hands the raw Response to onSuccess on its own thread, skipping
     * parsing.
     */
    public boolean returnResponse;

    public boolean isReturnResponse() {
        return returnResponse;
    }

    public RequestCallBack(boolean returnResponse) {
        this.returnResponse = returnResponse;
    }

    public RequestCallBack() {
        this.returnResponse = false;
    }

    RequestCallBack innerRequestCallBack;

    public RequestCallBack getInnerRequestCallBack() {
        return innerRequestCallBack;
    }

    public void setInnerRequestCallBack(RequestCallBack requestCallBack) {
        this.innerRequestCallBack = requestCallBack;
    }

    public abstract void onSuccess(final T result, final String message);

    public abstract void onFailure(final int code, final String msg);

}
