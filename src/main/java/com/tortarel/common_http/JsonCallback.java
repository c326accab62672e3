/*
 * Turns an OkHttp response into a BaseResponse, or into a HeaderResponse when the listener is a
 * HeaderDataListener, and hands it to the listener on the main thread. The type of the data field
 * comes from the listener's generic superclass, read by reflection, so the listener has to be a
 * subclass with a concrete type argument. Failures keep the same response shape with a negative
 * code: -1 for network or non-200 status, -2 for read or parse errors, and -3 when parsing yields
 * nothing. Each response carries the request's "timestamp" header as its traceId.
 */
package com.tortarel.common_http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.listener.HeaderDataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.tortarel.common_http.model.base.HeaderResponse;
import com.tortarel.common_http.util.tools.Logs;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @param <T>
 *     T is extends BaseResponse's Data
 */
public class JsonCallback<T> implements Callback {
    /**
     * Passed back unchanged with each result, so one listener can tell its requests apart.
     */
    private int eventId;
    private Handler mUIHandler;
    private DataListener<T> mListener;

    private static final String TAG = JsonCallback.class.getSimpleName();
    protected final int NETWORK_ERROR = -1;
    protected final int JSON_ERROR = -2;
    protected final int OTHER_ERROR = -3;

    public JsonCallback(int eventId, DataListener<T> listener) {
        this.eventId = eventId;
        mListener = listener;
        // Bound to the main looper, so listener methods run on the UI thread even though OkHttp
        // calls onFailure and onResponse on a background thread.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String traceId = "";

        try {
            // header() returns null when the header is absent, so traceId becomes null rather than
            // staying "".
            traceId = call.request().header("timestamp");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // The HeaderResponse type has to match the listener, because callback2UI casts to it for a
        // HeaderDataListener.
        BaseResponse<T> responseBody = mListener instanceof HeaderDataListener
                ? new HeaderResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败")
                : new BaseResponse<T>(traceId, NETWORK_ERROR, "服务器请求失败");
        callback2UI(false, eventId, responseBody);
    }

    //拿到service返回的json数据 组合为对象
    @Override
    public void onResponse(Call call, Response response) {
        handleResponse(response);
    }

    private void handleResponse(Response response) {
        String traceId = "";
        try {
            traceId = response.request().header("timestamp");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Any other status, including other 2xx codes such as 204, counts as failure.
        if (response.code() != 200) {
            if(mListener instanceof HeaderDataListener){
                HeaderResponse<T> responseBody = new HeaderResponse(traceId, NETWORK_ERROR, "服务器请求失败");
                callback2UI(false, eventId, responseBody);
            }else {
                BaseResponse<T> responseBody = new BaseResponse<>(traceId, NETWORK_ERROR, "服务器请求失败");
                callback2UI(false, eventId, responseBody);
            }
            // The body is closed to release the connection, since it is not read on this path.
            if (response.body() != null) {
                response.body().close();
            }
            return;
        }

        if (response.body() == null) {
            if(mListener instanceof HeaderDataListener){
                HeaderResponse<T> responseBody = new HeaderResponse<>(traceId, NETWORK_ERROR, "服务器请求失败");
                callback2UI(false, eventId, responseBody);
            }else {
                BaseResponse<T> responseBody = new BaseResponse<>(traceId, NETWORK_ERROR, "服务器请求失败");
                callback2UI(false, eventId, responseBody);
            }
            return;
        }

        BaseResponse<T> responseBody = null;

        try {
            // string() reads the whole body and closes it, so it can be read only once.
            String respStr = response.body().string();

            // 取监听器的泛型参数作为解析类型
            Type superClass = mListener.getClass().getGenericSuperclass();

            if(mListener instanceof HeaderDataListener){
                // The class found by getRecursiveTypeClass fills in T, so the data field is parsed
                // as that class.
                HeaderResponse<T> headerResponseData = JSONObject.parseObject(respStr, new TypeReference<HeaderResponse<T>>(getRecursiveTypeClass(superClass)) {});
                //把response中的header用给HeaderResponse中
                headerResponseData.headers = response.headers();
                responseBody = headerResponseData;
            }else {
                responseBody = JSONObject.parseObject(respStr, new TypeReference<BaseResponse<T>>(getRecursiveTypeClass(superClass)) {});
            }

            if (responseBody != null) {
                // Set after parsing, so any traceId in the JSON is replaced by the request
                // timestamp.
                responseBody.traceId = traceId;
            }
        } catch (Throwable e) {
            // Read errors from string() land here too, so they are reported as -2 and not as
            // network errors.
            if(mListener instanceof HeaderDataListener){
                HeaderResponse<T> headerResponseData = new HeaderResponse<>(traceId, JSON_ERROR, "数据不合法");
                callback2UI(false, eventId,headerResponseData);
            }else {
                BaseResponse<T> responseBodyError = new BaseResponse<>(traceId, JSON_ERROR, "数据不合法");
                callback2UI(false, eventId, responseBodyError);
            }

            e.printStackTrace();
            return;
        }

        // parseObject gives null for empty text, so an empty 200 body ends up here as -3.
        if (responseBody != null) {
            callback2UI(true, eventId, responseBody);
        } else {
            if(mListener instanceof HeaderDataListener){
                HeaderResponse<T> headerResponseData = new HeaderResponse<>(traceId, OTHER_ERROR, "数据异常");
                callback2UI(false, eventId,headerResponseData);
            }else {
                BaseResponse<T> responseBodyOther = new BaseResponse<>(traceId, OTHER_ERROR, "数据异常");
                callback2UI(false, eventId, responseBodyOther);
            }
        }

    }

    /**
     * For both outcomes the inner callback is called before the listener's own method. Exceptions
     * thrown by either are logged and swallowed on the main thread.
     */
    private void callback2UI(final boolean isSuccess, final int eventId, final BaseResponse responseData) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no listener, the result is dropped.
                    if (mListener != null) {
                        if (isSuccess) {
                            if (mListener.getInnerCallback() != null) {
                                mListener.getInnerCallback().onSuccess(eventId, responseData);
                            }

                            if(mListener instanceof HeaderDataListener){
                                ((HeaderDataListener<T>) mListener).onSuccess(eventId, (HeaderResponse<T>) responseData);
                            }else {
                                if (mListener != null) {
                                    mListener.onSuccess(eventId, responseData);
                                }
                            }
                        } else {
                            if (mListener.getInnerCallback() != null) {
                                mListener.getInnerCallback().onFailure(eventId, responseData);
                            }
                            if(mListener instanceof HeaderDataListener){
                                ((HeaderDataListener<T>) mListener).onFailure(eventId, (HeaderResponse<T>) responseData);
                            }else {
                                mListener.onFailure(eventId, responseData);

                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logs.e(TAG, "callUI-" + e.toString());
                }
            }
        });
    }


    /**
     * Takes the first type argument and keeps going into it while it is generic. For example,
     * DataListener<Order> yields Order.class, and DataListener<List<Order>> goes into List<Order>
     * and also yields Order.class. A superclass without type arguments gives null.
     */
    private Class<T> getRecursiveTypeClass(Type superClass) {
        Class<T> tClass = null;
        if (superClass instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) superClass;
            Type[] types = parameterizedType.getActualTypeArguments();
            Type type = types[0];
            if (type instanceof ParameterizedType) {
                return getRecursiveTypeClass(type);
            } else {
                // A wildcard or type variable here makes this cast throw. handleResponse catches
                // that and reports it as -2.
                tClass = (Class) types[0];
            }
        }
        return tClass;
    }

}
