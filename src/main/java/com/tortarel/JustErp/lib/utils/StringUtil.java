/*
 * Keeps a lib-package set of static string, number, JSON, url and text-span helpers. Each
 * delegating method passes its arguments unchanged and returns the common class's result, with
 * that class's null handling and exceptions, adding nothing of its own. The only state is
 * MaxInputCount; filteNumber alone is worked out in this class, with one pass over the input's
 * chars.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The older string helper of the lib layer. Its members do what the same-named members of
 * {@link com.tortarel.JustErp.common.util.StringUtil} do, so each one hands over to that class;
 * only {@link #filteNumber(String)} has no counterpart there.
 */
public class StringUtil {

    /**
     * Copied from the common field when this class initializes; being a separate, non-final field,
     * later writes to either one are not seen by the other.
     */
    public static int MaxInputCount = com.tortarel.JustErp.common.util.StringUtil.MaxInputCount;

    /**
     * A String argument, or a bare null, binds to this overload at compile time, String being more
     * specific than Object.
     */
    public static boolean isEmpty(String s) {
        return com.tortarel.JustErp.common.util.StringUtil.isEmpty(s);
    }

    /**
     * Only arguments whose static type is not String come here, such as a JSONObject value or a
     * String held in an Object variable.
     */
    public static boolean isEmpty(Object s) {
        return com.tortarel.JustErp.common.util.StringUtil.isEmpty(s);
    }

    public static boolean isInteger(String str) {
        return com.tortarel.JustErp.common.util.StringUtil.isInteger(str);
    }

    public static boolean isInt(String txt) {
        return com.tortarel.JustErp.common.util.StringUtil.isInt(txt);
    }

    public static boolean isNumeric(String str) {
        return com.tortarel.JustErp.common.util.StringUtil.isNumeric(str);
    }

    public static boolean isQty(String input) {
        return com.tortarel.JustErp.common.util.StringUtil.isQty(input);
    }

    public static boolean isMobile(String str) {
        return com.tortarel.JustErp.common.util.StringUtil.isMobile(str);
    }

    public static boolean ipVerify(String ipAddress) {
        return com.tortarel.JustErp.common.util.StringUtil.ipVerify(ipAddress);
    }

    /**
     * def is handed on untouched; whether it is used is decided in the common class.
     */
    public static int convertQty(String input, int def) {
        return com.tortarel.JustErp.common.util.StringUtil.convertQty(input, def);
    }

    /**
     * Keeps only the digits 0-9 of the input, e.g. "12a3.4" gives "1234". Null gives "".
     */
    public static String filteNumber(String src) {
        // Null gives "" rather than an exception, the same result as an empty input.
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // Only ASCII digits pass, so signs, points, blanks and full-width or other Unicode
            // digits are dropped: "-1.50" gives "150".
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        // The result may be empty, e.g. for "abc", and keeps leading zeros: "a007" gives "007".
        return sb.toString();
    }

    public static String formatInput(String src) {
        return com.tortarel.JustErp.common.util.StringUtil.formatInput(src);
    }

    public static String getAssetTxt(Context context, String fileName) {
        return com.tortarel.JustErp.common.util.StringUtil.getAssetTxt(context, fileName);
    }

    /**
     * obj, key and defaultValue are passed through as given; this class makes no null check of
     * obj.
     */
    public static String getString(JSONObject obj, String key, String defaultValue) {
        return com.tortarel.JustErp.common.util.StringUtil.getString(obj, key, defaultValue);
    }

    public static int getIntValue(JSONObject obj, String key, int defaultValue) {
        return com.tortarel.JustErp.common.util.StringUtil.getIntValue(obj, key, defaultValue);
    }

    public static long getLongValue(JSONObject obj, String key, long defaultValue) {
        return com.tortarel.JustErp.common.util.StringUtil.getLongValue(obj, key, defaultValue);
    }

    public static boolean getBooleanValue(JSONObject obj, String key, boolean defaultValue) {
        return com.tortarel.JustErp.common.util.StringUtil.getBooleanValue(obj, key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key, JSONObject defaultValue) {
        return com.tortarel.JustErp.common.util.StringUtil.getJSONObject(obj, key, defaultValue);
    }

    public static String getDefaultString(String srcStr, String defaultStr) {
        return com.tortarel.JustErp.common.util.StringUtil.getDefaultString(srcStr, defaultStr);
    }

    public static String nullToEmpty(String val) {
        return com.tortarel.JustErp.common.util.StringUtil.nullToEmpty(val);
    }

    public static String arrayToString(JSONArray list, String chare) {
        return com.tortarel.JustErp.common.util.StringUtil.arrayToString(list, chare);
    }

    public static String listToString(List<String> list, String chare) {
        return com.tortarel.JustErp.common.util.StringUtil.listToString(list, chare);
    }

    public static String replaceAllExceptMathLetter(String input) {
        return com.tortarel.JustErp.common.util.StringUtil.replaceAllExceptMathLetter(input);
    }

    public static String[] splice(String inputLine) {
        return com.tortarel.JustErp.common.util.StringUtil.splice(inputLine);
    }

    public static Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        return com.tortarel.JustErp.common.util.StringUtil.sortMapByKey(oriMap);
    }

    /**
     * signedArray is varargs, so a call with no strings passes an empty array, not null.
     */
    public static void setSignedTxtSpan(TextView textView, int txtSizeDP, int txtColor, int bgColor, String... signedArray) {
        com.tortarel.JustErp.common.util.StringUtil.setSignedTxtSpan(textView, txtSizeDP, txtColor, bgColor, signedArray);
    }

    public static int str2int(String str) {
        return com.tortarel.JustErp.common.util.StringUtil.str2int(str);
    }

    public static int toInt(String txt) {
        return com.tortarel.JustErp.common.util.StringUtil.toInt(txt);
    }

    /**
     * Accepts any object, e.g. a value read from a JSONObject, without converting it here first.
     */
    public static int toInt(Object txt, int defaultV) {
        return com.tortarel.JustErp.common.util.StringUtil.toInt(txt, defaultV);
    }

    public static float toFloat(String txt) {
        return com.tortarel.JustErp.common.util.StringUtil.toFloat(txt);
    }

    public static String urlPlusHttp(String url) {
        return com.tortarel.JustErp.common.util.StringUtil.urlPlusHttp(url);
    }

    public static String urlClearHttp(String url) {
        return com.tortarel.JustErp.common.util.StringUtil.urlClearHttp(url);
    }
}
