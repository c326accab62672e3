/*
 * Text field that snaps the cursor back to the end of its text whenever a selection change leaves
 * either edge somewhere else.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 光标始终停在文字末尾的输入框
 */
public class SelectionEndEditText extends EditText {

    public SelectionEndEditText(Context context) {
        super(context);
    }

    public SelectionEndEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionEndEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        CharSequence text = getText();
        // A caret at length..length passes the check. Any other range, such as 2..2 in a
        // 5-character text, is reset to 5..5. The repeat callback this triggers then sees 5..5 and
        // stops there.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }
}
