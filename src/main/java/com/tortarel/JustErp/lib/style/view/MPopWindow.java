/*
 * Wraps a PopupWindow around a caller-supplied content view and dims the host Activity's window
 * while the popup is shown. Both constructors run initPop, which builds the popup once, can size
 * it to the measured content, and wires an optional view_dismiss child to close it. The show
 * methods set the window alpha before displaying, and both dismiss() and the popup's own dismiss
 * listener put it back to 1. The drop-down forms without an animation argument also slide the
 * optional layout_content child after its first layout.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.Animator;

public class MPopWindow {
    public Activity ctt;
    public View view;
    private PopupWindow popupWindow;
    /**
     * Window alpha used by the show methods that take no alpha of their own; 0.6 leaves the
     * Activity at 60% opacity behind the popup.
     */
    private float alpha = 0.6f;
    /**
     * When true, initPop replaces the full-width, content-height size with the content view's own
     * measured size.
     */
    private boolean wrap = false;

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

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Runs from both constructors, so popupWindow exists before any other call; by default the
     * popup spans the full width and takes its content's height.
     */
    private void initPop() {
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background together with outside touchable lets a touch outside the popup dismiss it,
        // and focusable lets the popup take the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        if (wrap) {
            // (1 << 30) - 1 = 1073741823 is the largest size a MeasureSpec can carry, because its
            // top two bits hold the mode; with AT_MOST the content measures to its natural size
            // instead of being stretched, and that pixel size becomes the popup size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            view.measure(widthSpec, heightSpec);
            int wid = view.getMeasuredWidth();
            int hei = view.getMeasuredHeight();
            popupWindow.setWidth(wid);
            popupWindow.setHeight(hei);
            System.out.println("Egos" + wid + " ===" + hei);
        }
        // Resets the Activity window to full opacity before the popup is first shown.
        WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
        lp.alpha = 1.0f;
        (ctt).getWindow().setAttributes(lp);
        // Also runs for dismissals that bypass dismiss(), such as an outside touch or the back
        // key, so the Activity is undimmed after those too.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
                lp.alpha = 1f;
                (ctt).getWindow().setAttributes(lp);
            }
        });
        dismiss();
        // Both children are optional: a view_dismiss child closes the popup on click, and
        // layout_content is the child the drop-down slide moves; when either is missing, that
        // feature is off.
        View viewDismiss = view.findViewById(R.id.view_dismiss);
        contentLayout = view.findViewById(R.id.layout_content);
        if (viewDismiss != null)
            viewDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
    }


    public void setAnimationStyle(int resourceId) {
        popupWindow.setAnimationStyle(resourceId);
    }

    /**
     * Returns without touching the popup or window while the Activity is finishing; otherwise it
     * acts only on a showing popup, dismissing it and restoring full window opacity.
     */
    public void dismiss() {
        if (ctt != null && ctt.isFinishing())
            return;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
            lp.alpha = 1f;
            (ctt).getWindow().setAttributes(lp);
        }
    }

    public void setOutsideTouchable(Boolean ok) {
        popupWindow.setOutsideTouchable(ok);
    }

    public void setFocusable(Boolean ok) {
        popupWindow.setFocusable(ok);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Sets the bottom enter/exit animation unless already set, dims the window to alpha, then
     * shows the popup at the bottom edge with no offset.
     */
    public void showPop() {
        if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit)
            popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);

        WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
        lp.alpha = alpha;
        (ctt).getWindow().setAttributes(lp);

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void showPop(View convertView, int location, int locationX, int locationY) {
        if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit)
            popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);

        WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
        lp.alpha = alpha;
        (ctt).getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, location, locationX, locationY);
    }


    /**
     * An aniStyle of 0 keeps the animation style the popup already has.
     */
    public void showPop(View convertView, int location, int locationX, int locationY, int aniStyle) {
        if (aniStyle != 0)
            popupWindow.setAnimationStyle(aniStyle);
        WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
        lp.alpha = alpha;
        (ctt).getWindow().setAttributes(lp);
        popupWindow.showAtLocation(view, location, locationX, locationY);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
        lp.alpha = alpha;
        (ctt).getWindow().setAttributes(lp);
        // Overlapping makes the popup cover the anchor instead of opening below it; xoff, yoff and
        // gravity then place it relative to the anchor.
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity);
        // The listener removes itself, so the slide runs only on the first layout after showing,
        // when contentLayout has a real height to pass to Animator.translate.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                if (contentLayout != null)
                    Animator.translate(contentLayout, 0f, 0, -contentLayout.getHeight(), 0f, 300);
            }
        });
    }

    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity, int ani) {
        if (ani != 0)
            popupWindow.setAnimationStyle(ani);
        WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
        lp.alpha = alpha;
        (ctt).getWindow().setAttributes(lp);
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity);
    }

    /**
     * Shows below the anchor without dimming: the window alpha is set to 1 whatever the alpha
     * field holds.
     */
    public void showAsDropDown(View location) {

        WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
        lp.alpha = 1.0f;
        (ctt).getWindow().setAttributes(lp);

        popupWindow.showAsDropDown(location);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                if (contentLayout != null)
                    Animator.translate(contentLayout, 0f, 0, -contentLayout.getHeight(), 0f, 300);
            }
        });
    }

    /**
     * alphaF dims the window for this show only and leaves the alpha field unchanged.
     */
    public void showAsDropDown(View location, float alphaF) {

        WindowManager.LayoutParams lp = (ctt).getWindow().getAttributes();
        lp.alpha = alphaF;
        (ctt).getWindow().setAttributes(lp);

        popupWindow.showAsDropDown(location);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                if (contentLayout != null)
                    Animator.translate(contentLayout, 0f, 0, -contentLayout.getHeight(), 0f, 300);
            }
        });
    }

    public void showToast(String s) {
        ToastUtil.getInstance().showToastCenter(s);
    }

    public interface MissListener {
        void onMiss();
    }

    public void setMissListener(MissListener missListener) {
        this.missListener = missListener;
    }

    MissListener missListener;
    View contentLayout;
}
