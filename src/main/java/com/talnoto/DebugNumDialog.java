/*
 * A dialog lets the user pick a count from 0 to LIMIT and saves it in shared preferences when
 * committed. onCreate sets the layout and then runs initView. initView binds the views, makes this
 * dialog the click listener for the down, up, cancel and commit buttons, and fills the edit text
 * from the stored count, or 20 when none is stored. onClick steps the number shown in the edit
 * text, and a text watcher pulls typed values back into range.
 */
package com.talnoto;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.R;

class DebugNumDialog extends Dialog implements View.OnClickListener {

    /**
     * Upper bound for the count: the up button stops here, and the text watcher replaces any
     * larger typed value with it.
     */
    public static final int LIMIT = 100;

    private ImageView mDownBtn;
    private EditText mQtyEdit;
    private ImageView mUpBtn;

    private TextView mBtnCancel;
    private TextView mBtnCommit;

    /**
     * Loaded from the saved count when the view is created, then only the down and up buttons
     * update this, and commit saves this value rather than the edit text.
     */
    private int mQty = 20;

    public DebugNumDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Calls super.show only when the dialog is not already on screen, so repeated calls do
        // nothing.
        if (!this.isShowing()) {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since its findViewById lookups need these views.
        setContentView(R.layout.dialog_debug_num_layout);
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v == mDownBtn) {
            // Steps from what the edit text shows, not from mQty; empty or non-numeric text makes
            // parseInt throw, which is caught and printed, leaving the text and mQty unchanged.
            String numStr = mQtyEdit.getText().toString().trim();
            try {
                int mnum = Integer.parseInt(numStr);
                // Stops at zero: 1 becomes 0, but 0 stays 0.
                if (mnum > 0) {
                    mnum--;
                    mQty = mnum;
                    mQtyEdit.setText(String.valueOf(mnum));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (v == mUpBtn) {
            String numStr = mQtyEdit.getText().toString().trim();
            try {
                int mnum = Integer.parseInt(numStr);
                // Stops at LIMIT: 99 becomes 100, but 100 stays 100.
                if (mnum < LIMIT) {
                    mnum++;
                    mQty = mnum;
                    mQtyEdit.setText(String.valueOf(mnum));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (v == mBtnCancel) {
            dismiss();
        } else if (v == mBtnCommit) {
            dismiss();
            // Uses the same key and default that initView reads, so the next opening shows this
            // value.
            JustSP.get().putInt("key_debug_count",mQty);
        }
    }

    private void initView() {
        mDownBtn = (ImageView) findViewById(R.id.down_btn);
        mQtyEdit = (EditText) findViewById(R.id.qty_edit);
        mUpBtn = (ImageView) findViewById(R.id.up_btn);
        mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
        mBtnCommit = (TextView) findViewById(R.id.btn_commit);

        mDownBtn.setOnClickListener(this);
        mUpBtn.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);

        // Reads the count that commit writes, defaulting to 20 when nothing is stored.
        mQty = JustSP.get().getInt("key_debug_count",20);
        mQtyEdit.setText(""+ mQty);
        mQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String numStr = s.toString().trim();
                try {
                    int mnum = Integer.parseInt(numStr);
                    // Setting the text here runs this watcher again, but the replacement (0 or
                    // LIMIT) is in range, so the second pass changes nothing; typing 150, for
                    // example, becomes 100.
                    if (mnum < 0) {
                        mQtyEdit.setText("0");
                    } else if (mnum > LIMIT) {
                        mQtyEdit.setText(String.valueOf(LIMIT));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
