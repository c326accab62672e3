/*
 * Adapts an OkHttp Callback into a typed list result delivered to a DataListListener on the
 * Android main thread. On completion, onFailure or onResponse removes the call from OkNetCore's
 * shared call list. It then builds a BaseListResponse, or a HeaderListResponse when the listener
 * is a HeaderDataListListener, and passes it to callback2UI. handleResponse reads the body and
 * parses it with fastjson, resolving T from the listener's generic superclass through
 * getRecursiveTypeClass. Codes match the single-object callback: -999 timeout, -1 transport or
 * HTTP error, -3 read or parse exception, -4 no parsed object.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.HeaderDataListListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.HeaderListResponse;
import com.tortarel.common_http.util.tools.Logs;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class WebapiListCallBack<T> implements Callback {
	private final static String TAG = WebapiListCallBack.class.getSimpleName();

	/**
	 * Tied to the main looper in the constructor, so results posted from OkHttp's worker thread
	 * run on the UI thread.
	 */
	private Handler mUIHandler;
	private DataListListener<T> mListener;
	/**
	 * Returned with every result, letting a listener shared by several requests tell them apart.
	 */
	private int eventId;

	/**
	 * Both are used only in onFailure, for the analytics and debug reports.
	 */
	private String url;
	private String args;

	public WebapiListCallBack(int eventId, String url, String args, DataListListener<T> listener) {
		this.eventId = eventId;
		this.mListener = listener;
		mUIHandler = new Handler(Looper.getMainLooper());
		this.url = url;
		this.args = args;
	}

	@Override
	public void onFailure(final Call call, final IOException ioexception) {

		try{
			// Each finished request takes its own call off OkNetCore's shared call queue.
			// Errors here are swallowed so the listener is still notified.
			if(!OkNetCore.newInstance().getCalls().isEmpty()) {
				final Call removeCall = OkNetCore.newInstance().getCalls().remove(call) ? call : null;
				DebugLog.w("okCallqueue-remove-webapiListFailure",removeCall + " /  " + call);
			}

		}
		catch (Throwable e){
			e.printStackTrace();
		}

		// The "timestamp" request header is reused as the trace id on every response built below;
		// empty if it cannot be read.
		String traceId = "";
		try {
			traceId = call.request().header("timestamp");
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		boolean header = mListener instanceof HeaderDataListListener;
		// Unlike the single-object callback, the message never depends on the URL: a timeout gives
		// -999 with the timeout text, any other IOException -1 with the generic text.
		boolean timeout = ioexception instanceof SocketTimeoutException;
		String msg = timeout ? "请求超时，请检查网络后再试(timeout)" : "请求失败，请稍候再试(error)";
		int code = timeout ? -999 : -1;
		// Notifying before reporting means a throw in the analytics or debug post cannot keep the
		// listener from hearing about the failure.
		callback2UI(false, eventId, header ? new HeaderListResponse<T>(traceId, code, msg) : new BaseListResponse<T>(traceId, code, msg));

		try {
			UMengEvent.requestError(url, "", args, ioexception.getClass().getSimpleName(), ioexception.toString(), traceId);

			// Read again as the send time to work out the reported duration; a header of 5000 and
			// a current time of 5400 give 400 ms. The debug event is posted only when
			// AppConfig.SHOW_DEBUG is set.
			long requestTime = StringUtil.str2Long(call.request().header("timestamp"));
			if (AppConfig.SHOW_DEBUG) {
				EventBus.getDefault().post(new NetWorkEvent("", -1, null, url, null, call.request().url().query(), args, ioexception.toString(), requestTime, System.currentTimeMillis() - requestTime));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(final Call call, final Response response) {
		try{
			if(!OkNetCore.newInstance().getCalls().isEmpty()) {
				final Call removeCall = OkNetCore.newInstance().getCalls().remove(call) ? call : null;
				DebugLog.w("okCallqueue-remove-webapiListSuccess",removeCall + " /  " + call);
			}
		}
		catch (Throwable e){
			e.printStackTrace();
		}

		handleResponse(response);
	}

	private void handleResponse(Response response) {
		String traceId = "";
		try {
			traceId = response.request().header("timestamp");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Only status 200 with a body counts; the body is closed before the listener is told,
		// freeing the connection.
		if (response.code() != 200 || response.body() == null) {
			if (response.body() != null) {
				response.body().close();
			}
			if (mListener instanceof HeaderDataListListener) {
				callback2UI(false, eventId, new HeaderListResponse<T>(traceId, -1, "请求失败，请稍候再试(error)"));
			} else {
				callback2UI(false, eventId, new BaseListResponse<T>(traceId, -1, "请求失败，请稍候再试(error)"));
			}
			return;
		}

		BaseListResponse<T> bean = null;
		try {
			String resp = response.body().string();
			// Resolves T only when the listener's class extends a parameterized type, such as an
			// anonymous DataListListener<Item>.
			Type type = mListener.getClass().getGenericSuperclass();
			if(mListener instanceof HeaderDataListListener) {
				bean = JSONObject.parseObject(resp, new TypeReference<HeaderListResponse<T>>(getRecursiveTypeClass(type)) {
				});
				((HeaderListResponse<T>) bean).headers = response.headers();
			}
			else {
				bean = JSONObject.parseObject(resp, new TypeReference<BaseListResponse<T>>(getRecursiveTypeClass(type)) {
				});
			}


			// Set after parsing, so the trace id reflects the request header, not anything in the
			// body.
			if (bean != null) {
				bean.traceId = traceId;
			}

		} catch (Throwable e) {
			if (mListener instanceof HeaderDataListListener) {
				callback2UI(false, eventId, new HeaderListResponse<T>(traceId, -3, "数据异常，请稍候再试(" + -3 + ")"));
			} else {
				callback2UI(false, eventId, new BaseListResponse<T>(traceId, -3, "数据异常，请稍候再试(" + -3 + ")"));
			}
			e.printStackTrace();
			return;
		}

		// No parsed object is reported as -4 rather than delivered as success.
		if (bean != null) {
			callback2UI(true, eventId, bean);
		} else {
			if (mListener instanceof HeaderDataListListener) {
				callback2UI(false, eventId, new HeaderListResponse<T>(traceId, -4, "数据异常，请稍候再试(" + -4 + ")"));
			} else {
				callback2UI(false, eventId, new BaseListResponse<T>(traceId, -4,  "数据异常，请稍候再试(" + -4 + ")"));
			}
		}
	}


	/**
	 * Runs on the calling thread and only posts a Runnable. The inner callback, when present, is
	 * called before the listener. The response type matches the listener kind because every caller
	 * builds a HeaderListResponse for a HeaderDataListListener, which keeps the casts valid.
	 */
	private void callback2UI(final boolean isSuccess, final int eventId, final BaseListResponse<T> response) {
		mUIHandler.post(new Runnable() {
			public void run() {
				try {
					if (mListener != null) {
						if (isSuccess) {
							if (mListener.getInnerCallback() != null) {
								mListener.getInnerCallback().onSuccess(eventId, response);
							}
							if(mListener instanceof HeaderDataListListener) {
								((HeaderDataListListener<T>)mListener).onSuccess(eventId, (HeaderListResponse<T>)response);
							}
							else if (mListener != null) {
								mListener.onSuccess(eventId, response);
							}
						} else {
							if (mListener.getInnerCallback() != null) {
								mListener.getInnerCallback().onFailure(eventId, response);
							}
							if(mListener instanceof HeaderDataListListener) {
								((HeaderDataListListener<T>)mListener).onFailure(eventId, (HeaderListResponse<T>)response);
							}
							else {
								mListener.onFailure(eventId, response);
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
	 * Descends through first type arguments until one is not parameterized:
	 * DataListListener<Map<Item, X>> yields Map<Item, X>, then Item. With no type arguments on the
	 * superclass it returns null.
	 */
	private Class<T> getRecursiveTypeClass(Type type) {
		Class<T> clazz = null;
		if (type instanceof ParameterizedType) {
			Type[] typeArgs = ((ParameterizedType) type)
					.getActualTypeArguments();
			Type typeArg1 = typeArgs[0];
			if (typeArg1 instanceof ParameterizedType) {

				clazz = getRecursiveTypeClass(typeArg1);
			} else {

				clazz = (Class) typeArgs[0];
			}
		}

		return clazz;
	}
}
