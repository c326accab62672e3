/*
 * Generic bottom dialog configured through chained setters for content view, height and gravity,
 * then finalized with build. The setters only store values; build copies them onto the window, so
 * it has to run after the setters and before show for them to take effect. Width is always the
 * full screen, and touching outside cancels the dialog.
 */
package com.tortarel.JustErp.lib.style.address.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

public class CustomBottomDialog extends Dialog {
    public int mGravity= Gravity.BOTTOM;
    public View mView;
    public int mHeight=0;
    public int mLayoutResourceId;
    public Context mContext;

    public CustomBottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
        mContext=context;
    }

    public CustomBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext=context;
    }

    public CustomBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext=context;
    }

    public CustomBottomDialog setView(View view){
        mView=view;
        return this;
    }

    public CustomBottomDialog setHeight(int height){
        mHeight=height;
        return this;
    }

    public CustomBottomDialog setGravity(int gravity){
        mGravity=gravity;
        return this;
    }

    /**
     * Each call reapplies the current fields, so changes made after an earlier build need another
     * build to reach the window.
     */
    public void build(){
        init();
    }

    private void init(){
        setContentView(mView);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A height of 0 means half the screen: a 1920-pixel-tall screen gives a 960-pixel window.
        // Any nonzero value is used unchanged.
        layoutParams.height = mHeight==0?ScreenUtil.getInstance(mContext).getScreenHeight()/2:mHeight;
        window.setAttributes(layoutParams);
        window.setGravity(mGravity);
        setCanceledOnTouchOutside(true);
    }
}
