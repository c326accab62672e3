/*
 * Backs a ListView of purchase orders, showing each PurchaseBean's number, seller, date, a status
 * label and an optional print badge. The status code picks both the text color and a Chinese
 * label, and the label is stored back on the bean. A non-empty statusname from the bean then
 * replaces that label on screen. Rows are recycled through a HoldView in the view tag, and
 * changeListData swaps the whole list and asks for a redraw.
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
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;

import java.util.List;

public class PurchaseListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private MobileBaseActivity mContext;
	private List<PurchaseBean> mMenuList = null;
	
	class HoldView {
        private TextView poIdTxt;
        private TextView statusTxt;
        private TextView sallerTxt;
        private TextView dateTxt;
        private TextView printStatuTxt;
	}
	
	/**
	 * The context must be a MobileBaseActivity, or the cast throws ClassCastException.
	 */
	public PurchaseListAdapter(Activity context, List<PurchaseBean> menuList) {
		mContext = (MobileBaseActivity)context;
		mMenuList  = menuList;
		this.notifyDataSetChanged();
		inflater = mContext.getLayoutInflater();
	}
	
	/**
	 * A null list and an empty list both give zero rows.
	 */
	public int getCount() {
		
		if(null != mMenuList && mMenuList.size() > 0) {
			return mMenuList.size();
		} else {
			return 0;
		}
		
	}

	public Object getItem(int arg0) {
		if(null != mMenuList && mMenuList.size() > 0) {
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

	public View getView(final int position, View convertView, ViewGroup arg2) {

		HoldView view = new HoldView();
		
		final PurchaseBean bean = mMenuList.get(position);

		// A recycled convertView reuses the HoldView cached in its tag. Only a fresh inflation
		// runs the findViewById lookups.
		if (null != convertView) {
			view = (HoldView) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_purchase_list, null);
			view.poIdTxt  	= (TextView) convertView.findViewById(R.id.item_purchase_no);
			view.statusTxt  = (TextView) convertView.findViewById(R.id.item_purchase_status);
			view.sallerTxt  = (TextView) convertView.findViewById(R.id.item_purchase_name);
			view.dateTxt    = (TextView) convertView.findViewById(R.id.item_purchase_date);
			view.printStatuTxt    = (TextView) convertView.findViewById(R.id.tv_statu_print);
			convertView.setTag(view);
		}
		
		view.poIdTxt.setText(bean.po_id);
		view.sallerTxt.setText(bean.seller);
		view.dateTxt.setText(bean.po_date);
		String statusName ="";
		// Every branch sets a color, so a recycled row never keeps the previous row's color.
		// Unmatched codes reach the last branch.
		if(bean.status.equals("Confirmed")) {
			view.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_yqr));
			statusName="已确认";
		} else if (bean.status.equals("Finished")) {
			view.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_ywc));
			statusName="已完成";
		} else if (bean.status.equals("WaitConfirm")) {
			view.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_dsh));
			statusName="待审核";
		} else if (bean.status.equals("Cancelled")) {
			view.statusTxt.setTextColor(mContext.getResources().getColor(R.color.status_yzf));
			statusName="已作废";
		} else {
			view.statusTxt.setTextColor(mContext.getResources().getColor(R.color.black_text));
			statusName="未知";
		}

		// Stored before the statusname override below, so bean.statusStr holds the label mapped
		// from status even when different text is displayed.
		bean.statusStr=statusName;
		// A non-empty statusname wins over the derived label and hides the print badge. Otherwise
		// the badge visibility follows supplier_status.
		if(!StringUtil.isEmpty(bean.statusname)){
			statusName=bean.statusname;
			view.printStatuTxt.setVisibility(View.GONE);
		}else {
			// An empty supplier_status counts as 0. Any other value must be an integer string,
			// since Integer.parseInt throws NumberFormatException otherwise. Example: "2" shows
			// the badge, while "0" or "" hides it.
			int supplier_status = StringUtil.isEmpty(bean.supplier_status)?0:Integer.parseInt(bean.supplier_status);
			if(supplier_status>0){
				view.printStatuTxt.setVisibility(View.VISIBLE);
			}else {
				view.printStatuTxt.setVisibility(View.GONE);
			}

		}
		view.statusTxt.setText(statusName);
		return convertView;
	}
}
