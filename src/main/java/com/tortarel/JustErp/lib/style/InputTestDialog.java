/*
 * Shows a text field with a confirm button and passes the entered text to a callback on confirm.
 * Views are bound in onCreate, so mEt and mConfirmBtn stay null until the dialog is first created.
 */
package com.tortarel.JustErp.lib.style;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class InputTestDialog extends Dialog {

    private EditText mEt;
    private View mConfirmBtn;
    private OnInputListener onInputListener;

    public InputTestDialog(Context context, OnInputListener onInputListener) {
        super(context);
        this.onInputListener = onInputListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_test);
        mEt = findViewById(R.id.et_input);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        // The dialog dismisses on confirm even without a listener, and the text goes out as typed,
        // so empty input is passed on too.
        mConfirmBtn.setOnClickListener(v -> {
            String txt = mEt.getText().toString();
            if (onInputListener != null) {
                onInputListener.onCallback(txt);
            }
            dismiss();
        });
    }

    public interface OnInputListener {
        void onCallback(String msg);
    }
}
