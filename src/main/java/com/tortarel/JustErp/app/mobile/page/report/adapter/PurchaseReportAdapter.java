/*
 * Renders daily purchase report rows from fastjson objects held in the inherited beanList, using
 * the item_report_purchase layout. getView inflates a row once, caches its five TextViews in a
 * ViewHolder stored as the view's tag, and on reuse only rebinds the text. Quantities are read as
 * ints and amounts as raw strings.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;

/**
 * 采购报表：每行一天的采购数量、进仓数量、采购金额、进仓金额
 */
public class PurchaseReportAdapter extends MBaseAdapter<JSONObject> {

    public PurchaseReportAdapter(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or for a position at or past the end, instead of throwing.
        if (beanList == null || beanList.size() <= position) {
            return null;
        }
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_report_purchase, parent, false);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.purchaseCountText = (TextView) convertView.findViewById(R.id.tv_count_purchase);
            holder.inCountText = (TextView) convertView.findViewById(R.id.tv_count_in);
            holder.purchaseAmountText = (TextView) convertView.findViewById(R.id.tv_amount_purchase);
            holder.inAmountText = (TextView) convertView.findViewById(R.id.tv_amount_in);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject bean = beanList.get(position);
        holder.dateText.setText(bean.getString("date"));
        // Concatenating with "" turns the int into text, because passing an int to setText would
        // be treated as a string resource id. A missing key gives 0, which is shown as "0".
        holder.purchaseCountText.setText(bean.getIntValue("purchase_qty") + "");
        holder.inCountText.setText(bean.getIntValue("in_qty") + "");
        // Amounts are shown as the server's text, with no formatting.
        holder.purchaseAmountText.setText(bean.getString("purchase_amount"));
        holder.inAmountText.setText(bean.getString("in_amount"));
        return convertView;
    }

    static class ViewHolder {
        TextView dateText;
        TextView purchaseCountText;
        TextView inCountText;
        TextView purchaseAmountText;
        TextView inAmountText;
    }
}
