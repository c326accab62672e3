/*
 * An EditText subclass that adds no behaviour of its own. Its three constructors pass straight to
 * EditText, and the lint suppression permits extending the platform widget directly.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class JustEditText extends EditText {
    public JustEditText(Context context) {
        super(context);
    }


    public JustEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
