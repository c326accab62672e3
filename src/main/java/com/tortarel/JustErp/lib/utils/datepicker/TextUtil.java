package com.tortarel.JustErp.lib.utils.datepicker;

/**
 * Text checks of the date picker package.
 */
public class TextUtil {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
