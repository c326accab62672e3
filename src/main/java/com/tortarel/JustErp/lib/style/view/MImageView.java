/*
 * Image view whose size and padding come from fractions of the screen given as custom attributes;
 * it has no text size weight. The three-argument constructor, reached from the other two, turns
 * the fractions into pixels. onMeasure forces an exact size for each nonzero dimension, and
 * onTouchEvent darkens the background while pressed when a click listener is set.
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

import androidx.appcompat.widget.AppCompatImageView;

import com.tortarel.JustErp.lib.style.R;

public class MImageView extends AppCompatImageView {

    /**
     * 在代码里面new A()的时候，构造器为A(Context context);
     * @param context
     */
    public MImageView(Context context) {
        this(context, null);
    }

    /**
     * 在实例化带属性XML构造器为A(Context context, AttributeSet attrs)
     * @param context
     * @param attrs
     */
    public MImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Both shorter constructors chain here with a style attribute of 0, so this body runs once per
     * instance.
     */
    public MImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JST);
        // 获取各属性值
        float widthWeight  = array.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight  = array.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingWeight = array.getFloat(R.styleable.JST_paddingWeight, 0);
        float paddingLeftWeight = array.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = array.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = array.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = array.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        boolean isHeightMode = array.getBoolean(R.styleable.JST_isHeightMode, false);
        array.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float sceenWidth = dm.widthPixels;
        float sceenHeight = dm.heightPixels;
        // Screen height is used only for mHeight, and only when isHeightMode is set. On a
        // 1080x1920 screen, heightWeight 0.05 gives 96 instead of 54.
        float s = isHeightMode ? sceenHeight:sceenWidth;

        mWidth = (int) (widthWeight * sceenWidth);
        mHeight = (int) (heightWeight * s);

        mPadding = (int) (paddingWeight * sceenWidth);
        // Each side starts at the shared padding and is replaced only when its own weight is
        // nonzero. On a 1080-wide screen, paddingWeight 0.01 and paddingTopWeight 0.03 give 10 on
        // three sides and 32 on top.
        mPaddingLeft = mPaddingTop = mPaddingRight = mPaddingBottom = mPadding;

        if (paddingLeftWeight != 0) {
            mPaddingLeft = (int) (paddingLeftWeight * sceenWidth);
        }
        if (paddingTopWeight != 0) {
            mPaddingTop = (int) (paddingTopWeight * sceenWidth);
        }
        if (paddingRightWeight != 0) {
            mPaddingRight = (int) (paddingRightWeight * sceenWidth);
        }
        if (paddingBottomWeight != 0) {
            mPaddingBottom = (int) (paddingBottomWeight * sceenWidth);
        }
        // Padding is applied only when some side is nonzero, so padding from XML survives when no
        // weight is set.
        if(mPaddingBottom!=0||mPaddingLeft!=0||mPaddingRight!=0||mPaddingTop!=0) {
            this.setPadding(mPaddingLeft, mPaddingTop,mPaddingRight, mPaddingBottom);
        }
    }
    /**
     * These fields have no initializers, so the values assigned in the constructor stand even
     * though the fields are declared below it.
     */
    public int mPadding,mPaddingLeft,mPaddingTop,mPaddingRight,mPaddingBottom;
    public int mWidth,mHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpecTmp = widthMeasureSpec;
        int heightMeasureSpecTmp = heightMeasureSpec;
        // Zero means the weight was absent and the parent's spec is kept; a nonzero value pins the
        // view to exactly that many pixels.
        if (mWidth!=0) {
            widthMeasureSpecTmp = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        if (mHeight!=0) {
            heightMeasureSpecTmp = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpecTmp, heightMeasureSpecTmp);
    }

    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8,
            PorterDuff.Mode.MULTIPLY);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1&&hasOnClickListeners())) {
            Drawable drawable = getBackground();
            // A view without a background gets no feedback, since the branch needs a drawable.
            if (drawable != null && isEnabled()) {
                float xDis = event.getX();
                float yDis = event.getY();
                int action = event.getAction();
                // A press darkens the background; leaving the bounds, lifting or cancelling clears
                // it.
                if (action == MotionEvent.ACTION_DOWN) {
                    drawable.setColorFilter(PRESSED);
                } else if (action == MotionEvent.ACTION_MOVE
                        && (xDis <= 0 || xDis >= getWidth() || yDis <= 0 || yDis >= getHeight())) {
                    drawable.setColorFilter(null);
                } else if ((action == MotionEvent.ACTION_UP)
                        || (action == MotionEvent.ACTION_CANCEL)) {
                    drawable.setColorFilter(null);
                }
                // Re-setting the same drawable and invalidating redraws it with the current
                // filter.
                this.setBackgroundDrawable(drawable);
                this.invalidate();
            }
        }
        // Touch handling, including the click, is left to the superclass.
        return super.onTouchEvent(event);
    }
}
