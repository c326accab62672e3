/*
 * Lets the user split a total item count between a returned quantity and a defective quantity,
 * then hands both back to the starting activity. The total comes from the return extra, and the
 * two fields are kept summing to it. Editing either field recomputes the other through its
 * TextWatcher, with values above the total clamped. Confirming, by button or by the enter action
 * on the defective field, returns both counts as an OK result. Cancel finishes without setting a
 * result, so the caller gets RESULT_CANCELED.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;

public class AfterScanQuantityDispatchActivity extends ErpBaseActivity implements View.OnClickListener {
    private View mConfirmBtn;
    private View mCancelBtn;
    private EditText mReturnEdit = null;
    private EditText mDefEdit = null;
    private int mReturnCount;
    private int mDefCount;
    /**
     * Upper bound of both fields and their fixed sum; set once in onCreate and never changed by
     * editing.
     */
    private int mTotalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afterscan_quantity_dispatch);
        setTitle("请输入数量");
        this.mReturnEdit = (EditText) findViewById(R.id.return_edit);
        this.mDefEdit = (EditText) findViewById(R.id.def_edit);
        this.mConfirmBtn = findViewById(R.id.btn_confirm);
        this.mCancelBtn = findViewById(R.id.btn_cancel);
        this.mConfirmBtn.setOnClickListener(this);
        this.mCancelBtn.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing return extra defaults to 0, which makes the total 0 and clamps any typed value
        // back to 0.
        this.mReturnCount = intent.getIntExtra("return", 0);
        this.mDefCount = intent.getIntExtra("defective", 0);
        // The incoming return count is taken as the whole total before the defective part is
        // subtracted; e.g. return 10 and defective 3 give total 10, shown as 7 returned and 3
        // defective.
        this.mTotalCount = this.mReturnCount;
        // keep the stored return count in line with the displayed one
        this.mReturnCount = (this.mReturnCount - this.mDefCount);

        this.mReturnEdit.setText(String.valueOf(this.mReturnCount));
        this.mDefEdit.setText(String.valueOf(this.mDefCount));
        // Focus starts on the defective field, so typing goes there first and its enter action
        // confirms.
        this.mDefEdit.requestFocus();
        this.mDefEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // isKeyEnter is inherited; returning true below consumes every editor action on
                // this field, not only enter.
                if (AfterScanQuantityDispatchActivity.this.isKeyEnter(actionId, event)) {
                    AfterScanQuantityDispatchActivity.this.onConfirm();
                }

                return true;
            }
        });
        // The watchers are attached only after the initial setText calls, so filling the fields
        // does not set off a recalculation.
        this.mReturnEdit.addTextChangedListener(this.mRetWatcher);
        this.mDefEdit.addTextChangedListener(this.mDefWatcher);
    }

    /**
     * Recomputes the defective count as the remainder whenever the return field changes.
     */
    TextWatcher mRetWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String cts = AfterScanQuantityDispatchActivity.this.mReturnEdit.getText().toString().trim();
            AfterScanQuantityDispatchActivity.this.mReturnCount = StringUtil.str2int(cts);
            // Example with total 10: typing 12 clamps return to 10 and defective to 0, while
            // typing 4 gives defective 6.
            if (AfterScanQuantityDispatchActivity.this.mReturnCount > AfterScanQuantityDispatchActivity.this.mTotalCount) {
                AfterScanQuantityDispatchActivity.this.mReturnCount = AfterScanQuantityDispatchActivity.this.mTotalCount;
                AfterScanQuantityDispatchActivity.this.mDefCount = 0;
            } else {
                AfterScanQuantityDispatchActivity.this.mDefCount = AfterScanQuantityDispatchActivity.this.mTotalCount - AfterScanQuantityDispatchActivity.this.mReturnCount;
            }

            // Each field's own watcher is detached around its setText, since setText would
            // otherwise fire afterTextChanged again and recurse; it is reattached right after so
            // later typing is still watched.
            AfterScanQuantityDispatchActivity.this.mReturnEdit.removeTextChangedListener(AfterScanQuantityDispatchActivity.this.mRetWatcher);
            // Rewriting the edited field also normalizes it, so an over-limit 12 shows as 10.
            AfterScanQuantityDispatchActivity.this.mReturnEdit.setText(String.valueOf(AfterScanQuantityDispatchActivity.this.mReturnCount));
            // setText moves the cursor to the start, so it is put back at the end for continued
            // typing.
            AfterScanQuantityDispatchActivity.this.mReturnEdit.setSelection(AfterScanQuantityDispatchActivity.this.mReturnEdit.getText().toString().length());
            AfterScanQuantityDispatchActivity.this.mReturnEdit.addTextChangedListener(AfterScanQuantityDispatchActivity.this.mRetWatcher);
            AfterScanQuantityDispatchActivity.this.mDefEdit.removeTextChangedListener(AfterScanQuantityDispatchActivity.this.mDefWatcher);
            AfterScanQuantityDispatchActivity.this.mDefEdit.setText(String.valueOf(AfterScanQuantityDispatchActivity.this.mDefCount));
            AfterScanQuantityDispatchActivity.this.mDefEdit.setSelection(AfterScanQuantityDispatchActivity.this.mDefEdit.getText().toString().length());
            AfterScanQuantityDispatchActivity.this.mDefEdit.addTextChangedListener(AfterScanQuantityDispatchActivity.this.mDefWatcher);
        }
    };
    /**
     * Mirror of mRetWatcher with the roles swapped: with total 10, a defective entry of 13 gives
     * defective 10 and return 0, and 3 gives return 7.
     */
    TextWatcher mDefWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String cts = AfterScanQuantityDispatchActivity.this.mDefEdit.getText().toString().trim();
            AfterScanQuantityDispatchActivity.this.mDefCount = StringUtil.str2int(cts);
            if (AfterScanQuantityDispatchActivity.this.mDefCount > AfterScanQuantityDispatchActivity.this.mTotalCount) {
                AfterScanQuantityDispatchActivity.this.mDefCount = AfterScanQuantityDispatchActivity.this.mTotalCount;
                AfterScanQuantityDispatchActivity.this.mReturnCount = 0;
            } else {
                AfterScanQuantityDispatchActivity.this.mReturnCount = AfterScanQuantityDispatchActivity.this.mTotalCount - AfterScanQuantityDispatchActivity.this.mDefCount;
            }

            AfterScanQuantityDispatchActivity.this.mReturnEdit.removeTextChangedListener(AfterScanQuantityDispatchActivity.this.mRetWatcher);
            AfterScanQuantityDispatchActivity.this.mReturnEdit.setText(String.valueOf(AfterScanQuantityDispatchActivity.this.mReturnCount));
            AfterScanQuantityDispatchActivity.this.mReturnEdit.setSelection(AfterScanQuantityDispatchActivity.this.mReturnEdit.getText().toString().length());
            AfterScanQuantityDispatchActivity.this.mReturnEdit.addTextChangedListener(AfterScanQuantityDispatchActivity.this.mRetWatcher);
            AfterScanQuantityDispatchActivity.this.mDefEdit.removeTextChangedListener(AfterScanQuantityDispatchActivity.this.mDefWatcher);
            AfterScanQuantityDispatchActivity.this.mDefEdit.setText(String.valueOf(AfterScanQuantityDispatchActivity.this.mDefCount));
            AfterScanQuantityDispatchActivity.this.mDefEdit.setSelection(AfterScanQuantityDispatchActivity.this.mDefEdit.getText().toString().length());
            AfterScanQuantityDispatchActivity.this.mDefEdit.addTextChangedListener(AfterScanQuantityDispatchActivity.this.mDefWatcher);
        }
    };

    /**
     * Only the two buttons have this listener, so any click other than confirm is the cancel
     * button and finishes without a result.
     */
    public void onClick(View v) {
        if (v == this.mConfirmBtn) {
            this.onConfirm();
        } else {
            this.finish();
        }

    }

    private void onConfirm() {
        Intent intent = new Intent();
        // Results go under the keys retrun and defective, and the caller has to read these exact
        // strings.
        intent.putExtra("retrun", this.mReturnCount);
        intent.putExtra("defective", this.mDefCount);
        // The caller reads both counts from the extras.
        this.setResult(RESULT_OK, intent);
        // Finishing right after setResult delivers the counts to the starting activity's
        // onActivityResult.
        this.finish();
    }
}
