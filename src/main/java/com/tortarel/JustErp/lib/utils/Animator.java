package com.tortarel.JustErp.lib.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Short property animations that leave the view where they end. Positions are the view's x/y in
 * its parent, the same values getLeft()/getTop() report for a view that has not moved.
 */
public class Animator {

    private static final long DEFAULT_DURATION = 300;

    public static void translate(View view, float fromX, float toX, float fromY, float toY, long duration) {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.X, fromX, toX),
                PropertyValuesHolder.ofFloat(View.Y, fromY, toY))
                .setDuration(duration)
                .start();
    }

    public static void rotate(View view, float fromDegrees, float toDegrees) {
        rotate(view, fromDegrees, toDegrees, DEFAULT_DURATION);
    }

    public static void rotate(View view, float fromDegrees, float toDegrees, long duration) {
        ObjectAnimator.ofFloat(view, View.ROTATION, fromDegrees, toDegrees)
                .setDuration(duration)
                .start();
    }

    public static void alpha(View view, float fromAlpha, float toAlpha, long duration) {
        ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha)
                .setDuration(duration)
                .start();
    }
}
