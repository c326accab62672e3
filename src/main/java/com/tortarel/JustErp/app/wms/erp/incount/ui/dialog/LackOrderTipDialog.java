/*
 * Shows a dialog listing SKU entries, with skuId, color and target for each, and opens only when
 * the given list has items. onCreate sets the content width to four fifths of the screen and binds
 * each LackSkuInfo to a row through a BaseRecyclerAdapter. It uses a layout manager that caps the
 * list's height at half the screen, so a long list scrolls inside the dialog. The close text
 * dismisses it, and touches outside are ignored.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.incount.model.LackSkuInfo;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.List;

public class LackOrderTipDialog  extends Dialog {
    private Context mContext;
    /**
     * List given to the constructor; show reads it to decide whether to open, and onCreate hands
     * it to the adapter.
     */
    private List<LackSkuInfo> mSkuList;

    public LackOrderTipDialog(Context context, List<LackSkuInfo> list) {
        super(context);
        mContext = context;
        mSkuList = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lack_order_tip);
        setCanceledOnTouchOutside(false);
        LinearLayout linearLayout = findViewById(R.id.ll_lack_content);
        int width = ScreenUtil.getInstance(mContext).getScreenWidth();
        // Width is four fifths of screen width, e.g. 1080 px gives 864 px.
        linearLayout.getLayoutParams().width = width * 4 / 5;
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rcv_tip_content);
        recyclerView.setLayoutManager(new MaxHeightLinearLayoutManager(getContext()));
        BaseRecyclerAdapter<LackSkuInfo> adapter = new BaseRecyclerAdapter<LackSkuInfo>(mContext, R.layout.item_lack_order_tip) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, LackSkuInfo item) {
                // A null entry leaves the recycled row with whatever text it showed before.
                if (item == null) {
                    return;
                }
                holder.setText(R.id.tv_product_code, String.valueOf(item.skuId));
                holder.setText(R.id.tv_color_rule, String.valueOf(item.color));
                holder.setText(R.id.tv_match_order_num,  String.valueOf(item.target));
            }
        };
        adapter.clearAndAddList(mSkuList);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void show() {
        // A null or empty list skips super.show, so onCreate never runs and nothing is displayed.
        if (mSkuList != null && !mSkuList.isEmpty()) {
            super.show();
        }
    }

    /**
     * Caps the RecyclerView's measured height whatever the content height, using the outer
     * dialog's mContext for screen size.
     */
    private class MaxHeightLinearLayoutManager extends LinearLayoutManager {
        public MaxHeightLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
            int height = ScreenUtil.getInstance(mContext).getScreenHeight() / 2;
            // AT_MOST lets the list be shorter than the cap but never taller, e.g. a 1920 px
            // screen caps it at 960 px.
            super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        }
    }

}
