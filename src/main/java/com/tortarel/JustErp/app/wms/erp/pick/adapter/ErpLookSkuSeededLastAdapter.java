/*
 * BaseAdapter that shows every map in the list as one cell with "text" and "text2", an optional
 * background color on the whole cell and an optional text color on the second text. Clicking the
 * inner layout reports the cell's position, its "bgcolor" (empty when absent) and its "text2" to
 * the onBtnClick set through setOnClick. setOnClick has to be called before any cell is clicked,
 * because the click handler calls the callback directly. changeListData swaps in a new list and
 * redraws.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeededLastAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> mMenuList;
	private onBtnClick mBtnClick;

	public ErpLookSkuSeededLastAdapter(Context context, List<HashMap<String, String>> menuList) {
		// Throws ClassCastException unless the context is a BaseActivity.
		mContext = (BaseActivity) context;
		mMenuList = menuList;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mMenuList.size();
	}


	@Override
	public Object getItem(int position) {

		// Returns null for every position; callers read entries from their own list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeListData(List<HashMap<String, String>> menuList) {
		mMenuList = menuList;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> map;
		HoldView holdview;
		map = mMenuList.get(position);
		holdview = new HoldView();
		// A fresh view is inflated on each call, so nothing from an earlier cell carries over.
		convertView = inflater.inflate(R.layout.activity_erp_look_sku_seeded_last_item, null);
		holdview.skuIdText = (TextView) convertView.findViewById(R.id.text);
		holdview.infoText = (TextView) convertView.findViewById(R.id.text2);
		holdview.mLayoutLookSeedLast = (RelativeLayout) convertView.findViewById(R.id.layout_look_seed_last);
		if (map.containsKey("text")) {
			holdview.skuIdText.setText(map.get("text"));
		}
		if (map.containsKey("text2")) {
			holdview.infoText.setText(map.get("text2"));
		}
		if (map.containsKey("bgcolor")) {
			String str = map.get("bgcolor");
			if (!StringUtil.isEmpty(str)) {
				try {
					// Applied to the whole cell view and only on API 16 and above; a color string
					// that fails to parse is ignored.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
						convertView.setBackgroundColor(Color.parseColor(str));
				} catch (Exception e) {
				}
			}
		}
		if (map.containsKey("color")) {
			String str = map.get("color");
			if (!StringUtil.isEmpty(str)) {
				try {
					// Only the "text2" view is recolored; the first text keeps its layout color.
					holdview.infoText.setTextColor(Color.parseColor(str));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The final copies let the listener report the row it was built for.
		final int pos = position;
		holdview.mLayoutLookSeedLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = "";
				if (map.containsKey("bgcolor")) {
					str = map.get("bgcolor");
				}
				// HashMap.get returns null, so "text2" reaches the callback as null when the key
				// is absent.
				mBtnClick.click(pos,str, map.get("text2"));
			}
		});
		return convertView;
	}

	public void setOnClick(onBtnClick click) {
		mBtnClick = click;
	}

	public interface onBtnClick {
		public void click(int position, String bgcolor, String text2);
	}
	class HoldView {
		public TextView skuIdText;
		public TextView infoText;
		public RelativeLayout mLayoutLookSeedLast;
	}
}
