package com.tortarel.JustErp.lib.utils;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.util.Collection;
import java.util.Map;

/**
 * Small checks shared by the screens: empty collections and maps, the enter/confirm key, and the
 * text shown for a failed request.
 */
public class CommonUtil {

    /** True when the collection is null or has no element. */
    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmptyList(Collection<?> list) {
        return !isEmptyList(list);
    }

    public static boolean isNotEmptyMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * True for an editor action or key code that means "enter": IME_NULL, KEYCODE_ENTER,
     * KEYCODE_DPAD_CENTER, IME_ACTION_NEXT or IME_ACTION_DONE, and only with no event or on the
     * key-up half, so one press is handled once.
     */
    public static boolean isKeyEnter(int actionId, KeyEvent event) {
        boolean enter = actionId == EditorInfo.IME_NULL
                || actionId == KeyEvent.KEYCODE_ENTER
                || actionId == KeyEvent.KEYCODE_DPAD_CENTER
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE;
        return enter && (event == null || event.getAction() == KeyEvent.ACTION_UP);
    }

    /** The server's message, or a general failure text when it sent none. */
    public static String errorMsg(String msg) {
        return TextUtils.isEmpty(msg) ? "请求失败，请稍后重试" : msg;
    }
}
