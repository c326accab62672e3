/*
 * A TextView subtype that adds nothing beyond the plain-context and context-plus-attributes
 * constructors used by code and by layout inflation.
 */
package com.tortarel.JustErp.app.mobileNew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 列表条目中的序号标签
 */
public class CommonNumberView extends TextView {

    public CommonNumberView(Context context) {
        super(context);
    }

    public CommonNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
