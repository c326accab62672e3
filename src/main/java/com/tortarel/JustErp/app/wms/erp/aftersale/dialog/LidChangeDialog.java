/*
 * Shows a table of bin items under an optional title and reports which of its three controls was
 * pressed, as the strings "cancel", "confirm" or "close". None of the handlers dismiss the dialog,
 * so closing it is left to the listener. The show overloads open the dialog only when it is not
 * already showing. On first display, Dialog.show runs onCreate, which looks up the table and title
 * views that the rest of show then fills. Calling show again while the dialog is visible only
 * refreshes the table and, if given, the title.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;

import java.util.List;

public class LidChangeDialog extends Dialog implements View.OnClickListener {

    private ImageView mIvCancel;
    private View mCancelBtn ;
    private View mConfirmBtn;
    private TextView mTitleTv;
    private boolean canDoubleClick = false;
    private BinTableView mBinTableView;
    private OnBtnClickListener onBtnClickListener;

    public LidChangeDialog(Context context) {
        super(context);
    }

    public LidChangeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LidChangeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setCanDoubleClick(boolean canDoubleClick) {
        this.canDoubleClick = canDoubleClick;
    }

    public void setBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Passes an empty skuId, so the title keeps whatever it showed before.
     */
    public void show(List<BinItem> binItems) {
        show("", binItems);
    }

    /**
     * The show step must come before setBinList. Before the first show, onCreate has not run and
     * the view fields are still null.
     */
    public void show(String skuId, List<BinItem> binItems) {
        if (!isShowing()) {
            super.show();
        }
        mBinTableView.setBinList(binItems, 2);
        // The title is replaced only for a non-empty skuId. Otherwise the text from the layout or
        // from the last call stays.
        if (StringUtil.isNotEmpty(skuId)) {
            mTitleTv.setText(skuId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aftersale_lid_layout);
        setCanceledOnTouchOutside(false);
        mTitleTv = findViewById(R.id.title_tv);
        mBinTableView = findViewById(R.id.bin_table_view);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(v -> {
            if (onBtnClickListener != null) {
                onBtnClickListener.onClick("cancel");
            }
        });
        mConfirmBtn = findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(v -> {
            if (onBtnClickListener != null) {
                onBtnClickListener.onClick("confirm");
            }
        });

        mIvCancel = findViewById(R.id.iv_cancel);
        mIvCancel.setOnClickListener(v -> {
            if (onBtnClickListener != null) {
                onBtnClickListener.onClick("close");
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Receives one of "cancel", "confirm" or "close" from the matching control.
     */
    public interface OnBtnClickListener {
        void onClick(String type);
    }
}
