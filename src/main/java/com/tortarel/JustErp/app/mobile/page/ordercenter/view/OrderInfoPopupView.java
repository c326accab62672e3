/*
 * Opens a bottom-anchored popup that shows a title, a text field and a list of strings. The
 * constructor stores the list and title and calls setView. setView inflates the layout, shows the
 * PopupWindow at once, and then binds the title and myAdapter to the already visible views. The
 * popup closes on an outside touch or when dismiss is called.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderInfoActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoPopupView {
	private PopupWindow pop;
	private LinearLayout mWholesale_homeMenuPop;
	private LinearLayout menuPop;
	private List<String> mList = new ArrayList<String>();
	private AllOrderInfoActivity mActivity;
	private String mTitle = "";
	private EditText mOrderinfo_popview_edit;
	private TextView mOrderinfo_popview_title;
	private ListView mOrderinfo_popview_lv;

	/**
	 * 构造器，初始化
	 */
	public OrderInfoPopupView(Context context, View view, List<String> list,
			String title) {
		// The context must be an AllOrderInfoActivity, or this cast throws ClassCastException.
		mActivity = (AllOrderInfoActivity) context;
		mList = list;
		mTitle = title;
		setView(context);
	}

	private void setView(final Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_popupwindow_orderinfo_cancle, null);
		menuPop = (LinearLayout) view.findViewById(R.id.orderinfo_popview);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Focus lets the EditText take input. The popup needs a background for outside touches and
		// the back key to dismiss it, and the empty BitmapDrawable supplies one without drawing
		// anything.
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		mOrderinfo_popview_title = (TextView) view
				.findViewById(R.id.orderinfo_popview_title);
		mOrderinfo_popview_edit = (EditText) view
				.findViewById(R.id.orderinfo_popview_edit);
		mOrderinfo_popview_lv = (ListView) view
				.findViewById(R.id.orderinfo_popview_lv);

		mOrderinfo_popview_title.setText(mTitle);
		mOrderinfo_popview_lv.setAdapter(new myAdapter(context, mList));

	}

	private class myAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mList;

		public myAdapter(Context context, List<String> menuList) {
			// Requires a BaseActivity context; the cast throws otherwise.
			mContext = (BaseActivity) context;
			mList = menuList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so item lookups must go through the list itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled rows reuse the HoldView stored in their tag, so the view lookups run only
			// when a row is first inflated. Only the name text is filled from the list.
			HoldView holdView = new HoldView();
			if (v != null) {
				holdView = (HoldView) v.getTag();
			} else {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.item_layout_pda_info, null);
				holdView.navText = (TextView) v
						.findViewById(R.id.menu_item_name);
				holdView.infoText = (TextView) v
						.findViewById(R.id.menu_item_detail_info);
				v.setTag(holdView);
			}
			holdView.navText.setText(mList.get(position));
			return v;
		}

		class HoldView {
			public TextView navText;
			public TextView infoText;
		}

	}

	/**
	 * This and an outside touch are the only ways the popup closes.
	 */
	public void dismiss() {
		pop.dismiss();
	}

}
