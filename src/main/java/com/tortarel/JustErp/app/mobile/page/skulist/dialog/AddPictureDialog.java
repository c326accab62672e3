/*
 * Shows a full-width bottom sheet with two choices that map to onFormShoot and onFromPhoto on the
 * listener, plus a cancel button. Each choice calls its listener method when a listener is set and
 * then dismisses the sheet. Cancel just dismisses.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;

/**
 * 添加图片方式选择弹框
 */
public class AddPictureDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private LinearLayout mLlFormShoot;
    private LinearLayout mLlFromPhoto;
    private TextView mTvCancel;

    /**
     * May be null; clicks still close the sheet without calling anything.
     */
    private OnActionListener mListener;

    public AddPictureDialog(Activity context, OnActionListener listener) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_add_picure);
        mContext = context;
        mListener = listener;
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The sheet spans the width and wraps its content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //定义宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //定义高度
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        initView();
    }

    private void initView() {
        mLlFormShoot = findViewById(R.id.ll_from_shoot);
        mLlFromPhoto = findViewById(R.id.ll_from_photo);
        mTvCancel = findViewById(R.id.tv_cancel);
        mLlFormShoot.setOnClickListener(this);
        mLlFromPhoto.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    /**
     * Views are matched by identity against the fields set in initView, so any other clicked view
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == mTvCancel) {
            dismiss();
        } else if (v == mLlFormShoot) {
            if (mListener != null) {
                mListener.onFormShoot();
            }
            dismiss();
        } else if (v == mLlFromPhoto) {
            if (mListener != null) {
                mListener.onFromPhoto();
            }
            dismiss();
        }
    }

    /**
     * Exactly one of these methods is called per choice, before the sheet is dismissed.
     */
    public interface OnActionListener {
        void onFormShoot();

        void onFromPhoto();
    }
}
