/*
 * Shows a full-width bottom sheet with two actions, purchase-in and inventory check, each visible
 * only when its flag is true. Tapping a visible action reports the matching type code from
 * ActualInventoryModifyDialog to the listener and then dismisses the sheet. Cancel only dismisses.
 * The listener may be null, in which case an action just closes the sheet.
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
 * 实际库存选择类型
 */
public class ActualInventorySelectDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private LinearLayout mLlInCount;
    private LinearLayout mLlInventoryCheck;
    private TextView mTvCancel;

    private OnActionListener mListener;

    /**
     * hasPandian controls the inventory-check row and hasIn controls the purchase-in row. When
     * both are false, only cancel remains.
     */
    public ActualInventorySelectDialog(Activity context,
                                       boolean hasPandian,
                                       boolean hasIn,
                                       OnActionListener listener) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_actual_inventory_select);
        mContext = context;
        mListener = listener;
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // A full-width sheet sized to its content, pinned to the bottom.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //定义宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //定义高度
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        initView(hasPandian, hasIn);
    }

    private void initView(boolean hasPandian, boolean hasIn) {
        mLlInCount = findViewById(R.id.ll_in_count);
        mLlInventoryCheck = findViewById(R.id.ll_inventory_check);
        mTvCancel = findViewById(R.id.tv_cancel);
        mLlInCount.setOnClickListener(this);
        mLlInventoryCheck.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        // GONE removes a row from the layout, so the sheet's wrapped height shrinks with it.
        mLlInventoryCheck.setVisibility(hasPandian ? View.VISIBLE : View.GONE);
        mLlInCount.setVisibility(hasIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvCancel) {
            dismiss();
        } else if (v == mLlInCount) {
            // The sheet dismisses after an action even when no listener was given, so a tap is
            // never lost with the sheet left open.
            if (mListener != null) {
                mListener.onSelect(ActualInventoryModifyDialog.TYPE_PURCHASE_IN);
            }
            dismiss();
        } else if (v == mLlInventoryCheck) {
            if (mListener != null) {
                mListener.onSelect(ActualInventoryModifyDialog.TYPE_INVENTORY_CHECK);
            }
            dismiss();
        }
    }

    /**
     * Receives TYPE_PURCHASE_IN or TYPE_INVENTORY_CHECK, depending on which row was tapped.
     */
    public interface OnActionListener {
        void onSelect(String type);
    }
}
