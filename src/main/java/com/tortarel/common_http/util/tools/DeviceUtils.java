/*
 * Reads device identifiers from the telephony service, the Android ID, Wi-Fi interfaces and build
 * fields, and assembles a composite device id from them. The telephony readers catch any Throwable
 * and return an empty string, so a missing permission, an absent service or an older API level all
 * look like no value. The preferences file config2 is shared state: its uuid key backs both
 * getImeiOrUuid and getDeviceId, so while no IMEI is readable both return the same stored random
 * id.
 */
package com.tortarel.common_http.util.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * DeviceUtils
 */
public final class DeviceUtils {
    private DeviceUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // 获取设备Id
    public static String getDeviceUUID(Context context) {
        String deviceUUID = "";
        try {
            // Appending to the empty string calls the UUID's toString, giving the 36-character
            // hyphenated form.
            deviceUUID += DeviceUuidFactory.getDeviceUuid(context);
            if (!TextUtils.isEmpty(deviceUUID) && deviceUUID.length() > 32) {
                // Example: the 36-character form keeps its four hyphens, so cutting to 32 drops
                // the last four hex digits rather than the hyphens.
                deviceUUID = deviceUUID.substring(0, 32);
            }
        } catch (Exception e) {

        }
        return deviceUUID;
    }

    /**
     * 获取WiFi MAC地址
     *
     * @param context
     * @return
     */
    public static String getWifiMacAddress(Context context) {
        String macAddress = NetUtils.getMacAddress(context);
        return macAddress;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressLint({"MissingPermission", "HardwareIds"})
            String imei = tm.getDeviceId();
            return imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImeiNew(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressLint({"MissingPermission", "HardwareIds"})
            String imei = tm.getImei();
            return imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImeiOrUuid(Context context) {
        String imei = getImei(context);
        SharedPreferences hashSP = context.getSharedPreferences("config2", context.MODE_PRIVATE);
        // Without a readable IMEI the stored uuid is reused; on first use a random UUID with
        // hyphens removed (32 hex digits) is committed synchronously so later calls see it.
        if (imei == null || imei.isEmpty()) {
            imei = hashSP.getString("uuid", "");
            if (imei.isEmpty()) {
                imei = UUID.randomUUID().toString().replaceAll("-", "");
                hashSP.edit().putString("uuid", imei).commit();
            }
        }
        return imei;
    }

    public static String getImei1(Context context) {
        try {
            String deviceImei1 = "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Indexed getDeviceId needs API 23; below it the empty default is returned without
            // querying the device id.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceImei1 = tm.getDeviceId(0);
            }
            return deviceImei1;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImei2(Context context) {
        try {
            String deviceImei2 = "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceImei2 = tm.getDeviceId(1);
            }
            return deviceImei2;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMeid(Context context) {
        try {
            String deviceMeid = "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceMeid = tm.getDeviceId(3);
            }
            return deviceMeid;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * 优先从文件读取缓存的Android ID，读取不到时获取并写入该文件
     */
    public static String getAndroidIdV2(Context context, String path) {
        String aid = "";
        File androidIdFile = new File(path);
        if (androidIdFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(androidIdFile));
                // Only the first line is read; an empty file gives null here, which sends control
                // to the write branch below.
                aid = reader.readLine();
                if (aid != null && !aid.isEmpty()) {
                    aid = aid.trim();
                }
            } catch (Throwable e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        if (aid == null || aid.isEmpty()) {
            FileWriter writer = null;
            try {
                // The Android ID is written to the file so later calls read it back; if it is
                // null, the write fails inside the try and null is returned.
                aid = getAndroidId(context);
                writer = new FileWriter(androidIdFile);
                writer.write(aid);
            } catch (Throwable e) {
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        return aid;
    }

    public static String getDeviceId(Context context) {
        String mac = getWifiMacAddress(context);
        String imei = getImei(context);
        SharedPreferences hashSP = context.getSharedPreferences("config2", context.MODE_PRIVATE);

        // These three cases count as no MAC, so the wlan0 interface is read directly; its result
        // is never null, which keeps the isEmpty check below safe from a null.
        if (mac == null || mac.isEmpty() || mac.equals("02:00:00:00:00:00")) {
            mac = getWifiMacAddressFromInterface();
        }

        String hash = "";
        // With no MAC at all, a random 32-hex id stored under hash2 stands in, created once and
        // then reused.
        if (mac.isEmpty()) {
            hash = hashSP.getString("hash2", "");
            if (hash.isEmpty()) {
                hash = UUID.randomUUID().toString().replaceAll("-", "");
                hashSP.edit().putString("hash2", hash).commit();
            }
        } else {
            String hashHis = hashSP.getString("hash2", "");
            hash = mac.replaceAll(":", "");
            // The 32-digit random fallback is longer than 30 characters while a colon-free MAC is
            // 12, so this replaces a stored random id with the MAC-based one.
            if (hashHis.length() > 30) {
                hashSP.edit().putString("hash2", hash).commit();
            }
        }
        String uuid = "";
        if (imei == null || imei.isEmpty()) {
            uuid = hashSP.getString("uuid", "");
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString().replaceAll("-", "");
                hashSP.edit().putString("uuid", uuid).commit();
            }
        } else {
            String uuidHis = hashSP.getString("uuid", "");
            // Same rule for uuid: a stored 32-digit random id is swapped for the IMEI, but the
            // returned uuid is the IMEI either way.
            if (uuidHis.length() > 30) {
                hashSP.edit().putString("uuid", imei).commit();
            }
            uuid = imei;
        }
        // Example: MAC aa:bb:cc:dd:ee:ff and IMEI 12345 give aaabbccddeeff_12345.
        return "a" + hash + "_" + uuid;
    }


    public static String getWifiMacAddressFromInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 (any case) is used; if none exists the loop ends
                // and an empty string is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02x on a byte prints its unsigned value, so byte -1 becomes ff, and the
                    // digits are joined with no colons.
                    res1.append(String.format("%02x", b));
                }
                return res1.toString();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getDeviceModel() {
        // Manufacturer and model are concatenated with no separator.
        return android.os.Build.MANUFACTURER + android.os.Build.MODEL;
    }

}
