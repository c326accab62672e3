/*
 * ListView adapter for goods rows built from fastjson JSONObjects, showing sku_id, sku_name, an
 * "x"-prefixed count and properties. getView reuses the row's tagged ViewHolder when it can and
 * paints rows in alternating grey and white by position. updateData replaces the list reference
 * and redraws.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.List;

public class ErpScatteredToBinCreateAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private List<JSONObject> mData;
    private LayoutInflater inflater;

    public ErpScatteredToBinCreateAdapter(List<JSONObject> mData, final BaseActivity mContext) {
        this.mData = mData;
        this.mContext = mContext;
        inflater = mContext.getLayoutInflater();

    }

    /**
     * Holds the caller's list by reference; a null list makes getCount return 0, so getView is not
     * asked for rows.
     */
    public void updateData(List<JSONObject> mData) {
        this.mData = mData;
        //更新数据源
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        JSONObject item = mData.get(position);
        // 创建并设置布局
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_erp_scatteredtobin_create_good, null);
            holder = new ViewHolder();

            holder.sku_id = (TextView) convertView.findViewById(R.id.sku_id);
            holder.sku_name = (TextView) convertView.findViewById(R.id.sku_name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.properties = (TextView) convertView.findViewById(R.id.properties);
            holder.root_view = (LinearLayout) convertView.findViewById(R.id.root_view);

            convertView.setTag(holder);
        }
        // Stored on each bind so the stripe colour below follows the row's current position, not
        // the one it was inflated for.
        holder.position = position;

        holder.sku_id.setText(StringUtil.getString(item, "sku_id"));
        holder.sku_name.setText(item.getString("sku_name"));
        // The count is shown with an "x" in front, e.g. count 3 gives "x3".
        holder.count.setText("x" + item.getString("count"));
        holder.properties.setText(item.getString("properties"));
        // Odd positions get grey and even ones white, so row 0 is white, row 1 grey, and so on;
        // the colour is reset on every bind so recycled rows do not keep an old stripe.
        if (Build.VERSION.SDK_INT >= 16) {
            if (holder.position % 2 != 0) {
                holder.root_view.setBackgroundColor(Color.parseColor("#f4f4f4"));
            } else {
                holder.root_view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

        return convertView;

    }

    public static class ViewHolder {
        int position;
        TextView sku_id;
        TextView sku_name;
        TextView count;
        TextView properties;
        LinearLayout root_view;
    }

}
