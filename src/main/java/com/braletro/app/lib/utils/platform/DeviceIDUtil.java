package com.braletro.app.lib.utils.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.braletro.app.lib.utils.JstUtilManager;
import com.braletro.app.lib.utils.commons.MD5Utils;

import java.util.UUID;

/**
 * Stable id of this installation: the MD5 of the Android ID, or of a random UUID when the Android
 * ID is missing or the known shared value. It is kept in a preference file, so it survives
 * restarts. Needs JstUtilManager.init to have run.
 */
public class DeviceIDUtil {

    private static final String PREFS_FILE = "jst_device_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";
    private static String sDeviceId;

    public static synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        Context context = JstUtilManager.context;
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            @SuppressLint("HardwareIds")
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId) || BAD_ANDROID_ID.equals(androidId)) {
                androidId = UUID.randomUUID().toString();
            }
            id = MD5Utils.md5(androidId);
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        sDeviceId = id;
        return sDeviceId;
    }
}
