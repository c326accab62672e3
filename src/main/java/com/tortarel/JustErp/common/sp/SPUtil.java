/*
 * Gives app code one shared entry point to key-value storage. A lazily created singleton keeps the
 * first Context it receives, and forwards each put, get and remove call to an IJstPreference
 * looked up by id. Stores are built on the first request for an id and cached in a static map, so
 * later lookups return the same object. The convenience methods all use the "default" id; other
 * ids are reached only through withId(String). Put and remove methods return this, so calls can be
 * chained.
 */
package com.tortarel.JustErp.common.sp;

import android.content.Context;
import android.os.Build;
import com.tortarel.JustErp.lib.utils.crypto.RC4;

import java.util.HashMap;

public class SPUtil {
    private static SPUtil instance;
    /**
     * Comes from the first get() call; any Context passed to later get() calls is ignored.
     */
    private final Context mCtx;
    //按 id 缓存的 MMkvPreference/SharePreference
    private static final HashMap<String, IJstPreference> innerMap = new HashMap<>();

    private SPUtil(Context context) {
        mCtx = context;
    }

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both saw null from each building an instance.
     */
    public static SPUtil get(Context context) {
        if (instance == null) {
            synchronized (SPUtil.class) {
                if (instance == null) {
                    instance = new SPUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every convenience method below goes through this, so they all share the store named
     * "default".
     */
    private IJstPreference withId() {
        return withId("default");
    }

    /**
     * Returns the cached store for this id, creating it on first request; for example, two calls
     * with "user" yield the same object. Devices with SDK_INT above 15 get an MMkvPreference and
     * older ones get a SharePreference. That choice is made once per id and then kept in innerMap.
     */
    public IJstPreference withId(String key) {
        IJstPreference preference = innerMap.get(key);
        if (preference == null) {
            if (Build.VERSION.SDK_INT > 15) {
                preference = new MMkvPreference(mCtx, key);
            } else {
                preference = new SharePreference(mCtx, key);
            }

            innerMap.put(key, preference);
        }
        return preference;
    }

    /**
     * Chained write of an encrypted value into the default store; getDecryptString reads it back.
     */
    public SPUtil putEncryptString(String key, String value) {
        withId().putEncryptString(key, value);
        return this;
    }

    /**
     * Passes null as the default, so an absent key comes back as null.
     */
    public String getDecryptString(String key) {
        return withId().getDecryptString(key, null);
    }

    public String getDecryptString(String key, String defValue) {
        return withId().getDecryptString(key, defValue);
    }

    public SPUtil putEncryptString(String key, String value, String theKey) {
        withId().getDecryptString(key, value, theKey);
        return this;
    }

    public String getDecryptString(String key, String defValue, String theKey) {
        return withId().getDecryptString(key, defValue, theKey);
    }

    public SPUtil putString(String key, String value) {
        withId().putString(key, value);
        return this;
    }

    public String getString(String key) {
        return withId().getString(key, null);
    }

    public String getString(String key, String defValue) {
        return withId().getString(key, defValue);
    }

    public SPUtil putInt(String key, int value) {
        withId().putInt(key, value);
        return this;
    }

    public int getInt(String key) {
        return withId().getInt(key);
    }

    public int getInt(String key, int defValue) {
        return withId().getInt(key, defValue);
    }

    public SPUtil putLong(String key, long value) {
        withId().putLong(key, value);
        return this;
    }

    public long getLong(String key) {
        return withId().getLong(key);
    }

    /**
     * The default is an int, which widens to long before it is passed on.
     */
    public long getLong(String key, int defValue) {
        return withId().getLong(key, defValue);
    }

    public SPUtil putBoolean(String key, boolean value) {
        withId().putBoolean(key, value);
        return this;
    }

    public boolean getBoolean(String key) {
        return withId().getBoolean(key);
    }

    public boolean getBoolean(String key, boolean value) {
        return withId().getBoolean(key, value);
    }

    public SPUtil putFloat(String key, float v) {
        withId().putFloat(key, v);
        return this;
    }

    public float getFloat(String key) {
        return withId().getFloat(key);
    }

    public float getFloat(String key, float v) {
        return withId().getFloat(key, v);
    }

    public SPUtil putDouble(String key, double v) {
        withId().putDouble(key, v);
        return this;
    }

    public double getDouble(String key) {
        return withId().getDouble(key);
    }

    public double getDouble(String key, double v) {
        return withId().getDouble(key, v);
    }

    public SPUtil remove(String key) {
        withId().remove(key);
        return this;
    }

    public SPUtil remove(String[] keys) {
        withId().remove(keys);
        return this;
    }

    public SPUtil removeEncrypt(String key) {
        withId().removeEncrypt(key);
        return this;
    }

    public SPUtil removeEncrypt(String[] keys) {
        withId().removeEncrypt(keys);
        return this;
    }

    public SPUtil removeEncrypt(String key, String theKey) {
        withId().removeEncrypt(key, theKey);
        return this;
    }

    public SPUtil removeEncrypt(String[] keys, String theKey) {
        withId().removeEncrypt(keys, theKey);
        return this;
    }

    public void clear() {
        withId().clear();
    }

    public boolean contains(String key) {
        return withId().contains(key);
    }

    /**
     * Encrypts the key with RC4.encrypt before the lookup, while the two-argument overload passes
     * key and theKey through unchanged.
     */
    public boolean containsEncrypt(String key) {
        return withId().containsEncrypt(RC4.encrypt(key));
    }

    public boolean containsEncrypt(String key, String theKey) {
        return withId().containsEncrypt(key, theKey);
    }
}
