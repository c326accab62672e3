/*
 * Shows one list row per sales record, using the beanList and mInflater provided by MBaseAdapter.
 * A row shows a 1-based number, the shop name, the date, the amount as formatted by the bean, and
 * the sale quantity. Row views are recycled through a ViewHolder stored as the view's tag.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportSallReceptionBean;

/**
 * 报表销售
 *
 */
public class SaleReportAdapter extends MBaseAdapter<ReportSallReceptionBean> {

    public SaleReportAdapter(Context content) {
        super(content);
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; a non-empty list is indexed directly, so an
        // out-of-range position reaches List.get.
        if (beanList == null || beanList.size() <= 0) {
            return null;
        }
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The bean is read before any view work, so getView relies on the list view only asking
        // for positions inside beanList.
        final ReportSallReceptionBean bean = beanList.get(position);
        // Views are looked up only when a row is first inflated; a recycled row supplies its
        // holder through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_reportform_sall, null);
            viewHolder.mItem_sall_serial_number = (TextView) convertView
                    .findViewById(R.id.item_sall_serial_number);
            viewHolder.mItem_sall_shop_name = (TextView) convertView
                    .findViewById(R.id.item_sall_shop_name);
            viewHolder.mItem_sall_time = (TextView) convertView
                    .findViewById(R.id.item_sall_time);
            viewHolder.mItem_sall_money = (TextView) convertView
                    .findViewById(R.id.item_sall_money);
            viewHolder.mItem_sall_bill_number = (TextView) convertView
                    .findViewById(R.id.item_sall_bill_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Number shown is position plus one, so the first record reads "1".
        viewHolder.mItem_sall_serial_number.setText((position + 1) + "");
        viewHolder.mItem_sall_shop_name.setText(bean.shop_name);
        viewHolder.mItem_sall_time.setText(bean.io_date);
        // The money column shows whatever the bean's own formatAmount method returns, not the raw
        // field.
        viewHolder.mItem_sall_money.setText(bean.formatAmount());
        // Appending an empty string turns saleqty into text whatever its type.
        viewHolder.mItem_sall_bill_number.setText(bean.saleqty + "");
        return convertView;
    }

    /**
     * Holds the five text views of a sales row so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {

        // 序号
        private TextView mItem_sall_serial_number;
        // 店铺名称
        private TextView mItem_sall_shop_name;
        // 时间
        private TextView mItem_sall_time;
        // 金额
        private TextView mItem_sall_money;
        // 单数
        private TextView mItem_sall_bill_number;

    }

}
