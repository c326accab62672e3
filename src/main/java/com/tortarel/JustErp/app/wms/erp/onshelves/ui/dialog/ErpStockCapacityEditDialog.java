/*
 * Lets the user edit a stock-capacity upper limit, starting from the count passed to the
 * constructor, which is shown both in a prompt and in an editable number field. The minus and plus
 * buttons step the field by one within 1 and QtyUtil.getLocalQtyMax(), and a text watcher pulls
 * typed values back into the same range. Commit parses the field, passes the integer to the
 * OnNumberConfirmListener and then dismisses; cancel only dismisses. Views are looked up in
 * onCreate, so no button works until the dialog has been shown once.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui.dialog;

import android.app.Dialog;
import android.content.Context;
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
 * 编辑库存容量上限数据对话框
 */

public class ErpStockCapacityEditDialog extends Dialog implements View.OnClickListener {
    private TextView mTvContent;
    private ImageView mCountDownBtn;
    private ImageView mCountUpBtn;
    private EditText mCountQtyEdit;
    private TextView mBtnCancel;
    private TextView mBtnCommit;

    /**
     * Starting value, read only in initView to fill the prompt and the field.
     */
    private int mNowCount;
    private OnNumberConfirmListener mConfirmListener;

    public ErpStockCapacityEditDialog(Context context, int nowCount, OnNumberConfirmListener confirmListener) {
        super(context);
        this.mNowCount = nowCount;
        this.mConfirmListener = confirmListener;
    }

    @Override
    public void show() {
        // Calling show again on a visible dialog does nothing.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stock_capacity_modify_layout);
        // Outside taps are ignored, but setCancelable is not touched, so the back key can still
        // close the dialog without calling the listener.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mTvContent = (TextView) this.findViewById(R.id.is_modify_stock_capacity_max);
        mCountDownBtn = (ImageView) this.findViewById(R.id.count_down_btn);
        mCountQtyEdit = (EditText) this.findViewById(R.id.count_qty_edit);
        mCountUpBtn = (ImageView) this.findViewById(R.id.count_up_btn);
        mBtnCancel = (TextView) this.findViewById(R.id.btn_cancel);
        mBtnCommit = (TextView) this.findViewById(R.id.btn_commit);

        mBtnCancel.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        mCountDownBtn.setOnClickListener(this);
        mCountUpBtn.setOnClickListener(this);

        mTvContent.setText(getContext().getResources().getString(R.string.is_modify_stock_capacity_max, mNowCount));
        mCountQtyEdit.setText(String.valueOf(mNowCount));
        // Puts the cursor after the last digit, e.g. "25" places it at index 2.
        mCountQtyEdit.setSelection(String.valueOf(mNowCount).length());
        mCountQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String _Num = s.toString().trim();
                try {
                    // Parsed as long so values beyond the int range can still be compared with the
                    // max. Empty or non-numeric text throws, is caught, and stays as typed.
                    long tempNum = Long.parseLong(_Num);
                    if (tempNum < 1) {
                        // This setText runs the watcher again with "1", which passes both checks,
                        // so the recursion stops after one round; e.g. typing "0" becomes "1".
                        mCountQtyEdit.setText("1");
                    } else if (tempNum > QtyUtil.getLocalQtyMax()) {
                        mCountQtyEdit.setText(String.valueOf(QtyUtil.getLocalQtyMax()));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mCountDownBtn) {
            String _NowNum = mCountQtyEdit.getText().toString().trim();
            try {
                // An empty or non-numeric field throws here and is caught, so the button has no
                // effect.
                int tempNum = Integer.parseInt(_NowNum);
                // At 1 nothing changes, which keeps the lower bound.
                if (tempNum > 1) {
                    tempNum -= 1;
                    mCountQtyEdit.setText(String.valueOf(tempNum));
                    mCountQtyEdit.setSelection(String.valueOf(tempNum).length());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (v == mCountUpBtn) {
            String _NowNum = mCountQtyEdit.getText().toString().trim();
            try {
                int tempNum = Integer.parseInt(_NowNum);
                // At the max nothing changes, which mirrors the upper clamp in the watcher.
                if (tempNum < QtyUtil.getLocalQtyMax()) {
                    tempNum += 1;
                    mCountQtyEdit.setText(String.valueOf(tempNum));
                    mCountQtyEdit.setSelection(String.valueOf(tempNum).length());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (v == mBtnCancel) {
            this.dismiss();
        } else if (v == mBtnCommit) {
            if (mConfirmListener != null) {
                // If parsing fails, e.g. on an empty field, the listener receives 0.
                int _Num = 0;
                try {
                    _Num = Integer.parseInt(mCountQtyEdit.getText().toString().trim());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mConfirmListener.onNumberConfirm(_Num);
            }
            // Dismisses even when no listener was given.
            this.dismiss();
        }
    }

    /**
     * Receives the committed value once, just before the dialog closes.
     */
    public interface OnNumberConfirmListener {
        void onNumberConfirm(int number);
    }
}
