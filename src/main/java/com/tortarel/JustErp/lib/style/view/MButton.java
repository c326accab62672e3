/*
 * Button that sizes itself, its padding and its text from fractions of the screen given as custom
 * attributes. Every constructor ends in the three-argument one, which calls init to turn the
 * fractions into pixels once. onMeasure then forces an exact width or height wherever the computed
 * value is nonzero. While a click listener is set, onTouchEvent tints the background and text
 * during a press and clears the tint on release, on cancel, or when the finger leaves the bounds.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.tortarel.JustErp.lib.style.R;

public class MButton extends AppCompatButton {
        //在代码里面new A()的时候，构造器为A(Context context);
        public MButton(Context context) {
            this(context, null);
        }

        //在实例化带属性XML构造器为A(Context context, AttributeSet attrs)
        public MButton(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context,attrs);
        }

    private int mWidth;
    private int mHeight;

    /**
     * Pixel padding computed by init; mPadding is the shared default for every side.
     */
    public int mPadding,mPaddingLeft,mPaddingTop,mPaddingRight,mPaddingBottom;

    private void init(Context context, AttributeSet attrs){
        // 获取自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JST);
        // 获取各属性值
        float widthWeight  = array.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight  = array.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = array.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = array.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = array.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = array.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float textSizeWeight = array.getFloat(R.styleable.JST_textSizeWeight, 0);
        float paddingWeight = array.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = array.getBoolean(R.styleable.JST_isHeightMode, false);
        array.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float sceenWidth = dm.widthPixels;
        float sceenHeight = dm.heightPixels;
        // Only the height may be based on screen height; width, padding and text size always use
        // screen width. With heightWeight 0.1 on a 1080x1920 screen, mHeight is 108, or 192 when
        // isHeightMode is true.
        float s = isHeightMode ? sceenHeight:sceenWidth;

        mWidth = (int) (widthWeight * sceenWidth);
        mHeight = (int) (heightWeight * s);

        mPadding = (int) (paddingWeight * sceenWidth);
        // paddingWeight sets all four sides, then each nonzero side weight overrides its own side.
        // On a 1080-pixel-wide screen, paddingWeight 0.02 and paddingLeftWeight 0.05 give 21 on
        // top, right and bottom (21.6 truncated) and 54 on the left.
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

        float sc = dm.density;
        if(textSizeWeight!=0){
            // Text size is set in raw pixels, so it follows screen width rather than the font
            // scale: 0.04 on a 1080-wide screen gives 43 px.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sceenWidth*textSizeWeight));
        }

        // When all four sides come out 0, the padding from XML or the style is left untouched.
        if(mPaddingBottom!=0||mPaddingLeft!=0||mPaddingRight!=0||mPaddingTop!=0) {
            this.setPadding(mPaddingLeft, mPaddingTop,mPaddingRight, mPaddingBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Multiplying by a light gray darkens the background a little; the text filter keeps the blue
     * channel at full, so pressed text also shifts slightly toward blue.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8,
            PorterDuff.Mode.MULTIPLY);
    private final ColorFilter PRESSED_TEXT = new PorterDuffColorFilter(0xffe8e8ff,
            PorterDuff.Mode.MULTIPLY);
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressed feedback appears only when a click listener is set; hasOnClickListeners needs
        // API 15, hence the version check.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1&&hasOnClickListeners())) {
            Drawable drawable = getBackground();
            if (drawable != null && isEnabled()) {
                float xDis = event.getX();
                float yDis = event.getY();
                int action = event.getAction();
                final TextPaint textPaint = getPaint();
                if (action == MotionEvent.ACTION_DOWN) {
                    drawable.setColorFilter(PRESSED);
                    textPaint.setColorFilter(PRESSED_TEXT);
                } else if (action == MotionEvent.ACTION_MOVE
                        && (xDis <= 0 || xDis >= getWidth() || yDis <= 0 || yDis >= getHeight())) {
                    // Dragging onto or past an edge clears the tint while the finger is still
                    // down, so the button stops looking pressed.
                    drawable.setColorFilter(null);
                    textPaint.setColorFilter(null);
                } else if ((action == MotionEvent.ACTION_UP)
                        || (action == MotionEvent.ACTION_CANCEL)) {
                    textPaint.setColorFilter(null);
                    drawable.setColorFilter(null);
                }
                // Setting the same drawable again and invalidating makes the view redraw with the
                // changed filters.
                this.setBackgroundDrawable(drawable);
                this.invalidate();
            }
        }
        // The tint never consumes the event; click handling and the return value still come from
        // the superclass.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpecTmp = widthMeasureSpec;
        int heightMeasureSpecTmp = heightMeasureSpec;
        // A zero size means no weight was given, so the parent's spec is passed through unchanged.
        if (mWidth!=0) {
            widthMeasureSpecTmp = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        if (mHeight!=0) {
            heightMeasureSpecTmp = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpecTmp, heightMeasureSpecTmp);
    }
}
