/*
 * Holds one static helper that concatenates two fastjson arrays into a new array, leaving both
 * inputs untouched.
 */
package com.tortarel.JustErp.app.mobile.page.report.view;

import com.alibaba.fastjson.JSONArray;

/**
 * JSON 辅助方法
 */
public class JsonUtils {

    /**
     * 把两个数组按顺序合并成一个新数组；任一为 null 时按空数组处理
     */
    public static JSONArray joinJSONArray(JSONArray first, JSONArray second) {
        JSONArray result = new JSONArray();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            result.addAll(second);
        }
        return result;
    }
}
