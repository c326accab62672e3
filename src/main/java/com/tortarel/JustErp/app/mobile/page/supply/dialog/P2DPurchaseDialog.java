/*
 * Lists print batches in a dialog, lets the user select at most one, and passes its batchId with a
 * start and end number to onPrintListener. Selection lives in each bean's localIsSelect and is
 * mirrored into mNowWaveBean through updateWaveInfo, which also fills the range fields. The print
 * click checks the selection and the range before calling the listener, and show does nothing when
 * the dialog got no batches.
 */
package com.tortarel.JustErp.app.mobile.page.supply.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintWaveBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * P2D待采购-打印弹框
 */
public class P2DPurchaseDialog extends Dialog implements View.OnClickListener {

    private Activity mContext;
    //批次列表
    private List<P2DPurchasePrintWaveBean> mSkuList = new ArrayList<>();

    /**
     * The selected batch or null; only updateWaveInfo sets it, and printing requires it.
     */
    private P2DPurchasePrintWaveBean mNowWaveBean;

    private EditText mEtStart;
    private EditText mEtEnd;
    private onPrintListener mListener;

    /**
     * The caller's elements are copied into mSkuList, so later changes to the caller's list add or
     * drop no rows here; a null list leaves mSkuList empty.
     */
    public P2DPurchaseDialog(Activity context, List<P2DPurchasePrintWaveBean> skuList) {
        super(context);
        mContext = context;
        if (skuList != null) {
            mSkuList.addAll(skuList);
        }
    }

    public void setOnPrintListener(onPrintListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_p2d_purchase);
        setCanceledOnTouchOutside(false);
        LinearLayout llShare = (LinearLayout) findViewById(R.id.ll_p2d_purchase);
        int screenWidth = ScreenUtil.getInstance(mContext).getScreenWidth();
        // Dialog width is five sixths of the screen, e.g. 1080 px gives 900; the multiplication
        // runs before the division, so the fraction does not truncate to zero.
        llShare.getLayoutParams().width = (screenWidth * 5 / 6);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_print).setOnClickListener(this);
        mEtStart = (EditText) findViewById(R.id.et_start);
        mEtEnd = (EditText) findViewById(R.id.et_end);

        RecyclerView rvWave = (RecyclerView) findViewById(R.id.rv_print_wave);
        rvWave.setLayoutManager(new MaxHeightLinearLayoutManager(getContext()));
        BaseRecyclerAdapter<P2DPurchasePrintWaveBean> adapter = new BaseRecyclerAdapter<P2DPurchasePrintWaveBean>(mContext, R.layout.item_p2d_purchase_wave) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, P2DPurchasePrintWaveBean item) {
                if (item == null) {
                    return;
                }
                holder.itemView.setSelected(item.localIsSelect);
                String waveInfo = item.batchId + "（打印数：" + item.totalCount + "，打印人：" + item.printName + "，打印时间：" + item.created + "）";
                holder.setText(R.id.tv_purchase_print_wave, waveInfo);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting an unselected row first clears every other selected row and
                        // refreshes each by its index, which assumes the adapter rows follow
                        // mSkuList order. Tapping a selected row just deselects it.
                        if (!item.localIsSelect) {
                            for (int i = 0; i < mSkuList.size(); i++) {
                                P2DPurchasePrintWaveBean temp = mSkuList.get(i);
                                if (temp != null && temp.localIsSelect) {
                                    temp.localIsSelect = false;
                                    notifyItemChanged(i);
                                }
                            }
                        }
                        // Toggle before calling updateWaveInfo, which reads localIsSelect to
                        // decide between filling and clearing the range.
                        item.localIsSelect = !item.localIsSelect;
                        updateWaveInfo(item);
                        notifyItemChanged(position);
                    }
                });
            }
        };
        adapter.clearAndAddList(mSkuList);
        rvWave.setAdapter(adapter);
    }

    //更新波次信息，修改选中波次
    private void updateWaveInfo(P2DPurchasePrintWaveBean item) {
        // Selected: the range becomes 1 to totalCount, e.g. 1 and 20 for a batch of 20.
        // Deselected: both fields are cleared and no batch is held.
        mNowWaveBean = item.localIsSelect ? item : null;
        if (mNowWaveBean != null) {
            mEtStart.setText("1");
            mEtEnd.setText(String.valueOf(item.totalCount));
        } else {
            mEtStart.setText("");
            mEtEnd.setText("");
        }
    }


    @Override
    public void show() {
        // With no batches the dialog never appears.
        if (mSkuList != null && !mSkuList.isEmpty()) {
            super.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.tv_print) {
            // Checks run in order: a selected batch, both numbers above 0, start not after end,
            // then neither number above totalCount. With totalCount 20, 1 to 20 passes, 5 to 5
            // passes, 5 to 3 fails the order check and 1 to 25 fails the bound.
            if (mNowWaveBean == null) {
                DialogJst.showError(mContext, "请选择打印批次", 1);
                return;
            }
            int minVal = StringUtil.toInt(mEtStart.getText().toString());
            int maxVal = StringUtil.toInt(mEtEnd.getText().toString());
            if (minVal <= 0 || maxVal <= 0) {
                DialogJst.showError(mContext, "请输入正确编号", 1);
                return;
            }
            if (minVal > maxVal) {
                DialogJst.showError(mContext, "开始编号应小于结束编号", 1);
                return;
            }
            if (minVal > mNowWaveBean.totalCount || maxVal > mNowWaveBean.totalCount) {
                DialogJst.showError(mContext, "输入编号应小于打印数" + mNowWaveBean.totalCount, 1);
                return;
            }
            // Without a listener the click only validates, and the dialog is not dismissed here
            // either way.
            if (mListener != null) {
                mListener.onPrint(mNowWaveBean.batchId, minVal, maxVal);
            }
        }
    }

    /**
     * Receives the chosen batchId and the entered range, with both ends within 1 to totalCount.
     */
    public interface onPrintListener {
        void onPrint(String batchId, int minVal, int maxVal);
    }

    private class MaxHeightLinearLayoutManager extends LinearLayoutManager {
        public MaxHeightLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
            // The height spec is replaced by AT_MOST half the screen height, so the list takes its
            // content height up to that cap, e.g. 960 px on a 1920 px screen.
            super.setMeasuredDimension(childrenBounds, wSpec,
                    View.MeasureSpec.makeMeasureSpec(ScreenUtil.getInstance(mContext).getScreenHeight()/2, View.MeasureSpec.AT_MOST));
        }
    }
}
