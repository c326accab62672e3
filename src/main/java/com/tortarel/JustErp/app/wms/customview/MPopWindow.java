/*
 * Wraps an Android PopupWindow around a given content view and dims the host activity's window
 * while the popup shows. The constructor builds the popup at full width and content height, or at
 * the view's own measured size when wrap is set, and resets the activity alpha. Each show method
 * lowers the activity alpha to the configured value before showing, except the one-argument
 * drop-down, which keeps it at 1.0. Both dismiss() and the dismiss listener set the alpha back to
 * 1.0. Two drop-down variants can slide contentLayout in after the first layout.
 */
package com.tortarel.JustErp.app.wms.customview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tortarel.JustErp.lib.utils.Animator;

//自定义仿系统弹出框菜单
public class MPopWindow {

    /**
     * Content view of the popup; the showAtLocation overloads also pass it as their parent view.
     */
    public View view;
    public Activity ctt;
    private PopupWindow popupWindow;
    /**
     * When non-null, the layout listeners in two drop-down overloads slide it in; when null, no
     * slide runs.
     */
    View contentLayout; // 邮出 放里面 的 值
    /**
     * Activity window alpha used while the popup shows, so 0.6 leaves the backdrop at 60% opacity
     * until dismissal restores 1.0; call setAlpha before showing to change it.
     */
    private float alpha = 0.6f;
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

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    private void initPop() {
        this.popupWindow = new PopupWindow(this.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setFocusable(true);
        // A background together with the focusable and outside-touchable flags lets a tap outside
        // the popup close it, which then fires the dismiss listener.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);

        if (wrap) {
            // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so with AT_MOST the view
            // measures to its content size, which then replaces MATCH_PARENT and WRAP_CONTENT.
            int widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            this.view.measure(widthSpec, heightSpec);
            int width = this.view.getMeasuredWidth();
            int height = this.view.getMeasuredHeight();
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            System.out.println("Egos" + width + " ===" + height);
        }

        WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
        params.alpha = 1.0f;
        ctt.getWindow().setAttributes(params);


        // Restores full opacity however the popup closes, including outside taps that never go
        // through dismiss().
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
                params.alpha = 1.0f;
                ctt.getWindow().setAttributes(params);
            }
        });

        this.dismiss();

    }

    public void setAnimationStyle(int style) {
        popupWindow.setAnimationStyle(style);
    }

    public void dismiss() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            //用于关闭的时候，修改 活动背景
            WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
            params.alpha = 1.0f;
            ctt.getWindow().setAttributes(params);
        }
    }

    public void setOutsideTouchable(Boolean flag) {
        popupWindow.setOutsideTouchable(flag);
    }

    public void setFocusable(Boolean flag) {
        popupWindow.setFocusable(flag);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Dims the activity before showing so the backdrop changes together with the popup.
     */
    public void showPop() {
        WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
        params.alpha = this.alpha;
        ctt.getWindow().setAttributes(params);

        this.popupWindow.showAtLocation(this.view, Gravity.BOTTOM, 0, 0);
    }

    public void showPop(View anchor, int gavity, int x, int y) {
        WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
        params.alpha = this.alpha;
        ctt.getWindow().setAttributes(params);

        this.popupWindow.showAtLocation(this.view, gavity, x, y);
    }

    //ani=0表示动画使用原生
    public void showPop(View anchor, int gavity, int x, int y, int ani) {

        // An ani of 0 keeps the animation style already set; any other value replaces it for this
        // show and all later ones.
        if (ani != 0)
            popupWindow.setAnimationStyle(ani);

        WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
        params.alpha = this.alpha;
        ctt.getWindow().setAttributes(params);

        this.popupWindow.showAtLocation(this.view, gavity, x, y);
    }

    public void showAsDropDown(View anchor, int offsetX, int offsetY, int gravity) {

        WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
        params.alpha = this.alpha;
        ctt.getWindow().setAttributes(params);

        // Lets the popup cover the anchor instead of opening below it.
        PopupWindowCompat.setOverlapAnchor(this.popupWindow, true);
        PopupWindowCompat.showAsDropDown(this.popupWindow, anchor, offsetX, offsetY, gravity);

        // On the next layout of the content view, contentLayout slides in from minus its own height
        // over 300. It is skipped while contentLayout is null.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {//监听contentview是否发生布局变化
                // Removing the listener first makes the slide run only on the first layout after
                // showing, not on later relayouts.
                view.removeOnLayoutChangeListener(this);
                if (contentLayout != null) {
                    Animator.translate(contentLayout, 0f, 0f, -contentLayout.getHeight(), 0f, 300);
                }
            }
        });
    }


    /**
     * Same as the four-argument overload but without the slide-in listener; an anim of 0 keeps the
     * current style.
     */
    public void showAsDropDown(View anchor, int offsetX, int offsetY, int gravity, int anim) {

        if (anim != 0)
            popupWindow.setAnimationStyle(anim);

        WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
        params.alpha = this.alpha;
        ctt.getWindow().setAttributes(params);

        PopupWindowCompat.setOverlapAnchor(this.popupWindow, true);
        PopupWindowCompat.showAsDropDown(this.popupWindow, anchor, offsetX, offsetY, gravity);
    }

    /**
     * Keeps the activity at full opacity instead of applying alpha, and uses the plain platform
     * drop-down with no gravity or overlap.
     */
    public void showAsDropDown(View view) {
        WindowManager.LayoutParams params = ctt.getWindow().getAttributes();
        params.alpha = 1.0f;
        ctt.getWindow().setAttributes(params);

        this.popupWindow.showAsDropDown(view);

        this.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {//监听contentview是否发生布局变化
                // One-shot, like the other overload: a contentLayout 120 px tall starts at an
                // offset of -120, fully above its final place.
                view.removeOnLayoutChangeListener(this);
                if (contentLayout != null) {
                    Animator.translate(contentLayout, 0f, 0f, -contentLayout.getHeight(), 0f, 300);
                }
            }
        });
    }
}
