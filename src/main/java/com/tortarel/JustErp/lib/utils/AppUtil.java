/*
 * Static helpers that read package info, running processes and tasks, build fields and SIM state.
 * Most fall back to a fixed answer when a service or record is missing: "" or 0 for the version,
 * true for the main-process check, false for the top-activity checks. isFastClick keeps the last
 * accepted click in static fields shared by every caller. needUpgradle compares versions part by
 * part, and parsePart turns each part into a number.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.List;

import net.jaltador.small.Small;

/**
 * App-level facts: version, process, emulator, SIM card, which screen is on top, and a guard
 * against repeated taps.
 */
public class AppUtil {

    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * Updated only when a click is accepted, so taps are measured from the last accepted one: with
     * 500 ms, taps at 0, 300 and 600 ms give accepted, fast, accepted (600 - 0 is not under 500).
     */
    private static int sLastClickId = View.NO_ID;
    private static long sLastClickTime = 0;

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * On NameNotFoundException this returns null, which the two version getters turn into "" and
     * 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when this process is the app's main process (its name is the package name). */
    public static boolean isMainProcess(Context context) {
        // When the service or the process list is missing, or this pid is not listed, the answer
        // is true.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The process is found by pid; a process named like "package:sub" does not equal the
            // package name, so it gives false.
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /** True on an emulator, judged from the build's fingerprint, model, maker and product. */
    public static boolean isSimulator() {
        // String.valueOf turns a null build field into "null", so the string checks below cannot
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || product.contains("sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || String.valueOf(Build.HARDWARE).contains("goldfish")
                || String.valueOf(Build.HARDWARE).contains("ranchu");
    }

    /** True when a SIM card is present (neither absent nor of unknown state). */
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        // Any state other than absent or unknown, such as ready or PIN required, counts as a card
        // present.
        int state = tm.getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /** True when a click on the same view id follows the last accepted one within interval ms. */
    public static synchronized boolean isFastClick(int viewId, long interval) {
        long now = System.currentTimeMillis();
        // A click on a different view id is never fast, and it becomes the new reference click.
        boolean fast = viewId == sLastClickId && now - sLastClickTime < interval;
        if (!fast) {
            sLastClickId = viewId;
            sLastClickTime = now;
        }
        return fast;
    }

    public static boolean isFastClick(View view) {
        return isFastClick(view.getId(), FAST_CLICK_INTERVAL);
    }

    /** True when the activity on top of this app's task has the given (simple) class name. */
    public static boolean isTopActivity(String activityName, Context context) {
        ComponentName top = getTopActivity(context);
        if (top == null) {
            return false;
        }
        String className = top.getClassName();
        // The "." prefix matches whole simple names: "MainActivity" matches "com.x.MainActivity"
        // but not "com.x.OtherMainActivity".
        return className.equals(activityName) || className.endsWith("." + activityName);
    }

    /** True when a login screen is on top. */
    public static boolean isLoginTop() {
        Context context = Small.getContext();
        // Without a context this returns false.
        if (context == null) {
            return false;
        }
        ComponentName top = getTopActivity(context);
        return top != null && top.getClassName().endsWith("LoginActivity");
    }

    @SuppressWarnings("deprecation")
    private static ComponentName getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // Only the front task is asked for, and its top activity is returned.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }

    /**
     * True when newVersion is higher than currentVersion, comparing the dot-separated parts as
     * numbers ("1.10.0" is higher than "1.9.9"); a missing part counts as 0.
     */
    public static boolean needUpgradle(String currentVersion, String newVersion) {
        // An empty new version never asks for an upgrade; an empty current version with a
        // non-empty new one always does.
        if (newVersion == null || newVersion.trim().isEmpty()) {
            return false;
        }
        if (currentVersion == null || currentVersion.trim().isEmpty()) {
            return true;
        }
        String[] cur = currentVersion.trim().split("\\.");
        String[] nw = newVersion.trim().split("\\.");
        // The shorter version is padded with 0 parts: "1.2" against "1.2.0" is equal, so false;
        // "1.2" against "1.2.1" gives true.
        int n = Math.max(cur.length, nw.length);
        for (int i = 0; i < n; i++) {
            long c = i < cur.length ? parsePart(cur[i]) : 0;
            long v = i < nw.length ? parsePart(nw[i]) : 0;
            // The first part that differs decides; later parts are not read.
            if (v != c) {
                return v > c;
            }
        }
        return false;
    }

    /**
     * Only the leading digits count: "3beta" gives 3, "rc1" gives 0, and digits too long for a
     * long give 0.
     */
    private static long parsePart(String part) {
        StringBuilder digits = new StringBuilder();
        for (char ch : part.toCharArray()) {
            if (ch < '0' || ch > '9') {
                break;
            }
            digits.append(ch);
        }
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
