/*
 * Lets the user set a whole-number plan quantity by typing or with step buttons, then hands the
 * result back through a listener. The box starts at the constructor value. The down and up buttons
 * change it by one within 0 and QtyUtil.getLocalQtyMax(), and a text watcher clamps typed numbers
 * to the same range. Commit passes the trimmed text rather than a parsed number, so the receiver
 * gets exactly what is in the box, including empty text.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;

/**
 * 计划数量修改弹窗
 */
public class PlanQtyModifyDialog extends Dialog implements View.OnClickListener {

    private ImageView mDownBtn;
    private EditText mQtyEdit;
    private ImageView mUpBtn;
    private TextView mBtnCancel;
    private TextView mBtnCommit;

    /**
     * Quantity first shown in the box; it stays 0 when the protected constructor is used.
     */
    private int planQty;
    private OnComfirmListener onComfirmListener;

    public void setOnCapacityComfirmListener(OnComfirmListener onComfirmListener) {
        this.onComfirmListener = onComfirmListener;
    }


    public PlanQtyModifyDialog(Context context, int qty) {
        super(context);
        this.planQty = qty;
    }

    protected PlanQtyModifyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buhuo_plan_modify_layout);
        // Taps outside the window do not close it; the buttons or the back key do.
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onClick(View view) {
        if (view == mDownBtn) {
            // Empty or non-integer text makes parseInt throw; the error is printed and the value
            // is unchanged. At 0 the press is ignored, so the value never goes below zero.
            String str = mQtyEdit.getText().toString().trim();
            try {
                int qty = Integer.parseInt(str);
                if (qty > 0) {
                    qty--;
                    mQtyEdit.setText(String.valueOf(qty));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (view == mUpBtn) {
            String str = mQtyEdit.getText().toString().trim();
            try {
                int qty = Integer.parseInt(str);
                // Stops at the maximum: from max-1 one press reaches max, and further presses are
                // ignored.
                if (qty < QtyUtil.getLocalQtyMax()) {
                    qty++;
                    mQtyEdit.setText(String.valueOf(qty));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (view == mBtnCancel) {
            dismiss();
        } else if (view == mBtnCommit) {
            // The listener runs before dismiss, and the dialog closes even if no listener is set.
            if (onComfirmListener != null) {
                onComfirmListener.onConfirm(mQtyEdit.getText().toString().trim());
            }
            dismiss();
        }
    }

    private void initView() {
        mDownBtn = findViewById(R.id.down_btn);
        mQtyEdit = findViewById(R.id.plan_qty_tv);
        mUpBtn = findViewById(R.id.up_btn);

        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCommit = findViewById(R.id.btn_commit);

        mDownBtn.setOnClickListener(this);
        mUpBtn.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);

        mQtyEdit.setText(String.valueOf(planQty));
        // Places the cursor after the initial digits, e.g. after the 2 in 12.
        mQtyEdit.setSelection(mQtyEdit.getText().toString().length());

        mQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Negative input becomes 0 and input above the maximum becomes the maximum. The
                // setText call fires this watcher again, and that second pass finds an in-range
                // value and changes nothing. Blank text, a lone minus sign, or digits beyond int
                // range fail to parse and stay as typed.
                String str = editable.toString().trim();
                try {
                    int qty = Integer.parseInt(str);
                    if (qty < 0) {
                        mQtyEdit.setText("0");
                    } else if (qty > QtyUtil.getLocalQtyMax()) {
                        mQtyEdit.setText(String.valueOf(QtyUtil.getLocalQtyMax()));
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public interface OnComfirmListener {
        void onConfirm(String plan_qty_tv);
    }

}
