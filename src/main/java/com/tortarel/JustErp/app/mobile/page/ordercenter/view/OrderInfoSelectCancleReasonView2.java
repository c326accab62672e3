/*
 * Builds and immediately shows a centered popup, hosted by AllOrderActivity, for choosing one
 * reason from a fixed list and adding a free-text remark. The title selects which string array
 * fills mdata, and SimpleListAdapter renders that list as single-select checkbox rows. The
 * selection is tracked twice: the isSelected flags on the beans drive how rows are drawn, while
 * mList holds the chosen name that getSelectedItem returns. On OK, only the cancellation title
 * passes the chosen reason and remark to the activity. The popup is then dismissed in either case.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoSelectCancleReasonView2 {
	private LinearLayout menuPop;
	private WindowManager.LayoutParams lp;
	private PopupWindow mPopupWindow;
	private LinearLayout mPopview;
	private TextView mPopview_title;
	private ListView mPopview_lv;
	private TextView mPopview_sure;
	private ImageView mPopview_delete;
	private EditText mPopview_et;

	private List<String> mList = new ArrayList<String>();
	private List<AllOrderInfoSearchShopInfo> mdata = new ArrayList<AllOrderInfoSearchShopInfo>();
	private String[] mReasonList = new String[] { "商品缺货", "客户申请取消", "测试订单",
			"重复订单", "逾期未支付", "无效订单" };
	private String[] mExceptionList = new String[] { "等待售后收货", "缺货", "留言与下单不符",
			"等待订单合并", "线上修改了地址", "发票金额不符", "用户已申请退款", "修改订单", "预售", "运费不足",
			"测试订单", "其它", "商品编码缺失", "数量巨大", "线上换了商品", "其它ERP已发货", "合并订单取消",
			"转到待审核", "线上锁定", "黑名单", "特殊单", "部分付款", "修改订单", "获取电子面单错误",
			"收货信息异常", "不明确分销", "合并订单线上修改地址", "分销预订单", "合并订单自动终止发货",
			"重复货到付款订单", "暂停发货", "没有任何可发货商品", "未设定快递", "组合装商品异常" };
	private AllOrderActivity mActivity;

	public OrderInfoSelectCancleReasonView2(final Context context,
			final String title) {

		// The context must be an AllOrderActivity; any other context fails this cast with a
		// ClassCastException before the popup is shown.
		mActivity = (AllOrderActivity) context;
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View pview = mLayoutInflater.inflate(
				R.layout.view_popupwindow_orderinfo_selectreason, null);
		// The width comes from DisplayUtil.dip2px applied to 300, and the height wraps the
		// content.
		final PopupWindow popWindow = new PopupWindow(pview,
				DisplayUtil.dip2px(context, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

		WindowManager.LayoutParams lParams = mActivity.getWindow()
				.getAttributes();
		// Setting the window alpha to 0.6 dims the activity while the popup is open; onDismiss
		// sets it back to 1.
		lParams.alpha = 0.6f;
		mActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mActivity.getWindow().setAttributes(lParams);
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
		// A background drawable is set so that, on Android versions that require one, outside
		// touches and the back key can dismiss the popup.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation(pview, Gravity.CENTER, 0, 0);
		popWindow.update();

		// Restores full window alpha whenever the popup closes, whether through OK, the delete
		// icon or an outside touch.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lParams = mActivity.getWindow()
						.getAttributes();
				lParams.alpha = 1f;
				mActivity
						.getWindow()
						.addFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mActivity.getWindow().setAttributes(lParams);
			}
		});

		mPopview_title = (TextView) pview
				.findViewById(R.id.orderinfo_selectreason_popview_title);
		mPopview_lv = (ListView) pview
				.findViewById(R.id.orderinfo_selectreason_popview_lv);
		mPopview_sure = (TextView) pview
				.findViewById(R.id.orderinfo_selectreason_popview_ok);
		mPopview_delete = (ImageView) pview
				.findViewById(R.id.orderinfo_selectreason_popview_delete);
		mPopview_et = (EditText) pview
				.findViewById(R.id.orderinfo_selectreason_popview_et);

		// A title matching neither string leaves mdata empty, so the list shows no rows.
		if ("转异常原因".equals(title)) {
			mdata = setData(mExceptionList);
		} else if ("取消订单原因".equals(title)) {
			mdata = setData(mReasonList);
		}
		mPopview_title.setText(title);
		mPopview_lv.setAdapter(new SimpleListAdapter(context, mdata));
		mPopview_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the "取消订单原因" title reaches the activity; for "转异常原因" or any other title, OK
				// just closes the popup. If no row is checked, an empty reason string is passed.
				if (!"转异常原因".equals(title) && "取消订单原因".equals(title)) {
					mActivity.cancleOrder(getSelectedItem(), getRemark());
				}
				popWindow.dismiss();
			}
		});

		mPopview_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * Appends one unselected bean per string to mdata and returns that same list, so the result
	 * includes whatever mdata already held.
	 */
	private List<AllOrderInfoSearchShopInfo> setData(String[] str) {
		for (int i = 0; i < str.length; i++) {
			AllOrderInfoSearchShopInfo bean = new AllOrderInfoSearchShopInfo();
			bean.shop_name = str[i];
			bean.isSelected = false;
			mdata.add(bean);
		}
		return mdata;
	}

	class SimpleListAdapter extends BaseAdapter {

		public SimpleListAdapter(Context context,
				List<AllOrderInfoSearchShopInfo> data) {
			mContext = context;
			mData = data;
		}

		private Context mContext;
		private List<AllOrderInfoSearchShopInfo> mData;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row gets a
			// fresh listener bound to its own bean.
			final HoldView holdView = new HoldView();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(
					R.layout.item_layout_ordercenter_popwindow, null);
			final AllOrderInfoSearchShopInfo mBean = mData.get(position);
			holdView.chechBox = (CheckBox) convertView
					.findViewById(R.id.view_checkbox);
			holdView.icon = (ImageView) convertView
					.findViewById(R.id.view_image);
			holdView.chechBox.setText("" + mBean.shop_name);
			// The checked state is restored before the listener is attached, so redrawing does not
			// trigger the selection logic.
			holdView.chechBox.setChecked(mBean.isSelected);
			if (mBean.isSelected) {
				holdView.icon.setImageResource(R.drawable.ico_status_ok);
			} else {
				holdView.icon.setImageDrawable(null);
			}
			holdView.chechBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								if (holdView.chechBox.isChecked()) {
									holdView.icon
											.setImageResource(R.drawable.ico_status_ok);
									// Clearing every bean before flagging this one keeps at most
									// one row selected; notifyDataSetChanged then redraws the
									// other rows unchecked.
									for (AllOrderInfoSearchShopInfo other : mData) {
										other.isSelected = false;
									}
									mBean.isSelected = true;
									// mList is reset to hold only this row's name; for example,
									// checking the third cancel reason leaves mList with just that
									// text.
									mList.clear();
									mList.add(mBean.shop_name);
									SimpleListAdapter.this.notifyDataSetChanged();
								} else {
									holdView.icon.setImageDrawable(null);
									mBean.isSelected = false;
									// Unchecking removes the name, so getSelectedItem falls back
									// to an empty string.
									mList.remove(mBean.shop_name);
								}
							} catch (Exception e) {
								// On any exception the row just loses its icon; neither the flags
								// nor mList are changed here.
								holdView.icon.setImageDrawable(null);
							}
						}
					});
			return convertView;
		}

		class HoldView {
			public CheckBox chechBox;
			public ImageView icon;
			public DefinedCheckBox skuImg;
		}
	}

	/**
	 * Reads the choice from mList rather than from the bean flags, returning an empty string when
	 * nothing is chosen.
	 */
	public String getSelectedItem() {
		if (mList != null && mList.size() > 0) {
			return mList.get(0);
		}
		return "";
	}

	/**
	 * Returns the EditText content as a string, or an empty string if getText gives null.
	 */
	public String getRemark() {
		if (mPopview_et.getText() != null) {
			return mPopview_et.getText().toString();
		}
		return "";
	}
}
