package com.tortarel.JustErp.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Scales images down so that they fit a given width and height, keeping their proportions.
 */
public class ImageFactory {

    /**
     * Decodes the file at imgPath at a reduced sample size so it is not much bigger than
     * pixelW x pixelH, then scales it to fit. Null when the file cannot be decoded.
     */
    public Bitmap ratio(String imgPath, float pixelW, float pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        int sample = 1;
        while (w / (sample * 2) >= pixelW && h / (sample * 2) >= pixelH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        return ratio(bitmap, pixelW, pixelH);
    }

    /** The bitmap scaled to fit within pixelW x pixelH; one that already fits is returned as is. */
    public Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        if (w <= pixelW && h <= pixelH) {
            return image;
        }
        float scale = Math.min(pixelW / w, pixelH / h);
        int newW = Math.max(1, Math.round(w * scale));
        int newH = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(image, newW, newH, true);
    }
}
