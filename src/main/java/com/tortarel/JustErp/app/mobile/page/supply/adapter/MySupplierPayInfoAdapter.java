/*
 * Lists a supplier's payment records in a ListView, each record a map of string fields keyed by
 * names such as pay_date and status. changeListData replaces the list and redraws. getView binds
 * one map into a recycled row through Holder, trims the pay date to its first ten characters, and
 * maps the status code to a display word and a colour resource, with a fallback for unknown codes.
 * getItem returns null and getItemId returns 0, so rows are not read back through the adapter.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的供应商-付款信息
 */
public class MySupplierPayInfoAdapter extends BaseAdapter {

    /**
     * Held by reference and null before the first changeListData call, which getCount reports as
     * zero rows.
     */
    private ArrayList<Map<String, String>> beanList;
    private LayoutInflater inflater;
    /**
     * Kept to resolve colour resources in getView.
     */
    private Context mContext;

    public MySupplierPayInfoAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void changeListData(ArrayList<Map<String, String>> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (beanList != null) {
            return beanList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, String> bean = beanList.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_supplier_pay_info, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.nameText.setText(bean.get("shop_id"));
        // Keeps characters 0 to 9, so pay_date must be present and at least ten characters long,
        // or the call throws.
        holder.timeText.setText(bean.get("pay_date").substring(0, 10));

        String statuText;
        // The status key must be present, because equals is called on the looked-up value. Every
        // branch sets both colour and label, so a recycled row never keeps an old colour; any code
        // outside the four gets black_text and the unknown label.
        if (bean.get("status").equals("Confirmed")) {
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.status_supplier_yqr));
            statuText = "生效";
        } else if (bean.get("status").equals("Finished")) {
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.status_supplier_ywc));
            statuText = "完成";
        } else if (bean.get("status").equals("WaitConfirm")) {
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.status_supplier_dsh));
            statuText = "待审核";
        } else if (bean.get("status").equals("Cancelled")) {
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.status_supplier_yzf));
            statuText = "作废";
        } else {
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.black_text));
            statuText = "未知";
        }
        holder.statusText.setText(statuText);
        // These values are copied as they are. A missing key gives null, which TextView shows as
        // empty text.
        holder.amountText.setText(bean.get("amount"));
        holder.typeText.setText(bean.get("ds"));

        holder.inPayNumberText.setText(bean.get("pay_id"));
        holder.payStyleText.setText(bean.get("payment"));
        holder.payOrderText.setText(bean.get("outer_pay_id"));
        holder.inOrderText.setText(bean.get("o_id"));
        return convertView;
    }

    /**
     * Caches the nine text views of one row so recycled rows skip findViewById.
     */
    class Holder {
        public TextView nameText;//店铺名称
        public TextView timeText;//付款时间
        public TextView statusText;//状态
        public TextView amountText;//付款金额
        public TextView typeText;//付款类型
        public TextView inPayNumberText;//内部付款编号
        public TextView payStyleText;//付款方式
        public TextView payOrderText;//支付单号
        public TextView inOrderText;//内部订单号

        public Holder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.tv_shop_name);
            timeText = (TextView) convertView.findViewById(R.id.tv_time);
            statusText = (TextView) convertView.findViewById(R.id.tv_status);
            amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            typeText = (TextView) convertView.findViewById(R.id.tv_type);
            inPayNumberText = (TextView) convertView.findViewById(R.id.tv_in_pay_number);
            payStyleText = (TextView) convertView.findViewById(R.id.tv_pay_style);
            payOrderText = (TextView) convertView.findViewById(R.id.tv_pay_order);
            inOrderText = (TextView) convertView.findViewById(R.id.tv_in_order);
        }
    }

}
