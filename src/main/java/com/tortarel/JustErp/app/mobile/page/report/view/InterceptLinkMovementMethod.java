/*
 * Replaces default link handling in a TextView: when a finger lifts over a URLSpan, the URL is
 * shown as a toast and opened through the router, and the event is consumed. Every other event,
 * and any lift that lands off a link, goes to the normal LinkMovementMethod handling.
 */
package com.tortarel.JustErp.app.mobile.page.report.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.JustErp.lib.small.RouterUtil;

public class InterceptLinkMovementMethod extends LinkMovementMethod {

    /**
     * Used both to show the toast and to start the routed page.
     */
    private final Context context;

    public InterceptLinkMovementMethod(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll, e.g. a touch at x = 50 with 16 px left padding and no scroll becomes x = 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Start and end are both the touched offset, so only spans covering that character
            // match; with several, the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();
                Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
                RouterUtil.startActivity(context,url);
                // Returning true consumes the lift, so the superclass does not also act on the
                // same link.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
