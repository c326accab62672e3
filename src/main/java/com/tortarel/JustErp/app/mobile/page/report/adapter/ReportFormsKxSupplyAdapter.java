/*
 * Shows one list row per supplier, where each supplier is a map of strings. A row shows a 1-based
 * index, the supplier name and four quantities, each read by a fixed key. Rows are recycled
 * through a ViewHolder stored as the view's tag. changeDataList swaps the list reference and
 * triggers a redraw.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;

import java.util.List;
import java.util.Map;

/**
 * 供应商报表
 */
public class ReportFormsKxSupplyAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Each map is read by the keys supplier_name, purchase_qty, notin_qty, qty and pick_qty; a
     * missing key yields null, which TextView displays as empty text.
     */
    private List<Map<String, String>> mData;
    private Resources mResources;

    /**
     * Keeps the caller's list reference instead of copying it; null is accepted and makes getCount
     * report zero rows.
     */
    public void changeDataList(List<Map<String, String>> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public ReportFormsKxSupplyAdapter(Context content, List<Map<String, String>> data) {
        mContext = content;
        mData = data;
        mResources = content.getResources();
    }

    @Override
    public int getCount() {
        if (mData == null || mData.size() <= 0) {
            return 0;
        }else {
            return mData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when there is no data at all; otherwise the position goes straight to
        // List.get.
        if (mData == null || mData.size() <= 0) {
            return null;
        }else {
            return mData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        // This holder is replaced on both branches below, so it is never the one actually used.
        ViewHolder holder = new ViewHolder();
        Map<String, String> map = mData.get(position);
        // A new row is inflated and its views are looked up only once; later calls reuse the
        // tagged holder from the recycled view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reportform_bin, null);
            holder.indexTxt = (TextView) convertView.findViewById(R.id.item_worker_serial_number);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.item_bin_co_name);
            holder.preTxt = (TextView) convertView.findViewById(R.id.item_pre_purchase_num);
            holder.notInTxt = (TextView) convertView.findViewById(R.id.item_not_bin_num);
            holder.inbinTxt = (TextView) convertView.findViewById(R.id.item_in_bin_num);
            holder.binopTxt = (TextView) convertView.findViewById(R.id.item_bin_op_num);
            view = convertView;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        // The index shown is the position plus one, so the first supplier reads "1".
        holder.indexTxt.setText((position + 1) + "");
        holder.nameTxt.setText(map.get("supplier_name"));
        holder.preTxt.setText(map.get("purchase_qty"));
        // The not-in-bin count (notin_qty) is shown before the in-bin count (qty), so each key
        // must match the field it feeds.
        holder.notInTxt.setText(map.get("notin_qty"));
        holder.inbinTxt.setText(map.get("qty"));
        holder.binopTxt.setText(map.get("pick_qty"));
        return  view;
    }

    class ViewHolder{
        private TextView indexTxt;
        private TextView nameTxt, preTxt, inbinTxt, notInTxt, binopTxt;
    }

}
