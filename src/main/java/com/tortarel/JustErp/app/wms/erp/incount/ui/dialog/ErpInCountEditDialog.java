/*
 * A dialog for editing a counted quantity as text, stepping it down or up by one with two image
 * buttons, and handing the final text back through OnNumberConfirmListener. The constructor stores
 * the starting text and the listener. onCreate inflates the layout, and initView routes all four
 * clickable views to the single onClick, which tells them apart by identity. The quantity lives
 * only in the EditText, so each step re-parses its current text, and commit passes the trimmed
 * text as typed without parsing it.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import java.math.BigDecimal;

/**
 * @Description 编辑盘点所得数量对话框
 */
public class ErpInCountEditDialog extends Dialog implements View.OnClickListener{

    private ImageView mCountDownBtn;
    private EditText mCountQtyEdit;
    private ImageView mCountUpBtn;
    private TextView mBtnCancel;
    private TextView mBtnCommit;
    /**
     * Starting text for the edit field; initView calls length() on it, so it must be non-null by
     * the time onCreate runs.
     */
    private String mNowCount;
    private OnNumberConfirmListener mConfirmListener;

    public ErpInCountEditDialog(Context context, String count, OnNumberConfirmListener listener) {
        super(context);
        mNowCount = count;
        mConfirmListener = listener;
    }

    @Override
    public void show() {
        // Calling show on a dialog already on screen does nothing, so repeated triggers cannot
        // stack calls.
        if(!isShowing()){
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_in_count_modify_layout);
        // Touching outside the dialog does not close it, so a half-edited count is not lost by
        // accident.
        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        mCountDownBtn = findViewById(R.id.count_down_btn);
        mCountQtyEdit = findViewById(R.id.count_qty_edit);
        mCountUpBtn = findViewById(R.id.count_up_btn);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCommit = findViewById(R.id.btn_commit);

        mBtnCancel.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        mCountDownBtn.setOnClickListener(this);
        mCountUpBtn.setOnClickListener(this);

        mCountQtyEdit.setText(mNowCount);
        // The cursor is put after the text so typing appends to the current count.
        mCountQtyEdit.setSelection(mNowCount.length());
        ViewUtil.addInventoryQtyEditConfig(mCountQtyEdit);
    }

    @Override
    public void onClick(View v) {
        if (v == mCountDownBtn) {
            String value = mCountQtyEdit.getText().toString().trim();
            try {
                BigDecimal qty = DecimalUtil.toBigDecimal(value);
                // The step is taken only while the value compares greater than 1, so 3 becomes 2
                // but 1 stays 1.
                if (DecimalUtil.greaterThan(qty, 1)) {
                    qty = DecimalUtil.subtract(qty, 1);
                    mCountQtyEdit.setText(String.valueOf(qty));
                    // The cursor is moved back to the end after setText, because setText resets
                    // it.
                    mCountQtyEdit.setSelection(String.valueOf(qty).length());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == mCountUpBtn) {
            String value = mCountQtyEdit.getText().toString().trim();
            try {
                BigDecimal qty = DecimalUtil.toBigDecimal(value);
                // The upper bound comes from QtyUtil.getLocalQtyMax(); once the value reaches it,
                // the plus button stops adding.
                if (DecimalUtil.smallerThan(qty, QtyUtil.getLocalQtyMax())) {
                    qty = DecimalUtil.add(qty, 1);
                    mCountQtyEdit.setText(String.valueOf(qty));
                    mCountQtyEdit.setSelection(String.valueOf(qty).length());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == mBtnCancel) {
            dismiss();

        } else if (v == mBtnCommit) {
            if(mConfirmListener != null){
                // The listener gets the text before dismiss, and it may be any string the user
                // typed.
                mConfirmListener.onNumberConfirm(mCountQtyEdit.getText().toString().trim());
            }

            dismiss();
        }
    }


    /**
     * Callback for the confirmed quantity text, fired only by the commit button.
     */
    public interface OnNumberConfirmListener {
        void onNumberConfirm(String number);
    }
}
