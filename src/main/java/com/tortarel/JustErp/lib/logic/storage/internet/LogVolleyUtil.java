/*
 * Sends RPC-style form POSTs and routes the replies to a JsonHrhander. getPostData packs the
 * method name and arguments into a JSON "__CALLBACKPARAM" field, postData adds the session fields
 * and chooses the base URL, and buildPostRequest turns the map into a form body. OkHttp sends the
 * request asynchronously, and its callback passes the body to doData, which parses it into
 * CallResponse and calls onSuccess or onFailure. The class holds no state; every call builds its
 * own map, client and request.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;

public class LogVolleyUtil {

	private static void doData(Message msg, JsonHrhander handler) {
		try {
			CallResponse resp = JSONObject.parseObject(
					msg.getData().getString("responseStr"),
					CallResponse.class);
			if (resp.IsSuccess) {
				if (resp.ReturnValue != null) {
					// Turns JSON nulls into empty strings, so {"a":null} becomes {"a":""}. Only
					// the exact text quote-colon-null is matched, so a null written after a space
					// is left unchanged.
					String res = resp.ReturnValue.toString().replace("\":null", "\":\"\"");
					resp.ReturnValue = res;
				}
				handler.onSuccess(resp, (HttpResponse) msg.obj);
			} else {
				String msgStr = resp.ExceptionMessage;
				if (StringUtil.isEmpty(msgStr)) {
					msgStr = resp.Message;
				}
				// "001" marks a failure reported by the server. ExceptionMessage is preferred, and
				// Message is used when it is empty.
				handler.onFailure("001", msgStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.onFailure("9999", "未知错误" + "\r\n" + e.getMessage());
			// onFinish is called here and on transport errors, but not after onSuccess or the
			// "001" failure.
			handler.onFinish();
		}
	}

	public static void postData(final Context mContetx, final String afterUrl, final String method, final List<Object> dataList, final JsonHrhander delHandle) {
		JustSP justSP = JustSP.get();

		HashMap<String, String> map = getPostData(method, dataList);
		// A logged-in user sends the stored "ReturnValue" as u__ plus owner_co_id; otherwise u__
		// is sent empty. These puts run after getPostData, so they override same-named PostDataArg
		// fields.
		if (justSP.isLogin()) {
			map.put("u__", justSP.getString("ReturnValue"));
			map.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));
		} else {
			map.put("u__", "");
		}

		String url = StringUtil.toHttps(MapiConfig.getUrlRoot());

		//切换环境
		if(justSP.getIsTest()){
			String url_= justSP.getString("CURRENT_REMOTE_IP_TEST");
			if(!StringUtil.isEmpty(url_)){
				url = url_;
			}
		}else {
			String url_= justSP.getString("CURRENT_REMOTE_IP_PUBLIC");
			if(!StringUtil.isEmpty(url_)){
				url = url_;
			}
		}

		url += afterUrl;
		try {

			Request request = buildPostRequest(url,map);
			OkHttpClient client = new OkHttpClient();
			//https 请求设置连接超时
			if(url.startsWith("https")){
				// Only https URLs get the 50-second connect timeout; plain http keeps OkHttp's
				// default.
				client = client.newBuilder().connectTimeout(50, TimeUnit.SECONDS).build();
			}
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					e.printStackTrace();
					delHandle.onFailure("9999", e.toString());
					delHandle.onFinish();
				}

				@Override
				public void onResponse(Call call, final Response response)
						throws IOException {
					Message msg = new Message();
					Bundle data = new Bundle();
					String str = "";
					try {
						str = response.body().string();
						// A "0|" prefix is stripped before parsing, so "0|{...}" becomes "{...}".
						if(str.startsWith("0|")) {
							str = str.substring(2);
						}
						data.putBoolean("isErrorStatus", false);
						data.putString("responseStr", str);
						msg.setData(data);
						doData(msg, delHandle);
					} catch (Exception e) {
						// When reading the body throws, doData is still called, but with no
						// responseStr entry in the message data.
						data.putBoolean("isErrorStatus", true);
						msg.setData(data);
						doData(msg, delHandle);
					}
				}
			});
		} catch (Exception e) {
			// This catches failures raised while building or enqueuing the request, such as a
			// malformed URL, and reports them as "9999".
			e.printStackTrace();
			delHandle.onFailure("9999", e.toString());
			delHandle.onFinish();
		}
	}

	private static Request buildPostRequest(String url, HashMap<String, String> map){
		// A null map yields a POST with an empty form body; FormBody form-encodes every key and
		// value.
		if(map == null){
			map = new HashMap<>();
		}
		FormBody.Builder body = new FormBody.Builder();
		for(String key : map.keySet()){
			body.add(key,map.get(key));
		}

		FormBody formBody = body.build();

		Request request = new Request.Builder()
				.url(url)
				.post(formBody)
				.build();

		return request;
	}

	private static HashMap<String, String> getPostData(String method, List<Object> dataList) {
		HashMap<String, String> map = new HashMap<>();
		JSONObject dataObject = new JSONObject();
		dataObject.put("Method", method);
		dataObject.put("CallControl", "{page}");

		JSONArray array = new JSONArray();
		if(dataList!=null){
			for(Object obj:dataList){
				// Null arguments stay in Args as JSON nulls, which keeps the positions of the
				// other arguments.
				if(obj == null){
					array.add(obj);
					continue;
				}
				// PostDataArg instances are found by class name and become top-level form fields
				// instead of Args. For example, [5, PostDataArg(k,v), null] gives Args [5,null]
				// plus the field k=v.
				if(obj.getClass().getName().indexOf("PostDataArg")>=0){
					PostDataArg argObj = (PostDataArg) obj;
					map.put(argObj.getKey(), argObj.getValue());
				}else{
					array.add(obj);
				}
			}
		}
		dataObject.put("Args", array);
		// The fixed keys are put last, so they overwrite any PostDataArg that uses the same key.
		map.put("__CALLBACKPARAM", dataObject.toJSONString());
		map.put("__CALLBACKID", "ACall1");
		map.put("__VIEWSTATE", "");
		return map;
	}
}
