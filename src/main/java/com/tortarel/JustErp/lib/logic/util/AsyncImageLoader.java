/*
 * Loads images from URLs off the calling thread and caches them in memory and as PNG files on
 * disk. Each loadDrawable overload may first look for a ready image. It then starts a worker
 * Thread that downloads through loadImageFromUrl, can save the bitmap under filePath, and posts
 * the result to a Handler made on the calling thread, which hands it to the caller's callback. The
 * memory map holds WeakReferences, so entries can be collected and later calls fall back to disk
 * or network. The loadQuick methods read the disk copy synchronously and set filePath to
 * MapiConfig.MESSAGE_UPLOAD_PATH, which also changes where later downloads are saved.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.ImageFactory;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {

    /**
     * Keys are image URLs. The first constructor lets callers pass in a map so that several
     * loaders share one cache.
     */
    private HashMap<String, WeakReference<Drawable>> imageCache;
    /**
     * This is the directory where downloads are saved. While it is null or empty, the download
     * threads skip saving; the first constructor leaves it null until a loadQuick method sets it.
     */
    private String filePath;

    /**
     * Shared by the methods and the worker threads; it holds the last image found by a cache or
     * disk lookup.
     */
    Drawable drawable;

    /**
     * A null map is replaced by a new empty one, so imageCache is never null.
     */
    public AsyncImageLoader(HashMap<String, WeakReference<Drawable>> imageMap) {
        if (imageMap == null) {
            imageMap = new HashMap<String, WeakReference<Drawable>>();
            imageCache = imageMap;
        } else {
            imageCache = imageMap;
        }
    }

    public AsyncImageLoader(String _filePath) {
        imageCache = new HashMap<String, WeakReference<Drawable>>();
        filePath = _filePath;
    }

    /**
     * On a live memory hit this returns the drawable at once and never calls the callback.
     * Otherwise it returns null and calls back only after a successful download; for a null or
     * empty URL the thread returns early and no callback arrives.
     */
    public Drawable loadDrawable(final String imageUrl,
                                 final ImageCallback imageCallback, final String imagePath) {

        // containsKey can be true while get() returns null once the referent is collected; the
        // method then falls through to a download.
        if (imageCache.containsKey(imageUrl)) {
            WeakReference<Drawable> softReference = imageCache.get(imageUrl);
            if (drawable != null) {
                drawable = null;
            }

            drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
        // new Handler() binds to the calling thread's Looper, so imageLoaded runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl,
                        imagePath);
            }
        };
        new Thread() {
            @Override
            public void run() {
                if (imageUrl == null || "".equals(imageUrl)) {
                    return;
                }
                if (drawable != null) {
                    drawable = null;
                }

                final Drawable drawable = loadImageFromUrl(imageUrl);

                if (drawable == null) {
                    return;
                }

                // The file is named by Tools.getFileName, not the fileNameToMd5 name that
                // loadQuickImage looks up.
                String fileName = Tools.getFileName(imageUrl);

                if (drawable != null && filePath != null && !filePath.equals("")) {
                    Tools.saveImageToSD(
                            ((BitmapDrawable) drawable).getBitmap(), filePath,
                            fileName);
                }

                imageCache.put(imageUrl, new WeakReference<Drawable>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /**
     * For an empty URL, this posts a null drawable to the callback. Otherwise it tries
     * loadQuickImage (memory, then disk) and posts that image if found. Only then does it
     * download. In every case it returns null, and the callback's imagePath is the URL itself.
     */
    public Drawable loadDrawable(final String imageUrl,
                                 final ImageCallback imageCallback) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl,
                        imageUrl);
            }
        };

        if (StringUtil.isEmpty(imageUrl)) {
            drawable = null;
            Message message = handler.obtainMessage(0, drawable);
            handler.sendMessage(message);
            return null;
        }

        Drawable tempDrawable = loadQuickImage(imageUrl);
        drawable = tempDrawable;

        if (tempDrawable != null) {
            Message message = handler.obtainMessage(0, drawable);
            handler.sendMessage(message);
            return null;
        }

        // 开启线程下载网络图片
        new Thread() {
            @Override
            public void run() {


                // This name matches the one loadQuickImage looks up. Reaching the download means
                // loadQuickImage missed memory and set filePath to MESSAGE_UPLOAD_PATH, so the
                // saved PNG is found next time.
                String fileName = Tools.fileNameToMd5(imageUrl) + ".png";

                final Drawable drawable = loadImageFromUrl(imageUrl);

                if (drawable != null && filePath != null && !filePath.equals("")) {
                    Tools.saveImageToSD(
                            ((BitmapDrawable) drawable).getBitmap(), filePath,
                            fileName);
                }

                // This is stored and posted even when the download failed. A WeakReference to null
                // then makes loadQuickImage return null from its memory branch without checking
                // disk.
                imageCache.put(imageUrl, new WeakReference<Drawable>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /**
     * The float argument is used as both bounds for ImageFactory.ratio. Nothing is cached in
     * memory, and the callback fires only if the download succeeded, filePath is non-empty and the
     * scaled bitmap is non-null.
     */
    public Drawable loadDrawable(final String imageUrl,
                                 final ImageCallbackBitmap imageCallback, final float imagePath) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl,
                        imageUrl);
            }
        };

        // 开启线程下载网络图片
        new Thread() {
            @Override
            public void run() {
                // The scaled bitmap, not the original, is what gets written to disk.
                String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
                final Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null && filePath != null && !filePath.equals("")) {
                    ImageFactory factory = new ImageFactory();
                    Bitmap bitmap = ImageUtile.drawableToBitmap(drawable);
                    Bitmap bitmapNew = factory.ratio(bitmap, imagePath, imagePath);

                    Tools.saveImageToSD(bitmapNew, filePath, fileName);
                    if (bitmapNew != null) {
                        Message message = handler.obtainMessage(0, bitmapNew);
                        handler.sendMessage(message);
                    }
                }

            }
        }.start();
        return null;
    }

    /**
     * Checks memory first and returns the referent even if it was collected. Otherwise it reads
     * MESSAGE_UPLOAD_PATH/<fileNameToMd5 name>.png, creating the directory if needed, and caches
     * the decoded image weakly under the URL.
     */
    public Drawable loadQuickImage(String imageUrl) {
        if (imageCache.containsKey(imageUrl)) {
            WeakReference<Drawable> softReference = imageCache.get(imageUrl);
            return softReference.get();
        }

        filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
        File tempFile = new File(filePath + "/" + fileName);

        if (tempFile.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(tempFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The decoded image also replaces the shared drawable field, which the second
            // loadDrawable overload then posts.
            drawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                imageCache.put(imageUrl, new WeakReference<Drawable>(drawable));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
        return null;
    }


    /**
     * Same disk lookup as loadQuickImage, but it neither reads nor writes the memory cache.
     */
    public Drawable loadQuickNocacheImage(String imageUrl) {
        filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
        File tempFile = new File(filePath + "/" + fileName);

        if (tempFile.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(tempFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            drawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return drawable;
        }
        return null;
    }


    /**
     * Returns the disk copy scaled by ImageFactory.ratio with size as both bounds, or null when no
     * file exists. There is no memory caching.
     */
    public Bitmap loadQuickNocacheImageMap(String imageUrl, float size) {
        filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String fileName = Tools.fileNameToMd5(imageUrl) + ".png";
        File tempFile = new File(filePath + "/" + fileName);

        ImageFactory factory = new ImageFactory();
        if (tempFile.exists()) {
            return factory.ratio(filePath + "/" + fileName, size, size);

        }
        return null;
    }

    /**
     * This does blocking network I/O on the caller's thread, which is why the loaders call it from
     * worker threads. Any exception, such as a malformed or null URL or a network error, yields
     * null. A failed close also yields null, even after decoding succeeded.
     */
    public Drawable loadImageFromUrl(String url) {
        URL m;
        InputStream i = null;
        Drawable drawable;
        try {
            m = new URL(url);

            i = m.openStream();
            if (i == null) {
                return null;
            }

            drawable = Drawable.createFromStream(i, "src");
        } catch (Exception e) {
            if (i != null) {
                try {
                    i.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        if (i != null) {
            try {
                i.close();
            } catch (IOException e) {
                return null;
            }
        }
        return drawable;
    }

    /**
     * Bitmap callback for the scaling overload; imagePath receives the URL.
     */
    public interface ImageCallbackBitmap {
        public void imageLoaded(Bitmap drawable, String imageUrl, String imagePath);
    }

    /**
     * In the first loadDrawable overload imagePath is the caller's value; in the second it is the
     * URL.
     */
    public interface ImageCallback {
        public void imageLoaded(Drawable drawable, String imageUrl, String imagePath);
    }
}
