/*
 * Uploads files to Qiniu storage, deletes them through the storage management API, and sends
 * images to Qiniu's image censor service. Upload tokens are built locally: the JSON policy
 * {deadline, scope} is URL-safe Base64 encoded, signed with HMAC-SHA1 using the secret key, and
 * joined as "accessKey:signature:policy". The uploadPic overloads differ in where the token comes
 * from and on which thread the callback runs. uploadPics reports once per batch. picIdentify calls
 * the censor service on a new thread, deletes the file when the result is not "pass", and posts
 * the result to the main thread.
 */
package com.tortarel.JustErp.lib.utils;

import android.os.Handler;
import android.os.Looper;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.model.CheckPicResultModel;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Client;
import com.qiniu.http.Response;
import com.qiniu.util.Auth;
import com.qiniu.util.StringMap;

import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class QnUploadHelper {
	// 空间名
	private static String BucketName = "testimg";
	private static final String TAG = "QnUploadHelper";
	// 过期时间
	private static long delayTimes = 3029414400L;
	/**
	 * Bound to the main looper; used to deliver callbacks on the UI thread.
	 */
	private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
	// 密钥
	private static String AccessKey = "YOUR_QINIU_ACCESS_KEY";
	private static String SecretKey = "YOUR_QINIU_SECRET_KEY";
	/**
	 * Built lazily by init or by the first upload, then shared by every UploadManager created
	 * here.
	 */
	private static Configuration configuration;
	private static final String MAC_NAME = "HmacSHA1";
	private static final String ENCODING = "UTF-8";

	/**
	 * Receives only the keys that uploaded successfully, in completion order.
	 */
	public interface OnLoadPicsOverListener {
		public void onLoadPicsOver(ArrayList<String> resultUrls);
	}

	/**
	 * Despite the parameter name, both methods receive the storage key reported by the upload, not
	 * a full url.
	 */
	public interface UploadCallBack {
		public void success(String urlPath);

		public void fail(String urlPath, ResponseInfo info);
	}

	/**
	 * Endpoint, Host header and content type for picIdentify's censor request.
	 */
	public static String url = "https://ai.qiniuapi.com/v3/image/censor";
	public static String host = "ai.qiniuapi.com";
	public static String contentType = "application/json";

	/**
	 * Optional, since each upload creates the configuration itself if it is still null.
	 */
	public static void init() {
		configuration = new Configuration.Builder().build();
	}

	/**
	 * Signs a new token for every call. The callback is invoked directly from the Qiniu completion
	 * handler, not posted to the main thread. An exception while building the token is only
	 * printed, and the callback never fires.
	 */
	public static void uploadPic(final String pathKey, final String fileKey,
			final UploadCallBack callBack) {
		try {
			JSONObject _json = new JSONObject();
			long _dealine = delayTimes;
			_json.put("deadline", _dealine);
			// 空间名
			_json.put("scope", BucketName);
			String _encodedPutPolicy = UrlSafeBase64.encodeToString(_json
					.toString().getBytes());
			byte[] _tempSign = HmacSHA1Encrypt(_encodedPutPolicy, SecretKey);
			String _encodedSign = UrlSafeBase64.encodeToString(_tempSign);
			// The upload token layout: access key, encoded signature and encoded policy, separated
			// by colons.
			String _uploadToken = AccessKey + ':' + _encodedSign + ':'
					+ _encodedPutPolicy;
			if (configuration == null) {
				configuration = new Configuration.Builder().build();
			}
			UploadManager ploadManager = new UploadManager(configuration);
			ploadManager.put(pathKey, fileKey, _uploadToken,
					new UpCompletionHandler() {
						public void complete(String key, ResponseInfo info,
								JSONObject res) {
							if (info.isOK()) {
								callBack.success(key);
							} else {
								callBack.fail(key, info);
							}
						}

					}, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uploads with the caller's token exactly as given; the callback is not moved to the main
	 * thread.
	 */
	public static void uploadPic(final String pathKey, final String fileKey,
			String uploadToken, final UploadCallBack callBack) {
		try {
			JSONObject _json = new JSONObject();
			long _dealine = delayTimes;
			_json.put("deadline", _dealine);
			// 空间名
			_json.put("scope", BucketName);
			String _encodedPutPolicy = UrlSafeBase64.encodeToString(_json
					.toString().getBytes());
			byte[] _tempSign = HmacSHA1Encrypt(_encodedPutPolicy, SecretKey);
			String _encodedSign = UrlSafeBase64.encodeToString(_tempSign);
			if (configuration == null) {
				configuration = new Configuration.Builder().build();
			}
			UploadManager ploadManager = new UploadManager(configuration);
			ploadManager.put(pathKey, fileKey, uploadToken,
					new UpCompletionHandler() {
						public void complete(String key, ResponseInfo info,
								JSONObject res) {
							if (info.isOK()) {
								callBack.success(key);
							} else {
								callBack.fail(key, info);
							}
						}

					}, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Falls back to getToken when the token is null or empty. It passes the options through to the
	 * upload and delivers the result on the main thread.
	 */
	public static void uploadPic(final String pathKey, final String fileKey,
			String uploadToken, final UploadCallBack callBack,
			UploadOptions options) {
		try {
			String _uploadToken = "";
			if (StringUtil.isEmpty(uploadToken)) {
				_uploadToken = getToken();
			} else {
				_uploadToken = uploadToken;
			}
			JSONObject _json = new JSONObject();
			long _dealine = delayTimes;
			_json.put("deadline", _dealine);
			// 空间名
			_json.put("scope", BucketName);
			String _encodedPutPolicy = UrlSafeBase64.encodeToString(_json
					.toString().getBytes());
			byte[] _tempSign = HmacSHA1Encrypt(_encodedPutPolicy, SecretKey);
			String _encodedSign = UrlSafeBase64.encodeToString(_tempSign);
			if (configuration == null) {
				configuration = new Configuration.Builder().build();
			}
			UploadManager ploadManager = new UploadManager(configuration);
			ploadManager.put(pathKey, fileKey, _uploadToken,
					new UpCompletionHandler() {
						public void complete(final String key,
								final ResponseInfo info, JSONObject res) {
							// Moves success or failure onto the UI thread so callers can update
							// views directly.
							UI_HANDLER.post(new Runnable() {
								@Override
								public void run() {
									if (info.isOK()) {
										callBack.success(key);
									} else {
										callBack.fail(key, info);
									}
								}
							});
						}

					}, options);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * One token is shared by the whole batch. nameArray must be at least as long as pathArray.
	 * With an empty pathArray nothing is uploaded and the listener is never called.
	 */
	public static void uploadPics(ArrayList<String> pathArray,
			ArrayList<String> nameArray, String uploadToken,
			final OnLoadPicsOverListener onLoadPicsOverListener) {
		String _uploadToken = "";
		if (StringUtil.isEmpty(uploadToken)) {
			_uploadToken = QnUploadHelper.getToken();
		} else {
			_uploadToken = uploadToken;
		}
		if (configuration == null) {
			configuration = new Configuration.Builder().build();
		}
		UploadManager ploadManager = new UploadManager(configuration);
		final ArrayList<String> caheUrlsArray = new ArrayList<String>();
		// A one-element array lets the anonymous callbacks increment a counter they all share.
		final int[] loadOverCount = { 0 };
		for (int i = 0; i < pathArray.size(); i++) {
			String pathKey = pathArray.get(i);
			String fileKey = nameArray.get(i);
			final int size = pathArray.size();
			ploadManager.put(pathKey, fileKey, _uploadToken,
					new UpCompletionHandler() {
						public void complete(String key, ResponseInfo info,
								JSONObject res) {
							if (info.isOK()) {
								caheUrlsArray.add(key);
							}
							// Failures are counted too, so the listener fires once every upload
							// has completed. With 3 files and 1 failure, it fires after the third
							// completion with 2 keys.
							loadOverCount[0] = loadOverCount[0] + 1;
							if (loadOverCount[0] == size) {
								onLoadPicsOverListener
										.onLoadPicsOver(caheUrlsArray);
							}
						}
					}, null);
		}
	}

	/**
	 * Encodes both the text and the key as UTF-8 and returns the raw 20-byte HMAC-SHA1 digest,
	 * which callers Base64-encode themselves.
	 */
	public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
			throws Exception {
		byte[] data = encryptKey.getBytes(ENCODING);
		// 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
		SecretKeySpec secretKey = new SecretKeySpec(data, MAC_NAME);
		// 生成一个指定 Mac 算法 的 Mac 对象
		Mac mac = Mac.getInstance(MAC_NAME);
		// 用给定密钥初始化 Mac 对象
		mac.init(secretKey);
		byte[] text = encryptText.getBytes(ENCODING);
		// 完成 Mac 操作
		return mac.doFinal(text);
	}

	/**
	 * Returns an empty string if building or signing the policy fails.
	 */
	public static String getToken() {
		try {
			JSONObject _json = new JSONObject();
			long _dealine = delayTimes;
			_json.put("deadline", _dealine);
			// 空间名
			_json.put("scope", BucketName);
			String _encodedPutPolicy = UrlSafeBase64.encodeToString(_json
					.toString().getBytes());
			byte[] _tempSign = HmacSHA1Encrypt(_encodedPutPolicy, SecretKey);
			String _encodedSign = UrlSafeBase64.encodeToString(_tempSign);
			String _uploadToken = AccessKey + ':' + _encodedSign + ':'
					+ _encodedPutPolicy;
			return _uploadToken;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Performs a blocking network call on the calling thread. It returns true only for an HTTP 200
	 * response; any exception yields false.
	 */
	public static boolean deleteFile(String key) {
		boolean result = false;
		String _encodedSign = "";
		HttpClient httpclient = null;
		try {
			// The entry is "bucket:key" in URL-safe Base64, and the path /delete/<entry> is what
			// gets signed.
			String encodedEntryURI = UrlSafeBase64.encodeToString((BucketName + ":"
					+ key).getBytes());
			String path = "/delete/" + encodedEntryURI;
			String strUrl = "http://rs.qiniu.com" + path;
			// The management signature covers the request path followed by a newline, with no
			// body, and is sent as "QBox accessKey:signature".
			_encodedSign = UrlSafeBase64.encodeToString(HmacSHA1Encrypt(path
					+ "\n", SecretKey));
			String _uploadToken = AccessKey + ":" + _encodedSign;
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(strUrl);
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httppost.setHeader("Authorization", "QBox " + _uploadToken);
			// 设置连接超时和 Socket 超时，以 ms 为单位
			int timeoutConnection = 20000;
			int timeoutSocket = 20000;
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					timeoutConnection);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);
			HttpResponse response = httpclient.execute(httppost);
			if(response.getStatusLine().getStatusCode()==200)
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections whether or not the request succeeded.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * The JSON body asks for the pulp, terror and politician scenes. It is signed with Qiniu's V2
	 * request signature, and the same bytes are then posted on a new thread.
	 */
	public static void picIdentify(String path, final String key,
			final OnCheckPicResultListener resultListener) {
		Auth auth = Auth.create(AccessKey, SecretKey);

		// uri is escaped as a JSON string literal
		String body = "{ \"data\": { \"uri\": " + JSONObject.quote(path)
				+ " }, \"params\": { \"scenes\": [ \"pulp\", \"terror\", \"politician\" ] } }";

		String authorization = "Qiniu "
				+ auth.signRequestV2(url, "POST", body.getBytes(), "application/json");

		StringMap map = new StringMap();
		map.put("Authorization", authorization);
		map.put("Host", host);
		map.put("Content-Type", contentType);
		final Client client = new Client();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response resp = client.post(url, body.getBytes(), map,
							"application/json");

					// With no listener the method returns right after the request, so no file is
					// deleted.
					if (null == resultListener || null == resp || null == resp.bodyString()) {
						return;
					}
					final CheckPicResultModel resultModel = com.alibaba.fastjson.JSONObject.parseObject(
							resp.bodyString(), CheckPicResultModel.class);
					// The delete runs on this background thread and finishes before the result is
					// posted to the listener.
					if (resultModel.code == 200
							&& !resultModel.result.suggestion.equals("pass")) {
						// 如果审核不通过,直接删除这张图片
						QnUploadHelper.deleteFile(key);
					}
					UI_HANDLER.post(new Runnable() {
						@Override
						public void run() {
							resultListener.onCheckPicResult(resultModel);
						}
					});
				} catch (QiniuException e) {
					// For a QiniuException the listener receives null on the main thread.
					e.printStackTrace();
					if (resultListener != null) {
						UI_HANDLER.post(new Runnable() {
							@Override
							public void run() {
								resultListener.onCheckPicResult(null);
							}
						});
					}
				}

			}
		}).start();

	}

	/**
	 * resultModel is null when the censor request fails with a QiniuException.
	 */
	public interface OnCheckPicResultListener {
		public void onCheckPicResult(CheckPicResultModel resultModel);
	}

}
