/*
 * Backs a list of checkbox rows, one per shop entry, and writes each tap straight into that
 * entry's isSelected flag, so whoever owns the list reads selections from the same objects. In
 * single-choice mode a tap clears every entry before setting the tapped one.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ShopListAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater inflater;
	private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;
	/**
	 * When true, a tap clears all other selections; when false, any number of rows can be checked.
	 */
	private boolean isSingeChoose = false;
	
	public ShopListAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}
	
	/**
	 * 设置是否单选模式
	 */
	public void setSingeChoose(boolean b){
		isSingeChoose = b;
	}
	
	public void changeData(ArrayList<AllOrderInfoSearchShopInfo> shopBeanList){
		this.shopBeanList = shopBeanList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero until changeData supplies a list, so the list view draws nothing before then.
		return shopBeanList!=null? shopBeanList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllOrderInfoSearchShopInfo bean = shopBeanList.get(position);
		Holder ho = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_shoplist, null);
			ho = new Holder(convertView);
			convertView.setTag(ho);
		}else{
			ho = (Holder) convertView.getTag();
		}
		ho.checkBox.setText(bean.shop_name);
		// The row position travels on the checkbox tag so the shared click listener can find its
		// entry. It is set again on every bind because rows are recycled.
		ho.checkBox.setTag(position);
		ho.checkBox.setChecked(bean.isSelected);
		return convertView;
	}
	
	class Holder{
		public CheckBox checkBox;
		
		public Holder(View convertView){
			checkBox = (CheckBox) convertView.findViewById(R.id.view_checkbox);
			ViewUtil.setRightBtnImg(checkBox, 0, 0, 26, 17);
			checkBox.setOnClickListener(ShopListAdapter.this);
		}
		
	}


	@Override
	public void onClick(View v) {
	    CheckBox cb = (CheckBox) v;
	    int position = (Integer) cb.getTag();
	    if(isSingeChoose){
	    	Iterator<AllOrderInfoSearchShopInfo> iter =  shopBeanList.iterator();
		    while(iter.hasNext()){
		    	iter.next().isSelected = false;
		    }
	    }
	    // Takes the checkbox's new state, so in single-choice mode tapping the checked row again
	    // leaves nothing selected.
	    shopBeanList.get(position).isSelected = cb.isChecked();
	    if(isSingeChoose){
	    	// Other rows must be redrawn to show their cleared boxes. In multi-choice mode the
	    	// tapped box already shows its own state.
	    	notifyDataSetChanged();
	    }
	}
}
