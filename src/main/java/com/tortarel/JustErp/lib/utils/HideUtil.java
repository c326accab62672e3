/*
 * Hides the soft keyboard when a touch starts outside the focused text field. init() moves every
 * child of the activity's content frame, in order and with its layout params, into a HideLayout
 * that fills that frame. The layout looks at the first touch of each gesture on its way down to
 * the children, asks the input method manager to hide the keyboard when needed, and then lets
 * normal touch handling go on.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Closes the soft keyboard when the user touches the screen outside the focused text field.
 * init() puts the activity's inflated content into a frame that watches touches; it does not
 * consume them.
 */
public class HideUtil {

    public static void init(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // A single HideLayout child means init already ran; returning here keeps a second call
        // from nesting frames.
        if (content.getChildCount() == 1 && content.getChildAt(0) instanceof HideLayout) {
            return;
        }
        HideLayout layout = new HideLayout(activity);
        // Index 0 is taken each time because removing a child shifts the rest down, which also
        // keeps their order.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            content.removeViewAt(0);
            layout.addView(child, params);
        }
        content.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hideSoftInput(Activity activity, IBinder token) {
        if (token == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private static class HideLayout extends FrameLayout {
        private final Activity mActivity;

        HideLayout(Activity activity) {
            super(activity);
            mActivity = activity;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View focused = mActivity.getCurrentFocus();
                // A touch inside the focused field, or focus on something other than an EditText,
                // leaves the keyboard open.
                if (focused instanceof EditText && !isTouchInside(focused, ev)) {
                    hideSoftInput(mActivity, focused.getWindowToken());
                }
            }
            // The event is only watched: super's answer is returned, so the children still receive
            // it.
            return super.onInterceptTouchEvent(ev);
        }

        private static boolean isTouchInside(View view, MotionEvent ev) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }
    }
}
