/*
 * Crops the image around its centre to the requested size, then rounds the crop's corners by a
 * pixel radius fixed at construction. equals, hashCode and the disk cache key come from the class
 * id and the dp radius, so instances of equal radius share cached results.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that center-crops the image and rounds its corners by a radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.tortarel.JustErp.lib.utils.GlideRoundTransform";

    private final int radiusDp;
    private final int radiusPx;

    public GlideRoundTransform(int dp) {
        radiusDp = dp;
        // Converts dp to px with the system density, rounding half up: 8 dp at density 2.75 gives
        // 22.5 before the cast, so 22.
        radiusPx = (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key bytes are ID followed by the radius in decimal, e.g. the class name then "8".
        messageDigest.update((ID + radiusDp).getBytes(StandardCharsets.UTF_8));
    }
}
