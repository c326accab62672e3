/*
 * Feeds a ListView with distributor rows. A caller hands a whole list to changeDataList, which
 * keeps it and asks the list to redraw. getView then binds each DistributorsBean into a recycled
 * row through a cached Holder. Each row shows a one-based sequence number, text fields from the
 * bean and a status whose text colour depends on four known status strings, and the view found as
 * room is shown only under the last row.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.DistributorsBean;

import java.util.ArrayList;

public class DistributorsListAdapter extends BaseAdapter {
	
	/**
	 * Set only by changeDataList and null until the first call, which getCount reports as zero
	 * rows.
	 */
	private ArrayList<DistributorsBean> beanList;
	private LayoutInflater inflater;
	
	public DistributorsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list by reference, so later edits to it appear only after another
	 * notifyDataSetChanged.
	 */
	public void changeDataList(ArrayList<DistributorsBean> listData) {
		this.beanList = listData;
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
		final DistributorsBean bean = beanList.get(position);
		Holder holder;
		// Inflates and looks up child views only when there is no recycled row; a recycled row
		// carries its Holder in its tag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_distributors_list, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Positions are zero-based, so position 0 displays "1".
		holder.numText.setText(""+(position + 1));
		holder.nameText.setText(bean.name);
		holder.codeText.setText(bean.co_id2);
		holder.amountText.setText(bean.amount);//保证金金额
		holder.levelText.setText(bean.drp_level);
		
		String statu = bean.status_name;
		holder.statuText.setText(statu);
		// equals is called on status_name, so that field must be non-null for every bean.
		if (statu.equals("生效")) {
			holder.statuText.setTextColor(0xFF00AAEE);
		} else if (statu.equals("申请被拒绝")) {
			holder.statuText.setTextColor(0xFFFF3737);
		} else if (statu.equals("作废")) {
			holder.statuText.setTextColor(0xFFAAAAAA);
		} else if (statu.equals("等待审核通过")) {
			holder.statuText.setTextColor(0xFFFF6400);
		}

		// With five rows only position 4 shows room. Both branches set visibility because a
		// recycled row may have been the last row before.
		if (position == beanList.size() - 1) {
			holder.room.setVisibility(View.VISIBLE);
		} else {
			holder.room.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Holds the child views of one inflated row so that recycled rows skip the lookups.
	 */
	class Holder {
		public View room;
		public TextView numText;//序号
		public TextView nameText;//名称
		public TextView codeText;//编号
		public TextView statuText;//状态
		public TextView levelText;//分销级别
		public TextView amountText;//保证金金额

		public Holder(View convertView) {
			numText = (TextView) convertView.findViewById(R.id.tv_num);
			nameText = (TextView) convertView.findViewById(R.id.tv_name);
			codeText = (TextView) convertView.findViewById(R.id.tv_code);
			statuText = (TextView) convertView.findViewById(R.id.tv_statu);
			levelText = (TextView) convertView.findViewById(R.id.tv_level);
			amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			room = convertView.findViewById(R.id.room);
		}
	}

}
