/*
 * A ScrollView that stops intercepting touches that land inside a registered child view, so that
 * child can handle scroll gestures itself. Touches anywhere else are intercepted as usual.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ListScrollView extends ScrollView {
    /**
     * Null means no touches are exempt and the view behaves like a plain ScrollView.
     */
    private View listView;

    public View getListView() {
        return listView;
    }

    public void setListView(View listView) {
        this.listView = listView;
    }

    public ListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ListScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listView != null && checkArea(listView, ev)) {
            // 事件交给listView，不进行拦截
            return false;
        } else {
            // 事件由ScrollView成员处理，交给父类捕获
            return super.onInterceptTouchEvent(ev);
        }
    }

    // 判断该触点是否在子控件区域内
    private boolean checkArea(View v, MotionEvent ev) {
        // Raw screen coordinates match the frame of getLocationOnScreen. The strict comparisons
        // count the edges as outside: with left 0 and width 100, x of 0 or 100 is not inside.
        float x = ev.getRawX();
        float y = ev.getRawY();
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        int left = l[0];
        int right = left + v.getWidth();
        int top = l[1];
        int bottom = top + v.getHeight();
        if (left < x && x < right && top < y && y < bottom) {
            return true;
        }
        return false;
    }

}
