// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, vendor jar, not served): only the members this app calls.
// Holds the init parameters ("appid=..."); no speech engine is behind it.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }
}
