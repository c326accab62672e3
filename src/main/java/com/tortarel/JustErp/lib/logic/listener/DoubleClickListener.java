/*
 * Click listener that calls onDoubleClick when two clicks land less than one second apart.
 */
package com.tortarel.JustErp.lib.logic.listener;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_TIME=1000;
    private long lastClickTime=0;
    @Override
    public void onClick(View v) {
        long currentTimeMillis=System.currentTimeMillis();
        if (currentTimeMillis-lastClickTime<DOUBLE_TIME) {
            onDoubleClick(v);
        }
        // The time is updated on every click. Clicks at 0, 600 and 1100 ms fire onDoubleClick at
        // 600 and again at 1100.
        lastClickTime=currentTimeMillis;
    }

    public abstract void onDoubleClick(View v);
}
