/*
 * Reads the device's network state through the platform services for request headers and tracking.
 * getNetWork uses the context stored by JstNet.init, maps the active connection to a label and
 * hands cellular subtypes to mobileType. getMacAddress reads the Wi-Fi MAC from the context it is
 * given. Both turn any exception into a fallback value instead of throwing.
 */
package com.tortarel.common_http.util.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tortarel.common_http.JstNet;

/**
 * Network facts for request headers and tracking.
 */
public class NetUtils {

    /**
     * Current network type of the app context given to JstNet.init: "WIFI", "2G", "3G", "4G", "5G",
     * "MOBILE" (other cellular), "ETHERNET", "NONE" when offline, "UNKNOWN" when it cannot be read.
     */
    @SuppressLint("MissingPermission")
    public static String getNetWork() {
        Context context = JstNet.getContext();
        // Before JstNet.init has run there is no context, so no state can be read.
        if (context == null) {
            return "UNKNOWN";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as offline.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Connection types other than Wi-Fi, Ethernet and mobile fall to the default branch
            // and give UNKNOWN.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ETHERNET";
                case ConnectivityManager.TYPE_MOBILE:
                    return mobileType(info.getSubtype());
                default:
                    return "UNKNOWN";
            }
        } catch (Exception e) {
            // A missing permission or any failure of the service reads as UNKNOWN, not NONE.
            return "UNKNOWN";
        }
    }

    /**
     * Groups the telephony subtype into a generation; e.g. NETWORK_TYPE_HSPA gives 3G and
     * NETWORK_TYPE_LTE gives 4G. Any subtype not listed, including an unknown one, gives MOBILE.
     */
    private static String mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /**
     * MAC address of the Wi-Fi interface as reported by WifiManager; "" when it cannot be read.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is taken from the application context whatever context is passed.
            // A null context throws inside the try and gives "".
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // A null from the platform becomes "", so callers get a string on every path.
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
