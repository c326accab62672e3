package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for text with clickable spans: with a LinkMovementMethod set, only touches on a link go
 * to the link; every other touch is handled as a plain view touch (click listener, parent), so the
 * view does not swallow taps and scrolls meant for its row.
 */
public class FixedTextView extends AppCompatTextView {

    public FixedTextView(Context context) {
        super(context);
    }

    public FixedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (getMovementMethod() instanceof LinkMovementMethod && text instanceof Spannable) {
            if (linkAt(event, (Spannable) text) != null) {
                return getMovementMethod().onTouchEvent(this, (Spannable) text, event);
            }
            if (!hasOnClickListeners()) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    private ClickableSpan linkAt(MotionEvent event, Spannable text) {
        Layout layout = getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = text.getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
