/*
 * Lists every map in the given list, without paging, as a row with "text" and "text2" shown
 * exactly as stored. An optional "bgcolor" colors the whole row, and an optional "color" colors
 * only the second text. changeListData swaps in a new list and redraws.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeededLastAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private List<HashMap<String, String>> mMenuList;
	private LayoutInflater inflater;

	public ErpLookSkuSeededLastAdapter(Context context,
			List<HashMap<String, String>> menuList) {
		super();
		mContext = (BaseActivity) context;
		mMenuList = menuList;
		inflater = mContext.getLayoutInflater();
	}

	public int getCount() {
		return mMenuList.size();
	}

	public Object getItem(int position) {
		// Always returns null rather than the map; row data is read only inside getView.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void changeListData(List<HashMap<String, String>> menuList) {
		mMenuList = menuList;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> mMap = mMenuList.get(position);
		HoldView holdView = new HoldView();
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's defaults.
		convertView = inflater.inflate(
				R.layout.activity_erp_look_sku_seeded_last_item, null);
		holdView.skuIdText = (TextView) convertView.findViewById(R.id.text);
		holdView.infoText = (TextView) convertView.findViewById(R.id.text2);
		if (mMap.containsKey("text")) {
			holdView.skuIdText.setText(mMap.get("text"));
		}
		if (mMap.containsKey("text2")) {
			holdView.infoText.setText(mMap.get("text2"));
		}

		// The background goes on the whole row view. A malformed color string is dropped silently,
		// and the layout's background stays.
		if (mMap.containsKey("bgcolor")) {
			String bgcolor = mMap.get("bgcolor");
			if (!StringUtil.isEmpty(bgcolor)) {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						convertView.setBackgroundColor(Color
								.parseColor(bgcolor));
					}
				} catch (Exception e) {
				}
			}
		}
		// Only the second text is colored, and the SKU text keeps its layout color. A parse
		// failure is logged and changes nothing.
		if (mMap.containsKey("color")) {
			String color = mMap.get("color");
			if (!StringUtil.isEmpty(color)) {
				try {
					holdView.infoText.setTextColor(Color.parseColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	class HoldView {
		public TextView skuIdText;
		public TextView infoText;
	}
}
