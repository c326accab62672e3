/*
 * Multiplies by screen density and rounds: 10 dp at density 2.75 gives 28 px.
 */
package com.talnoto.util;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
