package com.talnoto.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * All methods read and write the one private preferences file named by getSpName, so every key
 * shares a single namespace and clear wipes all of them.
 */
public class SpUtil {

    /**
     * 存储String Int Boolean Float Long类型的数据
     *
     * @param context Context
     * @param key     key
     * @param value   String Int Boolean Float Long
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE).edit();


        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text, and get cannot read it back with the
            // same default type. A null value fails every instanceof check and throws
            // NullPointerException here.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    /**
     * 获取String Int Boolean Float Long对象
     *
     * @param context      Context
     * @param key          String
     * @param defaultValue String Int Boolean Float Long
     * @return String Int Boolean Float Long
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        // The getter is chosen by the runtime type of defaultValue. A key stored under another
        // type, such as put(ctx, k, 5) read with default "5", makes SharedPreferences throw
        // ClassCastException.
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }
        // A null default or any other default type returns null even when the key exists.
        return null;
    }

    /**
     * 移除key对象
     *
     * @param context c
     * @param key     key
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清除所有的数据
     *
     * @param context c
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 查询某个key是否存在
     *
     * @param context c
     * @param key     key
     * @return true or false
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context c
     * @return Map
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    //自定义sp存储文件名称
    private static String getSpName() {
        String sp_name="fojing_sp";
        return sp_name;
    }
}
