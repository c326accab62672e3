package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Assorted helpers: pinyin, device ids and descriptions, assets, md5 names and image files.
 */
public class Tools {

    public static String getPingYin(String src) {
        return PinYinCodeUtil.getPinYin(src);
    }

    /** First letters of the pinyin, e.g. "拣货" gives "jh". */
    public static String getPingYinFirst(String src) {
        return PinYinCodeUtil.getPinYinHeadChar(src);
    }

    /** e.g. "Xiaomi MI 8/Android 10" */
    public static String getPhoneDescription() {
        return Build.BRAND + " " + Build.MODEL + "/Android " + Build.VERSION.RELEASE;
    }

    /** e.g. "1080*2248/440dpi" */
    public static String getScreenDescription() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels + "/" + dm.densityDpi + "dpi";
    }

    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A stable id of this device (name-based UUID of its Android id and model). */
    public static String getDeviceUUID(Context context) {
        try {
            String seed = androidId(context) + Build.BRAND + Build.MODEL;
            return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * An id of this device for the given user (name-based UUID of the device and user ids), so
     * one device logs under a different id per user. "" when it cannot be made.
     */
    public static String getUUIDNew(Context context, String userId) {
        try {
            String seed = androidId(context) + Build.BRAND + Build.MODEL + (userId == null ? "" : userId);
            return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The text of an asset file, or "" when it cannot be read. */
    public static String getJson(String fileName, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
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

    /**
     * Replaces every run of characters other than digits and the point by one blank, e.g.
     * "st,gs,+0001.234kg" gives " 0001.234 ", so the number is the token after the first blank.
     */
    public static String filterUnNumber(String src) {
        if (src == null) {
            return "";
        }
        return src.replaceAll("[^0-9.]+", " ");
    }

    /**
     * True when the batch number is malformed: empty, longer than 50 characters, or holding
     * characters other than visible ASCII (blanks, Chinese characters).
     */
    public static boolean checkBatchId(String batchId) {
        return batchId == null || !batchId.matches("[\\x21-\\x7E]{1,50}");
    }

    /** True when a network connection is up. */
    @SuppressWarnings("deprecation")
    public static boolean isAccessNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Lower-case hex md5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** File name for a url: the md5 of the url. */
    public static String fileNameToMd5(String url) {
        return md5(url);
    }

    /** The last path segment of a url, e.g. "a.png" for "http://host/img/a.png?x=1". */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Writes the bitmap as PNG to dirPath/fileName, creating the folder. */
    public static void saveImageToSD(Bitmap bitmap, String dirPath, String fileName) {
        if (bitmap == null || dirPath == null || fileName == null) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
}
