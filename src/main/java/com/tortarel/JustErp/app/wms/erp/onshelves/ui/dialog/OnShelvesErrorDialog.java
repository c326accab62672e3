/*
 * Shows a list of on-shelf request beans that cannot be cancelled. Each row has the SKU as HTML
 * link text, plus the bin and the quantity, and tapping the SKU opens the bean's localErrorMsg in
 * an error dialog when that message is non-empty. Callers fill mSkuList through setDate, which
 * replaces the list with one item, or appendData, which adds one. Before onCreate builds the
 * adapter the list only buffers the items, and onCreate then loads them. The panel is four fifths
 * of the screen width, the list is at most half the screen height, and only the close view
 * dismisses the dialog.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class OnShelvesErrorDialog extends Dialog {

    private final Activity mContext;
    /**
     * Owned by the dialog and filled even before the adapter exists, so items set before showing
     * are kept.
     */
    private final List<OnShelvesReqBean> mSkuList = new ArrayList<>();
    private BaseRecyclerAdapter<OnShelvesReqBean> mRecyclerAdapter;


    public OnShelvesErrorDialog(Activity context) {
        super(context);
        this.mContext = context;
        // Both the back key and outside taps are ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setDate(OnShelvesReqBean sku) {
        mSkuList.clear();
        mSkuList.add(sku);

        // The adapter is null until onCreate runs.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.clearAndAddList(mSkuList);
        }
    }

    public void appendData(OnShelvesReqBean sku) {
        mSkuList.add(sku);

        if (mRecyclerAdapter != null) {
            // Each append reloads the whole list, e.g. the third append pushes all 3 rows again.
            mRecyclerAdapter.clearAndAddList(mSkuList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_on_shelves_error);
        setCanceledOnTouchOutside(false);

        LinearLayout ll_lack_content = (LinearLayout) findViewById(R.id.ll_lack_content);

        int screenWidth = ScreenUtil.getInstance(mContext).getScreenWidth();
        ViewGroup.LayoutParams params = ll_lack_content.getLayoutParams();
        // Multiplies before dividing in integer math, e.g. a 1080 px wide screen gives 864.
        params.width = screenWidth * 4 / 5;

        View tvClose = findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView rcvContent = (RecyclerView) findViewById(R.id.rcv_tip_content);
        rcvContent.setLayoutManager(new MaxHeightLinearLayoutManager(getContext()));
        mRecyclerAdapter = new BaseRecyclerAdapter<OnShelvesReqBean>(mContext,
                R.layout.item_lack_order_tip) {

            @Override
            public void bindData(RecyclerViewHolder holder, int position, final OnShelvesReqBean item) {
                // Null rows are left unbound.
                if (item == null) return;
                holder.setText(R.id.tv_product_code, Html.fromHtml(OnShelvesErrorDialog.this.getContext().getString(R.string.link_place, item.skuId)));
                holder.setText(R.id.tv_color_rule, item.bin);
                holder.setText(R.id.tv_match_order_num, String.valueOf(item.qty));
                holder.setOnClickListener(R.id.tv_product_code, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtil.isNotEmpty(item.localErrorMsg)) {
                            DialogJst.showError(OnShelvesErrorDialog.this.mContext, item.localErrorMsg, 1);
                        }
                    }
                });
            }
        };

        // Loads any items buffered through setDate or appendData before onCreate.
        mRecyclerAdapter.clearAndAddList(mSkuList);
        rcvContent.setAdapter(mRecyclerAdapter);
    }

    private class MaxHeightLinearLayoutManager extends LinearLayoutManager {

        public MaxHeightLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
            // AT_MOST caps the list at half the screen height, so a short list keeps its natural
            // height; e.g. on a 1920 px tall screen the cap is 960.
            super.setMeasuredDimension(childrenBounds, widthSpec, View.MeasureSpec.makeMeasureSpec(
                    (ScreenUtil.getInstance(mContext).getScreenHeight()) / 2,
                    View.MeasureSpec.AT_MOST));
        }
    }
}
