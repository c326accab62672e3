/*
 * Shows after-sale SKU rows in a plain list backed by a List of ExpressSku. getView inflates
 * layout_erp_afterscan_item only when no recycled view is passed and keeps its child views in a
 * HoldView stored as the view's tag. It then fills the change flag, SKU text, bins, amount,
 * quantities, stock and picture for the position. changeListData swaps the list and redraws.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSku;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ErpAfterScanListViewAdapter extends BaseAdapter {
	private BaseActivity mContext;

	private List<ExpressSku> mExpressSku ; 
	private JSONArray _POItems = new JSONArray();
	private  JSONObject _UnIoItems = new JSONObject();
	private HashMap<String,String> bins = new HashMap<String,String>();
	private LayoutInflater inflater;
	/**
	 * The context is cast to BaseActivity because its inflater and image loading are used, so
	 * passing any other Context throws ClassCastException.
	 */
	public  ErpAfterScanListViewAdapter(Context context, List<ExpressSku> expressSku) {
		mContext = (BaseActivity) context;
		mExpressSku = expressSku;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpressSku expressSku =  mExpressSku.get(position);
		// A new HoldView is created on every call, but it is replaced by the tagged one whenever a
		// view is recycled.
		HoldView holder = new HoldView();
		if (convertView!=null) {
			holder = (HoldView) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.layout_erp_afterscan_item, null);
			holder.tv_change_flag = (TextView) convertView.findViewById(R.id.tv_change_flag);
			holder.tv_skuInfo = (TextView) convertView.findViewById(R.id.tv_skuInfo);
			holder.tv_bins = (TextView) convertView.findViewById(R.id.tv_bins);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
			holder.tv_register_r = (TextView) convertView.findViewById(R.id.tv_register_r);
			holder.sku_item_img = (ImageView) convertView.findViewById(R.id.sku_item_img);
			holder.tv_qty = (TextView) convertView.findViewById(R.id.tv_qty);
			convertView.setTag(holder);
		}
		// The flag shows only for rows whose type matches the literal marker, ignoring case. The
		// SKU text falls back to sku_name when name is empty and shows spec as it is, for example
		// "A1 Cap/Red".
		holder.tv_change_flag.setVisibility(expressSku.type.equalsIgnoreCase("换货")?View.VISIBLE:View.GONE);
		holder.tv_skuInfo.setText(String.format("%s %s/%s", expressSku.sku_id, StringUtil.isEmpty(expressSku.name)?expressSku.sku_name:expressSku.name,expressSku.spec));
		holder.tv_bins.setText(expressSku.bins==null ? "-" : expressSku.bins);
		holder.tv_amount.setText(expressSku.amount==null?"0":expressSku.amount);
		holder.tv_register_r.setText(String.format("%d/%d", expressSku.register_qty,expressSku.r_qty));
		holder.tv_qty.setText(String.format("%d",expressSku.getQty()));
		holder.tv_stock.setText(String.format("%d", expressSku.stock));

		if (!StringUtil.isEmpty(expressSku.getPic())) {
			mContext.gotoShowImgActUrl(expressSku.getPic(), holder.sku_item_img, false);
		}
		return convertView;
	}

	/**
	 * Two view types are declared while every position reports type 1. The count must stay above
	 * any type getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	/**
	 * The row count comes straight from the list, so the list has to be non-null whenever the list
	 * view asks for it.
	 */
	@Override
	public int getCount() {
		return mExpressSku.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the row list and stores the other three arguments before asking for a redraw.
	 */
	public void changeListData(List<ExpressSku> expressSku,HashMap<String,String> _bins,JSONArray POItems,JSONObject UnIoItems) {
		mExpressSku = expressSku;
		bins = _bins;
		_POItems = POItems;
		_UnIoItems = UnIoItems;
		notifyDataSetChanged();
	}
	class HoldView {
		public TextView tv_change_flag;
		public TextView tv_skuInfo;
		public TextView tv_bins;
		public TextView tv_amount;
		public TextView tv_stock;
		public TextView tv_register_r;
		public TextView tv_qty;
		public ImageView sku_item_img;
	}
}
