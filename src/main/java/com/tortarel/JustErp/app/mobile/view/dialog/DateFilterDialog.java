/*
 * A dialog that lets the user choose whether a document date filter uses the creation date (0) or
 * the modification date (1), and reports the choice only on commit. The radio group's listener
 * keeps mType in step with the checked button. setDateType presets both mType and the button.
 * Commit passes mType to DateTypeListener and then dismisses; cancel dismisses without calling the
 * listener.
 */
package com.tortarel.JustErp.app.mobile.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortarel.JustErp.app.mobile.R;

/**
 * 单据日期筛选
 */

public class DateFilterDialog extends Dialog implements View.OnClickListener {

    private DateTypeListener mListener;

    private RadioButton mRbCreateDate;
    private RadioButton mRbModifyDate;

    /**
     * 0是创建日期，1是修改日期
     */
    private int mType;

    public DateFilterDialog(Context context, DateTypeListener listener) {
        super(context, R.style.Theme_dialog);
        mListener = listener;
        setContentView(R.layout.dialog_select_date_type);

        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);

        mRbCreateDate = findViewById(R.id.btn_create_date);
        mRbModifyDate = findViewById(R.id.btn_modify_date);

        RadioGroup group = findViewById(R.id.group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A checked id other than these two leaves mType unchanged.
                if (i == R.id.btn_create_date) {
                    mType = 0;
                } else if (i == R.id.btn_modify_date) {
                    mType = 1;
                }
            }
        });
    }

    /**
     * A type other than 0 or 1 is stored but checks no button, and commit passes it on as is.
     * Checking a button also fires the group listener, which sets the same value again.
     */
    public void setDateType(int type) {
        mType = type;
        if (type == 0) {
            mRbCreateDate.setChecked(true);
        } else if (type == 1) {
            mRbModifyDate.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_cancel) {
            dismiss();
        }else if (view.getId()==R.id.btn_commit){
            // A null listener is allowed; commit then only dismisses.
            if (mListener!=null){
                mListener.onDateChange(mType);
            }
            dismiss();
        }

    }

    public interface DateTypeListener {

        /**
         * 日期类型改变
         * @param type 0是创建日期，1是修改日期
         */
        void onDateChange(int type);
    }

}
