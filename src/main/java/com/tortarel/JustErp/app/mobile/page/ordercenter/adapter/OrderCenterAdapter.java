/*
 * Binds a list of order beans to the rows of an order list. Each row has a checkbox labelled with
 * the order's so_id, a status text, and a nested list of the order's SKU items. Checking or
 * unchecking a row adds or removes that order's o_id in a shared selection list and writes the
 * state back into the bean, so a row rebuilt later shows the same tick. Tapping any SKU inside a
 * row asks the hosting AllOrderActivity to open that order, and the host reads the selection
 * through getSelectedItemPos and replaces the data with changeListData.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.ErpOrderCenterItemBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.ItemListView;

import java.util.ArrayList;
import java.util.List;

public class OrderCenterAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private AllOrderActivity mContext;
    private List<ErpOrderCenterItemBean> mMenuList;
    private List<Integer> mSelectedItem = new ArrayList<Integer>(); //用来记录选择的订单O_id
    private JSONArray mJsonArray;
    private List<AllOrderSkuInfo> skuList;

    public OrderCenterAdapter(Context context, JSONArray jsonArray) {
        // The cast requires the context to be an AllOrderActivity; any other Context throws
        // ClassCastException here.
        mContext = (AllOrderActivity) context;
        mJsonArray = jsonArray;
    }

    public OrderCenterAdapter(Context context, List<ErpOrderCenterItemBean> mMenuList) {
        mContext = (AllOrderActivity) context;
        this.mMenuList = mMenuList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never asked for a position.
        if (mMenuList != null && mMenuList.size() > 0) {
            return mMenuList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mMenuList != null && mMenuList.size() > 0) {
            return mMenuList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every visible row.
     */
    public void changeListData(List<ErpOrderCenterItemBean> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder and a new inflated row are built on every call; the holder is used only
        // locally.
        final HoldView holder = new HoldView();
        final ErpOrderCenterItemBean bean = mMenuList.get(position);
        View rootView = inflater.inflate(R.layout.item_layout_ordercenter, null);
        holder.mCircleView = (CheckBox) rootView.findViewById(R.id.layout_ordercenter_item_circle);
        holder.mState = (TextView) rootView.findViewById(R.id.layout_ordercenter_item_state);
        holder.mIinnerListView = (ItemListView) rootView.findViewById(R.id.layout_ordercenter_item_inner_lv);

        // The stored state is applied before the listener is attached, so restoring a tick does
        // not add the o_id to the selection a second time.
        holder.mCircleView.setChecked(bean.isChecked);
        holder.mCircleView.setText(bean.so_id + "");
        holder.mState.setText(bean.status_text + "");
        List<AllOrderSkuInfo> skuList = bean.items;
        final int o_id = bean.o_id;
        // Each row gets its own inner adapter over the bean's SKU list.
        holder.mIinnerListView.setAdapter(new OrderCenterItemAdapter(mContext, skuList, null));
        holder.mIinnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every SKU row of an order opens the same order, because the o_id is captured
                // from the outer bean and the inner click position is ignored.
                mContext.goOtherActivity(o_id, 1);
            }
        });

        holder.mCircleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSelectedItem.add(Integer.valueOf(mMenuList.get(position).o_id));
                } else {
                    // 按对象移除订单O_id，而不是按下标
                    mSelectedItem.remove(Integer.valueOf(mMenuList.get(position).o_id));
                }
                bean.isChecked = isChecked;
            }
        });

        return rootView;
    }

    private void notifySelectedItem(){
    }


    /**
     * Returns the adapter's own live selection list, not a copy, or null when nothing is selected,
     * so callers must check for null rather than for an empty list.
     */
    public List<Integer> getSelectedItemPos(){
        if (mSelectedItem != null && mSelectedItem.size() != 0){
            return mSelectedItem;
        }
        return null;
    }

    /**
     * In getView only mCircleView, mState and mIinnerListView are assigned.
     */
    class HoldView {
        public ImageView skuImg;

        public TextView mGoodName; // 名称

        public TextView mSkuName; // sku

        public TextView mStyleName; // 款号

        public TextView mPrice; // 价格

        public TextView mCount; // 数量

        public View mItem;

        public TextView mSoid;

        public TextView mState;

        public LinearLayout layout;
        public CheckBox mCircleView;
        public ItemListView mIinnerListView;

    }
}
