package com.tortarel.JustErp.lib.utils;

/**
 * Checks of the values typed on setting screens.
 */
public class SettingTextWatcher {

    /** True when the text is a non-empty run of the digits 0-9. */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
