/*
 * Keeps popup settings in fields, copies them to one reused PopupWindow in apply, and shows that
 * window at a location or under an anchor. Content, size and focus settings reach the window
 * through apply, and setFocusAndOutsideEnable also updates a window already built. Dim and
 * re-measure settings are read at each show by beforeShow, which can resize the window to the
 * content and lays the dim colour on the dim target's overlay. The dismiss handler set in apply
 * clears that overlay before calling the caller's listener.
 */
package com.tortarel.JustErp.lib.style.easypopu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

/**
 * Builder-style wrapper of a PopupWindow. Configure with the set* calls, then apply() builds the
 * window; findViewById looks inside the content view. With background dimming on, showing the popup
 * lays a colour (dimColor at dimValue alpha) over the dim view, by default the activity's content
 * root, and dismissing removes it.
 */
public class EasyPopup {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * WRAP_CONTENT by default; beforeShow replaces only dimensions still equal to WRAP_CONTENT
     * with measured ones.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusAndOutsideEnable = true;
    private boolean mBackgroundDimEnable = false;
    private int mDimColor = Color.BLACK;
    /**
     * Dim opacity as a fraction; 0.7 gives alpha 178 after scaling by 255 and truncating.
     */
    private float mDimValue = 0.7f;
    private ViewGroup mDimView;
    private boolean mNeedReMeasureWH = false;
    private PopupWindow.OnDismissListener mOnDismissListener;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        mContext = context;
        return this;
    }

    public EasyPopup setContentView(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EasyPopup setContentView(View contentView, int width, int height) {
        mContentView = contentView;
        mWidth = width;
        mHeight = height;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        mDimColor = dimColor;
        return this;
    }

    /**
     * Opacity of the dim layer, 0..1.
     */
    public EasyPopup setDimValue(float dimValue) {
        mDimValue = dimValue;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        mBackgroundDimEnable = enable;
        return this;
    }

    /**
     * Whether the popup takes focus and closes on an outside touch (default true).
     */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutsideEnable = enable;
        if (mPopupWindow != null) {
            mPopupWindow.setFocusable(enable);
            mPopupWindow.setOutsideTouchable(enable);
        }
        return this;
    }

    /**
     * The view group to dim instead of the activity's content root.
     */
    public EasyPopup setDimView(ViewGroup dimView) {
        mDimView = dimView;
        return this;
    }

    /**
     * Measure the content again before each show and size the popup to it.
     */
    public EasyPopup setNeedReMeasureWH(boolean needReMeasureWH) {
        mNeedReMeasureWH = needReMeasureWH;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    /**
     * Builds (or rebuilds) the PopupWindow from the settings so far.
     */
    public EasyPopup apply() {
        // The same PopupWindow is kept across calls, so calling apply again after changing
        // settings updates that window in place.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.setWidth(mWidth);
        mPopupWindow.setHeight(mHeight);
        mPopupWindow.setFocusable(mFocusAndOutsideEnable);
        mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable);
        // A transparent drawable: the window has a background, but only the content view is seen.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The wrapper reads mOnDismissListener at dismiss time, so a listener set after apply
        // still runs; the dim is cleared before it.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDim();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        return this;
    }

    /**
     * Unchecked cast to the caller's type; returns null when no content view has been set.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        if (mContentView == null) {
            return null;
        }
        return (T) mContentView.findViewById(id);
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * apply runs only when no window exists yet. beforeShow must run before the show so the size
     * and dim are in place when the window appears.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow == null) {
            apply();
        }
        beforeShow();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        if (mPopupWindow == null) {
            apply();
        }
        beforeShow();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    /**
     * Only a showing window is dismissed; otherwise nothing happens.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Measuring with UNSPECIFIED specs gives the content's natural size. For example, with width
     * 300 px and height WRAP_CONTENT, only the height is replaced by the measured one.
     */
    private void beforeShow() {
        if (mNeedReMeasureWH && mContentView != null) {
            mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mPopupWindow.setWidth(mContentView.getMeasuredWidth());
            }
            if (mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mPopupWindow.setHeight(mContentView.getMeasuredHeight());
            }
        }
        if (mBackgroundDimEnable) {
            applyDim();
        }
    }

    /**
     * Uses the set dim view, or else the root of the activity's decor view when the context is an
     * Activity. Otherwise it returns null, and no dim is drawn.
     */
    private ViewGroup dimTarget() {
        if (mDimView != null) {
            return mDimView;
        }
        if (mContext instanceof Activity) {
            View root = ((Activity) mContext).getWindow().getDecorView().getRootView();
            if (root instanceof ViewGroup) {
                return (ViewGroup) root;
            }
        }
        return null;
    }

    /**
     * The layer takes the target's size at show time. mDimValue is clamped to 0..1 before scaling,
     * so 1.5 gives alpha 255 and -0.2 gives 0. The overlay is cleared first so repeated shows keep
     * a single layer, which also removes any other drawables on that target's overlay.
     */
    private void applyDim() {
        ViewGroup target = dimTarget();
        if (target == null) {
            return;
        }
        ColorDrawable dim = new ColorDrawable(mDimColor);
        dim.setBounds(0, 0, target.getWidth(), target.getHeight());
        dim.setAlpha((int) (255 * Math.max(0f, Math.min(1f, mDimValue))));
        ViewGroupOverlay overlay = target.getOverlay();
        overlay.clear();
        overlay.add(dim);
    }

    /**
     * Runs from the dismiss handler and clears the whole overlay of the target that dimTarget
     * gives.
     */
    private void clearDim() {
        if (!mBackgroundDimEnable) {
            return;
        }
        ViewGroup target = dimTarget();
        if (target != null) {
            target.getOverlay().clear();
        }
    }
}
