/*
 * Converts objects to JSON and back through one static Gson built once when the class loads and
 * shared by both methods.
 */
package com.tortarel.crm.app.utils;

import com.google.gson.Gson;

/**
 * Gson conversions with one shared Gson instance.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
