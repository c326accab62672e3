/*
 * Turns an image name into a resource id: hyphens become underscores, mipmap is tried before
 * drawable, and ic_launcher is used when both lookups return 0.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;

public class ResourceUtils {
    public static int getResource(Context context, String imageName) {
        imageName = imageName.replace("-", "_");
        int resId = context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
        if (resId <= 0) {
            resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        }
        if (resId <= 0) {
            resId = R.drawable.ic_launcher;
        }
        return resId;
    }
}
