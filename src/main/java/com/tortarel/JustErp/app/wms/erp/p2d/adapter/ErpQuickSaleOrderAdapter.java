/*
 * Shows one page of quick-sale orders as fixed-height list rows. The constructor fixes a
 * zero-based page index and a page size, and getCount, getItem, getItemId and getView all shift
 * the list position by index × pageSize, so only that slice of the shared list appears.
 * changeListData swaps the backing list and records the active order id. That id decides whether a
 * row shows picked progress or zero. Each row's background, and for one status its quantity text,
 * follows the row's status string.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class ErpQuickSaleOrderAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> mMenuList;
	/**
	 * Zero-based page index; page 0 starts at list index 0.
	 */
	private int mIndex;
	private int mPageSize;
	private	int mHeight;
	/**
	 * Stays null until changeListData is called, so before that no row matches and every row shows
	 * "0/qty".
	 */
	private String mCurrentOrder;
	
	public ErpQuickSaleOrderAdapter(Context context,
            List<HashMap<String, String>> menuList,
            int index, int pageSize, int height) {
        mContext = (BaseActivity) context;
        mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
        mIndex = index;
        mPageSize = pageSize;
        mHeight = height;
    }

    @Override
    public int getCount() {
        // Returns the rows left on the last page, or a full page otherwise. With 23 items and a
        // page size of 10, page 2 gives 23 ≤ 30, so 23 − 20 = 3, while page 0 gives 23 ≤ 10 false,
        // so 10.
        int count = mMenuList.size() <= (mIndex + 1) * mPageSize ? mMenuList.size()
                - (mIndex * mPageSize) : mPageSize;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mMenuList.get(position + mIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    /**
     * Replaces the list wholesale; the page index and size stay as set in the constructor.
     */
    public void changeListData(List<HashMap<String, String>> menuList , String current_order) {
        mMenuList = menuList;
        mCurrentOrder = current_order;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Turns the page-relative row into an absolute list index; page 1 of size 10, row 4 reads
    	// item 14.
    	position += (mIndex * mPageSize);
    	HashMap<String, String> item = mMenuList.get(position);
    	HoldView holdView = new HoldView();
        convertView = this.inflater.inflate(R.layout.item_quick_sale_order, null);
        // Every row gets the same height passed to the constructor, whatever the layout declares.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
        holdView.tv_quick_sale_order_number = (TextView) convertView.findViewById(R.id.tv_quick_sale_order_number);
        holdView.tv_quick_sale_order_qty = (TextView) convertView.findViewById(R.id.tv_quick_sale_order_qty);
        holdView.layout_quick_sale_order = (RelativeLayout) convertView.findViewById(R.id.layout_quick_sale_order);
        if(item.containsKey("idx")){
        	holdView.tv_quick_sale_order_number.setText(item.get("idx"));
        }
        if(item.containsKey("qty") ){
        	// Only the row whose io_id equals the active order shows live progress, e.g. "3/5";
        	// other rows show "0/5".
        	if(item.get("io_id").equals(mCurrentOrder)){
        		holdView.tv_quick_sale_order_qty.setText(item.get("picked_qty") + "/" + item.get("qty"));
        	}else{
        		holdView.tv_quick_sale_order_qty.setText("0/" + item.get("qty"));
        	}
        	
        }
        if(item.containsKey("status") && !StringUtil.isEmpty(item.get("status"))){
        	try {
        		// Background colours are applied only when this API level check passes; otherwise
        		// the layout's default background stays.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    switch (item.get("status")) {
					//WAIT_ARRIVAL----替换成灰色
					case "WAIT_ARRIVAL":
						holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#999999"));
						break;
					//WAIT_SEND----替换成蓝色
					case "WAIT_SEND":
						holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#00aaee"));
						break;
					//SENDING----替换成灰色
					case "SENDING":
						holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#999999"));
						break;
					//CANCELLED----替换成红色
					case "CANCELLED":
						holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#FF0000"));
						break;
					//REMOVED----替换成绿色
					case "REMOVED":	
						// This status overwrites the quantity text set above with qty over qty,
						// e.g. "5/5".
						holdView.tv_quick_sale_order_qty.setText(item.get("qty") + "/" + item.get("qty"));
	            		holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#34AF35"));
						break;
					//DELETE----替换成红色
					case "DELETE":
						holdView.layout_quick_sale_order.setBackgroundColor(Color.parseColor("#FF0000"));
						
						break;
					}
        		}
        	}catch(Exception e){
        		e.getMessage().length();
        	}
        }
        return convertView;
    }

    /**
     * Holds a row's views for the duration of one getView call; a new holder is made each time.
     */
    class HoldView {
    	private TextView tv_quick_sale_order_number;
    	private TextView tv_quick_sale_order_qty;
    	private RelativeLayout layout_quick_sale_order;
    }

}
