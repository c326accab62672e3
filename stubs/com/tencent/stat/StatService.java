// Stand-in for Tencent MTA analytics (com.tencent.stat, vendor jar, not served): only the members this app calls.
// There is no analytics service: page and event reports go nowhere.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }
}
