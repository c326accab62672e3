/*
 * Uploads locally stored app logs to a server in one batch per start. onStartCommand stops at once
 * when the log database is unavailable. Otherwise it reads the device identifier and device
 * information and schedules postRun one second later. That runnable refreshes the WMS settings and
 * hands off to a background thread, which reads up to pageSize log rows, turns the type 1 rows
 * into StartModel records stamped with the device details, and posts them as JSON. The server's
 * reply lists the ids that are then deleted from the database; an empty database, a failure
 * response or any exception stops the service.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.LogArg;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.LogVolleyUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * @description 上传日志的服务，通过发起请求给后台
 */
public class LogService extends Service {
    private static String TAG = "LogService";
    private String uuid = "";
    private BaseModel base = null;
    /**
     * Default batch size; a non-empty PdaUploadDelayLogCount setting overrides it, and the new
     * value stays for later runs of the same instance.
     */
    private int pageSize = 100;

    private Context mContext = null;

    public WMSSettingModel _WMSSetting;

    //注册的广播名称
    private String reciverName = "com.tortarel.JustErp.lib.logic.recive.LogAlarmReceiver";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // No database means nothing to upload, so the service stops without scheduling work.
            if (LogDb.INSTANCE.getDb() == null) {
                toStopSelf();
            } else {
                // 获取用户信息
                JustSP userSP = JustSP.get();
                uuid = Tools.getUUIDNew(getApplication(), userSP.getUserID());
                base = AsyncLogUtil.getDeviceInfo(getApplication());
                // postRun fires one second later on mHandle; the database and network work happens
                // in the thread it starts, not here.
                mHandle.postDelayed(postRun, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * 10分钟后再次执行上传
     */
    private void rePostData() {
        mHandle.postDelayed(postRun, 60 * 10 * 1000);
    }


    /**
     * Created with the service, so it posts to the looper of the main thread, where services are
     * created.
     */
    Handler mHandle = new Handler();
    Runnable postRun = new Runnable() {

        @Override
        public void run() {
            // Settings are re-read on every run, so a changed upload count applies to the next
            // batch.
            _WMSSetting = WmsConfig.getInstance().getConfig();
            postRun();
        }
    };


    /**
     * 在新线程中读取数据库中的日志并组装上报数据
     */
    private void postRun() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    List<StartModel> logins = new ArrayList<StartModel>();
                    List<CrashModel> crashs = new ArrayList<CrashModel>();
                    List<ApiRequestModel> requests = new ArrayList<ApiRequestModel>();
                    List<TrackingModel> tracks = new ArrayList<TrackingModel>();

                    if (!StringUtil.isEmpty(_WMSSetting.PdaUploadDelayLogCount)) {
                        // For example a setting of "50" sets pageSize to 50; a non-numeric value
                        // throws, which the outer catch turns into stopping the service.
                        pageSize = Integer.parseInt(_WMSSetting.PdaUploadDelayLogCount);
                    }
                    List<AppLog> logs = LogDb.INSTANCE.findLog(0, pageSize);
                    long allCount = LogDb.INSTANCE.getCount(0);
                    // With nothing to send, the service stops instead of posting an empty batch.
                    if (logs == null || logs.size() == 0 || allCount == 0) {
                        toStopSelf();
                        return;
                    }


                    for (int i = 0; i < logs.size(); i++) {
                        AppLog sLog = logs.get(i);
                        int id = sLog.getId();
                        int itype = sLog.getType();
                        try {
                            String data = sLog.getData();
                            // Only type 1 rows become StartModel entries; rows of any other type
                            // are read but skipped, so the crash, request and tracking lists stay
                            // empty.
                            if (itype == 1) {
                                DebugLog.d(TAG, "run: 插入日志，当前" + data);
                                StartModel model = JSON.parseObject(data, StartModel.class);
                                model.setId(id);

                                model.setDevice_id(uuid);
                                model.setCo_name(base.getCo_name());
                                model.setCo_id(base.getCo_id());
                                model.setU_id(base.getU_id());
                                model.setU_name(base.getU_name());
                                model.setVersion_code(base.getVersion_code() + "");
                                model.setVersion_name(base.getVersion_name());
                                model.setOs_type("0");//0,表示为android
                                model.setOs_version(base.getOs_version());
                                model.setDevice_name(base.getDevice_name());
                                model.setPda(base.isPda());

                                // Duplicates are judged by StartModel's equals through
                                // List.contains, and a duplicate is only logged.
                                if (!logins.contains(model)) {
                                    logins.add(model);
                                } else {
                                    DebugLog.e(TAG, "run: 尝试添加重复的日志记录id" + model.getId());
                                }
                            }
                            continue;
                        } catch (Exception e) {
                            // A row whose data fails to parse or be stamped is printed and left
                            // out, and the loop moves on to the next row.
                            e.printStackTrace();
                        }
                    }


                    // 构建服务器数据
                    LogArg arg = new LogArg();

                    // Only non-empty lists are set on LogArg.
                    if (logins.size() > 0)
                        arg.setLoginLogs(logins);
                    if (crashs.size() > 0)
                        arg.setCrashLogs(crashs);
                    if (requests.size() > 0)
                        arg.setRequestLogs(requests);
                    if (tracks.size() > 0)
                        arg.setTrackingLogs(tracks);

                    // The argument is serialized twice, once for the emptiness check and once for
                    // the upload.
                    if (!StringUtil.isEmpty(JSON.toJSONString(arg))) {
                        submitLogs(JSON.toJSONString(arg));
                        logins.clear();
                        crashs.clear();
                        requests.clear();
                        tracks.clear();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    toStopSelf();
                }

            }

            private void submitLogs(String jsonString) {
                List<Object> list = new ArrayList<>();
                list.add(jsonString);
                // Without network access the batch is dropped quietly; the rows stay in the
                // database and the service keeps running.
                if (!Tools.isAccessNetwork(mContext)) return;
                LogVolleyUtil.postData(getApplicationContext(), "/mobile/service/log/log.aspx", "addAppLogs", list, new JsonHrhander() {

                    @Override
                    public void onSuccess(CallResponse data, HttpResponse response) {

                        // 重置错误次数
                        LogConfig.errCount = 0;


                        try {
                            // After the error count is reset, ReturnValue is cast to String and
                            // parsed as a JSON array of log ids; for example [3,7] deletes rows 3
                            // and 7, and any id not returned stays in the database.
                            String returnMsg = (String) data.ReturnValue;

                            DebugLog.d(TAG, "onSuccess: " + returnMsg);

                            // 删除服务器返回的已上报日志
                            JSONArray jarry = JSONArray.parseArray(returnMsg);
                            if (jarry != null && jarry.size() > 0) {
                                for (int i = 0; i < jarry.size(); i++) {
                                    LogDb.INSTANCE.deleteLog(jarry.getIntValue(i));
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String unResponseString, String errorInfo) {
                        DebugLog.d(TAG, "onFailure: " + errorInfo);
                        // A failed request stops the service without deleting anything, so the
                        // rows stay stored.
                        toStopSelf();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        }).start();

    }

    private void toStopSelf() {
        // Every stop path in this service goes through this wrapper around stopSelf.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.e("LogService", "onDestroy()");
    }

    private void startLogAlarmReceiver() {
    }

}
