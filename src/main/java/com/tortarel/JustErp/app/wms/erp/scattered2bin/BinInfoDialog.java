/*
 * A dialog that shows a table of storage bins and reports a bin code when the user double-clicks a
 * cell. The caller sets the double-click flag and the listener, then calls show() with the bin
 * list and an optional title. The dialog closes only through its cancel button, because touches
 * outside it are ignored.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;

import java.util.List;

public class BinInfoDialog extends Dialog implements View.OnClickListener {
    private TextView mTitleTv;
    private BinTableView mBinTableView;
    /**
     * This value is copied into the table only once, in onCreate. Set it before the first show(),
     * because later changes never reach the table.
     */
    private boolean canDoubleClick = false;
    /**
     * 取消按钮
     */
    private View mCancelBtn;

    private OnBinSelectedListener onBinSelectedListener;

    public BinInfoDialog(Context context) {
        super(context);
    }

    public BinInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BinInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setCanDoubleClick(boolean canDoubleClick) {
        this.canDoubleClick = canDoubleClick;
    }

    public void setOnBinSelectedListener(OnBinSelectedListener onBinSelectedListener) {
        this.onBinSelectedListener = onBinSelectedListener;
    }

    /**
     * 显示库位列表
     */
    public void show(List<BinItem> binList) {
        show("", binList);
    }

    public void show(String title, List<BinItem> binList) {
        // On the first call, super.show() runs onCreate, which creates mBinTableView before it is
        // used below. Later calls made while the dialog is visible only refresh the list.
        if (!isShowing()) {
            super.show();
        }
        mBinTableView.setBinList(binList, 2);
        // An empty title leaves the current title text unchanged, so it does not clear an earlier
        // title.
        if (StringUtil.isNotEmpty(title)) {
            mTitleTv.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bin_info_layout);
        setCanceledOnTouchOutside(false);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mBinTableView = (BinTableView) findViewById(R.id.bin_table_view);
        mBinTableView.setCanDoubleClick(canDoubleClick);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(this);
        // A double-click forwards the bin code to the listener, if one is set, but does not close
        // the dialog.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String binCode) {
                if (onBinSelectedListener != null) {
                    onBinSelectedListener.onBinSelected(binCode);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v==mCancelBtn){
            dismiss();
        }
    }

    public interface OnBinSelectedListener {
        void onBinSelected(String binCode);
    }
}
