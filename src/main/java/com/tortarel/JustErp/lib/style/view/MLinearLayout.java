/*
 * Linear layout with the same screen-fraction sizing and pressed background tint as the other
 * views. It can also draw one child on top of the others without moving that child in the layout.
 * The constructor computes sizes and padding, turns off clipping and enables custom drawing order.
 * bringChildToFront records a child's index, and getChildDrawingOrder then draws that child last.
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
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.style.R;

public class MLinearLayout extends LinearLayout {

        //在代码里面new A()的时候，构造器为A(Context context);
        public MLinearLayout(Context context) {
            this(context, null);
        }

        //在实例化带属性XML构造器为A(Context context, AttributeSet attrs)
        public MLinearLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            // The shorter constructors chain here, so sizing and the drawing setup happen once per
            // instance.
            super(context, attrs, defStyleAttr);

            // 获取自定义属性
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JST);
            // 获取各属性值
            float widthWeight  = array.getFloat(R.styleable.JST_widthWeight, 0);
            float heightWeight  = array.getFloat(R.styleable.JST_heightWeight, 0);
            float paddingLeftWeight = array.getFloat(R.styleable.JST_paddingLeftWeight, 0);
            float paddingTopWeight = array.getFloat(R.styleable.JST_paddingTopWeight, 0);
            float paddingRightWeight = array.getFloat(R.styleable.JST_paddingRightWeight, 0);
            float paddingBottomWeight = array.getFloat(R.styleable.JST_paddingBottomWeight, 0);
            float paddingWeight = array.getFloat(R.styleable.JST_paddingWeight, 0);
            boolean isHeightMode = array.getBoolean(R.styleable.JST_isHeightMode, false);
            array.recycle();

            DisplayMetrics dm = getResources().getDisplayMetrics();
            float sceenWidth = dm.widthPixels;
            float sceenHeight = dm.heightPixels;
            // Only mHeight can follow screen height; width and padding use screen width.
            float s = isHeightMode ? sceenHeight:sceenWidth;

            mWidth = (int) (widthWeight * sceenWidth);
            mHeight = (int) (heightWeight * s);

            mPadding = (int) (paddingWeight * sceenWidth);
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

            if(mPaddingBottom!=0||mPaddingLeft!=0||mPaddingRight!=0||mPaddingTop!=0) {
                this.setPadding(mPaddingLeft, mPaddingTop,mPaddingRight, mPaddingBottom);
            }
            // With clipping off, a child drawn on top may extend past its own slot and past this
            // layout's padding.
            setClipChildren(false);
            setClipToPadding(false);
            // Needed for getChildDrawingOrder to be called at all.
            setChildrenDrawingOrderEnabled(true);
        }

    /**
     * -1 means no child has been brought to front; the index stays set until another call finds a
     * child.
     */
    private int mFrontIndex = -1;
    @Override
    public void bringChildToFront(View child) {
        for(int i=0,count=getChildCount();i<count;i++){
            if(getChildAt(i)==child){
                mFrontIndex = i;
                break;
            }
        }
        invalidate();
    }

    // 将 mFrontIndex 处的子视图放到最后绘制
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingIndex) {
        // With no front child, or with an index left out of range after children were removed,
        // children draw in list order.
        if (mFrontIndex < 0 || mFrontIndex >= childCount) {
            return drawingIndex;
        } else if (drawingIndex == childCount - 1) {
            // The last drawing slot goes to the front child, and every slot from its index on
            // shifts up by one. With 4 children and mFrontIndex 1, slots 0 to 3 draw children 0,
            // 2, 3, 1.
            return mFrontIndex;
        } else if (drawingIndex >= mFrontIndex) {
            return drawingIndex + 1;
        }

        return drawingIndex;
    }

    /**
     * Pixel sizes from the constructor; zero means no weight was given.
     */
    public int mPadding,mPaddingLeft,mPaddingTop,mPaddingRight,mPaddingBottom;
    public int mWidth,mHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpecTmp = widthMeasureSpec;
        int heightMeasureSpecTmp = heightMeasureSpec;
        // A nonzero size replaces the parent's spec with an exact one, so LinearLayout measures
        // its children within that size.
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
            // Feedback needs a background and an enabled layout; the tint multiplies by light
            // gray, so the background darkens slightly.
            if (drawable != null && isEnabled()) {
                float xDis = event.getX();
                float yDis = event.getY();
                int action = event.getAction();
                if (action == android.view.MotionEvent.ACTION_DOWN) {
                    drawable.setColorFilter(PRESSED);
                } else if (action == android.view.MotionEvent.ACTION_MOVE
                        && (xDis <= 0 || xDis >= getWidth() || yDis <= 0 || yDis >= getHeight())) {
                    // Moving onto or past an edge clears the tint while the finger is still down.
                    drawable.setColorFilter(null);
                } else if ((action == android.view.MotionEvent.ACTION_UP)
                        || (action == android.view.MotionEvent.ACTION_CANCEL)) {
                    drawable.setColorFilter(null);
                }
                this.setBackgroundDrawable(drawable);
                this.invalidate();
            }
        }
        // The event always reaches the superclass, which performs the click.
        return super.onTouchEvent(event);
    }
}
