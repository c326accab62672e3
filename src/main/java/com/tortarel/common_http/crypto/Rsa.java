/*
 * Encrypts a string through a native routine and returns the cipher bytes as Base64 text, while
 * decryption stays a fixed placeholder.
 */
package com.tortarel.common_http.crypto;

import android.util.Base64;

import com.tortarel.common_http.util.tools.Logs;

/**
 * RSA 自定义
 * <p>
 */

public class Rsa {

    private Rsa() {
    }

    /**
     * 加密（native 实现），结果 Base64 编码
     *
     * @param text 待加密字符串
     * @return 密文，失败或输入为空时返回空串
     */
    public static String encryptN(String text) {
        String encryptResult = "";
        if (text == null || text.isEmpty()) {
            return encryptResult;
        }

        try {
            // Text is turned into UTF-8 bytes first; a null or zero-length native result is not
            // encoded, so the empty default comes back.
            byte[] encryptResultBytes = nativeEncrypt(text.getBytes("UTF-8"));
            if (encryptResultBytes != null && encryptResultBytes.length > 0) {
                // NO_WRAP keeps the Base64 output on one line with no trailing newline.
                encryptResult = Base64.encodeToString(encryptResultBytes, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Logs.e(TAG, e.toString());
        }
        return encryptResult;
    }

    /**
     * 解密未实现，固定返回 "-"
     *
     * @param text 密文
     * @return "-"
     */
    public static String decryptN(String text) {
        return "-";
    }

    private static final String TAG = "RSA";

    public static native byte[] nativeEncrypt(byte[] data);

    public static native byte[] nativeDecrypt(byte[] data);

}
