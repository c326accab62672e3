/*
 * Shows a dialog listing InvalidIoBean rows with their oId, lId, errMsg and printNo. The
 * constructor copies the given list. onCreate sizes the panel to five sixths of the screen width,
 * caps the list height at half the screen through a custom layout manager, and binds the rows
 * through a BaseRecyclerAdapter. Touching outside does not close the dialog; only the close icon
 * dismisses it.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.model.InvalidIoBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：部分无效单号
 */
public class CheckoutInvalidOrderDialog extends Dialog implements View.OnClickListener  {
    private Activity mContext;
    private List<InvalidIoBean> mInvalidList = new ArrayList<>();


    /**
     * Copies the list so the caller's later changes don't reach the dialog; null gives an empty
     * list.
     */
    public CheckoutInvalidOrderDialog(Activity context,  List<InvalidIoBean> invalidList) {
        super(context);
        this.mContext = context;
        if (invalidList != null) {
            this.mInvalidList.addAll(invalidList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkout_invalid_order);
        setCanceledOnTouchOutside(false);

        //屏幕宽度
        LinearLayout ll_invalid_order = (LinearLayout) findViewById(R.id.ll_invalid_order);
        int screenWidth = ScreenUtil.getInstance(mContext).getScreenWidth();
        //设置宽度
        ll_invalid_order.getLayoutParams().width = screenWidth *5/6;

        findViewById(R.id.iv_close).setOnClickListener(this);

        RecyclerView rv_invalid_order = findViewById(R.id.rv_invalid_order);
        //限制列表最大高度为屏幕一半
        rv_invalid_order.setLayoutManager(new MaxHeightLinearLayoutManager(getContext()));
        BaseRecyclerAdapter<InvalidIoBean> adapter = new BaseRecyclerAdapter<InvalidIoBean>(mContext, R.layout.item_invalid_order) {
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, InvalidIoBean item) {
                // A null entry is skipped, leaving that row's views unset.
                if (item == null) return;

                holder.setText(R.id.tv_oid, item.oId);
                holder.setText(R.id.tv_lid, item.lId);
                holder.setText(R.id.tv_error_msg, item.errMsg);
                // A printNo of "-1" is shown as "无" instead of the raw value.
                holder.setText(R.id.tv_print_num,StringUtil.equals(item.printNo,"-1")?"无":item.printNo);

            }
        };
        adapter.clearAndAddList(mInvalidList);
        rv_invalid_order.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_close) {
            dismiss();
        }
    }


    private class MaxHeightLinearLayoutManager extends LinearLayoutManager {

        public MaxHeightLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
            // Keeps the width spec but replaces the height spec with AT_MOST half the screen
            // height. On a 2400-pixel screen a long list scrolls inside 1200 pixels instead of
            // growing the dialog.
            super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(ScreenUtil.getInstance(mContext).getScreenHeight() / 2, View.MeasureSpec.AT_MOST));
        }
    }


    public  interface onPrintListener{
        void onPrint(String id,int itemNum,int PrintNum);
    }
}
