/*
 * Shows one list row per shipment record, using the beanList and mInflater provided by
 * MBaseAdapter. A row shows a 1-based number, the goods quantity, the ls value, the date and the
 * warehouse with a "仓库：" prefix. Row views are recycled through a ViewHolder kept as the view's
 * tag.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportShipmentReceptionBean;

/**
 * 报表 发货
 */
public class ShipmentAdapter extends MBaseAdapter<ReportShipmentReceptionBean> {

    public ShipmentAdapter(Context con) {
        super(con);
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; any other position is indexed directly.
        if (beanList == null || beanList.size() <= 0) {
            return null;
        } else {
            return beanList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup par) {

        ViewHolder viewHolder;
        // The bean is fetched first, so a position outside beanList fails before any view is
        // touched.
        final ReportShipmentReceptionBean bean = beanList.get(position);
        // Only a newly inflated row looks up its views; recycled rows reuse the holder from their
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_reportform_shipment, null);
            viewHolder.mItem_shipment_serial_number = (TextView) convertView
                    .findViewById(R.id.item_shipment_serial_number);
            viewHolder.goodsCountText = (TextView) convertView.findViewById(R.id.tv_count_goods);
            viewHolder.orderCountText = (TextView) convertView.findViewById(R.id.tv_count_order);
            viewHolder.mItem_ship_time = (TextView) convertView
                    .findViewById(R.id.item_ship_time);
            viewHolder.wareHouseText = (TextView) convertView.findViewById(R.id.tv_warehouse);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // qty fills the goods count and ls fills the order count; each is appended to an empty
        // string so any type becomes text.
        viewHolder.goodsCountText.setText(bean.qty + "");
        viewHolder.orderCountText.setText(bean.ls + "");
        viewHolder.mItem_ship_time.setText(bean.io_date);
        viewHolder.mItem_shipment_serial_number.setText((position + 1) + "");
        // Concatenation shows a null warehouse as "仓库：null" rather than leaving it blank.
        viewHolder.wareHouseText.setText("仓库：" + bean.warehouse);
        return convertView;
    }

    /**
     * Caches the five text views of a shipment row; two fields are public and three private, but
     * all are reached only from this adapter.
     */
    class ViewHolder {
        private TextView mItem_shipment_serial_number, mItem_ship_time;
        private TextView wareHouseText;
        public TextView goodsCountText;
        public TextView orderCountText;
    }
}
