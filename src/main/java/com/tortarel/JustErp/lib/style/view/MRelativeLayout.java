/*
 * RelativeLayout whose size and padding can be given as fractions of the screen through JST
 * attributes, that can draw one chosen child on top without reordering its children, and that
 * darkens its background during a touch when it has a click listener. The constructor turns the
 * weights into pixel fields, which onMeasure and setPadding then apply. bringChildToFront records
 * an index that getChildDrawingOrder reads on every draw.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.style.R;

public class MRelativeLayout extends RelativeLayout {
    /**
     * Forced size in pixels; 0 passes the parent's measure spec through unchanged.
     */
    public int mWidth;
    public int mHeight;

    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;
    public int mPadding;
    /**
     * Index of the child drawn last; -1 keeps the natural order.
     */
    private int mFrontIndex = -1;
    /**
     * MULTIPLY can only keep or lower each color channel, so the pressed background looks darker.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);

    public MRelativeLayout(Context context) {
        this(context, null);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JST);

        float widthWeight = array.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = array.getFloat(R.styleable.JST_heightWeight, 0);

        float paddingLeftWeight = array.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = array.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = array.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = array.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float paddingWeight = array.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = array.getBoolean(R.styleable.JST_isHeightMode, false);
        array.recycle();

        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        float screenWidth = mDisplayMetrics.widthPixels;
        float screenHeight = mDisplayMetrics.heightPixels;
        // Only the height can follow the screen height; width and all paddings are always
        // fractions of the screen width. On a 1080x1920 screen, heightWeight 0.1 gives 108 px, or
        // 192 px with isHeightMode.
        float baseSize = isHeightMode ? screenHeight : screenWidth;

        mWidth = (int) (screenWidth * widthWeight);
        mHeight = (int) (baseSize * heightWeight);
        // The uniform padding seeds all four sides and any nonzero per-side weight overrides its
        // side; paddingWeight 0.02 on a 1080 px wide screen gives (int) 21.6 = 21 px.
        mPadding = mPaddingLeft = mPaddingTop = mPaddingRight = mPaddingBottom = (int) (screenWidth * paddingWeight);
        if (paddingLeftWeight != 0) {
            mPaddingLeft = (int) (screenWidth * paddingLeftWeight);
        }
        if (paddingTopWeight != 0) {
            mPaddingTop = (int) (screenWidth * paddingTopWeight);
        }
        if (paddingRightWeight != 0) {
            mPaddingRight = (int) (screenWidth * paddingRightWeight);
        }
        if (paddingBottomWeight != 0) {
            mPaddingBottom = (int) (screenWidth * paddingBottomWeight);
        }
        // When every side comes out 0, the padding from XML is left as it is.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

        // Children may draw past bounds and padding, and enabling custom order makes
        // getChildDrawingOrder take effect.
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Unlike the base version, this leaves the child list as it is, so layout rules and indices
     * stay put and only the draw order changes. A child not in the layout keeps the previous
     * index.
     */
    @Override
    public void bringChildToFront(View child) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            if (getChildAt(i) == child) {
                mFrontIndex = i;
                break;
            }
        }
        invalidate();
    }

    // Draws the child brought to front last, keeping the others in order.
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With 4 children and mFrontIndex 1, draw positions 0..3 map to children 0, 2, 3, 1. An
        // index at or past the current count, as after children are removed, falls back to natural
        // order.
        if (mFrontIndex < 0 || mFrontIndex >= childCount) return i;
        else if (i == childCount - 1) return mFrontIndex;
        else if (i >= mFrontIndex) return i + 1;
        else return i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        int h = heightMeasureSpec;
        // EXACTLY imposes the computed pixel size whatever the parent offered.
        if (mWidth != 0) {
            w = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        if (mHeight != 0) {
            h = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(w, h);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // hasOnClickListeners exists from API 15, hence the check; the tint needs a click
        // listener, a background and an enabled view.
        if (Build.VERSION.SDK_INT >= 15) {
            boolean setBackgroundColorFilterI = hasOnClickListeners();
            if (setBackgroundColorFilterI) {
                Drawable background = getBackground();
                boolean isEnabled = isEnabled();
                if (background != null && isEnabled) {
                    float motionEventX = event.getX();
                    float motionEventY = event.getY();
                    final int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            background.setColorFilter(PRESSED);
                            break;
                        // Leaving the bounds while moving clears the tint; moving back in does not
                        // restore it.
                        case MotionEvent.ACTION_MOVE:
                            boolean isInView = motionEventX > 0 && motionEventX < getWidth()
                                    && motionEventY > 0 && motionEventY < getHeight();
                            if (!isInView) {
                                background.setColorFilter(null);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            background.setColorFilter(null);
                            break;
                        default:
                            break;
                    }
                    // Setting the same drawable again and invalidating redraws it with the changed
                    // filter.
                    setBackgroundDrawable(background);
                    invalidate();
                }
            }
        }
        // The tint never consumes the event, so the base class still handles the click.
        return super.onTouchEvent(event);
    }
}
