package com.tortarel.JustErp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tortarel.JustErp.common.sp.SPUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.AppUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * JstApp as Robolectric hosts it. On a device ARouter finds its route classes by scanning the APK's dex files
 * and keeps their names in its preferences; Robolectric has no dex files, so the names that scan finds (ARouter's
 * own services, through which {@code ARouter.inject} fills the screens' extras) are put there first, as an
 * installed app holds them. SPUtil and JustSP keep the first app's stores, AppConfig its map of values and WmsConfig the
 * WMS setting it read, for the whole process; each test's app starts with its own, empty ones, as a newly installed app
 * does. So do the default EventBus, which else would hand main-thread events to the screens of earlier tests registered
 * on it, the last accepted tap of AppUtil.isFastClick and StringUtil.isDoubleClick, which else would swallow the next
 * test's first tap on the same view, and the Bluetooth print queue, which else would hand an earlier test's unsent job
 * to the next test's printer. The screens on show (resumed, not paused since) are kept for Screens.waitFor, which lays
 * them out as the phone draws them.
 */
public class TestJstApp extends JstApp {

    final List<Activity> shown = new ArrayList<>();

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(SPUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(JustSP.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtil.class, "innerMap").clear();
        AppConfig.map.clear();
        ReflectionHelpers.setStaticField(WmsConfig.class, "wmsConfig", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickId", View.NO_ID);
        ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L);
        StringUtil.initLastClickTime();
        ServicesBlueThPrint.printThList.clear();
        dropEarlierRequests();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(
                            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
                            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi")))
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                shown.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                shown.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A request of an earlier test may still be in flight when that test's server stops; its answer would arrive on
     * this test's main looper and act on the earlier screens, a dialog or loading spinner over this test's own. It is
     * cancelled and waited for, and the answers it posted are dropped, with its entry in the repeated-request guard and the spinner.
     */
    private static void dropEarlierRequests() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(JustRequestUtil.class, "REQUESTS").clear();
        ReflectionHelpers.setStaticField(DialogJst.class, "prosDialog", null);
        OkNetCore net = ReflectionHelpers.getStaticField(OkNetCore.class, "netCore");
        if (net == null) {
            return;
        }
        net.getClient().dispatcher().cancelAll();
        long end = System.currentTimeMillis() + 5000;
        while (net.getClient().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(5_000_000);
        }
        net.getCalls().clear();
        List<Message> answers = new ArrayList<>();
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(OkNetCore.class.getPackage().getName())) {
                answers.add(m);
            }
        }
        for (Message m : answers) {
            m.getTarget().removeCallbacks(m.getCallback());
        }
    }
}
