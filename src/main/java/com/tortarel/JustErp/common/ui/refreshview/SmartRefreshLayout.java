package com.tortarel.JustErp.common.ui.refreshview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container used in layouts: the SmartRefreshLayout of the refresh
 * library, with its classic header and footer.
 */
public class SmartRefreshLayout extends com.scwang.smartrefresh.layout.SmartRefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
