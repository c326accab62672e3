/*
 * Backs a ListView of purchase orders, where each PurchaseBean becomes a row showing its number,
 * status name, seller and date. The status text is colored by the order's status code. Rows are
 * recycled through a HoldView kept in the view tag, so view lookups run once per inflated row. The
 * list is held by reference and replaced as a whole through changeListData, which asks the
 * ListView to redraw.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;

import java.util.List;

public class PurchaseItemEditAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private MobileBaseActivity mContext;
	private List<PurchaseBean> mMenuList = null;

	/**
	 * The context must be a MobileBaseActivity, or the cast throws ClassCastException. Its layout
	 * inflater is used for every row.
	 */
	public PurchaseItemEditAdapter(Activity context, List<PurchaseBean> menuList) {
		mContext = (MobileBaseActivity) context;
		mMenuList = menuList;
		this.notifyDataSetChanged();
		inflater = mContext.getLayoutInflater();
	}

	/**
	 * A null list and an empty list both give zero rows.
	 */
	public int getCount() {
		if (null != mMenuList && mMenuList.size() > 0) {
			return mMenuList.size();
		} else {
			return 0;
		}

	}

	public Object getItem(int arg0) {
		if (null != mMenuList && mMenuList.size() > 0) {
			return mMenuList.get(arg0);
		} else {
			return null;
		}

	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * 改变List数据
	 */
	public void changeListData(List<PurchaseBean> menuList) {
		mMenuList = menuList;
		this.notifyDataSetChanged();
	}

	class HoldView {
		private TextView poIdTxt;
		private TextView statusTxt;
		private TextView sallerTxt;
		private TextView dateTxt;
	}

	/**
	 * A non-null convertView is expected to carry the HoldView stored in its tag by the else
	 * branch below. Only a fresh inflation runs the findViewById lookups.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {

		HoldView view = new HoldView();

		final PurchaseBean bean = mMenuList.get(position);

		if (null != convertView) {
			view = (HoldView) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_purchase_list, null);
			view.poIdTxt = (TextView) convertView
					.findViewById(R.id.item_purchase_no);
			view.statusTxt = (TextView) convertView
					.findViewById(R.id.item_purchase_status);
			view.sallerTxt = (TextView) convertView
					.findViewById(R.id.item_purchase_name);
			view.dateTxt = (TextView) convertView
					.findViewById(R.id.item_purchase_date);

			convertView.setTag(view);
		}

		view.poIdTxt.setText(bean.po_id);
		view.statusTxt.setText(bean.statusname);
		view.sallerTxt.setText(bean.seller);
		view.dateTxt.setText(bean.po_date);

		// This chain sets colors only; the displayed text always comes from statusname. Every
		// branch sets a color, so a recycled row never keeps the previous row's color. Unmatched
		// codes fall back to black_text.
		if (bean.status.equals("Confirmed")) {
			view.statusTxt.setTextColor(mContext.getResources().getColor(
					R.color.status_yqr));
		} else if (bean.status.equals("Finished")) {
			view.statusTxt.setTextColor(mContext.getResources().getColor(
					R.color.status_ywc));
		} else if (bean.status.equals("WaitConfirm")) {
			view.statusTxt.setTextColor(mContext.getResources().getColor(
					R.color.status_dsh));
		} else if (bean.status.equals("Cancelled")) {
			view.statusTxt.setTextColor(mContext.getResources().getColor(
					R.color.status_yzf));
		} else {
			view.statusTxt.setTextColor(mContext.getResources().getColor(
					R.color.black_text));
		}

		return convertView;
	}
}
