/*
 * Computes MD5 digests and renders them as lowercase 32-digit hex, either from text or from raw
 * bytes; failures are swallowed and give an empty string.
 */
package com.tortarel.common_http.util.tools;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 工具
 */
public final class CryptoUtils {
    private CryptoUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * MD5加密（UTF-8），返回小写十六进制字符串
     */
    public static String md5Str(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(plainText.getBytes("UTF-8"));
            for (byte b : md5) {
                // Masking turns the signed byte into 0..255, and a value below 16 gets a leading
                // zero, so byte 0x0A becomes "0a" and each byte yields two digits.
                int i = b & 0xFF;
                if (i < 0x10) buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static final String TAG = "CryptoUtils";

    /**
     * 生成MD5字符串
     *
     * @param val 需要加密的字符串
     * @return 返回MD5字符串
     */
    public static String md5(String val) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, unlike md5Str's explicit UTF-8; a null input
            // throws inside the try and ends as an empty string.
            byte[] bytes = digest.digest(val.getBytes());
            BigInteger bigInteger = new BigInteger(1, bytes);
            // Signum 1 keeps the number non-negative, and %032x restores leading zeros the
            // BigInteger drops, so a digest starting 0x00 still prints 32 digits.
            return String.format("%032x", bigInteger);
        } catch (Exception ex) {
            Logs.e(TAG, "md5 failed / " + ex);
        }
        return "";
    }

    public static String md5(byte[] byteHelper) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(byteHelper);
            BigInteger bigInteger = new BigInteger(1, bytes);
            return String.format("%032x", bigInteger);
        } catch (Exception ex) {
            Logs.e(TAG, "md5 failed / " + ex);
        }
        return "";
    }
}
