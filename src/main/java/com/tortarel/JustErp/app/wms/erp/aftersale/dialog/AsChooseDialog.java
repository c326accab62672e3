/*
 * Shows after-sale entries as checkable rows and hands back the id of the one the user picks. The
 * constructor only stores the node list; onCreate inflates the layout, sizes the content container
 * and binds each Node to a row whose checkbox is on when its asId matches the held selection.
 * Tapping a row replaces that selection and redraws every row. The confirm view shows a toast and
 * stays open while nothing is picked; otherwise it passes the id to the listener, if one is set,
 * and dismisses.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.List;

public class AsChooseDialog extends Dialog {

    private RecyclerView mRecyclerView;
    private View mConfirmBtn;
    private List<Node> mData;
    private BaseRecyclerAdapter<Node> mAdapter;
    /**
     * Null until a row is tapped, which is what makes the confirm check fail. It is compared to
     * each row's asId ignoring case, so rows with the same id in any letter case all show as
     * checked.
     */
    private String selAsId;
    private OnItemAcitonListener onItemAcitonListener;

    public AsChooseDialog(Context context, List<Node> nodes) {
        super(context);
        mData = nodes;
    }

    public void setOnItemAcitonListener(OnItemAcitonListener onItemAcitonListener) {
        this.onItemAcitonListener = onItemAcitonListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_as_layout);
        setCanceledOnTouchOutside(false);
        final RelativeLayout outRl = findViewById(R.id.ll_lack_content);
        // The container width becomes four fifths of the screen: 1080 px gives 1080 * 4 = 4320,
        // then / 5 = 864. Multiplying before dividing keeps the integer result exact.
        int screenWidth = ScreenUtil.getInstance(getContext()).getScreenWidth();
        //获取父容器的布局属性
        ViewGroup.LayoutParams layoutParams = outRl.getLayoutParams();
        //改变宽度
        layoutParams.width = screenWidth * 4 / 5;
        mConfirmBtn = findViewById(R.id.tv_close);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BaseRecyclerAdapter<Node>(getContext(), R.layout.adapter_as_choose_item_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, final Node item) {
                // A null entry binds nothing, so it gets no click handler.
                if (item == null) {
                    return;
                }
                holder.setChecked(R.id.check_box, StringUtil.equalsIgnoreCase(selAsId, item.asId));
                holder.setText(R.id.tv_name, item.content);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selAsId = item.asId;
                        // Rebinds all rows so the previously checked row is cleared and the new
                        // one is checked.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // The list is loaded after the adapter is attached, so rows appear as soon as the dialog
        // opens.
        mAdapter.clearAndAddList(mData);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isEmpty(selAsId)) {
                    ToastUtil.getInstance().showToast("请先选择售后单");
                    return;
                }
                if (onItemAcitonListener != null) {
                    onItemAcitonListener.onConfirm(selAsId);
                }
                dismiss();
            }
        });
    }

    /**
     * Receives the chosen asId through the tag parameter.
     */
    public interface OnItemAcitonListener {
        void onConfirm(String tag);
    }

    /**
     * Pairs an after-sale id with its display text. The constructor takes the id first and the
     * text second, which is the reverse of the field order.
     */
    public static class Node {

        public String content;
        public String asId;

        public Node(String asId, String content) {
            this.content = content;
            this.asId = asId;
        }
    }
}
