/*
 * Shows one page of a list of string maps as fixed-height rows, each with a SKU label and a status
 * text. Paging works by adding pageIndex*pageSize to the position in the count, item, id and view
 * methods, so the full list stays in one place and the adapter shows a slice. The status comes
 * from "text2" with cancel or lack suffixes. Colors come from "bgcolor" and "color", and a batch
 * marker comes from "is_limit_producedbatch". Rows handle no clicks.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeededAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private List<HashMap<String, String>> mMenuList;
	private LayoutInflater inflater;
	private int mIndex;
	private int mPageSize;
	private int mHeight;

	public ErpLookSkuSeededAdapter(Context context,
			List<HashMap<String, String>> menuList, int pageIndex,
			int pageSize, int height) {
		super();
		mContext = (BaseActivity) context;
		mMenuList = menuList;
		inflater = mContext.getLayoutInflater();
		mIndex = pageIndex;
		mPageSize = pageSize;
		mHeight = height;
	}

	/**
	 * Returns a full page unless this is the last page, which gets the remainder. Example: 15
	 * items with pageSize 6 give 6, 6 and then 15 - 12 = 3.
	 */
	public int getCount() {
		return mMenuList.size() > (mIndex + 1) * mPageSize ? mPageSize
				: mMenuList.size() - mIndex * mPageSize;
	}

	public Object getItem(int position) {
		return mMenuList.get(position + mIndex * mPageSize);
	}

	public long getItemId(int position) {
		return position + mIndex * mPageSize;
	}

	public void changeListData(List<HashMap<String, String>> menuList) {
		mMenuList = menuList;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		// Shifted from a page-relative position to an index into the full list.
		position = position + mIndex * mPageSize;
		HashMap<String, String> mMap = mMenuList.get(position);
		final HoldView holder = new HoldView();
		// A new row is inflated on every call and convertView is ignored, so every visible setting
		// comes from this item's map or the layout's defaults.
		convertView = inflater.inflate(R.layout.activity_erp_look_sku_seeded_item, null);
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
		holder.skuIdText = (TextView) convertView.findViewById(R.id.tv_look_sku_seed_1);
		holder.infoText = (TextView) convertView.findViewById(R.id.tv_look_sku_seed_2);
		holder.mLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
		holder.layout_batch = (RelativeLayout) convertView.findViewById(R.id.layout_batch);

		if (mMap.containsKey("text")) {
			// The SKU text is 14sp for rows up to 50dp and 18sp up to 72dp. Taller rows keep the
			// layout size.
			if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
				holder.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else if (mHeight > DisplayUtil.dip2px(mContext, 50) && mHeight <= DisplayUtil.dip2px(mContext, 72)) {
				holder.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
			holder.skuIdText.setText(mMap.get("text"));
		}
		if (mMap.containsKey("text2")) {
			// The status text runs one step larger than the SKU text: 18sp up to 50dp and 22sp up
			// to 72dp.
			if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
				holder.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			} else if (mHeight > DisplayUtil.dip2px(mContext, 50) && mHeight <= DisplayUtil.dip2px(mContext, 72)) {
				holder.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
			// The "cancel_qty" key wins over "lack". Example with cancel_qty: text2 "0" shows 作废,
			// "3" shows "3,部分作废", and text2 already containing 作废 shows 部分作废. With only lack, "3"
			// shows "3,部分缺货", and text containing 缺货 shows just 部分缺货. With neither key, the raw
			// text is shown.
			if (mMap.containsKey("cancel_qty") && !mMap.get("text2").contains("作废")) {
				if (mMap.get("text2").equalsIgnoreCase("0")) {
					holder.infoText.setText("作废");
				} else {
					holder.infoText.setText(mMap.get("text2")
							+ ",部分作废");
				}
			} else if (mMap.containsKey("cancel_qty") && mMap.get("text2").contains("作废")) {
				holder.infoText.setText("部分作废");

			} else if (mMap.containsKey("lack") && !mMap.get("text2").contains("缺货")) {
				holder.infoText.setText(mMap.get("text2") + ",部分缺货");
			} else if (mMap.containsKey("lack") && mMap.get("text2").contains("缺货")) {
				holder.infoText.setText("部分缺货");
			} else {
				holder.infoText.setText(mMap.get("text2"));
			}
		}

		// A malformed color makes parseColor throw, and the catch keeps the layout's background.
		if (mMap.containsKey("bgcolor")) {
			String bgcolor = mMap.get("bgcolor");
			if (!StringUtil.isEmpty(bgcolor)) {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						holder.mLayout.setBackgroundColor(Color
								.parseColor(bgcolor));
					}
				} catch (Exception e) {
					e.getMessage().length();
				}
			}
		}
		// One parsed color goes to both texts; if parsing fails, the exception is logged and both
		// texts keep their layout colors.
		if (mMap.containsKey("color")) {
			String color = mMap.get("color");
			if (!StringUtil.isEmpty(color)) {
				try {
					holder.skuIdText.setTextColor(Color.parseColor(color));
					holder.infoText.setTextColor(Color.parseColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The batch marker is visible only for "true", ignoring case. A missing key or any other
		// value hides it.
		if (mMap.containsKey("is_limit_producedbatch")) {
			if (mMap.get("is_limit_producedbatch").equalsIgnoreCase("true")) {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						holder.layout_batch.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.getMessage().length();
				}
			} else {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						holder.layout_batch.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.getMessage().length();
				}
			}
		} else {
			try {
				if (Build.VERSION.SDK_INT >= 16) {
					holder.layout_batch.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.getMessage().length();
			}
		}
		return convertView;
	}

	class HoldView {
		private TextView skuIdText;
		private TextView infoText;
		private RelativeLayout mLayout;
		private RelativeLayout layout_batch;
	}
}
