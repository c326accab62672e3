/*
 * Starts a foreground service and then, on its worker thread, sets up the app's third-party SDKs:
 * crash reporting with device and host details attached, the X5 web kernel, analytics and push.
 * The foreground notification is posted in onCreate and posted again at the start of
 * onHandleIntent. The simulator check picks debug or release keys for both crash reporting and
 * analytics. Every initialization step runs inside one catch-all, so a failure skips the steps
 * after it without crashing the service.
 */
package com.tortarel.JustErp.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.R;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 异步初始化服务
 */
public class InitService extends IntentService {

    /**
     * Android creates the service through this no-argument constructor, and IntentService uses the
     * name it passes up to label its worker thread.
     */
    public InitService() {
        super("initService");
    }

    @Override
    public void onCreate() {
        // The foreground call has to follow super.onCreate, because IntentService sets up its
        // worker thread and handler there.
        super.onCreate();

        //启动前台服务
        startForeground();
    }

    //启动前台服务
    private void startForeground() {
        //定义通知栏Intent，跳回首页
        Intent intent = new Intent(this, MainActivity.class);
        //生成通知栏Builder并填充内容
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANEL_ID)
                //设置点击通知栏 触发定义的Intent
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("初始化中")
                //通知时间
                .setWhen(System.currentTimeMillis())
                //设置震动
                .setVibrate(new long[]{0})
                //设置音效
                .setSound(null);


        // Channels exist only from API 26. Creating a channel again with the same ID does not
        // duplicate it, so running this method twice is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //如果是Android 8.0以上的系统，必须设置通知渠道，等 通知栏必须设置渠道ID
            NotificationChannel notificationChannel = new NotificationChannel(CHANEL_ID, "通知", NotificationManager.IMPORTANCE_MIN);
            //关闭指示灯
            notificationChannel.enableLights(false);
            //去除角标
            notificationChannel.setShowBadge(false);
            //去除震动
            notificationChannel.enableVibration(false);
            // A one-element pattern of 0 ms gives no vibration.
            notificationChannel.setVibrationPattern(new long[]{0});
            //锁屏状态下不显示通知
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            //去除音效
            notificationChannel.setSound(null, null);

            // The channel must be registered before a notification that uses CHANEL_ID is posted.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            //渠道必须设置ID
            builder.setChannelId(CHANEL_ID);
        }

        // The builder's own defaults are cleared here, so no default sound, vibration or lights
        // are applied.
        Notification notification = builder.build();
        notification.defaults = 0;
        // This replaces the content intent set on the builder. It uses the same request code 0, so
        // FLAG_CANCEL_CURRENT cancels the earlier PendingIntent and creates a new one.
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //定义id为1，必须大于0
        startForeground(1, notification);
    }

    /**
     * The builder and the channel must share this ID, or the notification has no valid channel on
     * API 26+.
     */
    private static final String CHANEL_ID = "Tortarel";

    // Bugly 标识 (注意正式包和测试包不同)

    private final String DEBUG_BUGLY_ID = "YOUR_BUGLY_DEBUG_APP_ID";

    /**
     * Lets a caller choose a different worker thread name.
     */
    public InitService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The notification ID is the same (1), so this updates the existing foreground
            // notification instead of adding a second one.
            startForeground();

            // Bugly SDK初始化，模拟器使用测试标识
            if (AppUtil.isSimulator()) {
                // The third argument switches the SDK's debug mode off.
                Bugly.init(getApplicationContext(), DEBUG_BUGLY_ID, false);
            } else {
                Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            }

            //手机和系统的一些信息,这里简单列点
            String appandroidversion = "系统版本:Android " + Build.VERSION.RELEASE + " | " + "手机品牌:" + Build.BRAND + " | " + "手机型号:" + Build.MODEL + " | " + "SDK版本:" + Build.VERSION.SDK + " | " + "手持模式:" + (JustSP.get().isPdaDevice() ? "打开" : "关闭");
            //接口请求地址主机和环境信息
            String host = MapiConfig.getUrlRoot() + "?_gi=" + JustSP.get().getString("host_gi") + "&env=" + JustSP.get().getString("host_env");

            //当前用户主体
            CrashReport.putUserData(this, "cname", JustSP.get().getUserCoName());
            // These key/value pairs are attached to every crash report the SDK sends.
            CrashReport.putUserData(this, "host", host);
            CrashReport.putUserData(this, "handSetInfo", appandroidversion);
            CrashReport.putUserData(this, "devid", DeviceIDUtil.getDeviceId());
            CrashReport.putUserData(this, "appVersionName", AppUtil.getVersionName(this) + "_2501201350");
            // The device ID is used both as a data field and as the report's user ID, so crashes
            // can be grouped per device.
            CrashReport.setUserId(DeviceIDUtil.getDeviceId());

            //X5内核初始化
            QbSdk.initX5Environment(this, null);
            //友盟初始化
            initUMConfigure();

            //初始化 JPush
            JPushInterface.init(this);
            //关闭debug开关，避免记录日志。
            JPushInterface.setDebugMode(false);
        } catch (Throwable e) {
            // The error is only printed. Anything after the failing call, such as push setup,
            // stays uninitialized for this run.
            e.printStackTrace();
        }
    }

    private void initUMConfigure() {
        // Logging is turned off before init so that init itself does not log.
        UMConfigure.setLogEnabled(false);

        //友盟初始化配置
        if (AppUtil.isSimulator()) {

            // The app key and the channel label are chosen together, so simulator traffic is kept
            // apart from device traffic.
            UMConfigure.init(this, "YOUR_UMENG_DEBUG_APPKEY", "jst-debug", UMConfigure.DEVICE_TYPE_PHONE, null);//测试包
        } else {
            //正式包
            UMConfigure.init(this, "YOUR_UMENG_APPKEY", "jst-official", UMConfigure.DEVICE_TYPE_PHONE, null);//正式包
        }

        // 1000 * 10 = 10000 ms. Returning to the app within 10 s continues the same session.
        MobclickAgent.setSessionContinueMillis(1000 * 10);//10s间隔判断为一个session

        /**
         * 开启子进程事件统计
         */
        UMConfigure.setProcessEvent(true);

        //页面访问统计
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            // The check is strictly greater than O, so API 26 itself falls to MANUAL and only API
            // 27+ gets AUTO.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } else {
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        }
    }
}
