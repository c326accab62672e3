/*
 * Dialog that shows a list of items in a WheelPicker and returns the one under the wheel when
 * confirm is pressed. The data list and the listener come in through the constructor, and the list
 * goes to the picker in onCreate. Cancel, or confirm with no listener, just closes the dialog.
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

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.lib.style.WheelPicker;

import java.util.List;

public class ConditionChooseDialog<T> extends Dialog implements View.OnClickListener {
    private List<T> mData;

    private View mBtnConfirm;
    private View mBtnCancel;
    private WheelPicker mPicker;

    private OnConfirmListener<T> listener;

    public ConditionChooseDialog(Context context, List<T> data, OnConfirmListener<T> listener) {
        super(context);
        this.mData = data;
        this.listener = listener;
    }

    public interface OnConfirmListener<T> {
        void onConfirm(T entity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_condition_choose_layout);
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
        mPicker = (WheelPicker) findViewById(R.id.reason_picker);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // The picker is handed the same list object that was passed to the constructor.
        mPicker.setData(mData);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnConfirm) {
            if (listener != null) {
                // Reads the item at the picker's current position from the picker's own data list,
                // cast back to T, and passes it to the listener before the dialog closes.
                listener.onConfirm((T) mPicker.getData().get(mPicker.getCurrentItemPosition()));
            }
            dismiss();
        } else if (v == mBtnCancel) {
            dismiss();
        }
    }
}
