/*
 * Declares the native byte-array encrypt and decrypt calls, with a built-in key or a caller-given
 * key.
 */
package com.tortarel.JustErp.common.crypto;

/**
 * Native加解密算法
 */
public class Crypto {

    public static native byte[] nativeEncrypt(byte[] input);

    public static native byte[] nativeDecrypt(byte[] input);

    public static native byte[] nativeEncryptDynamic(byte[] input, String key);

    public static native byte[] nativeDecryptDynamic(byte[] input, String key);
}
