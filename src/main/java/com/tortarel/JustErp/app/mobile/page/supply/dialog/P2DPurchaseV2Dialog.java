/*
 * Shows a list of print batches in a bottom dialog and turns the user's choice into a print
 * request. At most one batch is selected at a time. Each bean's localIsSelect flag and
 * mNowWaveBean hold that selection, and updateWaveInfo keeps the two number fields in step with
 * it. The print button checks the entered range against the chosen batch before it passes the
 * batch id and range to the listener. The row's search link stores the whole list as temp data in
 * JustSP and then routes to that batch's print list.
 */
package com.tortarel.JustErp.app.mobile.page.supply.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintWaveBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购打印弹窗
 *
 */

public class P2DPurchaseV2Dialog extends Dialog implements View.OnClickListener{

    private Activity mContext;
    /**
     * Holds the caller's beans by reference, so selection flags set here also change the caller's
     * objects. A null argument leaves this empty, and then show() does nothing.
     */
    private List<P2DPurchasePrintWaveBean> mPrintWaveList = new ArrayList<>();//打印批次列表
    /**
     * Non-null only while a row is selected. It is set solely by updateWaveInfo, and the print
     * branch of onClick refuses to continue while it is null.
     */
    private P2DPurchasePrintWaveBean mNowWaveBean;
    /**
     * These are assigned in onCreate, so updateWaveInfo can only work after onCreate has run; the
     * item clicks that call it only exist after that.
     */
    private EditText mEtStart,mEtEnd;
    /**
     * Optional: if it is never set, a valid print tap passes every check and then does nothing.
     */
    private onPrintListener mListener;

    public void setOnPrintListener(onPrintListener listener){
        mListener = listener;
    }


    public interface onPrintListener{
        /**
         * start and end have already been checked to satisfy 1 <= start <= end <= totalCount of
         * the batch.
         */
        void onPrint(String waveId, int start, int end);
    }

    public P2DPurchaseV2Dialog(Activity context, List<P2DPurchasePrintWaveBean> skuList){
        super(context, R.style.bottom_dialog);
        this.setContentView(R.layout.dialog_p2d_purchase_v2);
        mContext = context;
        if (skuList != null) mPrintWaveList.addAll(skuList);

        Window window = this.getWindow();
        // Without a window, the sizing and bottom gravity are skipped, but the list is still kept.
        if(null == window){
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The division runs first in integer maths: a 2000px screen gives 666 * 2 = 1332, not
        // 1333.
        params.height = ScreenUtil.getInstance(context).getScreenHeight() / 3 * 2;
        window.setAttributes(params);
        //从底部弹出
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Touches outside are ignored, so the close icon is the on-screen way out.
        this.setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_print).setOnClickListener(this);

        mEtStart= findViewById(R.id.et_start);
        mEtEnd= findViewById(R.id.et_end);

        RecyclerView recyclerView = findViewById(R.id.rv_print_wave);
        // The cast throws if the animator is null or not a SimpleItemAnimator. It is caught so the
        // list still works. Turning off change animations stops rows flashing when
        // notifyItemChanged rebinds them.
        try {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        BaseRecyclerAdapter<P2DPurchasePrintWaveBean> mAdapter = new BaseRecyclerAdapter<P2DPurchasePrintWaveBean>(mContext, R.layout.item_p2d_purchase_wave_v2) {
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, P2DPurchasePrintWaveBean item) {
                if (item == null) return;

                // Only the selected row shows its check mark and search link.
                holder.setVisibility(R.id.iv_choose,item.localIsSelect ? View.VISIBLE : View.GONE);
                holder.setVisibility(R.id.tv_search_wave,item.localIsSelect ? View.VISIBLE : View.GONE);

                holder.setText(R.id.tv_wave,item.batchId);
                holder.setText(R.id.tv_print_time,"打印时间："+item.created);
                holder.setText(R.id.tv_print_num,"打印数："+item.totalCount);
                holder.setText(R.id.tv_print_person,"打印人："+item.printName);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Choosing an unselected row first clears every other selected row, which
                        // keeps at most one selected. Tapping the selected row skips this and
                        // simply deselects it.
                        if (!item.localIsSelect){
                            for (int i = 0; i < mPrintWaveList.size(); i++) {
                                P2DPurchasePrintWaveBean changeItem = mPrintWaveList.get(i);
                                if (changeItem.localIsSelect){
                                    changeItem.localIsSelect = false;
                                    notifyItemChanged(i);
                                }
                            }
                        }

                        // After the toggle, updateWaveInfo either records the item and fills the
                        // fields or clears both.
                        item.localIsSelect = !item.localIsSelect;
                        //更新批次信息
                        updateWaveInfo(item);
                        notifyItemChanged(position);
                    }
                });

                // Serialises the full list, selection flags included, to JustSP temp storage, then
                // opens the print list page filtered by this row's batchId.
                holder.setOnClickListener(R.id.tv_search_wave, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //保存临时数据
                        JustSP.get().saveTempData(JSON.toJSONString(mPrintWaveList));
                        RouterUtil.startActivity(mContext, "/mobile/P2DPurchaser/printList?batchId="+ item.batchId);
                    }
                });
            }
        };

        mAdapter.clearAndAddList(mPrintWaveList);
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * 更新打印批次信息
     */
    private void updateWaveInfo(P2DPurchasePrintWaveBean item) {
        // Example: selecting a batch with totalCount 50 sets the fields to "1" and "50";
        // deselecting it empties both.
        mNowWaveBean = item.localIsSelect ? item : null;

        if (mNowWaveBean != null) {
            mEtStart.setText("1");
            mEtEnd.setText(String.valueOf(item.totalCount));
        }else {
            mEtStart.setText("");
            mEtEnd.setText("");
        }
    }


    @Override
    public void show(){

        // With no batches the dialog is never shown, and nothing tells the user why.
        if (mPrintWaveList == null || mPrintWaveList.isEmpty()) {
            return;
        }
        super.show();
    }

    @Override
    public void onClick(View v){
        if (v.getId() == R.id.iv_close) {
            this.dismiss();
        } else if (v.getId() == R.id.tv_print){
            //打印校验
            if (mNowWaveBean == null){
                DialogJst.showError(mContext, "请选择打印批次" , 1);
                return;
            }

            int startNum = StringUtil.toInt(mEtStart.getText().toString());
            int endNum = StringUtil.toInt(mEtEnd.getText().toString());

            // Both numbers must be positive before the ordering and range checks below.
            if (startNum <= 0 || endNum <= 0){
                DialogJst.showError(mContext, "请输入正确编号", 1);
                return;
            }

            if (startNum > endNum){
                DialogJst.showError(mContext, "开始编号应小于结束编号" , 1);
                return;
            }

            // With totalCount 50, 10..60 is rejected and 10..50 passes. Since start <= end already
            // holds here, the end check alone decides.
            if (startNum > mNowWaveBean.totalCount || endNum > mNowWaveBean.totalCount){
                DialogJst.showError(mContext, "输入编号应小于打印数" + mNowWaveBean.totalCount, 1);
                return;
            }

            if (mListener != null){
                // The dialog stays open after a print request; closing it is left to the listener
                // or the close icon.
                mListener.onPrint(mNowWaveBean.batchId, startNum,endNum );
            }
        }
    }
}
