package com.tortarel.common_http.util.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tortarel.common_http.JstNet;

/**
 * Device descriptions for the user agent and the jst-* request headers, read from the context given
 * to JstNet.init. Header values keep to printable ASCII (other characters become '_').
 */
public class Tools {

    /**
     * Maker, model and Android version, e.g. "Xiaomi MI 8 Android 10".
     */
    public static String getPhoneDescription() {
        return ascii(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
    }

    /**
     * Screen size in pixels and density dpi, e.g. "1080*2248*440"; "" before init.
     */
    public static String getScreenDescription() {
        Context context = JstNet.getContext();
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels + "*" + dm.densityDpi;
    }

    /**
     * Facts of the device that never change: brand, model, Android release and SDK level, e.g.
     * "brand=Xiaomi;model=MI 8;os=10;sdk=29".
     */
    public static String getStaticDescription() {
        return ascii("brand=" + Build.BRAND + ";model=" + Build.MODEL + ";os=" + Build.VERSION.RELEASE
                + ";sdk=" + Build.VERSION.SDK_INT);
    }

    /**
     * The installation's device UUID (DeviceUtils.getDeviceUUID); "" before init.
     */
    public static String getDeviceUUID() {
        Context context = JstNet.getContext();
        if (context == null) {
            return "";
        }
        return DeviceUtils.getDeviceUUID(context);
    }

    /**
     * Last known position as "longitude,latitude"; "" when location is off, not permitted or
     * unknown.
     */
    @SuppressLint("MissingPermission")
    public static String getLocation() {
        Context context = JstNet.getContext();
        if (context == null) {
            return "";
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return "";
            }
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best == null ? "" : best.getLongitude() + "," + best.getLatitude();
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String ascii(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return sb.toString();
    }
}
