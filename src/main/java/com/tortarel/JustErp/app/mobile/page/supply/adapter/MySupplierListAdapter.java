/*
 * Feeds a ListView with SupplierDetailModel rows. changeDataList swaps in a list and triggers a
 * redraw, and getView binds fields into recycled rows through Holder. Numbers become text through
 * String.format. The status text gets one of four colours for known values and otherwise falls
 * back to the colour the layout gave the view. Only the last row shows the room view.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.mysupplier.Model.SupplierDetailModel;

import java.util.ArrayList;

/**
 * 我的供应商
 */
public class MySupplierListAdapter extends BaseAdapter {
	
	/**
	 * null until changeDataList is called; getCount then reports zero.
	 */
	private ArrayList<SupplierDetailModel> beanList;
	private LayoutInflater inflater;
	
	public MySupplierListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void changeDataList(ArrayList<SupplierDetailModel> beanList) {
		this.beanList = beanList;
		notifyDataSetChanged();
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
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SupplierDetailModel bean = beanList.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_supplier_list, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// "%d" formats the one-based index, so position 0 becomes "1". co_id1 and level also go
		// through "%d", so they must be integral, or String.format throws
		// IllegalFormatConversionException.
		holder.numText.setText(String.format("%d", position+1));
		holder.nameText.setText(bean.name);
		holder.codeText.setText(String.format("%d", bean.co_id1));//供应商信息编号
		// "%s" uses the string form of fund, whatever its type.
		holder.amountText.setText(String.format("%s", bean.fund));//保证金金额
		holder.levelText.setText(String.format("%d", bean.level));
		
		String statu = bean.status_name;
		holder.statuText.setText(statu);
		if (statu.equals("生效")) {
			holder.statuText.setTextColor(0xFF00AAEE);
		} else if (statu.equals("申请被拒绝")) {
			holder.statuText.setTextColor(0xFFFF3737);
		} else if (statu.equals("作废")) {
			holder.statuText.setTextColor(0xFFAAAAAA);
		} else if (statu.equals("等待审核通过")) {
			holder.statuText.setTextColor(0xFFFF6400);
		} else {
			// Restores the layout's colours so a recycled row that last showed a known status does
			// not keep that colour.
			holder.statuText.setTextColor(holder.statuDefaultColors);
		}

		// Only the final row shows room; the else branch resets recycled rows.
		if (position == beanList.size() - 1) {
			holder.room.setVisibility(View.VISIBLE);
		} else {
			holder.room.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	class Holder {
		public View room;
		public TextView numText;//序号
		public TextView nameText;//名称
		public TextView codeText;//编号
		public TextView statuText;//状态
		public TextView levelText;//级别
		public TextView amountText;//保证金金额
		/**
		 * Captured from the freshly inflated view before any status colour is applied, so it holds
		 * the layout's original colours.
		 */
		public ColorStateList statuDefaultColors;//状态默认颜色

		public Holder(View convertView) {
			numText = (TextView) convertView.findViewById(R.id.tv_num);
			nameText = (TextView) convertView.findViewById(R.id.tv_name);
			codeText = (TextView) convertView.findViewById(R.id.tv_code);
			statuText = (TextView) convertView.findViewById(R.id.tv_statu);
			// Must be read here, on the new view, because getView later overwrites the colour.
			statuDefaultColors = statuText.getTextColors();
			levelText = (TextView) convertView.findViewById(R.id.tv_level);
			amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			room = convertView.findViewById(R.id.room);
		}
	}

}
