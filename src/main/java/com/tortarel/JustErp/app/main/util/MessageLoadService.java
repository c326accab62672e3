/*
 * Pulls new messages from the server into the local Msg table and moves the stored message sync
 * time forward. updateMessage posts the stored time to the remote GetMsg call. Its callback parses
 * the "msg" array and saves each message whose gid is not already in the table, keeping the latest
 * push time seen. When the array parses, it writes that time back to SysConfigDb and broadcasts
 * MESSAGE_NEW_NOTIFILE_RESULT. If a Handler was passed, it gets an empty Message on success, on a
 * parse error and on request failure. updateMessageAsync makes the same call from a background
 * thread.
 */
package com.tortarel.JustErp.app.main.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.DataBaseUtil;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SysConfigDb;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageLoadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Fetches messages newer than the stored sync time and saves the unseen ones. Either outcome
	 * ends with an empty message to mHandle, if it is non-null.
	 */
	public static void updateMessage(final Context context,
									 final Handler mHandle) {
		final SysConfigDb sys = new SysConfigDb(context);

		List<Object> parames = new ArrayList<Object>();
		String msgUpTime = sys.getMsgUpTime();
		// A stored time containing 1999-09-09 is swapped for a fixed start time before it is sent,
		// so the request never asks for messages from that date.
		if (msgUpTime.contains("1999-09-09")) {
			msgUpTime = "2020-05-01 10:10:10.000";
		}
		parames.add(msgUpTime);
		JustRequestUtil.post(context, "/mobile/service/msg/msg.aspx", "GetMsg", parames, new RequestCallBack() {
			@Override
			public void onSuccess(Object response, String content) {
				try {

					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss.SSS");
					String upMsgTime = sys.getMsgUpTime();
					// The running maximum starts from the stored value as read, not the
					// substituted request time, so the saved time never moves backwards.
					Date maxPushTime = StringUtil.Str2Date(upMsgTime);
					String responseStr = response.toString();
					DebugLog.d("PushMessageReceiver response",responseStr);
					Object msgStr = JSONObject.parseObject(responseStr).get("msg");

					// The field is turned into text before parsing; any parse exception is caught
					// by the outer catch, which still signals the Handler.
					List<Msg> msgs = JSON.parseArray(msgStr+"", Msg.class);
					if (msgs != null) {
						for (Msg msg : msgs) {
							DbUtils db = DataBaseUtil.getDb(context);
							// If the gid lookup throws, count stays 0 and the message is saved
							// anyway.
							int count = 0;
							try {
								Cursor cursor = db
										.execQuery(new SqlInfo(
												"select count(*) from Msg where gid=?  ",
												msg.getGid()));
								cursor.moveToFirst();
								count = cursor.getInt(0);
								cursor.close();
							} catch (DbException e) {
								DebugLog.e(e.toString());
							}
							try {
								// store only messages not yet saved and track the newest push time
								if (count == 0) {
									db.saveBindingId(msg);
									Date pushTime = StringUtil
											.Str2Date(msg.getTime());
									// Example: stored 2020-05-01 10:10:10.000 and a new message at
									// 2020-05-02 09:00:00.000 makes the maximum that message's
									// time; a later, older message leaves it unchanged.
									if (pushTime.getTime() > maxPushTime
											.getTime()) {
										maxPushTime = pushTime;
									}
								}
								count = 0;
								Cursor cursor = db
										.execQuery("select count(*) from Msg where read=0");
								cursor.moveToFirst();
								count = cursor.getInt(0);
								cursor.close();

							} catch (DbException e) {
								DebugLog.e(e.toString());
							}
						}
						// Written in the same millisecond pattern as the substitute start time, so
						// the next call sends a comparable value.
						sys.setMsgUpTime(df.format(maxPushTime));
						Intent intent = new Intent("MESSAGE_NEW_NOTIFILE_RESULT");
						context.sendBroadcast(intent);
					}
					// The Handler is signalled only after all saves and the broadcast have
					// finished.
					if (mHandle != null)
						mHandle.sendMessage(new Message());
				} catch (Exception e) {
					e.printStackTrace();
					if (mHandle != null)
						mHandle.sendMessage(new Message());
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if (mHandle != null)
					mHandle.sendMessage(new Message());
			}
		});
	}

	/**
	 * Runs the request setup off the calling thread; the callbacks and the Handler signal behave
	 * as in updateMessage.
	 */
	public static void updateMessageAsync(final Context context, final Handler mHandle) {
		AsyncUtil.runOnBackground(new Runnable() {
			@Override
			public void run() {
				updateMessage(context, mHandle);
			}
		});
	}
}
