/*
 * Shows OperationInfoBean records, one list_item_operationinfo row each with time, creator, name
 * and remark. The ViewHolder tags its own view when built, so getView recovers it from a recycled
 * convertView and returns holder.view.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OperationInfoBean;

import java.util.List;

public class OrderOperationInfoAdapter extends BaseAdapter {
    private final List<OperationInfoBean> mData;

    public OrderOperationInfoAdapter(List<OperationInfoBean> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView do not check for null.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating against the parent without attaching gives the row the parent's layout
            // parameters.
            holder = new ViewHolder(inflater.inflate(R.layout.list_item_operationinfo, parent, false));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A failure while binding is printed and swallowed, leaving the row with whatever text it
        // already had.
        try {
            OperationInfoBean bean = mData.get(position);
            holder.mTVCreate.setText(bean.getCreated());
            holder.mTVCreator.setText(bean.getCreator_name());
            holder.mTVName.setText(bean.getName());
            holder.mTVRemark.setText(bean.getRemark());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder.view;
    }

    private static class ViewHolder {
        final View view;
        TextView mTVCreate;
        TextView mTVCreator;
        TextView mTVName;
        TextView mTVRemark;

        ViewHolder(View view) {
            this.view = view;
            // This tag is what the recycled branch of getView relies on.
            view.setTag(this);
            this.mTVCreate = view.findViewById(R.id.itemTime);
            this.mTVCreator = view.findViewById(R.id.itemCreator);
            this.mTVName = view.findViewById(R.id.itemName);
            this.mTVRemark = view.findViewById(R.id.itemRemark);
        }
    }
}
