/*
 * Turns a list of string maps, one per shop, into list rows that show a running number, the name,
 * the site, an enabled state and an authorization state. changeListData swaps the whole list and
 * asks the view to redraw. getCount reads the list's size and returns 0 until the first swap.
 * getView reuses row views through a Holder kept in each view's tag, so child views are looked up
 * only when a row is first inflated.
 */
package com.tortarel.JustErp.app.mobile.page.stores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreListAdapter extends BaseAdapter {
	
	/**
	 * Stays null until changeListData is called; the adapter keeps the caller's list itself, so
	 * the caller's later changes show up on the next redraw.
	 */
	private ArrayList<Map<String, String>> beanList;
	private LayoutInflater inflater;

	public StoreListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 更换数据
	 */
	public void changeListData(ArrayList<Map<String, String>> contactBeans) {
		this.beanList = contactBeans;
		notifyDataSetChanged();
	}

	/**
	 * 获取当前数据
	 */
	public final List<Map<String, String>> getData() {
		return beanList;
	}

	@Override
	public int getCount() {
		if (beanList != null) {
			return beanList.size();
		}
		return 0;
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
		Holder holder = null;
		String ableStatu = "";
		// The list is non-null whenever this runs, because getCount returns 0 while it is null and
		// no rows are asked for.
		Map<String, String> one = beanList.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_stores, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Numbers are one-based, so position 0 shows "1".
		holder.numText.setText(position + 1 + "");
		holder.nameText.setText(one.get("shop_name"));
		holder.siteText.setText(one.get("shop_site"));
		
		String useStatu = one.get("enabled");//是否启用
		// The "enabled" value gives three labels: "true" shows enabled in blue, any other
		// non-empty text shows not enabled in grey, and a missing or empty value shows not
		// fetched.
		if(!StringUtil.isEmpty(useStatu)){
			if(useStatu.equals("true")){
				holder.useStatuText.setText("已启用");
				holder.useStatuText.setTextColor(0xFF00AAEE);
				holder.useStatuImg.setImageResource(R.drawable.yqy);
			}else{
				holder.useStatuImg.setImageResource(R.drawable.wqy);
				holder.useStatuText.setTextColor(0xFF999999);
				holder.useStatuText.setText("未启用");
			}
		}else{
			holder.useStatuImg.setImageResource(R.drawable.wqy);
			holder.useStatuText.setTextColor(0xFF999999);
			holder.useStatuText.setText("未获取");
		}
		
		String status = one.get("session_status");
		// A session_status of "0", "1" or "2" maps to not authorized, expired or authorized; a
		// missing or empty value gives the not-fetched label, and any other value leaves the label
		// empty.
		if(!StringUtil.isEmpty(status)){
			if(status.equals("0")){
				holder.ableStatuText.setTextColor(0xFF999999);
				holder.ableStatuImg.setImageResource(R.drawable.wsq);
				ableStatu = "未授权";
			}else if(status.equals("1")){
				holder.ableStatuText.setTextColor(0xFFFF3737);
				holder.ableStatuImg.setImageResource(R.drawable.ygq);
				ableStatu = "已过期";
			}else if(status.equals("2")){
				holder.ableStatuText.setTextColor(0xFF00AAEE);
				holder.ableStatuImg.setImageResource(R.drawable.ysq);
				ableStatu = "已授权";
			}
		}else{
			ableStatu = "未获取";
		}
		
		holder.ableStatuText.setText(ableStatu);
		
		
		// The extra bottom view shows only under the last row; with 5 rows, only position 4 shows
		// it.
		if (position == beanList.size() - 1) {
			holder.roomView.setVisibility(View.VISIBLE);
		} else {
			holder.roomView.setVisibility(View.GONE);
		}
		return convertView;
	}



	/**
	 * Holds the row's child views so each recycled row skips findViewById.
	 */
	class Holder {
		public TextView numText;
		public TextView nameText;
		public TextView siteText;
		public TextView useStatuText;
		public TextView ableStatuText;
		public ImageView useStatuImg;
		public ImageView ableStatuImg;
		public View roomView;

		public Holder(View main) {
			nameText = (TextView) main.findViewById(R.id.tv_name);
			numText = (TextView) main.findViewById(R.id.tv_num);
			siteText = (TextView) main.findViewById(R.id.tv_site);
			useStatuText = (TextView) main.findViewById(R.id.tv_stuta_use);
			ableStatuText = (TextView) main.findViewById(R.id.tv_statu_able);
			roomView = main.findViewById(R.id.room);
			useStatuImg = (ImageView) main.findViewById(R.id.iv_statu_use);
			ableStatuImg = (ImageView) main.findViewById(R.id.iv_statu_able);
		}
	}
}
