/*
 * Popup search form with three text inputs, a scan icon, and confirm, cancel and close controls
 * that share one click handler. Confirm reads the three inputs, passes them to the registered
 * listener and closes the popup. Scan only notifies the listener and keeps the popup open, while
 * cancel and close just dismiss it. Each four-argument drop-down show clears the inputs after the
 * popup appears.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

public class GoodSearchPopuWindow extends MPopWindow implements View.OnClickListener {
    private ImageView mScan;
    private ImageView mClose;
    private EditText mSkuId;
    private EditText mSkuName;
    private EditText mKuangId;
    private TextView mSure;
    private TextView mCancle;
    OnGoodSearchCommitListener onGoodSearchCommitListener;

    /**
     * The passed view must contain every id looked up in initComponse; a missing id leaves a null
     * field that throws when first used.
     */
    public GoodSearchPopuWindow(View view, Activity ctt) {
        super(view, ctt);
        initComponse(view);
        initListener();
    }

    private void initComponse(View view) {
        mScan = (ImageView) view.findViewById(R.id.skulist_scan);
        mClose = (ImageView) view.findViewById(R.id.sku_list_close);
        mSkuId = (EditText) view.findViewById(R.id.skulist_input_skuid);
        mSkuName = (EditText) view.findViewById(R.id.skulist_input_skuname);
        mKuangId = (EditText) view.findViewById(R.id.skulist_input_kuangid);
        mSure = (TextView) view.findViewById(R.id.skulist_sure);
        mCancle = (TextView) view.findViewById(R.id.skulist_cancle);
    }

    private void initListener() {
        mSure.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and anything other than scan or confirm falls to the last
        // branch, which covers cancel and close.
        if (v == mScan) {
            // With no listener set, a scan tap does nothing and the popup stays open.
            if (null != onGoodSearchCommitListener) {
                onGoodSearchCommitListener.onScan();
            }
        } else if (v == mSure) {
            // Empty inputs arrive as empty strings, not null.
            String skuId = mSkuId.getText().toString();
            String skuName = mSkuName.getText().toString();
            String kuangId = mKuangId.getText().toString();
            if (null != onGoodSearchCommitListener) {
                // The argument order differs from the read order: name, then kuangId, then skuId.
                onGoodSearchCommitListener.onGoodSearchCommit(skuName, kuangId, skuId);
            }
            // Dismisses even when no listener is set, so the typed values are dropped.
            dismiss();
        } else {
            dismiss();
        }

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff,
                               int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Clearing runs after super shows the popup, so text set before showing, including by
        // setSkuId, is erased; only this overload clears.
        clear();
    }

    public void clear() {
        mSkuId.setText("");
        mSkuName.setText("");
        mKuangId.setText("");
    }

    /**
     * Fills only the skuId input; it must run after showAsDropDown, which clears the field.
     */
    public void setSkuId(String skuid) {
        mSkuId.setText(skuid);
    }


    /**
     * Replaces any earlier listener; with null, scan and confirm notify no one.
     */
    public void setOnGoodSearchCommitListener(OnGoodSearchCommitListener onGoodSearchCommitListener) {
        this.onGoodSearchCommitListener = onGoodSearchCommitListener;
    }

    public interface OnGoodSearchCommitListener {
        void onScan();

        void onGoodSearchCommit(String skuName, String kuangId, String skuId);
    }

}
