/*
 * Single-object reply envelope mirroring the list one: code, message, trace id, action, a payload
 * of type T and page info.
 */
package com.tortarel.common_http.model.base;

/**
 * 通用实体类
 *
 * @param <T>
 */
public class BaseResponse<T> {
    public String traceId;
    public int code;
    public String msg;
    public String act;
    public T data;
    public BasePageInfo page;

    public BaseResponse() {
    }

    public BaseResponse(String traceId, int code, String msg) {
        this.code = code;
        this.msg = msg;
        this.traceId = traceId;
    }

    public BaseResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Success means code 0, which is also the default when no code is set.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public boolean hasData() {
        return data != null;
    }


    /**
     * traceId is left out of this text.
     */
    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", act='" + act + '\'' +
                ", data=" + data +
                ", page=" + page +
                '}';
    }
}
