/*
 * A started service runs in the foreground with a quiet notification and controls a floating debug
 * window through FloatWindowManager. onCreate builds the notification, enters the foreground and
 * registers itself with FloatActionController, so show and hide can be called on it from there.
 * onStartCommand branches on the intent action: the on action creates and shows the window, the
 * off action removes it and stops the service, and any other or null intent just stops it.
 * onDestroy removes the window again.
 */
package com.talnoto.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.talnoto.FloatActionController;
import com.talnoto.FloatCallBack;
import com.talnoto.FloatWindowManager;
import com.tortarel.JustErp.lib.style.R;

public class FloatMonkService extends Service implements FloatCallBack {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent nfIntent = new Intent();
        // Targets the main activity by its class-name string, so tapping the notification opens
        // it.
        nfIntent.setClassName(this, "com.tortarel.JustErp.app.main.MainActivity");

        // 进入应用的 PendingIntent
        PendingIntent pi = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);

        // Notification 是由 系统显示的前台服务
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), "FloatMonkService") //获取构建器
                .setContentIntent(pi)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("调试窗口运行中")
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{0L})
                .setSound(null);

        // Notification channels exist only from Android O on; on older versions no channel is
        // created and the builder keeps no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "FloatMonkService";
            String CHANNEL_ONE_NAME = "通知";
            // Minimum importance, with lights, badge, vibration and sound off and secret
            // lock-screen visibility, keeps the notification quiet and off the lock screen.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0L});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setSound(null, null);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ONE_ID);
        }
        Notification notification = builder.build(); //获取构建好的Notification
        // Clears the default sound, vibration and light flags on the built notification.
        notification.defaults = 0;

        // Uses the same request code and intent as pi, so FLAG_CANCEL_CURRENT cancels that earlier
        // PendingIntent, and this one becomes the content intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,nfIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent; // 点击这个Notification通知栏所跳转的页面

        // Startup order: the notification is built and the service enters the foreground before it
        // registers with FloatActionController.
        startForeground(1, notification);   //创建一个notification.值不能为0

        //注册监听悬浮视图监听
        FloatActionController.getInstance().registerCallLittleMonk(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && TextUtils.equals(intent.getAction(),"com.tortarel.pda.show_debug_on")) {
            initWindowData();
            show();
        } else if (intent != null && TextUtils.equals(intent.getAction(),"com.tortarel.pda.show_debug_off")) {
            // Removes the window before stopping; onDestroy then calls removeFloatWindowManager a
            // second time.
            FloatWindowManager.removeFloatWindowManager();
            stopSelf();
        } else {
            stopSelf();
        }

        // The base Service implementation returns START_STICKY, so a restarted service gets a null
        // intent, which the last branch above handles by stopping.
        return super.onStartCommand(intent, flags, startId);
    }

    private void initWindowData() {
        FloatWindowManager.createFloatWindow(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FloatWindowManager.removeFloatWindowManager();
    }

    @Override
    public void guideUser(int index) {

    }

    @Override
    public void hide() {
        // Hide and show both go straight to FloatWindowManager's static methods, so they act on
        // the window that initWindowData created.
        FloatWindowManager.hide();
    }

    @Override
    public void show() {
        FloatWindowManager.show();
    }
}
