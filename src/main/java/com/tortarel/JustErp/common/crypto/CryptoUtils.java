/*
 * Wraps the native cipher calls in String helpers: text goes in as UTF-8 bytes and comes back as
 * Base64 without line breaks, and decryption reverses those steps. The two-argument forms pass a
 * caller key of at least 16 characters. Each failure, null or empty result comes back as an empty
 * string, the same as for empty input.
 */
package com.tortarel.JustErp.common.crypto;

import android.text.TextUtils;
import android.util.Base64;

public class CryptoUtils {

    static {
        try {
            // 加载对应so库
            System.loadLibrary("ck");
        }
        //捕获可能发生的任何异常
        catch (Throwable e){
            // A failed load is only logged; later native calls then throw UnsatisfiedLinkError,
            // which each helper's catch turns into "".
            e.printStackTrace();
        }
    }

    /**
     * 校验当前Lib是否正常加载
     */
    public static native boolean check();

    /**
     * 使用Native方式加密
     * @param src 待加密字串
     * @return 返回加密后字串
     */
    public static String encryptN(String src){
        try {
            if(TextUtils.isEmpty(src)){
                return "";
            }

            byte[] encryptBytes = Crypto.nativeEncrypt(src.getBytes("UTF-8"));
            // A null or zero-length native result counts as failure.
            if(encryptBytes != null && encryptBytes.length > 0){
                return Base64.encodeToString(encryptBytes,Base64.NO_WRAP);
            }

        }catch (Throwable e){
            e.printStackTrace();
        }

        return "";

    }

    /**
     * 使用Native方式解密
     * @param encrypted 已加密字串
     * @return 返回解密后字串
     */
    public static String decryptN(String encrypted){
        try{
            if(TextUtils.isEmpty(encrypted)){
                return "";
            }

            // Input that is not valid Base64 makes decode throw IllegalArgumentException, caught
            // below, so the result is "".
            byte[] decryptBytes = Crypto.nativeDecrypt(Base64.decode(encrypted,Base64.NO_WRAP));
            if(decryptBytes != null && decryptBytes.length > 0){
                return  new String(decryptBytes,"UTF-8");
            }

        }catch (Throwable e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 使用Native方式加密
     * @param src 待加密字串
     * @return 返回加密后字串
     */
    public static String encryptN(String src, String key){
        try {
            // A key under 16 characters, say 15, returns "" without reaching native code.
            if(TextUtils.isEmpty(src) || TextUtils.isEmpty(key) || key.length() < 16){
                return "";
            }

            byte[] encryptBytes = Crypto.nativeEncryptDynamic(src.getBytes("UTF-8"), key);
            if(encryptBytes != null && encryptBytes.length > 0){
                return Base64.encodeToString(encryptBytes,Base64.NO_WRAP);
            }

        }catch (Throwable e){
            e.printStackTrace();
        }

        return "";

    }

    /**
     * 使用Native方式解密
     * @param encrypted 已加密字串
     * @return 返回解密后字串
     */
    public static String decryptN(String encrypted, String key){
        try{
            if(TextUtils.isEmpty(encrypted) || TextUtils.isEmpty(key) || key.length() < 16){
                return "";
            }

            byte[] decryptBytes = Crypto.nativeDecryptDynamic(Base64.decode(encrypted,Base64.NO_WRAP), key);
            if(decryptBytes != null && decryptBytes.length > 0){
                return  new String(decryptBytes,"UTF-8");
            }

        }catch (Throwable e){
            e.printStackTrace();
        }

        return "";
    }
}
