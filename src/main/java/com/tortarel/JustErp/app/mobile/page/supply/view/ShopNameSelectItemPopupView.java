/*
 * Shows a dimmed, top-anchored popup that lists shops as checkboxes with a select-all toggle, and
 * collects the checked MenuBean items. The constructor builds and shows the window at once. The
 * adapter's getView and the checkbox listeners keep each bean's isSelected flag in step with the
 * shared mList, and after every toggle checkIsSelectAll updates the select-all icon and
 * isSelectAllFlag. On confirm the list goes to the suggest activity's handler, and getSelectedShop
 * exposes the same list. Closing the popup through dismiss restores the activity window's alpha
 * and dim flag.
 */
package com.tortarel.JustErp.app.mobile.page.supply.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.DefinedCheckBox;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseRecommendSeachActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSuggestSeachActivity;
import com.tortarel.JustErp.app.mobile.page.supply.bean.MenuBean;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopNameSelectItemPopupView {

	private MobileBaseActivity mActivity;
	private PurchaseRecommendSeachActivity recommendActivity;
	private TextView mOrderinfo_popview_sure;
	private TextView mOrderinfo_popview_canlce;
	private ListView mOrderinfo_popview_lv;
	private LinearLayout selectAllBtn;
	private ImageView selectImg;// 选择按钮

	private PurchaseSuggestSeachActivity suggestSeachActivity;
	private WindowManager.LayoutParams lp;
	/**
	 * Records whether the select-all icon shows the checked state; the select-all button reads it
	 * to choose between clearing and filling the selection.
	 */
	private boolean isSelectAllFlag = false;
	private SimpleListAdapter mAdapter;
	/**
	 * Beans the user has selected, in the order they were added. getView and the checkbox listener
	 * fill it, the select-all methods reset it, and getSelectedShop and the confirm handler hand
	 * it out as is.
	 */
	private List<MenuBean> mList = new ArrayList<MenuBean>();
	/**
	 * The caller's list itself. The adapter renders it and isSelected is written straight onto its
	 * beans, so the caller sees selection changes on the same objects.
	 */
	private List<MenuBean> mMenuBeanList;

	public ShopNameSelectItemPopupView(final Context context, final String title,
			final List<MenuBean> menuBeanList) {
		mMenuBeanList = menuBeanList;

		mActivity = (MobileBaseActivity) context;
		// Chooses the host by class name. A name containing "RecommendSeach" after its first
		// character becomes recommendActivity; any other context is cast to the suggest activity,
		// so a context of neither type fails here with a ClassCastException.
		if (context.getClass().getName().indexOf("RecommendSeach") > 0) {
			recommendActivity = (PurchaseRecommendSeachActivity) mActivity;
		} else {
			suggestSeachActivity = (PurchaseSuggestSeachActivity) mActivity;
		}

		View view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_selectshop, null);

		final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Dims the activity under the popup to 40% alpha. onDismiss reverses both the alpha and
		// the flag, so every way of closing the popup must go through dismiss.
		lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mActivity.getWindow().setAttributes(lp);
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
		// A non-null background is what lets the outside-touch setting close the popup on taps
		// outside it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		// Anchors the popup's top edge at 113 dp, converted to pixels, plus the height returned by
		// getActionBarHeight.
		popWindow.showAtLocation(view, Gravity.TOP, 0, DisplayUtil.dip2px(context, 113) + getActionBarHeight(context));
		popWindow.update();

		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mActivity.getWindow().setAttributes(lp);
			}
		});

		selectAllBtn = (LinearLayout) view.findViewById(R.id.ordersearch_popview_selectAll);
		mOrderinfo_popview_lv = (ListView) view.findViewById(R.id.ordersearch_popview_lv);
		mOrderinfo_popview_sure = (TextView) view.findViewById(R.id.ordersearch_popview_sure);
		mOrderinfo_popview_canlce = (TextView) view.findViewById(R.id.ordersearch_popview_cancle);
		selectImg = (ImageView) view.findViewById(R.id.ordersearch_popview_select_img);

		mAdapter = new SimpleListAdapter(context, mMenuBeanList);
		mOrderinfo_popview_lv.setAdapter(mAdapter);

		mOrderinfo_popview_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the suggest activity receives the selection here. With the recommend
				// activity the popup just closes, and the caller reads the selection through
				// getSelectedShop.
				if (recommendActivity == null) {
					suggestSeachActivity.handlePopupWindowDeal(mList);
				}
				popWindow.dismiss();
			}
		});

		mOrderinfo_popview_canlce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		// 全选按钮
		selectAllBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelectAllFlag) {
					updateAllUnChoiceState();
				} else {
					updateAllChoiceState();
				}
				// Re-renders every row from the updated isSelected flags so the checkboxes match
				// the new state.
				mAdapter.changeDataList(mMenuBeanList);
			}
		});

	}

	/**
	 * 改变背景图标状态(全选)
	 */
	private void updateAllChoiceState() {
		selectImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_status_ok));
		isSelectAllFlag = true;
		// Rebuilds the selection from scratch so it holds each bean once, then marks every bean
		// selected.
		mList.clear();
		mList.addAll(mMenuBeanList);
		for (MenuBean mBean : mMenuBeanList) {
			mBean.isSelected = isSelectAllFlag;
		}
	}

	/**
	 * (全不选)
	 */
	private void updateAllUnChoiceState() {
		selectImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_status_cancel));
		isSelectAllFlag = false;
		mList.clear();
		for (MenuBean mBean : mMenuBeanList) {
			mBean.isSelected = isSelectAllFlag;
		}
	}

	/**
	 * 改变背景图标状态(选个别)
	 */
	private void updateUnAllChoiceState() {
		selectImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_status_cancel));
		isSelectAllFlag = false;
	}

	/**
	 * 检测是否已经选中了全部了
	 */
	private void checkIsSelectAll() {
		// Compares counts only. With 3 shops, checking the third brings mList to 3, equal to 3, so
		// the full select-all path runs and rewrites mList. Unchecking one after that drops the
		// count to 2, and only the icon and flag change.
		if (mList.size() == mMenuBeanList.size()) {
			updateAllChoiceState();
		} else {
			updateUnAllChoiceState();
		}
	}

	// 店铺列表适配器
	class SimpleListAdapter extends BaseAdapter {
		private Context mContext;
		private List<MenuBean> mData;

		public SimpleListAdapter(Context context, List<MenuBean> data) {
			mContext = context;
			mData = data;
		}

		/**
		 * Swaps the backing list and asks the ListView to redraw all rows.
		 */
		public void changeDataList(List<MenuBean> data) {
			mData = data;
			this.notifyDataSetChanged();
		}

		class HoldView {
			public ImageView icon;
			public CheckBox chechBox;
			public DefinedCheckBox skuImg;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView, so no listener
			// from an earlier binding stays attached to the row.
			final HoldView holdView = new HoldView();
			View mView = null;
			mView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_ordercenter_popwindow, null);
			final MenuBean mBean = mData.get(position);

			holdView.chechBox = (CheckBox) mView.findViewById(R.id.view_checkbox);
			holdView.icon = (ImageView) mView.findViewById(R.id.view_image);

			holdView.chechBox.setText(mBean.name);
			// Sets the checked state before the listener is attached, so binding a row does not
			// fire onCheckedChanged.
			holdView.chechBox.setChecked(mBean.isSelected);
			if (mBean.isSelected) {
				holdView.icon.setImageResource(R.drawable.item_selected);
				// Rows already marked selected, such as after select-all, are recorded in mList
				// when drawn; the contains check keeps redraws from adding them twice.
				if (!mList.contains(mBean)) {
					mList.add(mBean);
				}
			} else {
				holdView.icon.setImageDrawable(null);
			}

			holdView.chechBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (holdView.chechBox.isChecked()) {
							holdView.icon.setImageResource(R.drawable.item_selected);
							mBean.isSelected = true;
							mList.add(mBean);
						} else {
							holdView.icon.setImageDrawable(null);
							mBean.isSelected = false;
							mList.remove(mBean);
						}
						// Re-evaluates the select-all state after each single toggle so the header
						// icon follows individual changes.
						checkIsSelectAll();
					} catch (Exception e) {
						// On any failure only the row's selected mark is cleared; the bean and
						// mList keep whatever state they had reached.
						holdView.icon.setImageDrawable(null);
					}
				}
			});

			return mView;
		}

	}

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns its pixel size. It
	 * returns 0 when the resource is absent or the lookup throws.
	 */
	private int getActionBarHeight(final Context context) {
		int result = 0;

		try {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = context.getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception ignore) {

		}

		return result;
	}

	// 获得选择的店铺
	public List<MenuBean> getSelectedShop() {
		// Returns null rather than an empty list when nothing is selected. Otherwise it returns
		// the live list, which later toggles keep changing.
		if (mList == null || mList.size() <= 0) {
			return null;
		}
		return mList;
	}
}
