/*
 * The String overload encodes text as UTF-8 and hands it to the byte overload. The File overload
 * streams the content instead of loading it whole. The byte and File overloads report a missing
 * algorithm or an unreadable file as an empty string, which no real digest equals.
 */
package com.braletro.app.lib.utils.commons;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public class MD5Utils {

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits; null gives "".
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(bytes);
            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // & 0xff maps the signed byte to 0..255, so -1 prints as ff; %02x pads, so 10
                // becomes 0a, giving 32 digits for 16 bytes.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Not reached in practice, since every Java platform must provide MD5.
            return "";
        }
    }

    /**
     * MD5 of a file's content, as 32 lowercase hex digits; "" when it cannot be read.
     */
    public static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reading in 8 KB chunks keeps memory use flat even for a large apk.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
