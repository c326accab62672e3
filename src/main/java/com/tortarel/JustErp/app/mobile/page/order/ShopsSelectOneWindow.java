/*
 * Pop-up window that lists shops with single-choice checkboxes and reports the chosen entries to a
 * listener on confirm. The window and its adapter share one list, so the taps the adapter records
 * are what doCommit reads back. The close button dismisses the window without reporting anything.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 公用店铺选择Pop
 * 
 */
public class ShopsSelectOneWindow extends MPopWindow implements
		android.view.View.OnClickListener {

	private ListView mListView;
	private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;
	private ShopListAdapter mAdapter;
	private TextView titleText;
	private boolean isAllSelected = false;
	private TextView allSelectText;

	private OnShopSelectCommitListener onShopSelectCommitListener;// 选择提交后结果返回监听

	public ShopsSelectOneWindow(View view, Activity activity) {
		super(view, activity);
		init(view, activity);
	}

	/**
	 * Hands the caller's own list to the adapter, so selection flags are written into the caller's
	 * objects.
	 */
	public void setShopBeanList(ArrayList<AllOrderInfoSearchShopInfo> submitList) {
		shopBeanList = submitList;
		mAdapter.changeData(shopBeanList);
	}
	
	public void setTitle(String title){
		titleText.setText(title);
	}

	private void init(View view, Context ctx) {
		titleText = (TextView) view.findViewById(R.id.ordersearch_popview_title);
		view.findViewById(R.id.ordersearch_popview_delete).setOnClickListener(this);
		view.findViewById(R.id.ordersearch_popview_sure).setOnClickListener(this);
		mListView = (ListView) view.findViewById(R.id.ordersearch_popview_lv);
		mAdapter = new ShopListAdapter(ctx);
		// Single-choice mode means doCommit finds at most one selected entry once the user has
		// tapped a row; entries the caller preselected count until then.
		mAdapter.setSingeChoose(true);
		mListView.setAdapter(mAdapter);

	}

	@Override
	/* 事件监听 */
	public void onClick(View v) {
		if(v.getId() == R.id.ordersearch_popview_sure){
			doCommit();
			dismiss();
		}else{
			// The close button dismisses without reporting a selection.
			dismiss();
		}
		
	}

    private void doCommit(){
    	// With no list or listener there is nothing to report, and onClick still closes the
    	// window.
    	if(shopBeanList==null||onShopSelectCommitListener==null)return;
    	String shopNames = "";
		List<Integer> shopIdList = new ArrayList<Integer>();
		for(int i=0;i<shopBeanList.size();i++){
			AllOrderInfoSearchShopInfo model = shopBeanList.get(i);
			if(model.isSelected){
				// Names are joined with a trailing bar that is removed below, so entries A and B
				// give "A|B". With nothing selected, the listener gets an empty string and an
				// empty id list.
				shopNames += model.shop_name+"|";
				shopIdList.add(Integer.valueOf(model.shop_id));
			}
		}
		if(shopNames.endsWith("|")){
			shopNames=shopNames.substring(0, shopNames.length()-1);
		}
		onShopSelectCommitListener.onShopSelecteCommit(shopNames, shopIdList);
    	
    }

	public void setOnShopSelectCommitListener(
			OnShopSelectCommitListener mOnShopSelectCommitListener) {
		this.onShopSelectCommitListener = mOnShopSelectCommitListener;
	}

	public interface OnShopSelectCommitListener {
		/**
		 * 选择提交后结果返回
		 * 
		 * @param chooseShopName
		 *            选择的店铺名拼接用"|"分割
		 * @param chooseShopidList
		 *            选择的店铺id
		 */
		public void onShopSelecteCommit(String chooseShopName,
				List<Integer> chooseShopidList);
	}

}
