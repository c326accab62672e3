package com.tortarel.JustErp.lib.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A small disk cache of strings under the app's cache folder ("ACache"). JSON objects, arrays
 * and sets are kept as their JSON text. Values stay until they are removed or cleared, so work in
 * progress survives leaving the screen or a restart of the app.
 */
public class ACache {

    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    /** The cache in &lt;cacheDir&gt;/ACache; one instance per folder. */
    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (INSTANCES) {
            ACache cache = INSTANCES.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private File fileOf(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write(value.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value == null ? null : value.toJSONString());
    }

    public void put(String key, JSONArray value) {
        put(key, value == null ? null : value.toJSONString());
    }

    public void put(String key, Set<?> value) {
        put(key, value == null ? null : JSON.toJSONString(value));
    }

    /** The stored text, or null when nothing is stored under the key. */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public JSONObject getAsJSONObject(String key) {
        return getAsJSONObject(key, null);
    }

    /** The stored object, or defaultValue when nothing is stored or the text is no JSON object. */
    public JSONObject getAsJSONObject(String key, JSONObject defaultValue) {
        String text = getAsString(key);
        if (text == null) {
            return defaultValue;
        }
        try {
            JSONObject obj = JSON.parseObject(text);
            return obj == null ? defaultValue : obj;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        return getAsJSONArray(key, null);
    }

    /** The stored array, or defaultValue when nothing is stored or the text is no JSON array. */
    public JSONArray getAsJSONArray(String key, JSONArray defaultValue) {
        String text = getAsString(key);
        if (text == null) {
            return defaultValue;
        }
        try {
            JSONArray array = JSON.parseArray(text);
            return array == null ? defaultValue : array;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public <T> Set<T> getAsSet(String key) {
        return getAsSet(key, null);
    }

    /** The stored set (its elements as they were written to JSON), or defaultValue. */
    @SuppressWarnings("unchecked")
    public <T> Set<T> getAsSet(String key, Set<T> defaultValue) {
        JSONArray array = getAsJSONArray(key, null);
        if (array == null) {
            return defaultValue;
        }
        Set<T> set = new LinkedHashSet<>();
        for (Object item : array) {
            set.add((T) item);
        }
        return set;
    }

    public synchronized boolean remove(String key) {
        File file = fileOf(key);
        return !file.exists() || file.delete();
    }

    /** Removes every stored value. */
    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
