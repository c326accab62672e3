/*
 * Dialog for editing a CapacityBean's minimum, maximum and pack quantities, each shown in a text
 * field between a down and an up button. The bean's values fill the fields when the view is built
 * on first show. The buttons step a field by one within 0 and QtyUtil.getLocalQtyMax(), and text
 * watchers pull typed values back into that range. Commit hands the three trimmed strings to the
 * listener and closes the dialog; cancel only closes it. Only the constructor taking a
 * CapacityBean can lead to a visible dialog, since show() returns early while the bean is null.
 */
package com.tortarel.JustErp.app.wms.erp.search.ui.dialog;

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
import com.tortarel.JustErp.lib.logic.model.wms.CapacityBean;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;

/**
 * 修改上下限
 *
 */
public class CapacityModifyDialog extends Dialog implements View.OnClickListener {

    private ImageView mMinDownBtn;
    private EditText mMinQtyEdit;
    private ImageView mMinUpBtn;
    private ImageView mMaxDownBtn;
    private EditText mMaxQtyEdit;
    private ImageView mMaxUpBtn;
    private ImageView mPackDownBtn;
    private EditText mPackQtyEdit;
    private ImageView mPackUpBtn;
    private TextView mBtnCancel;
    private TextView mBtnCommit;

    /**
     * Optional; when null, commit still closes the dialog but reports nothing.
     */
    private OnCapacityComfirmListener onCapacityComfirmListener;
    /**
     * Source of the initial field texts, read only in initView.
     */
    private CapacityBean mCapacityBean;

    public void setOnCapacityComfirmListener(OnCapacityComfirmListener onCapacityComfirmListener) {
        this.onCapacityComfirmListener = onCapacityComfirmListener;
    }

    public CapacityModifyDialog(Context context,CapacityBean capacityBean) {
        super(context);
        mCapacityBean=capacityBean;
    }

    /**
     * Leaves mCapacityBean null, so show() on a dialog built this way does nothing.
     */
    public CapacityModifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Also leaves mCapacityBean null, with the same effect on show().
     */
    protected CapacityModifyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // This guard keeps initView, which runs from onCreate on the first show, from reading a
        // null bean.
        if(mCapacityBean==null){
            return;
        }
        // Skips super.show() when the dialog is already visible.
        if(!isShowing()){
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls look up views inside
        // it.
        setContentView(R.layout.dialog_capacoty_modify_layout);
        // Outside touches are ignored, so the user leaves through a button or the back key.
        setCanceledOnTouchOutside(false);
        initView();
    }


    @Override
    public void onClick(View v) {

        // Each stepper parses its field, moves it by one and writes it back. Blank or non-numeric
        // text makes parseInt throw, which is caught and printed, so the press does nothing. Down
        // stops at 0: "1" becomes "0", and a further press keeps "0".
        if (v == mMinDownBtn) {
            String value = mMinQtyEdit.getText().toString().trim();
            try {
                int vl = Integer.parseInt(value);
                if (vl > 0) {
                    vl--;
                    // setText fires this field's watcher, which finds the stepped value in range
                    // and leaves it.
                    mMinQtyEdit.setText(String.valueOf(vl));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == mMinUpBtn) {
            // Up stops at QtyUtil.getLocalQtyMax(): a value one below the limit steps to it, and a
            // value at the limit stays.
            String value = mMinQtyEdit.getText().toString().trim();
            try {
                int vl = Integer.parseInt(value);
                if (vl < QtyUtil.getLocalQtyMax()) {
                    vl++;
                    mMinQtyEdit.setText(String.valueOf(vl));
                }


            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == mMaxDownBtn) {
            // The maximum and pack steppers below follow the same rules as the minimum pair above.
            String value = mMaxQtyEdit.getText().toString().trim();
            try {
                int vl = Integer.parseInt(value);
                if (vl > 0) {
                    vl--;
                    mMaxQtyEdit.setText(String.valueOf(vl));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == mMaxUpBtn) {
            String value = mMaxQtyEdit.getText().toString().trim();
            try {
                int vl = Integer.parseInt(value);
                if (vl < QtyUtil.getLocalQtyMax()) {
                    vl++;
                    mMaxQtyEdit.setText(String.valueOf(vl));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == mPackDownBtn) {
            String value = mPackQtyEdit.getText().toString().trim();
            try {
                int vl = Integer.parseInt(value);
                if (vl > 0) {
                    vl--;
                    mPackQtyEdit.setText(String.valueOf(vl));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == mPackUpBtn) {
            String value = mPackQtyEdit.getText().toString().trim();
            try {
                int vl = Integer.parseInt(value);
                if (vl < QtyUtil.getLocalQtyMax()) {
                    vl++;
                    mPackQtyEdit.setText(String.valueOf(vl));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (v == mBtnCancel) {
            dismiss();
        } else if (v == mBtnCommit) {
            // Values go out trimmed and unparsed, in the order max, min, pack, so an empty field
            // arrives as an empty string.
            if (onCapacityComfirmListener != null) {
                onCapacityComfirmListener.onCapacityConfirm(mMaxQtyEdit.getText().toString().trim(),
                        mMinQtyEdit.getText().toString().trim(),
                        mPackQtyEdit.getText().toString().trim());
            }
            // Runs whether or not a listener is set.
            dismiss();
        }
    }


    private void initView() {

        mMinDownBtn = (ImageView) findViewById(R.id.min_down_btn);
        mMinQtyEdit = (EditText) findViewById(R.id.min_qty_edit);
        mMinUpBtn = (ImageView) findViewById(R.id.min_up_btn);

        mMaxDownBtn = (ImageView) findViewById(R.id.max_down_btn);
        mMaxQtyEdit = (EditText) findViewById(R.id.max_qty_edit);
        mMaxUpBtn = (ImageView) findViewById(R.id.max_up_btn);

        mPackDownBtn = (ImageView) findViewById(R.id.pack_down_btn);
        mPackQtyEdit = (EditText) findViewById(R.id.pack_qty_edit);
        mPackUpBtn = (ImageView) findViewById(R.id.pack_up_btn);
        mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
        mBtnCommit = (TextView) findViewById(R.id.btn_commit);


        mMinDownBtn.setOnClickListener(this);
        mMinUpBtn.setOnClickListener(this);
        mMaxDownBtn.setOnClickListener(this);
        mMaxUpBtn.setOnClickListener(this);
        mPackDownBtn.setOnClickListener(this);
        mPackUpBtn.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);


        // These starting texts are set before the watchers below are attached, so they are not
        // clamped.
        mMinQtyEdit.setText(mCapacityBean.MinQty);
        mMaxQtyEdit.setText(mCapacityBean.MaxQty);
        mPackQtyEdit.setText(mCapacityBean.PackQty);

        mMaxQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String v = s.toString().trim();
                try {
                    // Parsed as a long, so a typed value beyond int range, such as "3000000000",
                    // still parses and is clamped to the limit. Replacing the text re-enters this
                    // watcher with an in-range value, which ends the cycle.
                    long num = Long.parseLong(v);
                    // A negative entry such as "-3" is replaced by "0"; blank text fails to parse
                    // and is left as it is.
                    if (num < 0) {
                        mMaxQtyEdit.setText("0");

                    } else if (num > QtyUtil.getLocalQtyMax()) {
                        mMaxQtyEdit.setText(String.valueOf(QtyUtil.getLocalQtyMax()));

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        mMinQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String v = s.toString().trim();
                try {
                    // Parsed as an int, so a value past int range throws, is caught and stays as
                    // typed instead of being clamped.
                    int num = Integer.parseInt(v);
                    if (num < 0) {
                        mMinQtyEdit.setText("0");

                    } else if (num > QtyUtil.getLocalQtyMax()) {
                        mMinQtyEdit.setText(String.valueOf(QtyUtil.getLocalQtyMax()));

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        mPackQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String v = s.toString().trim();
                try {
                    // Same int parsing and clamping as the minimum field, with the same limits.
                    int num = Integer.parseInt(v);
                    if (num < 0) {
                        mPackQtyEdit.setText("0");

                    } else if (num > QtyUtil.getLocalQtyMax()) {
                        mPackQtyEdit.setText(String.valueOf(QtyUtil.getLocalQtyMax()));

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Arguments arrive as max, min, pack; implementations must read them in that order.
     */
    public interface OnCapacityComfirmListener {
        void onCapacityConfirm(String maxQty, String minQty, String packQty);

    }


}
