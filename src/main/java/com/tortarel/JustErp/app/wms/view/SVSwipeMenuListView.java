/*
 * A swipe-menu list for use inside a vertical ScrollView or NestedScrollView. It measures itself
 * at full content height. Once a drag turns mostly horizontal, it stops the attached scroll
 * container from taking the gesture so swipe menus can open. If both containers are set, only the
 * ScrollView is used.
 */
package com.tortarel.JustErp.app.wms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class SVSwipeMenuListView extends SwipeMenuListView
{
    private ScrollView scrollView;
    private NestedScrollView nestedScrollView;
    /**
     * Holds the X and Y of the last ACTION_DOWN, reset to 0 on up or cancel.
     */
    private int localWigth = 0;
    private int localHeigth = 0;
    /**
     * Set after the first horizontal request in a gesture, so the request is made only once until
     * the finger lifts.
     */
    private boolean scroll = false;
    public SVSwipeMenuListView(Context context)
    {
        super(context);
    }

    public SVSwipeMenuListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SVSwipeMenuListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.nestedScrollView = scrollView;
    }

    public void setScrollView(ScrollView scrollView)
    {
        this.scrollView = scrollView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a very large size lets the list measure every row. The value is shifted
        // right by 2 because a MeasureSpec keeps its mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollView != null) {

            int X = (int) ev.getX();
            int Y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    localWigth = X;
                    localHeigth = Y;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int lx = Math.abs(X - localWigth);
                    int ly = Math.abs(Y - localHeigth);
                    // Horizontal wins only when strictly larger: moving 30px across and 10px down
                    // disallows interception, while 20 and 20 does not.
                    if (!scroll && ly < lx) {
                        scroll = true;
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    localWigth = 0;
                    localHeigth = 0;
                    scroll = false;
                    // Hands the gesture back, so the container can scroll again on the next touch.
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;

                default:
                    break;
            }

        } else if (nestedScrollView != null) {
            int X = (int) ev.getX();
            int Y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    localWigth = X;
                    localHeigth = Y;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int lx = Math.abs(X - localWigth);
                    int ly = Math.abs(Y - localHeigth);
                    if (!scroll && ly < lx) {
                        scroll = true;
                        nestedScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    localWigth = 0;
                    localHeigth = 0;
                    scroll = false;
                    nestedScrollView.requestDisallowInterceptTouchEvent(false);
                    break;

                default:
                    break;
            }
        }
        // The base class still handles every event, whichever container is set, or none.
        return super.onTouchEvent(ev);
    }

}
