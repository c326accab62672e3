/*
 * Turns app events such as crashes, start-up and API calls into model objects, serializes each one
 * to JSON with fastjson, and stores it as an AppLog row in LogDb tagged with a LogType code. Start
 * and API records are written on a background AsyncTask through insertAynclog. The Throwable crash
 * record is written directly on the calling thread through saveLogObj. Timestamps come from shared
 * static SimpleDateFormat fields, which are guarded by locks because SimpleDateFormat keeps
 * mutable state. The logging entry points catch Exception themselves, so a logging failure does
 * not reach the caller.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.PingModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 保存日志的队列
 */

public class AsyncLogUtil {
    private static String TAG = "AsyncLogUtil";
    /**
     * 数据存储格式
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat shortSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * Millisecond-precision pattern used only by getFullNow; it is guarded by the class lock,
     * since getFullNow is static synchronized, rather than by locking the formatter as getNow
     * does.
     */
    private static SimpleDateFormat logSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Integer codes written into every stored AppLog row next to the JSON, telling which model
     * type the data holds.
     */
    public static class LogType {
        /**
         * 崩溃
         */
        public static final int CRASH = 0;
        /**
         * 开启
         */
        public static final int START = 1;
        /***
         * 接口
         */
        public static final int API = 2;
        /**
         * 页面
         */
        public static final int TRACKING = 3;

        /***
         * 网络check
         */
        public static final int PING = 4;

    }

    /**
     * 崩溃本地log
     *
     * @param ex
     */
    public static void crash(Throwable ex) {
        // The outer catch drops any failure, including the NullPointerException from a null ex, so
        // recording a crash never throws back to the caller.
        try {

            StringWriter sw = null;
            PrintWriter pw = null;
            String crash_detail;

            try {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                // Writes the top-level trace, then appends each cause's own full trace, following
                // getCause until it returns null.
                ex.printStackTrace(pw);
                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }
                crash_detail = sw.toString();

            } finally {
                // Closing is best-effort and errors are ignored, so the crash record is still
                // built; crash_detail has already been read from the writer.
                if (sw != null) {
                    try {
                        sw.close();
                    } catch (IOException e) {
                    }
                }

                if (pw != null) {
                    try {
                        pw.close();
                    } catch (Exception e) {
                    }
                }

            }

            CrashModel crashModel = new CrashModel();
            crashModel.setCrash_time(getNow());
            // The message may be null when the Throwable was created without one; the full text is
            // in crash_detail.
            crashModel.setCrash_message(ex.getMessage());
            crashModel.setCrash_detail(crash_detail);

            // Saved synchronously instead of through insertAynclog, so the row is written before
            // crash returns.
            saveLogObj(crashModel, LogType.CRASH);

        } catch (Exception e) {
        }
    }

    public static void crash(String msg, String error) {
        try {
            CrashModel crashModel = new CrashModel();
            crashModel.setCrash_time(getNow());
            crashModel.setCrash_message(msg);
            crashModel.setCrash_detail(error);
        } catch (Exception e) {

        }
    }

    public static void tracking(TrackingModel trackingModel) {
        try {
            trackingModel.setTrack_time(getNow());
        } catch (Exception e) {

        }
    }

    /**
     * Builds a START record from the logged-in user's shared-preference values plus app and device
     * details, then queues it for a background insert. Two device identifiers are recorded:
     * device_id from Tools.getDeviceUUID, and device_uuid from Tools.getUUIDNew keyed by the user
     * id.
     */
    public static void start(Context ctx) {
        try {

            JustSP sp = JustSP.get();
            String userId = sp.getUserID();
            String device = Tools.getUUIDNew(ctx, userId);

            StartModel startModel = new StartModel();
            startModel.setId(0);
            startModel.setCo_name(sp.getUserCoName());
            startModel.setCo_id(sp.getString("ucoid"));
            startModel.setDevice_id(Tools.getDeviceUUID(ctx));

            startModel.setLogin_time(getNow());
            startModel.setU_id(sp.getUserID());
            startModel.setU_name(sp.getUserName());

            startModel.setVersion_code(SystemUtil.getAPPVersionCode(ctx) + "");
            startModel.setVersion_name(SystemUtil.getAPPVersion(ctx));
            startModel.setOs_type("0");

            startModel.setOs_version(SystemUtil.getSystemVersion());
            startModel.setDevice_name(SystemUtil.getDeviceBrand());
            startModel.setPda(JustSP.get().isPdaDevice());
            startModel.setDevice_uuid(device);
            // Runs on an AsyncTask, so the insert happens after start returns, and any failure
            // inside it is swallowed by saveLogObj.
            insertAynclog(LogType.START, startModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ping(PingModel pingStr) {

    }

    /**
     * A null requestData or responeData throws a NullPointerException at the replaceAll call; the
     * catch swallows it, so nothing is logged.
     */
    public static void api(String xHost, String xParam, String requestMethod, String funcName, String requestData, String responeData, Boolean result,
                           String startTime, String endTime, String requestStartTime, String requestEndTime, String milliseconds) {
        try {

            // The regex matches one literal backslash and removes every one, so an escaped body
            // {\"a\":1} is stored as {"a":1}.
            requestData = requestData.replaceAll("\\\\", "");
            responeData = responeData.replaceAll("\\\\", "");
            ApiRequestModel api = new ApiRequestModel(xHost, xParam, requestMethod, funcName, requestData, responeData, result, startTime, endTime, requestStartTime, requestEndTime, milliseconds);

            insertAynclog(LogType.API, api);
        } catch (Exception e) {

        }
    }

    /**
     * Queues an already-built model without the backslash stripping that the string overload
     * applies.
     */
    public static void api(ApiRequestModel api) {
        try {
            insertAynclog(LogType.API, api);
        } catch (Exception e) {

        }
    }

    /**
     * Formats the current time to the second. It locks the shared formatter because crash callers
     * and AsyncTask threads may format at the same time.
     */
    public static String getNow() {
        Date date = new Date();
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(date);
        }
    }

    public static synchronized String getFullNow(long mill) {
        try {
            // The long is boxed and accepted by format(Object) as a Number of epoch milliseconds;
            // if formatting fails, the current time is formatted instead.
            return logSimpleDateFormat.format(mill);
        } catch (Exception e) {
            return logSimpleDateFormat.format(new Date());
        }
    }


    /**
     * Each call creates a new AsyncTask. execute() uses AsyncTask's serial executor, so queued
     * logs are inserted one at a time in call order. The Boolean result is unused.
     */
    private static void insertAynclog(final int _type, final Object object) {

        try {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    saveLogObj(object, _type);
                    return null;
                }
            }.execute();


        } catch (Exception e) {
        }
    }

    /**
     * Wraps any model as an AppLog holding the type code and the fastjson serialization of the
     * model; serialization or database errors are dropped silently.
     */
    private static void saveLogObj(Object obj, int _type) {
        try {
            AppLog log = new AppLog();
            log.setType(_type);
            log.setData(JSON.toJSONString(obj));
            LogDb.INSTANCE.insertLog(log);
        } catch (Exception e) {
        }
    }

    /**
     * Collects the same user, app and device fields as start, but without a timestamp and without
     * storing anything; it returns null if any lookup throws. Here device_id is the per-user
     * getUUIDNew value, and device_name joins Build.PRODUCT and Build.MANUFACTURER with a space.
     */
    public static BaseModel getDeviceInfo(Context ctx) {
        try {
            JustSP sp = JustSP.get();

            BaseModel baseModel = new StartModel();
            baseModel.setCo_name(sp.getUserCoName());
            baseModel.setCo_id(sp.getString("ucoid"));
            baseModel.setDevice_id(Tools.getUUIDNew(ctx, sp.getUserID()));

            baseModel.setU_id(sp.getUserID());
            baseModel.setU_name(sp.getUserName());

            baseModel.setVersion_code(SystemUtil.getAPPVersionCode(ctx) + "");
            baseModel.setVersion_name(SystemUtil.getAPPVersion(ctx));
            baseModel.setOs_type("0");

            baseModel.setOs_version(SystemUtil.getSystemVersion());
            baseModel.setDevice_name(Build.PRODUCT + " " + Build.MANUFACTURER);
            baseModel.setPda(JustSP.get().isPdaDevice());
            return baseModel;
        } catch (Exception e) {
            return null;
        }
    }


}
