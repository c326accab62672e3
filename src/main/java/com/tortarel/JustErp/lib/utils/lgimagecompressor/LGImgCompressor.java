package com.tortarel.JustErp.lib.utils.lgimagecompressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a photo on a background thread and tells its listener on the main thread. The
 * output is a JPEG beside the source file, named "&lt;source name&gt;_compressed.jpg".
 */
public class LGImgCompressor {

    public interface CompressListener {
        void onCompressStart();

        void onCompressEnd(CompressResult compressResult);
    }

    public static class CompressResult {
        private String srcPath;
        private String outPath;

        /** The source as it was given, a uri text such as "file:///…/123.jpg". */
        public String getSrcPath() {
            return srcPath;
        }

        /** The file path of the compressed image (the source's path when compressing failed). */
        public String getOutPath() {
            return outPath;
        }
    }

    private static LGImgCompressor sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CompressListener mListener;

    public static synchronized LGImgCompressor getInstance() {
        if (sInstance == null) {
            sInstance = new LGImgCompressor();
        }
        return sInstance;
    }

    public LGImgCompressor withListener(CompressListener listener) {
        mListener = listener;
        return this;
    }

    /** Drops the listener, e.g. when its screen is destroyed. */
    public void reset() {
        mListener = null;
    }

    /**
     * Makes a square JPEG of squareSize x squareSize pixels (or smaller when the photo is
     * smaller) of at most maxFileSizeKB kilobytes. With centerCrop the middle square of the photo
     * is kept; without it the whole photo is scaled to fit the square.
     */
    public void starCompressSquare(final String imageUri, final int squareSize, final int maxFileSizeKB,
                                   final boolean centerCrop) {
        final CompressListener startListener = mListener;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (startListener != null) {
                    startListener.onCompressStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CompressResult result = compress(imageUri, squareSize, maxFileSizeKB, centerCrop);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onCompressEnd(result);
                        }
                    }
                });
            }
        }, "LGImgCompressor").start();
    }

    private CompressResult compress(String imageUri, int squareSize, int maxFileSizeKB, boolean centerCrop) {
        CompressResult result = new CompressResult();
        result.srcPath = imageUri;
        Uri uri = Uri.parse(imageUri);
        String path = uri.getScheme() == null ? imageUri : uri.getPath();
        result.outPath = path;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int w = options.outWidth;
            int h = options.outHeight;
            if (w <= 0 || h <= 0) {
                return result;
            }
            // The side that becomes the square's side: the shorter one when cropping, else the longer.
            int side = centerCrop ? Math.min(w, h) : Math.max(w, h);
            int sample = 1;
            while (side / (sample * 2) >= squareSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return result;
            }
            Bitmap square = toSquare(bitmap, squareSize, centerCrop);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 90;
            square.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            while (bytes.size() / 1024 > maxFileSizeKB && quality > 10) {
                quality -= 10;
                bytes.reset();
                square.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }

            File src = new File(path);
            String name = src.getName();
            int dot = name.lastIndexOf('.');
            File out = new File(src.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_compressed.jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bytes.writeTo(fos);
                fos.flush();
            } finally {
                fos.close();
            }
            result.outPath = out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Bitmap toSquare(Bitmap bitmap, int squareSize, boolean centerCrop) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (centerCrop) {
            int side = Math.min(w, h);
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
            int target = Math.min(side, squareSize);
            return target == side ? cropped : Bitmap.createScaledBitmap(cropped, target, target, true);
        }
        float scale = Math.min(1f, (float) squareSize / Math.max(w, h));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
