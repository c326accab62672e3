/*
 * Blank-text check: null, "" and whitespace-only strings such as "  " all count as empty.
 */
package com.tortarel.JustErp.app.mobile.view.datepicker;

/**
 * 文本判断
 */
public class TextUtil {

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
