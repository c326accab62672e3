/*
 * Downloads a queue of URLs one after another into a save folder and reports progress, completion
 * and errors as Handler messages; it also launches the system installer for a downloaded APK and
 * offers hex and MD5 helpers. start() drains the public taskDown list in order, and down_file
 * streams each URL to disk while updating the shared fileSize and downLoadFileSize counters. Every
 * message goes through the sendMsg overloads, which always add the instance's key under "Key" so a
 * receiver can tell which download sent it.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/*
 * 下载更新
 */
public class DownloadUtile {
	public static final int DOWN_FINSH = 89001;// 下载完成
	public static final int DOWN_FINSH_ALL = 89002;// 所有任务下载完成
	public static final int DOWN_SIZE_COUNT = 89003;// 下载文件内容大小
	public static final int DOWN_SIZE_COUNT_IND = 89004;// 已经下载大小
	public static final int DOWN_COUNT = 89005;// 下载计数
	public static final int DOWN_ERROR = 89006;// 下载失败
	public List<String> taskDown = new ArrayList<String>();// 未完成下载任务
	private String savePath = Environment.getExternalStorageDirectory() + "/DownLoad";// 存放文件地址
	private boolean fileNameWidthTime = false;// 文件名是否带时间

	private String key = "";// 下载按键标记

	public String version = "";

	/**
	 * The three constructors differ only in which of savePath and fileNameWidthTime they override;
	 * the handler must be non-null because each sendMsg call dereferences it.
	 */
	public DownloadUtile(Handler handler, String key) {
		taskDown.clear();
		this.handler = handler;
		this.key = key;
	}

	public DownloadUtile(Handler handler, String key, String savePath) {
		taskDown.clear();
		this.handler = handler;
		this.key = key;
		this.savePath = savePath;
	}

	public DownloadUtile(Handler handler, String key, String savePath, boolean fileNameWidthTime) {
		taskDown.clear();
		this.handler = handler;
		this.key = key;
		this.savePath = savePath;
		this.fileNameWidthTime = fileNameWidthTime;
	}

	// 添加任务
	public void add(String str) {
		this.taskDown.add(str);
	}

	// 清除任务
	public void clear() {
		this.taskDown.clear();
	}

	// 开始下载任务
	public void start() {
		// The loop runs synchronously and does network I/O, so it has to be called off the Android
		// main thread. Each pass reports how many tasks remain, counting the current one; a queue
		// of 3 reports 3, 2, 1.
		while (taskDown.size() > 0) {
			try {
				sendMsg(DOWN_COUNT, "count", String.valueOf(taskDown.size()));
				down_file(taskDown.get(0), savePath);
			} catch (Exception e) {
				// A failed URL is reported under the Bundle key "下载失败" with the exception text,
				// and the loop still continues to the next task.
				sendMsg(DOWN_ERROR, "下载失败", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			// The head is removed whether it succeeded or failed, so a failing URL is not retried
			// and the loop always terminates.
			taskDown.remove(0);
		}
		// DOWN_FINSH_ALL is sent even when the queue was empty or every task failed.
		sendMsg(DOWN_FINSH_ALL);
	}

	private Handler handler;
	int fileSize = 0;// 文件内容大小
	int downLoadFileSize = 0;// 已经下载大小

	/**
	 * @param url
	 *            文件网址
	 * @param fileUrl
	 *            要保存到的文件夹地址
	 * @throws IOException
	 */
	public void down_file(final String url, String fileUrl) throws IOException {
		// 下载函数
		final String filenameTmp = url.substring(url.lastIndexOf("/") + 1);

		final String fName;
		if (!StringUtil.isEmpty(version)) {
			fName = filenameTmp + version;
		} else {
			fName = filenameTmp;
		}

		File filedir = new File(fileUrl);
		// The saved name is always "just" plus the Tools.md5 of fName plus ".apk", whatever type
		// the URL points to.
		String saveFileName = fileUrl + "/just" + Tools.md5(fName) + ".apk";
		// 创建保存文件
		if (!filedir.exists()) {
			filedir.mkdirs();
		}

		File file = new File(saveFileName);

		if (!file.exists()) {
			file.createNewFile();
		} else {
			// Any earlier file at the same path is deleted first, so a repeated download starts
			// from an empty file.
			file.delete();
			file.createNewFile();
		}

		URL download = new URL(url);// 获取下载路径
		// 获取连接
		URLConnection connection = download.openConnection();
		connection.connect();

		// 获取文件流/
		InputStream is = connection.getInputStream();
		FileOutputStream fos = null;
		try {
			fileSize = connection.getContentLength();// 根据响应获取文件大小
			// A response with no Content-Length reports -1 and is rejected here. The exception
			// propagates to start(), which turns it into DOWN_ERROR.
			if (fileSize <= 0)
				throw new RuntimeException("无法获知文件大小 ");
			if (is == null)
				throw new RuntimeException("stream is null");
			// 把数据存入路径+文件名
			fos = new FileOutputStream(saveFileName);
			byte buf[] = new byte[1024];
			downLoadFileSize = 0;

			// Sizes are sent in units of 1000 bytes using integer division, so 2,500,000 bytes is
			// reported as "2500".
			sendMsg(DOWN_SIZE_COUNT, "count", String.valueOf(fileSize / 1000));
			/* 开始循环下载 */
			for (;;) {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}

				fos.write(buf, 0, numread);
				downLoadFileSize = downLoadFileSize + numread;
				sendMsg(DOWN_SIZE_COUNT_IND, "count", String.valueOf(downLoadFileSize / 1000));
			}
			fos.close();
			// Nulling fos after a successful close keeps the finally block from closing it a
			// second time. If an exception escapes mid-loop, the finally block closes both
			// streams.
			fos = null;

			sendMsg(DOWN_FINSH, "filePath", saveFileName);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}
	}

	private void sendMsg(int index) {
		Message msg = handler.obtainMessage();
		msg.what = index;
		Bundle bundle = new Bundle();
		bundle.putString("Key", key);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private void sendMsg(int index, String Key, String val) {
		Message msg = handler.obtainMessage();
		msg.what = index;
		Bundle bundle = new Bundle();
		bundle.putString("Key", key);
		bundle.putString(Key, val);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private void sendMsg(int index, String Key, String val, String Key1, String val1) {
		Message msg = handler.obtainMessage();
		msg.what = index;
		Bundle bundle = new Bundle();
		bundle.putString("Key", key);
		bundle.putString(Key, val);
		bundle.putString(Key1, val1);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 安装最新App
	 */
	public static void installApk(File filePath, Activity mContext) {

		// The install intent is a VIEW of the APK with the package-archive MIME type.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		if(Build.VERSION.SDK_INT >= 24) {   //Android 7.0 及以上通过 FileProvider 提供文件
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// On API 24 and above the file is exposed through a content URI from FileProvider
			// under this authority, with temporary read permission. getUriForFile throws if the
			// file lies outside the provider's configured paths.
			Uri apkUri = FileProvider.getUriForFile(mContext,"com.tortarel.JustErp.fileProvider" , filePath);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}else {
			Uri uri = Uri.fromFile(filePath);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		}

		// Request code 99 is what the calling Activity's onActivityResult will receive.
		mContext.startActivityForResult(intent, 99);

	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Each byte becomes two lowercase hex characters, high nibble first. Masking avoids negative
	 * indexes from sign extension; for example, byte -81 (0xAF) gives index 10 'a', then index 15
	 * 'f'.
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static String md5(String str) {
		MessageDigest digest = null;
		try {
			// str.getBytes() uses the platform default charset. If the algorithm is unavailable,
			// the method returns the input unchanged instead of a hash.
			digest = MessageDigest.getInstance("md5");
			digest.update(str.getBytes());
			return toHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}
}
