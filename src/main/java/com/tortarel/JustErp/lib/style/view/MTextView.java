/*
 * Text view whose size, padding and text size can be given as fractions of the screen through JST
 * attributes. init turns the weights into pixels once, when the view is built. onMeasure imposes
 * that size and then tells an optional listener when the line count changes. During a touch the
 * background darkens while the view has a click listener.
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
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.style.R;

public class MTextView extends AppCompatTextView {


    public interface OnLineChangedListener {
        void onLineChanged(int lineCount);
    }

    public MTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Forced size in pixels; 0 keeps the parent's spec for that dimension.
     */
    private int mWidth, mHeight;
    public int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom, mPadding;

    /**
     * Runs after super in each constructor, so the padding and text size set here replace those
     * from XML.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JST);


        float widthWeight = array.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = array.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = array.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = array.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = array.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = array.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float textSizeWeight = array.getFloat(R.styleable.JST_textSizeWeight, 0);
        float paddingWeight = array.getFloat(R.styleable.JST_paddingWeight, 0);

        boolean isHeightMode = array.getBoolean(R.styleable.JST_isHeightMode, false);
        array.recycle();

        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        float screenWidth = mDisplayMetrics.widthPixels;
        float screenHeight = mDisplayMetrics.heightPixels;
        // Height alone may follow the screen height; with a 1080x1920 screen, heightWeight 0.05
        // gives 54 px by width or 96 px with isHeightMode.
        float baseSize = isHeightMode ? screenHeight : screenWidth;

        mWidth = (int) (screenWidth * widthWeight);
        mHeight = (int) (baseSize * heightWeight);
        // The uniform padding fills all four sides first, and a nonzero per-side weight overrides
        // just that side.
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

        float density = mDisplayMetrics.density;
        if (textSizeWeight != 0) {
            // On a 720 px wide screen textSizeWeight 0.05 gives 36 px, set in pixels, so font
            // scaling does not apply.
            int textSize = (int) (screenWidth * textSizeWeight);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // If all four sides are 0, the padding from XML is kept.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

    }

    private OnLineChangedListener mOnLineChangedListener;

    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        this.mOnLineChangedListener = onLineChangedListener;
    }

    /**
     * Starts at 0, so the first measure that produces lines reports them.
     */
    private int mLineCount = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = widthMeasureSpec;
        int h = heightMeasureSpec;
        if (mWidth != 0) {
            w = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        if (mHeight != 0) {
            h = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        // getLineCount is meaningful only after super.onMeasure has built the text layout; the
        // listener hears only changes from the last count it was given.
        super.onMeasure(w, h);
        if (mOnLineChangedListener != null) {
            int lineCount = getLineCount();
            if (lineCount != mLineCount) {
                this.mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(lineCount);
            }
        }
    }

    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (Build.VERSION.SDK_INT >= 15) {
            // Needs only a click listener, not isClickable, together with a background and an
            // enabled view.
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
                        // Dragging out of the bounds drops the tint for the rest of the gesture;
                        // dragging back does not reapply it.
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
                    // The same drawable is set again and invalidated so the filter change is
                    // drawn.
                    setBackgroundDrawable(background);
                    invalidate();

                }
            }
        }

        // The result comes from the base class, so the tint does not change whether the touch is
        // handled.
        return super.onTouchEvent(event);
    }
}
