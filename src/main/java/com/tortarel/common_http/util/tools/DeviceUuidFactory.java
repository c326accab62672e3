/*
 * Returns one UUID per installation, cached in a static field and in the device_id preferences
 * file. The first call reuses a stored id when present; otherwise it derives a name-based UUID
 * from the Android ID, then from the telephony device id, and falls back to a random UUID, storing
 * whichever is chosen.
 */
package com.tortarel.common_http.util.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * deviceUuid
 */
public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Shared across all callers; once set it is returned without touching the preferences again.
     */
    protected static UUID uuid;

    private DeviceUuidFactory() {
    }

    /**
     * The synchronized static method and the inner block both lock the DeviceUuidFactory class, so
     * concurrent first calls wait and only the first computes the value.
     */
    public static synchronized UUID getDeviceUuid(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    // 通过SharedPreferences缓存设备ID
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    // A stored id is reused as is.
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        // A malformed stored string makes UUID.fromString throw, and nothing here
                        // catches it.
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        try {
                            // Any non-null Android ID except this one value is hashed with
                            // nameUUIDFromBytes, so the same ID always maps to the same UUID.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                //获取Android ID
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                // Only UnsupportedEncodingException is caught below, so an
                                // exception from this telephony call reaches the caller.
                                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                        .getDeviceId();
                                // Two fixed strings, compared in lower case, are rejected the same
                                // way as a null id.
                                if (deviceId != null && !"0123456789abcdef".equals(deviceId.toLowerCase()) && !"000000000000000".equals(deviceId.toLowerCase())) {
                                    //获取IMEI，可能是IMEI、MEID或者ESN
                                    uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                                } else {
                                    //如果都没有，就只能生成UUID了
                                    uuid = UUID.randomUUID();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            uuid = UUID.randomUUID();
                        }
                        // 将deviceID写入缓存
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
        return uuid;
    }
}
