/*
 * Dialog that shows a target version name and its change notes, with a confirm button and an
 * optional cancel button, and reports the choice to an OnUpdateListener. show stores the texts and
 * the force flag. It pushes them into the views only once onCreate has looked the views up; on the
 * first show, onCreate applies the stored values itself. A forced update hides the cancel button
 * and its separator.
 */
package com.tortarel.JustErp.lib.logic.checkupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.R;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

    private View mConfirmBtn, mCancelBtn;
    private View mSplitLine;

    private CharSequence mContent;
    private CharSequence mVersionName;

    private TextView mVersionTV;
    private TextView mContentTV;

    private boolean mIsForce;

    private OnUpdateListener listener;

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public VersionUpdateDialog(Context context) {
        super(context);
    }

    public VersionUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    protected VersionUpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public void show(String versionName, String content, boolean isForce) {
        this.mContent = content;
        this.mVersionName = versionName;
        this.mIsForce = isForce;
        // mVersionTV stays null until onCreate runs on the first show; later calls refresh the
        // views here.
        if (mVersionTV != null) {
            updateViews();
        }
        // Calling show while the dialog is already visible only refreshes its text.
        if (!isShowing()) {
            super.show();
        }
    }

    private void updateViews() {
        mVersionTV.setText(mVersionName);
        // Empty or null notes fall back to a built-in default text.
        if (TextUtils.isEmpty(mContent)) {
            mContentTV.setText("1、修复已知bug;\n2、提升操作体验");
        } else {
            mContentTV.setText(mContent);
        }
        mCancelBtn.setVisibility(mIsForce ? View.GONE : View.VISIBLE);
        mSplitLine.setVisibility(mIsForce ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update_layout);
        setCanceledOnTouchOutside(false);

        mVersionTV = (TextView) findViewById(R.id.version_tv);
        mContentTV = (TextView) findViewById(R.id.contentd_tv);
        mConfirmBtn = findViewById(R.id.btn_commit);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mSplitLine = findViewById(R.id.ver_line);

        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        updateViews();
    }

    @Override
    public void onClick(View v) {
        // Both buttons notify the listener before dismissing; with no listener set, they only
        // close the dialog.
        if (v == mConfirmBtn) {
            if (listener != null) {
                listener.onUpdate();
            }
            dismiss();
        } else if (v == mCancelBtn) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    }
}
