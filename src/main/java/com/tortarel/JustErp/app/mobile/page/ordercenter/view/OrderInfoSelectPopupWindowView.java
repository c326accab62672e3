/*
 * Shows a popup over a dimmed activity that lists shops with checkboxes, tracks which list
 * positions are selected, and hands those positions to the owning search activity on confirm. The
 * constructor builds and shows the window at once, then wires the confirm, select-all toggle and
 * close controls. The inner adapter draws one checkbox row per shop. Selection is kept in two
 * places that must stay in step: each shop's isSelected flag, which the adapter renders, and the
 * shared index list, which confirm and getSelectedShop return.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderCenterSeachActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoSelectPopupWindowView {
	
	 
	/**
	 * Positions in the shop list that are currently checked. Row checkbox changes and the
	 * select-all toggle fill it, and it is passed as the same list object to the activity on
	 * confirm.
	 */
	private List<Integer> mList=new ArrayList<Integer>();
	private PopupWindow mPopupWindow;
	private LinearLayout mOrderinfo_popview;
	 
	private WindowManager.LayoutParams lp;
	private TextView mOrderinfo_popview_title;
	private ListView mOrderinfo_popview_lv;
	private LinearLayout menuPop;
	private TextView mOrderinfo_popview_sure;
	private TextView mOrderinfo_popview_canlce;
	private ImageView mOrdersearch_popview_delete;
	private AllOrderCenterSeachActivity mActivity;
	private SimpleListAdapter mAdapter;
	
	
	/**
	 * The context must be an AllOrderCenterSeachActivity, because it is cast to one to dim its
	 * window and receive the result; any other context throws ClassCastException here.
	 */
	public OrderInfoSelectPopupWindowView(final Context context,String title,final List<AllOrderInfoSearchShopInfo> mdata) {
		mActivity=(AllOrderCenterSeachActivity) context;
		
		View view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow_ordersearch_selectshop, null);
		 final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		WindowManager.LayoutParams lp =mActivity.getWindow().getAttributes();
        // Dims the activity behind the popup by lowering its window alpha to 0.4. The dismiss
        // listener below restores alpha 1.0 and clears the flag, so every way of closing the popup
        // undoes this.
        lp.alpha=0.4f;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
        
		
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
		// A background drawable, together with outside-touchable, lets taps outside the popup
		// dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable()); 
		popWindow.setOutsideTouchable(true); 
		// Anchored at the top and pushed down by the status bar height plus 113 dp (40 + 73)
		// converted to pixels.
		popWindow.showAtLocation(view, Gravity.TOP, 0,getActionBarHeight(context)+DisplayUtil.dip2px(context, 40+73));
		popWindow.update();
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	
			@Override
			public void onDismiss() {
				 //还原窗口透明度
		        WindowManager.LayoutParams lp =mActivity.getWindow().getAttributes();
		        lp.alpha=1.0f;
		        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		        mActivity.getWindow().setAttributes(lp);
			}
		});
		
		
		mOrderinfo_popview_title = (TextView) view.findViewById(R.id.ordersearch_popview_title);
		mOrderinfo_popview_lv = (ListView) view.findViewById(R.id.ordersearch_popview_lv);
		mOrderinfo_popview_sure = (TextView) view.findViewById(R.id.ordersearch_popview_sure);
		mOrderinfo_popview_canlce = (TextView) view.findViewById(R.id.ordersearch_popview_cancle);
		mOrdersearch_popview_delete = (ImageView) view.findViewById(R.id.ordersearch_popview_delete);
		
		
		mAdapter = new SimpleListAdapter(context, mdata);
		mOrderinfo_popview_lv.setAdapter(mAdapter);
		
		//确定点击操作
		mOrderinfo_popview_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Hands over the live index list; the dismiss that follows fires the listener that
				// undims the activity.
				mActivity.handlePopupWindowDeal(mList);
				popWindow.dismiss();
			}

		});
		mOrderinfo_popview_canlce.setText("全选");
		//全选/全不选切换
		mOrderinfo_popview_canlce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The label also serves as the state: "全选" means not everything is selected yet.
				// Trace with 3 shops and label "全选": isAllSelected is false, the label becomes
				// "全不选", every isSelected becomes true and the list becomes [0, 1, 2]. A second
				// tap clears all the flags and leaves the list empty.
				boolean isAllSelected =!(mOrderinfo_popview_canlce.getText().toString().equals("全选"));
				
				mOrderinfo_popview_canlce.setText(!isAllSelected?"全不选":"全选");
                 
				mList.clear();
				for (int i = 0; i < mdata.size(); i++) {
				 mdata.get(i).isSelected=!isAllSelected;
				 if (!isAllSelected) {
					mList.add(i);
				  }

				}
				// Redraws the rows from the updated isSelected flags.
				mAdapter.notifyDataSetChanged();
			}

		});

		mOrdersearch_popview_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
			}

		});

	}

	 
	//获取状态栏的高度
	private int getActionBarHeight(final Context context){
	        // Looks up the platform's status_bar_height dimension by name. If it is missing or the
	        // lookup throws, 0 is returned, and the popup is offset by the fixed dp amount alone.
	        int result = 0;
	        try {
	            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	            if(resourceId > 0)
	                result = context.getResources().getDimensionPixelSize(resourceId);
	        } catch(Exception e) {}
	        return result;
	    }
	 
	 /**
	  * Returns null rather than an empty list when nothing is selected, so callers must check for
	  * null.
	  */
	 public  List<Integer> getSelectedShop(){
		 if (mList!=null && mList.size()>0) {
			  return mList;
		 }
		  return null;
	 }
	 
	/**
	 * Renders rows from the same list the popup toggles, so flag changes appear after
	 * notifyDataSetChanged.
	 */
	class SimpleListAdapter extends BaseAdapter {
		private List<AllOrderInfoSearchShopInfo> mData;
		private Context mContext;

		public SimpleListAdapter(Context context,
				List<AllOrderInfoSearchShopInfo> data) {
			mContext = context;
			mData = data;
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
			// A fresh row is inflated on every call and the recycled view is not reused; the
			// holder only groups this row's views for its listener.
			final HoldView holdView = new HoldView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_layout_ordercenter_popwindow, null);
			final AllOrderInfoSearchShopInfo mBean = mData.get(position);
			holdView.chechBox = (CheckBox) convertView.findViewById(R.id.view_checkbox);
             holdView.icon  = (ImageView)convertView.findViewById(R.id.view_image);
			holdView.chechBox.setText(""+mBean.shop_name);
			// The checked state and tick icon are applied before the listener is attached, so
			// restoring a row's state does not add or remove its position in the selection list.
			holdView.chechBox.setChecked(mBean.isSelected);
			if (mBean.isSelected) {
				holdView.icon.setImageResource(R.drawable.duihao);
			} else {
				holdView.icon.setImageDrawable(null);
			}
			 holdView.chechBox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					 try {
						 // Updates the tick icon, the shop's flag and the index list together.
						 // Integer.valueOf makes remove drop the position by value instead of
						 // treating it as a list index.
						 if (holdView.chechBox.isChecked()) {
								holdView.icon.setImageResource(R.drawable.duihao);
								mBean.isSelected = true;
								mList.add(position);
							} else {
								holdView.icon.setImageDrawable(null);
								mBean.isSelected = false;
								mList.remove(Integer.valueOf(position));
							}	
					} catch (Exception e) {
						holdView.icon.setImageDrawable(null);
					}
				}
			}); 
			return convertView;
		}

		class HoldView {
			public ImageView icon;
			public CheckBox chechBox;

			public DefinedCheckBox skuImg;
		}
		 
	}
 

}
