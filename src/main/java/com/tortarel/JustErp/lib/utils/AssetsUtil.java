package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads menu icons into ImageViews, from the assets folder or from a resource, showing the
 * default image while loading and when the icon cannot be loaded.
 */
public class AssetsUtil {

    /** assetPath is relative to the assets folder, e.g. "menuicon/menu_more.png". */
    public static void loadImage(Context context, String assetPath, int defaultResId, ImageView imageView) {
        Glide.with(context)
                .load("file:///android_asset/" + assetPath)
                .apply(new RequestOptions().placeholder(defaultResId).error(defaultResId))
                .into(imageView);
    }

    public static void loadResource(Context context, int resId, int defaultResId, ImageView imageView) {
        Glide.with(context)
                .load(resId)
                .apply(new RequestOptions().placeholder(defaultResId).error(defaultResId))
                .into(imageView);
    }
}
