/*
 * Small file helpers: existence checks, deletion through a background runner, whole-array writes,
 * channel copies, taking the name from a path and resolving a content URI to a filesystem path.
 * The delete, write and copy helpers print or log IO failures instead of throwing them, so callers
 * get no signal that these operations failed.
 */
package com.tortarel.JustErp.common.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import net.jaltador.small.Small;

public class FileUtil {

    public static void deleteFileAsync(final String path) {
        // The delete runs in a Runnable handed to AsyncUtil.runOnBackground; its boolean result is
        // ignored and errors are only printed.
        AsyncUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isFileExist(String path) {
        // An empty path returns false without touching the filesystem, and any error during the
        // check also gives false.
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        try {
            File tmp = new File(path);
            return tmp.exists();
        } catch (Throwable e) {
            return false;
        }
    }

    public static void saveFile(File file, byte[] data) {
        OutputStream fos = null;
        try {
            // FileOutputStream creates or truncates the file, so data replaces any old content; on
            // IOException only a warning goes to DebugLog.w.
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (IOException e) {
            DebugLog.w("Cannot write to " + file);
        } finally {
            // This close covers the case where write threw before the close in the try block.
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getFileName(String path) {
        try {
            // "a/b.txt" gives "b.txt", "dir/" gives "" and a path with no slash comes back
            // unchanged; a null path throws inside the try and null is returned.
            if (!path.contains("/")) return path;
            return path.substring(path.lastIndexOf("/") + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return path;
    }

    public static void copyFile(String src, String target) {
        FileChannel input = null;
        FileChannel output = null;
        try {
            input = new FileInputStream(new File(src)).getChannel();
            output = new FileOutputStream(new File(target)).getChannel();
            // Copies input.size() bytes into the target from position 0; the target has already
            // been truncated by FileOutputStream.
            output.transferFrom(input, 0, input.size());
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getFilePathFromUri(String uri) {
        Uri fileUri = Uri.parse(uri);
        Cursor cursor = Small.getContext().getContentResolver().query(fileUri, null, null, null, null);
        // When the resolver returns no cursor, the path component of the parsed URI is used
        // instead.
        if (cursor == null) {
            return fileUri.getPath();
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing data column or an empty result gives null; otherwise the first row's value
            // is returned, and finally always closes the cursor.
            if (index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(index);
        } finally {
            cursor.close();
        }
    }

}
