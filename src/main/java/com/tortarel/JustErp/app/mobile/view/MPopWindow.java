/*
 * Wraps an Android PopupWindow around a content view that is built once in the constructor, and
 * dims the host activity while it is shown. Most show methods first write the configured alpha
 * (0.6 by default) into the activity window's attributes and then display the popup. Closing it
 * through dismiss() or through the dismiss listener sets that alpha back to 1.0. If the content
 * view has children with ids view_dismiss and layout_content, the first closes the popup on click.
 * Some drop-down shows slide the second into view after its first layout.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.utils.Animator;

public class MPopWindow {

    public Activity ctt;
    public View view;
    private PopupWindow popupWindow;
    /**
     * Window alpha used by the show methods; setAlpha changes only later shows, not one already on
     * screen.
     */
    private float alpha = 0.6f;
    /**
     * When true, the popup takes the measured size of its content instead of full width.
     */
    private boolean wrap = false;

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public MPopWindow(View view, Activity ctt) {
        this.view = view;
        this.ctt = ctt;
        initPop();
    }

    public MPopWindow(View view, Activity ctt, boolean wrap) {
        this.view = view;
        this.ctt = ctt;
        this.wrap = wrap;
        initPop();
    }

    private void initPop() {
        // Default size is full parent width and content height; when wrap is set, both are
        // replaced below.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background drawable together with focusable and outside-touchable lets an outside
        // touch or the back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        if (wrap) {
            // (1 << 30) - 1 is the largest size a MeasureSpec can hold, because its top two bits
            // store the mode. With AT_MOST the view picks its own wrap size: a layout wanting 300
            // by 120 pixels measures to 300 by 120, and the popup gets exactly that.
            int w = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                    View.MeasureSpec.AT_MOST);
            int h = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                    View.MeasureSpec.AT_MOST);
            view.measure(w, h);
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            System.out.println("Egos" + width + " ===" + height);
        }//包裹内容
        // Starts the host window undimmed, in case an earlier popup left it dimmed.
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = 1.0f;
        ctt.getWindow().setAttributes(lp);

        // Covers dismissals that bypass dismiss(), such as an outside touch or the back key, so
        // the host window is not left dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
                lp.alpha = 1.0f;
                ctt.getWindow().setAttributes(lp);

            }
        });
        dismiss();
        // Both children are optional; without view_dismiss no click handler is set, and a null
        // contentLayout turns off the slide animation.
        View view_dismiss = view.findViewById(R.id.view_dismiss);
        contentLayout = view.findViewById(R.id.layout_content);
        if (view_dismiss != null) {
            view_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * showPop() and showPop(View, int, int, int) reset the style to anim_bottom_enter_exit, so
     * this setting only holds for the other show methods.
     */
    public void setAnimationStyle(int id) {
        popupWindow.setAnimationStyle(id);
    }

    public void dismiss() {
        // Alpha is restored only when the popup was actually showing; the dismiss listener also
        // restores it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
            lp.alpha = 1.0f;
            ctt.getWindow().setAttributes(lp);

        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void showPop() {
        // Forces the bottom enter/exit animation and overrides any style set earlier through
        // setAnimationStyle.
        if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit) {
            popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);
        }
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        // Gravity.BOTTOM with zero offsets places the popup flush against the bottom edge.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    public void showPop(View parent, int gravity, int x, int y) {
        if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit) {
            popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);
        }
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, gravity, x, y);
    }

    public void showPop(View parent, int gravity, int x, int y, int styleId) {
        // A styleId of 0 keeps whatever animation style is already set.
        if (styleId != 0)
            popupWindow.setAnimationStyle(styleId);
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, gravity, x, y);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        // Overlap-anchor mode lets the popup cover the anchor instead of starting below it.
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on first call, so the slide plays once per show even
                // if layout changes again. The height is read here because before the first layout
                // it would be 0.
                v.removeOnLayoutChangeListener(this);
                if (contentLayout != null) {
                    Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
                }
            }
        });
    }

    /**
     * Unlike the four-argument version, this one adds no slide-in animation.
     */
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity, int styleId) {
        if (styleId != 0)
            popupWindow.setAnimationStyle(styleId);
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity);
    }

    public void showAsDropDown(View v) {
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        // This variant always keeps the host window at full brightness and ignores the configured
        // alpha.
        lp.alpha = 1.0f;
        ctt.getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(v);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                if (contentLayout != null) {
                    Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
                }
            }
        });
    }
    public void showAsDropDown(View v, float alpha) {
        WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
        // The alpha given here applies to this show only; the alpha field is not changed.
        lp.alpha = alpha;
        ctt.getWindow().setAttributes(lp);
        popupWindow.showAsDropDown(v);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                if (contentLayout != null) {
                    Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
                }
            }
        });
    }

    /**
     * Set once in initPop from layout_content; null when the content view has no such child.
     */
    View contentLayout;

}
