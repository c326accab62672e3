/*
 * Adapts a list of CommonTagFlowBean to a Spinner, showing each item's mName. bindView fills both
 * of the platform's stock spinner layouts: simple_spinner_item for the closed spinner and
 * simple_spinner_dropdown_item for the open list.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;

import java.util.List;

/**
 * 下拉框适配器：每项显示 CommonTagFlowBean 的名称
 */
public class SpinnerAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    private List<CommonTagFlowBean> mData;
    private LayoutInflater mInflater;

    public SpinnerAdapter(List<CommonTagFlowBean> data, Context context) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no position is asked for and getItem and bindView never
        // touch mData.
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
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        // Both stock layouts carry a TextView with id android.R.id.text1, which is the only view
        // filled. A recycled view is reused as it is.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mData.get(position).mName);
        return convertView;
    }
}
