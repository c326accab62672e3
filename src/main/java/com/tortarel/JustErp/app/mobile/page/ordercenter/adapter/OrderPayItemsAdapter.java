/*
 * Fills one row per payment record in a list widget. getCount sizes the list, and getView inflates
 * list_item_pays only when no recycled row is offered, then writes the payment method, external
 * payment id, amount and date into four TextViews. A ViewHolder is stored as each row's tag, so
 * recycled rows reuse their looked-up TextViews instead of searching the layout again.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderPayItemsBean;

import java.util.List;

/**
 * 支付明细适配器
 */

public class OrderPayItemsAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so later changes to it appear when the list widget
     * redraws.
     */
    private List<OrderPayItemsBean> mData;

    public OrderPayItemsAdapter(List<OrderPayItemsBean> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pays, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A failure while filling the row is only logged, and a recycled row then keeps the text
        // from its previous item.
        try {
            OrderPayItemsBean bean = mData.get(position);
            viewHolder.tvPayType.setText(bean.getPayment());
            viewHolder.tvPayOrderId.setText(bean.getOuterPayId());
            // The amount is appended to the yuan sign with no number formatting.
            viewHolder.tvPayAmount.setText("¥" + bean.getAmount());
            viewHolder.tvPayDate.setText(bean.getPayDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder.mView;
    }

    static class ViewHolder {
        private final View mView;
        private TextView tvPayType;
        private TextView tvPayOrderId;
        private TextView tvPayAmount;
        private TextView tvPayDate;


        ViewHolder(View view) {
            mView = view;
            mView.setTag(this);
            tvPayType = view.findViewById(R.id.payType);
            tvPayOrderId = view.findViewById(R.id.payOrderId);
            tvPayAmount = view.findViewById(R.id.payAmount);
            tvPayDate = view.findViewById(R.id.payTime);
        }
    }
}
