/*
 * Process-wide settings and constants held in static fields: message and finish codes, fragment
 * ids, HTTP status codes, screen-size defaults and a static key-value map with typed getters.
 * Nothing here is synchronized. Every field and the map are shared by all callers, and any thread
 * may change them.
 */
package com.tortarel.JustErp.lib.logic.config;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class AppConfig {

    public static final String PDA_CHANGE_NOTIFILE_RESULT = "PDA_CHANGE_NOTIFILE_RESULT";
    public static final String PRINT_RESULT = "PRINT_RESULT";
    public static final String PRINT_STATUS_RESULT = "PRINT_STATUS_RESULT";
    public static final String APP_AUTO_UPDATE_RESULT = "APP_AUTO_UPDATE_RESULT"; //APP 自动更新
    public static final String MESSAGE_NEW_NOTIFILE_RESULT = "MESSAGE_NEW_NOTIFILE_RESULT";

    public static final String ADMINISTRATOR_PASSWORD = "<ADMINISTRATOR_PASSWORD>";

    public static final int MSG_VIEW_FRESH = 88901;
    public static final int MSG_CK_CANEL = 88902;
    public static final int MSG_CK_DEL = 88903;
    public static final int MSG_CK_READ = 88904;
    public static final int MSG_CK_TOGGLE = 88905;
    public static final int MSG_CK_ALL = 88906;
    public static final int FINISH_NORMAL = 89101;
    public static final int FINISH_OPENED = 89102;
    public static final int FINISH_HOME = 89103;
    public static final int FINISH_HOME_OPEN = 89104;

    public static final int FRAGMENT_MSG = 1;
    public static final int FRAGMENT_ERP = 2;
    public static final int FRAGMENT_WORK = 3;
    public static final int FRAGMENT_DISCOVER = 4;

    public static final int HTTP_STATUS_SUCCESS = 0;
    public static final int HTTP_STATUS_ERROR = 1;
    public static final int HTTP_STATUS_SERVER_ERROR = 2;
    public static final int HTTP_STATUS_PRASE_ERROR = 3;

    public static boolean SHOW_DEBUG = false;
    /**
     * FRAGMENT_CUR holds one of the FRAGMENT_ ids and starts at FRAGMENT_ERP. FINISH_NOW holds one
     * of the FINISH_ codes and starts at FINISH_NORMAL.
     */
    public static int FRAGMENT_CUR = FRAGMENT_ERP;
    public static int FINISH_NOW = FINISH_NORMAL;
    public static boolean DB2Map = false;
    public static String FINISH_OPEN_URL = "";

    /**
     * These are single static Bundle and Intent instances, shared by every caller rather than
     * created for each use.
     */
    public static Bundle bundle = new Bundle();
    public static Intent data = new Intent();

    public static boolean VOICE_TYPE = true;
    public static String Ver = "2.5";
    public static String appName = "Sample ERP";

    public static int System_POST_DELAY_TIME = 600;
    public static int wms_POST_DELAY_TIME = 6000;
    public static int height = 1920;
    public static int width = 1080;

    public static boolean isWelcome = false;
    public static boolean isShowDebug() {
        return SHOW_DEBUG;
    }

    public static int AT_MAIN_MSG = 1;
    /**
     * Untyped shared store behind the getters below. A key that was set to null still counts as
     * present.
     */
    public static HashMap<String, Object> map = new HashMap<>();

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * Returns false when the key is absent. A present value must be a Boolean: any other type
     * makes the cast throw ClassCastException, and a stored null throws NullPointerException when
     * unboxed.
     */
    public static boolean getMapBoolean(String key) {
        if (map.containsKey(key)) {
            return (boolean) map.get(key);
        }
        return false;
    }

    /**
     * Returns "" when the key is absent and the stored value when it is present, and that value
     * may be null. A non-String value makes the cast throw.
     */
    public static String getMapVal(String key) {
        if (map.containsKey(key)) {
            return (String) map.get(key);
        }
        return "";
    }

    /**
     * Unlike the typed getters, this one cannot tell an absent key from one stored with null,
     * because both yield null.
     */
    public static Object getMapValObject(String key) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return null;
    }

    public static void setMapVal(String key, Object val) {
        map.put(key, val);
    }


    public static String r_name = "";
    public static String r_phone = "";
    public static String r_type = "";
    public static String r_coid = "";
}
