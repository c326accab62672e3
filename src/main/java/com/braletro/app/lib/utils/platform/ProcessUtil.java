/*
 * isMainProcess compares getProcessName's result with the package name. That lookup uses
 * Application.getProcessName on Android 9 and later, and otherwise scans the running processes for
 * this pid.
 */
package com.braletro.app.lib.utils.platform;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Process helpers.
 */
public class ProcessUtil {

    /**
     * True when the calling process is the app's main process (its name equals the package name).
     */
    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // An unknown process name counts as the main process.
        return name == null || name.equals(context.getPackageName());
    }

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when the service or its list is unavailable, or when no entry has this pid.
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
