/*
 * Shows filter options as a grid of CheckBoxes, one per OrderSearchItemBean, and writes each
 * toggle straight into that bean's mIsChecked field. Callers read the selection by scanning the
 * list from getSelectedPosition, and they swap the options with changeListData, which redraws the
 * grid. Only the list-based constructor sets the list and inflater that getCount and getView read.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderSearchItemBean;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class OrderSearchItemGridAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private LayoutInflater inflater;
    private List<OrderSearchItemBean> mMenuList;
    private HashMap<Integer, Boolean> mHashMap = new HashMap<Integer, Boolean>();

    public OrderSearchItemGridAdapter(Context context, List<OrderSearchItemBean> menuList) {
        // The context is cast to BaseActivity, so any other Context type throws ClassCastException
        // here.
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
    }

    public OrderSearchItemGridAdapter(Context context, JSONArray data) {
        this.mContext = (BaseActivity) context;
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        // Beans are not exposed through getItem; the list from getSelectedPosition gives access to
        // them.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The old list object is cleared in place, so any caller still holding it sees it empty.
     * Passing that same instance back in keeps its contents and just refreshes the grid.
     */
    public void changeListData(List<OrderSearchItemBean> menuList) {
        if (mMenuList != menuList) {
            mMenuList.clear();
        }
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 每次都重新创建条目视图
        final HoldView holdView = new HoldView();
        convertView = inflater.inflate(R.layout.item_layout_ordersearch_gridview, null);
        holdView.layout = (LinearLayout) convertView.findViewById(R.id.layout_ordercenter_item);
        holdView.skuImg = (CheckBox) convertView.findViewById(R.id.ordersearch_status);
        convertView.setTag(holdView);
        holdView.skuImg.setText(mMenuList.get(position).mName);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // write back to the bean.
        holdView.skuImg.setChecked(mMenuList.get(position).mIsChecked);
        holdView.skuImg.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured, so a toggle updates the bean at that index in whatever
                // list mMenuList holds when the box is tapped.
                mMenuList.get(position).mIsChecked = isChecked;
            }
        });
        return convertView;
    }

    public List<OrderSearchItemBean> getSelectedPosition() {
        // Returns every option as the live list, checked or not; the selection is the beans whose
        // mIsChecked is true.
        return mMenuList;
    }

    class HoldView {
        public LinearLayout layout;
        public CheckBox skuImg;
    }
}
