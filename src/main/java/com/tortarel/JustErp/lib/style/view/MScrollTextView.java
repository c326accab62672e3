/*
 * Text view whose size, padding and text size can be given as fractions of the screen through JST
 * attributes, and whose text scrolls inside its bounds. init turns the weights into pixels once,
 * at construction. onMeasure imposes the stored size and afterwards reports line-count changes to
 * an optional listener. During a touch the background darkens while the view is clickable and has
 * a click listener.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.style.R;

public class MScrollTextView extends AppCompatTextView {


    public interface OnLineChangedListener {
        void onLineChanged(int lineCount);
    }

    public MScrollTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Forced size in pixels; 0 leaves that dimension to the parent's spec.
     */
    private int mWidth, mHeight;
    public int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom, mPadding;

    /**
     * Called by each constructor after super, so values computed here override the base class's
     * padding and text size from XML.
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
        // Only the height can follow the screen height; width, paddings and text size always scale
        // with screen width, e.g. widthWeight 0.5 on a 1080 px screen gives 540 px.
        float baseSize = isHeightMode ? screenHeight : screenWidth;

        mWidth = (int) (screenWidth * widthWeight);
        mHeight = (int) (baseSize * heightWeight);
        // The uniform padding seeds all four sides and each nonzero per-side weight replaces its
        // own side.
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
            // textSizeWeight 0.04 on a 1080 px wide screen gives (int) 43.2 = 43; it is set in raw
            // pixels, so the user's font scale does not apply.
            int textSize = (int) (screenWidth * textSizeWeight);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // With every side 0, the padding from XML stays.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

        // Lets the text scroll by touch when it overflows, for instance when heightWeight fixes a
        // height shorter than the text.
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private OnLineChangedListener mOnLineChangedListener;

    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        this.mOnLineChangedListener = onLineChangedListener;
    }

    /**
     * Last count reported; starting at 0, the first measure that yields laid-out text fires the
     * listener.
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
        super.onMeasure(w, h);
        // The line count is read after super.onMeasure, which builds the layout it comes from; the
        // listener fires only when the count differs from the last one reported, and nothing is
        // recorded while no listener is set.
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
            // Also requires isClickable, so a view with a listener that was made unclickable gets
            // no tint.
            boolean setBackgroundColorFilterI = hasOnClickListeners() && isClickable();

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
                        // A move outside the bounds clears the tint for the rest of the gesture;
                        // returning inside does not restore it.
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
                    // Re-setting the same drawable and invalidating redraws it with the new
                    // filter.
                    setBackgroundDrawable(background);
                    invalidate();

                }
            }
        }

        // The tint never consumes the touch, so scrolling and click handling still run in the base
        // class.
        return super.onTouchEvent(event);
    }
}
