/*
 * Shows a centered dialog that lists order reasons as single-choice rows plus a free-text remark,
 * and passes the chosen pair to the hosting activity. The constructor picks one of two fixed
 * reason arrays by the title string and wraps each entry in a bean with an isSelected flag.
 * SimpleListAdapter shows those beans, and its row events keep at most one bean selected through
 * changeData. The confirm button reads getSelectedItem and getRemark and calls cancleOrder.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import java.util.ArrayList;
import java.util.List;

public class AllOrderSelectCancleReasonView {
	private PopupWindow mPopupWindow;
	private LinearLayout mPopview;
	private LinearLayout menuPop;
	private WindowManager.LayoutParams lp;
	private List<String> mList = new ArrayList<String>();
	private TextView mPopview_title;
	private EditText mPopview_et;
	private TextView mPopview_sure;
	private ImageView mPopview_delete;
	private ListView mPopview_lv;
	/**
	 * The adapter, changeData and getSelectedItem all share this list, and its isSelected flags
	 * are the only record of the user's choice.
	 */
	private List<AllOrderInfoSearchShopInfo> mdata = new ArrayList<AllOrderInfoSearchShopInfo>();
	private AllOrderActivity mActivity;
	private String[] mReasonList = { "商品缺货", "客户申请取消", "测试订单", "重复订单", "逾期未支付", "无效订单" };
	private String[] mExceptionList = { "等待售后收货", "缺货", "留言与下单不符", "等待订单合并",
			"线上修改了地址", "发票金额不符", "用户已申请退款", "修改订单", "预售", "运费不足", "测试订单",
			"其它", "商品编码缺失", "数量巨大", "线上换了商品", "其它ERP已发货", "合并订单取消", "转到待审核",
			"线上锁定", "黑名单", "特殊单", "部分付款", "修改订单", "获取电子面单错误", "收货信息异常",
			"不明确分销", "合并订单线上修改地址", "分销预订单", "合并订单自动终止发货", "重复货到付款订单",
			"暂停发货", "没有任何可发货商品", "未设定快递", "组合装商品异常" };

	/**
	 * 构造器，初始化
	 */
	public AllOrderSelectCancleReasonView(final Context mContext,
			String exception_content) {
		// The context must be an AllOrderActivity, or this cast throws ClassCastException.
		mActivity = (AllOrderActivity) mContext;
		final AlertDialog builder = new AlertDialog.Builder(mContext).create();
		// The dialog is shown before its content is replaced because AlertDialog builds its own
		// window content on first show, which would overwrite a layout set earlier.
		builder.show();
		builder.getWindow().setContentView(
				R.layout.view_popupwindow_orderinfo_selectreason);
		Window window = builder.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Clearing this flag lets the EditText in the dialog open the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mPopview_title = (TextView) builder
				.findViewById(R.id.orderinfo_selectreason_popview_title);
		mPopview_lv = (ListView) builder
				.findViewById(R.id.orderinfo_selectreason_popview_lv);
		mPopview_sure = (TextView) builder
				.findViewById(R.id.orderinfo_selectreason_popview_ok);
		mPopview_delete = (ImageView) builder
				.findViewById(R.id.orderinfo_selectreason_popview_delete);
		mPopview_et = (EditText) builder
				.findViewById(R.id.orderinfo_selectreason_popview_et);

		// The first title string selects mExceptionList and the second selects mReasonList; any
		// other title leaves mdata empty, so no rows show and confirm sends an empty reason.
		if ("转异常原因".equals(exception_content)) {
			mdata = setData(mExceptionList);
		} else if ("取消订单原因".equals(exception_content)) {
			mdata = setData(mReasonList);
		}

		mPopview_title.setText(exception_content);
		mPopview_lv.setAdapter(new SimpleListAdapter(mContext, mdata));
		mPopview_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.cancleOrder(getSelectedItem(), getRemark());
				builder.dismiss();
			}
		});
		mPopview_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}

	/**
	 * Appends one unselected bean per string to mdata and returns that same list.
	 */
	private List<AllOrderInfoSearchShopInfo> setData(String[] list) {
		for (int i = 0; i < list.length; i++) {
			AllOrderInfoSearchShopInfo data = new AllOrderInfoSearchShopInfo();
			data.shop_name = list[i];
			data.isSelected = false;
			mdata.add(data);
		}
		return mdata;
	}

	/**
	 * 改变选项
	 */
	private void changeData(int location) {
		// Leaves only index location selected: for location 2 in a six-item list, beans 0, 1, 3, 4
		// and 5 end false and bean 2 ends true. A location outside 0..size-1 clears every flag.
		for (int i = 0; i < mdata.size(); i++) {
			mdata.get(i).isSelected = false;
			if (location == i)
				mdata.get(i).isSelected = true;
		}
	}

	// 获取选中的原因
	public String getSelectedItem() {
		// Returns the first selected bean's name, or an empty string when no row is checked.
		for (int i = 0; i < mdata.size(); i++) {
			if (mdata.get(i).isSelected)
				return mdata.get(i).shop_name;
		}
		return "";
	}

	public String getRemark() {
		if (mPopview_et.getText() != null)
			return mPopview_et.getText().toString();
		return "";
	}

	/**
	 * 显示的列表与选项的Unit
	 */
	class SimpleListAdapter extends BaseAdapter {
		private Context mContext;
		private List<AllOrderInfoSearchShopInfo> mData;

		public SimpleListAdapter(Context context,
				List<AllOrderInfoSearchShopInfo> list) {
			mContext = context;
			mData = list;
		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh row, so the listener below is bound to this row's
			// position and bean only.
			convertView = null;
			final HoldView holdView = new HoldView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_layout_ordercenter_popwindow, null);
			final AllOrderInfoSearchShopInfo mBean = mData.get(position);
			holdView.chechBox = (CheckBox) convertView
					.findViewById(R.id.view_checkbox);
			holdView.icon = (ImageView) convertView
					.findViewById(R.id.view_image);
			holdView.chechBox.setText("" + mBean.shop_name);
			// The checked state is set before the listener is attached, so restoring it from the
			// bean does not fire onCheckedChanged.
			holdView.chechBox.setChecked(mBean.isSelected);
			if (mBean.isSelected) {
				holdView.icon.setImageResource(R.drawable.item_selected);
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
											.setImageResource(R.drawable.item_selected);
									mBean.isSelected = true;
									mList.clear();
									// changeData clears every other bean, and notifyDataSetChanged
									// redraws all rows, which gives single-choice behavior.
									changeData(position);
									SimpleListAdapter.this
											.notifyDataSetChanged();
								} else {
									holdView.icon.setImageDrawable(null);
									// Unchecking clears only this bean, leaving nothing selected.
									mBean.isSelected = false;
								}
							} catch (Exception e) {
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

}
