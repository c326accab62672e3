/*
 * Text field with the same screen-fraction sizing as the button, plus two callbacks. One fires
 * when the laid-out line count changes; the other fires after each edit with the text before and
 * after it. init computes the sizes once per constructor, and onMeasure applies them and then
 * checks the line count. A single TextWatcher is added on the first setOnTextChangedListener call.
 * With a click listener set, a press tints only the background.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.tortarel.JustErp.lib.style.R;

public class MEditText extends AppCompatEditText {
        //在代码里面new A()的时候，构造器为A(Context context);
        public MEditText(Context context) {
            // Each constructor calls its matching superclass constructor instead of chaining with
            // a style attribute of 0, so the parent's default style stays in effect. This is why
            // init has to be called in all three.
            super(context);
            this.init(context, null);
        }

        //在实例化带属性XML构造器为A(Context context, AttributeSet attrs)
        public MEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.init(context, attrs);
        }

        public MEditText(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.init(context, attrs);
        }

    private int mWidth;
    private int mHeight;
    /**
     * Last line count reported to the line listener; because it starts at 0, the first measure
     * after the text is laid out reports its count.
     */
    private int mLineCount;

    public int mPadding,mPaddingLeft,mPaddingTop,mPaddingRight,mPaddingBottom;

    private void init(Context context, AttributeSet attrs){
        this.mLineCount=0;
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
        // As in the button, only the height can follow screen height; padding and text size use
        // screen width. For example, textSizeWeight 0.05 on a 720-pixel-wide screen gives 36 px.
        float s = isHeightMode ? sceenHeight:sceenWidth;

        mWidth = (int) (widthWeight * sceenWidth);
        mHeight = (int) (heightWeight * s);

        mPadding = (int) (paddingWeight * sceenWidth);
        // Side weights override the shared padding one by one, and a side whose weight is 0 keeps
        // mPadding.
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
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sceenWidth*textSizeWeight));
        }

        // All-zero padding leaves any existing padding in place.
        if(mPaddingBottom!=0||mPaddingLeft!=0||mPaddingRight!=0||mPaddingTop!=0) {
            this.setPadding(mPaddingLeft, mPaddingTop,mPaddingRight, mPaddingBottom);
        }
    }

    private OnLineChangedListener mOnLineChangedListener;

    public void setOnLineChangedListener( OnLineChangedListener listener){
        this.mOnLineChangedListener=listener;
    }

    public interface OnLineChangedListener{
        public void onLineChanged(int num);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidthMeasureSpecTmp = widthMeasureSpec;
        int mHeightMeasureSpecTmp = heightMeasureSpec;
        if (mWidth!=0) {
            mWidthMeasureSpecTmp = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        if (mHeight!=0) {
            mHeightMeasureSpecTmp = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(mWidthMeasureSpecTmp, mHeightMeasureSpecTmp);
        // The line count is read after super.onMeasure, which lays out the text for the new width.
        // The listener fires only on a change, so going from 1 to 2 lines calls it once however
        // many measure passes follow.
        if(mOnLineChangedListener!=null) {
            int num = getLineCount();
            if (num != mLineCount) {
                mLineCount = num;
                mOnLineChangedListener.onLineChanged(num);
            }
        }
    }

    /**
     * Read by the inner watcher on every edit, so replacing it takes effect at once.
     */
    OnTextChangedListener listener;
    private TextChangedListener mTextChangedWatcher;
    public interface OnTextChangedListener{
        /**
         * 文本改变后回调
         * @param editText
         * @param fromString 改变前的文本
         * @param toString 改变后的文本
         */
        void onTextChanged(EditText editText, String fromString,
                           String toString);
    }


    public void setOnTextChangedListener(OnTextChangedListener listener){
        // Setting the same listener again is ignored. Only one watcher is ever added, and it
        // calls the current listener field, so each edit calls the latest listener once.
        if(this.listener!=null&&this.listener==listener){
            return;
        }
        this.listener=listener;
        if(mTextChangedWatcher==null){
            mTextChangedWatcher=new TextChangedListener();
            this.addTextChangedListener(mTextChangedWatcher);
        }
    }

    /**
     * Copies the text in beforeTextChanged and pairs it with the result in afterTextChanged:
     * typing c after ab reports ab and abc. Programmatic setText calls pass through it too.
     */
    private class TextChangedListener implements TextWatcher {
        String befStr = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            befStr = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Setting the listener to null silences the callback, but the watcher stays attached.
            if(listener!=null) {
                listener.onTextChanged(MEditText.this,befStr,s.toString());
            }
        }
    }

    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffe8e8e8,
            PorterDuff.Mode.MULTIPLY);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the button, only the background is tinted; the text paint is left alone.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1&&hasOnClickListeners())) {
            Drawable drawable = getBackground();
            if (drawable != null && isEnabled()) {
                float xDis = event.getX();
                float yDis = event.getY();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    drawable.setColorFilter(PRESSED);
                } else if (action == MotionEvent.ACTION_MOVE
                        && (xDis <= 0 || xDis >= getWidth() || yDis <= 0 || yDis >= getHeight())) {
                    // Moving onto or past an edge clears the tint before the finger lifts.
                    drawable.setColorFilter(null);
                } else if ((action == MotionEvent.ACTION_UP)
                        || (action == MotionEvent.ACTION_CANCEL)) {
                    drawable.setColorFilter(null);
                }
                this.setBackgroundDrawable(drawable);
                this.invalidate();
            }
        }
        // The event always goes on to the superclass, which does the text field's own touch
        // handling.
        return super.onTouchEvent(event);
    }
}
