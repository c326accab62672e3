/*
 * Lets the user pick the business type for the current purchase return and records the choice in
 * shared preferences. The caller passes a type code to the constructor, and only code 3 shows the
 * quality-check option and its divider. A tap first writes the flags, then calls the optional
 * listener with "ordinary", "repair" or "qc", and then closes the dialog.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

/**
 * 选择当前退货业务类别的对话框
 */

public class PurchaseBackTypeDialog extends Dialog implements View.OnClickListener {
    private TextView mTvBackTypeNormal;
    private TextView mTvBackTypeRepair;
    private TextView mTvBackTypeQc;
    private View mVQcLine;
    private Context mContext;
    /**
     * The type code passed to the constructor. It is read only in onCreate, where 3 is the one
     * value that keeps the quality-check row visible.
     */
    private int mType;
    private BackTypeListener mListener;


    public PurchaseBackTypeDialog(Context context, int type) {
        super(context);
        this.mType = type;
        this.mContext = context;
    }

    public void setBackTypeListener(BackTypeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_purchase_back_type);
        setCanceledOnTouchOutside(false);
        LinearLayout llBackTypeContent = (LinearLayout) findViewById(R.id.ll_back_type_content);
        int width = ScreenUtil.getInstance(mContext).getScreenWidth();
        // The content width is two thirds of the screen width, in integer math. For example, a
        // 1080 px screen gives 1080 * 2 / 3 = 720 px.
        llBackTypeContent.getLayoutParams().width = width * 2 / 3;
        mTvBackTypeNormal = (TextView) findViewById(R.id.tv_back_type_normal);
        mTvBackTypeRepair = (TextView) findViewById(R.id.tv_back_type_repair);
        mTvBackTypeQc = (TextView) findViewById(R.id.tv_back_type_qc);
        mVQcLine = findViewById(R.id.v_qc_line);
        //类型为 3 时显示质检选项
        if (mType == 3) {
            mTvBackTypeQc.setVisibility(View.VISIBLE);
        } else {
            // The divider above the quality-check row is hidden along with it, so no stray line is
            // left when the option is absent.
            mVQcLine.setVisibility(View.GONE);
            mTvBackTypeQc.setVisibility(View.GONE);
        }
        mTvBackTypeNormal.setOnClickListener(this);
        mTvBackTypeRepair.setOnClickListener(this);
        mTvBackTypeQc.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Any view other than the normal and repair rows falls into the last branch, so only the
        // quality-check row reaches it.
        if (view == mTvBackTypeNormal) {
            JustSP.get().putBoolean("purchase_back_type_qc", false);
            JustSP.get().putString("purchase_back_type_current", "ordinary");
            if (mListener != null)
                mListener.onClick("ordinary");
        } else if (view == mTvBackTypeRepair) {
            JustSP.get().putBoolean("purchase_back_type_qc", false);
            JustSP.get().putString("purchase_back_type_current", "repair");
            if (mListener != null)
                mListener.onClick("repair");
        } else {
            // The quality-check choice sets only the flag and leaves "purchase_back_type_current"
            // at whatever was stored before.
            JustSP.get().putBoolean("purchase_back_type_qc", true);
            if (mListener != null)
                mListener.onClick("qc");
        }
        // The dialog dismisses itself after the listener returns, for every choice.
        dismiss();
    }


    public interface BackTypeListener {
        void onClick(String type);
    }

}
