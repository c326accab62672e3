package com.tortarel.JustErp.common.sp;

/**
 * One keyed preference store (see SPUtil.withId). Puts and removes return the store so calls can be
 * chained. The *Encrypt* methods keep key and value RC4-encrypted, with the default key or theKey.
 */
public interface IJstPreference {

    IJstPreference putString(String key, String value);

    String getString(String key);

    String getString(String key, String defValue);

    IJstPreference putEncryptString(String key, String value);

    IJstPreference putEncryptString(String key, String value, String theKey);

    String getDecryptString(String key, String defValue);

    String getDecryptString(String key, String defValue, String theKey);

    IJstPreference putInt(String key, int value);

    int getInt(String key);

    int getInt(String key, int defValue);

    IJstPreference putLong(String key, long value);

    long getLong(String key);

    long getLong(String key, long defValue);

    IJstPreference putBoolean(String key, boolean value);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defValue);

    IJstPreference putFloat(String key, float value);

    float getFloat(String key);

    float getFloat(String key, float defValue);

    IJstPreference putDouble(String key, double value);

    double getDouble(String key);

    double getDouble(String key, double defValue);

    IJstPreference remove(String key);

    IJstPreference remove(String[] keys);

    IJstPreference removeEncrypt(String key);

    IJstPreference removeEncrypt(String[] keys);

    IJstPreference removeEncrypt(String key, String theKey);

    IJstPreference removeEncrypt(String[] keys, String theKey);

    void clear();

    boolean contains(String key);

    /**
     * key is already encrypted with the default key; the theKey overload encrypts key itself.
     */
    boolean containsEncrypt(String key);

    boolean containsEncrypt(String key, String theKey);
}
