/*
 * Checks for a running service by scanning the ActivityManager's running-service list for an exact
 * class-name match.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Helpers of the periodic log upload.
 */
public class PollingUtils {

    /** True when a service with the given class name is running. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the whole list; on newer Android releases it holds only this
        // app's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The fully qualified class name is needed; a simple name never matches.
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
