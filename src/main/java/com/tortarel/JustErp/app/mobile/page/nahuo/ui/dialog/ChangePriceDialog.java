/*
 * Modal dialog that reads a price from an edit field and hands it to OnConfirmListener. onCreate
 * sizes the window, wires both buttons to this class and attaches a FloatTextWatcher to the field.
 * onClick accepts the trimmed text only when DecimalUtil.greaterThanZero passes, then calls
 * onConfirm and closes; any other input clears the field and shows a toast asking for a correct
 * price.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.view.FloatTextWatcher;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.common.util.ToastUtil;

/**
 * Description: 修改价格弹窗
 */
public class ChangePriceDialog extends Dialog implements View.OnClickListener {

    private String hint = "";
    private View mBtnConfirm;
    private View mBtnCancel;
    private EditText mPriceEt;

    private OnConfirmListener listener;

    public ChangePriceDialog(Context context, String hint, OnConfirmListener listener) {
        super(context);
        this.hint = hint;
        this.listener = listener;
    }

    //回调
    public interface OnConfirmListener {
        void onConfirm(String price);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_price_layout);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();

            // Integer math divides before multiplying: a 1080 px screen gives 1080 / 5 * 4 = 864
            // px.
            lp.width = ScreenUtil.getInstance(getContext()).getScreenWidth() / 5 * 4;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        mBtnConfirm = findViewById(R.id.btn_confirm);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        mPriceEt = findViewById(R.id.price_tv);

        mPriceEt.setHint(hint);
        // The watcher is built with the values 8 and 2 and acts on every change to the text.
        mPriceEt.addTextChangedListener(new FloatTextWatcher(8, 2));
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnConfirm) {
            String price = mPriceEt.getText().toString().trim();
            // The text is trimmed first, so surrounding spaces do not decide whether the price
            // passes.
            if (DecimalUtil.greaterThanZero(price)) {
                listener.onConfirm(price);
                dismiss();
            } else {
                // The field is cleared and the toast shown only when a listener is set; without
                // one, a rejected price leaves the dialog unchanged.
                if (listener != null) {
                    mPriceEt.setText("");
                    ToastUtil.getInstance().showToast("请输入正确的价格");
                }
            }
        } else if (v == mBtnCancel) {
            // Cancel closes the dialog without calling the listener.
            dismiss();
        }
    }
}
