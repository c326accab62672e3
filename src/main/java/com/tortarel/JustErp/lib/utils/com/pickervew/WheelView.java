/*
 * Touches go to a GestureDetector: a drag moves the rows at once through doScroll, while a fling
 * starts the Scroller, whose positions computeScroll turns into deltas for doScroll frame by
 * frame. doScroll owns scrollingOffset and currentItem, and moves the selection by whole rows as
 * the offset passes half a row. When the finger lifts without a fling, or when a fling stops,
 * justify runs the Scroller again to bring the offset back to zero. isFling and lastScrollY are
 * shared by the gesture callbacks, computeScroll and justify.
 */
package com.tortarel.JustErp.lib.utils.com.pickervew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: five rows, the middle one (between two lines) is the selected item.
 * It is dragged or flung with the finger and then settles on the nearest item. Each change of the
 * selected item is reported to the changing listeners.
 * <p>
 * TEXT_SIZE and ADDITIONAL_ITEM_HEIGHT are in pixels and shared by every wheel; a row is
 * TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT high. Screens set them for their screen width before
 * filling the wheels.
 */
public class WheelView extends View {

    /**
     * onMeasure and onDraw read these on every pass, so a new value shows in a wheel only when it
     * is next measured and drawn.
     */
    public static int TEXT_SIZE = 30;
    public static int ADDITIONAL_ITEM_HEIGHT = 20;

    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_VALUE = Color.parseColor("#333333");
    private static final int COLOR_ITEM = Color.parseColor("#999999");
    private static final int COLOR_LINE = Color.parseColor("#DDDDDD");
    private static final int JUSTIFY_DURATION = 200;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem = 0;
    /** How far the rows are drawn below their resting place, in pixels. */
    private int scrollingOffset = 0;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    /**
     * Set by onFling and cleared by justify or the next touch; while true, lifting the finger does
     * not justify, and computeScroll justifies once the fling stops.
     */
    private boolean isFling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or justify so the drag continues from the current offset;
                // returning true lets the detector see the rest of the gesture.
                scroller.forceFinished(true);
                isFling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so it is negated: a
                // finger moving down gives a positive delta and the rows move down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at 0 and computeScroll subtracts lastScrollY from each
                // position, so lastScrollY must start at 0 too; the wide bounds leave stopping at
                // the list ends to computeScroll.
                lastScrollY = 0;
                isFling = true;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
        // After a long press the detector reports no more scrolls, so holding still and then
        // dragging would not move the wheel.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        scrollingOffset = 0;
        int count = getItemsCount();
        // A shorter list pulls the selection onto its last item without telling the listeners,
        // e.g. item 30 of 31 becomes item 27 of 28.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // The measured width depends on the widest item text, so the new items need a new layout.
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the item at index (kept within the items) and tells the listeners of a change. */
    public void setCurrentItem(int index) {
        // Stops any fling or justify so the rows cannot drift away from the item just selected.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        selectItem(index);
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // At least 1, so the row loops in doScroll and the half-row limits stay sane when both
        // sizes are set to 0 or less.
        return Math.max(1, TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT);
    }

    private void selectItem(int index) {
        int count = getItemsCount();
        if (count > 0) {
            index = Math.min(index, count - 1);
        }
        // With no items any index becomes 0.
        index = Math.max(index, 0);
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners are called only for a real change, in the order they were added.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /** Moves the rows down by delta pixels (up when negative), changing the item as rows pass. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        // Example: row height 50, offset 0, delta 80 at item 5; the first loop gives item 4 with
        // offset 30, then item 3 with offset -20.
        int offset = scrollingOffset + delta;
        int item = currentItem;
        while (offset > itemHeight / 2 && item > 0) {
            item--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && item < count - 1) {
            item++;
            offset += itemHeight;
        }
        // At the first and last item the rows go no further than half a row.
        if (item == 0) {
            offset = Math.min(offset, itemHeight / 2);
        }
        if (item == count - 1) {
            offset = Math.max(offset, -itemHeight / 2);
        }
        scrollingOffset = offset;
        selectItem(item);
        invalidate();
    }

    /** Slides the rows back so the selected item rests between the lines. */
    private void justify() {
        isFling = false;
        lastScrollY = 0;
        if (scrollingOffset != 0) {
            // Scrolls from 0 to minus the offset; computeScroll passes each step to doScroll,
            // which brings the offset to 0, e.g. offset 18 runs the scroller to -18.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            doScroll(delta);
            // doScroll stops the rows half a row past an end, so a fling that reaches an end is
            // cut off rather than pressing there until its time runs out.
            if (isFling && (currentItem == 0 && scrollingOffset > 0
                    || currentItem == getItemsCount() - 1 && scrollingOffset < 0)) {
                // The fling reached an end of the list.
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
        }
        // Also reached on a frame where the scroller had already finished before
        // computeScrollOffset was called.
        if (isFling && scroller.isFinished()) {
            justify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored while disabled or without items.
        if (!isEnabled() || adapter == null) {
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // After a fling the scroller still runs, and justify is left to computeScroll when it
        // stops.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isFling) {
            justify();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(TEXT_SIZE);
        float maxWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String text = adapter.getItem(i);
            if (text != null) {
                maxWidth = Math.max(maxWidth, textPaint.measureText(text));
            }
        }
        int width = (int) maxWidth + getPaddingLeft() + getPaddingRight() + ADDITIONAL_ITEM_HEIGHT * 2;
        // Example: sizes 30 and 20 give rows of 50 and a height of 250 plus padding.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        textPaint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the text is centred vertically on each row's y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // half is 3, so seven rows are drawn: the five visible and one more at each edge for rows
        // sliding in; indexes outside the items give null and are skipped.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = adapter == null ? null : adapter.getItem(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            // The darker bold colour follows the row nearest the middle while dragging, not only
            // currentItem.
            boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
            textPaint.setColor(selected ? COLOR_VALUE : COLOR_ITEM);
            textPaint.setFakeBoldText(selected);
            canvas.drawText(text, centerX, y + baselineShift, textPaint);
        }
    }
}
