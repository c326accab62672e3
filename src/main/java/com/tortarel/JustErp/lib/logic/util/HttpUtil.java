/*
 * Runs form-encoded POST calls against the ERP API and sends the results back through callbacks.
 * post builds a background Thread whose Runnable holds two Handlers; run() sends the request to
 * MapiConfig.URL_ROOT + path, retries on HTTP 500, reads the body and posts it to mHandler.
 * mHandler parses the body as a CallResponse and calls onSuccess or onFailure, then onFinish, on
 * the JsonHrhander. Along the way an ApiRequestModel is filled with the timing, url, request and
 * response. The POST overloads send a cookie-bearing request through xUtils instead, and
 * getUserAgent builds the agent string they use.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.common.util.DebugLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.OtherUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtil {
	private static String TAG = "HttpUtil";

	/****
	 * 支持https
	 * 
	 * @param activity
	 * @param path
	 *            ：接口方法名，拼接在 MapiConfig.URL_ROOT 之后
	 * @param param
	 *            请求参数
	 * @param delHandle
	 *            :请求完成之后的异步回调handler
	 */
	public static void post(final BaseActivity activity, final String path, final TreeMap<String, String> param,
			final JsonHrhander delHandle) {
		// The anonymous Runnable and its two Handler fields are created here on the calling
		// thread, so both Handlers attach to that thread's Looper and the JsonHrhander callbacks
		// run there. post must therefore be called from a thread with a Looper, such as the UI
		// thread, while run() does the network work on the new thread.
		Thread thread = new Thread(new Runnable() {

			// 操作错误结果
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					// This message is sent only when building the entity or executing the request
					// throws. run() then also sends an error message to mHandler, so that path
					// ends with onFailure followed by onFinish.
					delHandle.onFailure("001", "请求失败，请检测手持网络");
				};
			};

			Handler mHandler = new Handler() {
				public void handleMessage(Message msg) {
					Bundle bundle = new Bundle();
					bundle = msg.getData();
					// isErrorStatus is true for a final status other than 200 or for a body that
					// could not be read. That case only reaches onFinish here, with no onFailure
					// unless the other handler also fired.
					boolean errorStatus = bundle.getBoolean("isErrorStatus");
					if (!errorStatus) {
						String strBundleResult = bundle.getString("responseStr");
						CallResponse model = null;
						try {
							model = JSONObject.parseObject(strBundleResult, CallResponse.class);
							// Whether the call succeeded is decided by the IsSuccess flag in the
							// JSON body, not by the HTTP status, which was already 200 to get
							// here; onFinish follows either branch.
							if (model.IsSuccess) {
								HttpResponse httpResponse = (HttpResponse) msg.obj;
								delHandle.onSuccess(model, httpResponse);
							} else {
								delHandle.onFailure("001", model.Message);
							}
							delHandle.onFinish();
						} catch (Exception e) {
							e.printStackTrace();
							// A body that is empty or not JSON leaves model null; an error thrown by
							// the callbacks themselves is only printed.
							if (model == null) {
								delHandle.onFailure("001", "请求失败，请检测手持网络");
								delHandle.onFinish();
							}
						}
					} else {
						delHandle.onFinish();
					}

				}
			};

			public void run() {
				HttpClient httpClient = null;
				HttpResponse httpResponse = null;

				// log 参数
				long begin_time = System.currentTimeMillis();
				ApiRequestModel model = new ApiRequestModel();
				model.setStart_time(AsyncLogUtil.getFullNow(begin_time));
				// 请求地址
				String url = MapiConfig.URL_ROOT + path;

				model.setUrl_method(path);
				model.setMethod("POST");
				model.setUrl(url);
				model.setRequest_data(param.toString());

				String ua = System.getProperty("http.agent");
				HttpPost httpPost = new HttpPost(url);
				// If the agent has no "Android", the replace changes nothing, so the marker is
				// appended. Otherwise every "Android" becomes "JustErp Android", e.g.
				// "Dalvik/2.1.0 (Linux; U; Android 10)" becomes "Dalvik/2.1.0 (Linux; U; JustErp
				// Android 10)".
				if (ua.replace("Android", "JustErp Android").indexOf("JustErp Android") < 0) {
					ua = ua.replace("Android", "JustErp Android") + "JustErp Android";
				} else {
					ua = ua.replace("Android", "JustErp Android");
				}
				httpPost.addHeader("User-Agent", ua);
				ArrayList<BasicNameValuePair> postData = getPostData(param);
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(httpParameters, "ISO-8859-1");
					HttpProtocolParams.setUseExpectContinue(httpParameters, true);
					// Plain sockets are registered on port 80 and the default SSL factory on 443
					// with browser-compatible hostname checks, so URL_ROOT may be http or https.
					// The thread-safe manager is shut down at the end of run().
					SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
					sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
					SchemeRegistry registry = new SchemeRegistry();
					registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					registry.register(new Scheme("https", sf, 443));
					ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);
					httpClient = new DefaultHttpClient(ccm, httpParameters);
				} catch (Exception e1) {
					e1.printStackTrace();
					model.setSuccess(false);
					model.setEnd_time(AsyncLogUtil.getFullNow(System.currentTimeMillis()));
					model.setResponse_data(e1.toString());
				}
				model.setStart_time(AsyncLogUtil.getFullNow(begin_time));
				boolean isSuccess = true;
				try {
					// Form fields are encoded as UTF-8 here, whatever content charset was set on
					// the parameters.
					httpPost.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
					httpResponse = httpClient.execute(httpPost);
					// 服务器返回 500 时最多重试两次
					int i = 0;
					// Each pass re-sends the same HttpPost while the status is 500, so there are
					// at most three attempts in all. consumeContent releases the previous
					// response's connection before the retry.
					while (i < 2) {
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
							if (httpResponse.getEntity() != null) {
								httpResponse.getEntity().consumeContent();
							}
							httpResponse = httpClient.execute(httpPost);
						} else {
							break;
						}
						i++;
					}
					// Any final status other than 200, including a third 500, aborts the request
					// and counts as failure.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						isSuccess = true;
					} else {
						isSuccess = false;
						httpPost.abort();
					}
				} catch (Exception e) {
					isSuccess = false;
					e.printStackTrace();
					model.setResponse_data(e.toString());
					handler.sendEmptyMessage(0);

				}
				model.setSuccess(isSuccess);
				model.setEnd_time(AsyncLogUtil.getFullNow(System.currentTimeMillis()));

				Message message = new Message();
				Bundle bundle = new Bundle();
				// The HttpResponse travels in message.obj so onSuccess can read it on the Looper
				// thread; it is null if execute threw.
				message.obj = httpResponse;
				if (isSuccess) {
					InputStream inputStream;
					try {
						inputStream = httpResponse.getEntity().getContent();
						StringBuffer sb = new StringBuffer();
						String line = "";
						BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
						// readLine drops line breaks, so a body with several lines reaches the
						// callback joined into one line. The reader uses the platform default
						// charset.
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						String strResult = sb.toString();
						System.out.println("response length=" + strResult.length());
						model.setResponse_data(strResult);
						bundle.putBoolean("isErrorStatus", false);
						bundle.putString("responseStr", strResult);
						message.setData(bundle);
						mHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						bundle.putBoolean("isErrorStatus", true);
						message.setData(bundle);
						model.setResponse_data(e.toString());
						mHandler.sendMessage(message);
					}
				} else {
					bundle.putBoolean("isErrorStatus", true);
					message.setData(bundle);
					mHandler.sendMessage(message);
					// log 参数
					model.setSuccess(false);
					// The log text holds the status code when a response exists and an empty code
					// when the request threw before one arrived.
					model.setResponse_data("状态码：" + (httpResponse != null ? String.valueOf(httpResponse.getStatusLine().getStatusCode()) : "") + "异常原因：" + "http error");
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();

	}

	// 将map转成list
	private static ArrayList<BasicNameValuePair> getPostData(TreeMap<String, String> map) {
		// Entries come out in the TreeMap's sorted key order, so form fields are sent sorted by
		// name. A null map gives an empty list and an empty form body.
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (map != null) {
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				System.out.println(entry.getKey());
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return list;
	}

	/**
	 * Sends the request with an empty parameter set.
	 */
	public static void POST(Context context, final String url, final CookieStore cookie) {
		POST(context, url, new RequestParams(), cookie);
	}

	/**
	 * Sends a POST through xUtils to the full url given, without the URL_ROOT prefix. The result
	 * and any error are only written to the debug log, and nothing is returned to the caller.
	 */
	public static void POST(Context context, final String url, RequestParams params, final CookieStore cookie) {
		DebugLog.i("cookies=" + cookie.getCookies().size());
		HttpUtils http = new HttpUtils(getUserAgent());
		http.configCookieStore(cookie);
		http.configCookieStore(CookieUtil.get(context, MapiConfig.URL_ROOT));
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				DebugLog.i("result=" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DebugLog.i("error=" + msg);
			}
		});
	}

	/**
	 * Applies the same marker rule as post, but to the agent string from xUtils' OtherUtils
	 * instead of the http.agent system property.
	 */
	public static String getUserAgent() {
		String ua = "";
		ua = OtherUtils.getUserAgent(null);
		if (ua.replace("Android", "JustErp Android").indexOf("JustErp Android") < 0) {
			ua = ua.replace("Android", "JustErp Android") + "JustErp Android";
		} else {
			ua = ua.replace("Android", "JustErp Android");
		}
		return ua;
	}
}
