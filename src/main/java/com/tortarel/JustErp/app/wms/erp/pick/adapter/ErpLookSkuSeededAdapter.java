/*
 * BaseAdapter that shows one page of a shared list of string maps: mIndex selects the page and
 * mPageSize its length, so every adapter position is shifted by mIndex * mPageSize into the list.
 * Each cell is inflated fresh with a fixed pixel height, and that height picks the text sizes. The
 * "text2" status is rewritten when "cancel_qty" or "lack" keys are present. Optional "bgcolor" and
 * "color" strings are parsed as colors, and "is_limit_producedbatch" toggles the batch marker. The
 * context must be a BaseActivity, because the constructor casts to it.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter;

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
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeededAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private BaseActivity mContext;
	private List<HashMap<String, String>> mMenuList;
	private int mIndex;
	private int mPageSize;
	private int mHeight;

	public ErpLookSkuSeededAdapter(Context context, List<HashMap<String, String>> menuList,
                                   int index, int pageSize, int itemHeight) {
		// Throws ClassCastException for any context that is not a BaseActivity.
		mContext = (BaseActivity) context;
		mMenuList = menuList;
		inflater = mContext.getLayoutInflater();
		mIndex = index;
		mPageSize = pageSize;
		mHeight = itemHeight;
	}

	@Override
	public int getCount() {
		// 最后一页时则使用剩余的listitem数量
		if (mMenuList.size() <= (mIndex + 1) * mPageSize) {
			return mMenuList.size() - mIndex * mPageSize;
		} else {
			return mPageSize;
		}
	}

	@Override
	public Object getItem(int position) {
		// Maps a page-local position to the list, e.g. page 1, size 10, position 4 gives item 14.
		return mMenuList.get(position + mIndex * mPageSize);
	}

	@Override
	public long getItemId(int position) {

		return position + mIndex * mPageSize;
	}

	public void changeListData(List<HashMap<String, String>> menuList) {
		mMenuList = menuList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int cpositon = position + mIndex * mPageSize;
		final HashMap<String, String> map;
		HoldView holdview;
		map = mMenuList.get(cpositon);
		holdview = new HoldView();
		// convertView is not reused; each call inflates a new cell and a new HoldView.
		convertView = inflater.inflate(R.layout.activity_erp_look_sku_seeded_item, null);
		// Every cell is forced to mHeight pixels, so all cells on the page are the same height.
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mHeight));
		holdview.skuIdText = (TextView) convertView.findViewById(R.id.tv_look_sku_seed_1);
		holdview.infoText = (TextView) convertView.findViewById(R.id.tv_look_sku_seed_2);
		holdview.mLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
		holdview.layout_batch = (RelativeLayout) convertView.findViewById(R.id.layout_batch);
		if (map.containsKey("text")) {
			// Text size tiers by cell height: up to 50dp gives 14sp and 50 to 72dp gives 18sp;
			// taller cells keep the layout's size.
			if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
				holdview.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else if (mHeight > DisplayUtil.dip2px(mContext, 50)
                    && mHeight <= DisplayUtil.dip2px(mContext, 72)) {
				holdview.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
			holdview.skuIdText.setText(map.get("text"));
		}
		if (map.containsKey("text2")) {
			// Same tiers as above, but larger for the info text: 18sp and 22sp.
			if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
				holdview.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			} else if (mHeight > DisplayUtil.dip2px(mContext, 50)
                    && mHeight <= DisplayUtil.dip2px(mContext, 72)) {
				holdview.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
			String strx = map.get("text2");
			DebugLog.e("seed_idx:",map.get("text"));
			DebugLog.e("seedbin:",strx);
			DebugLog.e("cancel_qty:",map.containsKey("cancel_qty")?map.get("cancel_qty"):"");
			// An empty "text2" leaves the info text as the layout set it.
			if(StringUtil.isNotEmpty(strx)) {
				// Checks run in order, so "cancel_qty" wins over "lack", and only whether a key
				// exists matters, not its value; e.g. "A3" with a "lack" key shows "A3,部分缺货".
				if (map.containsKey("cancel_qty") && strx.contains("作废")) {
					holdview.infoText.setText("作废");
				} else if (map.containsKey("cancel_qty")) {
					holdview.infoText.setText(strx + ",部分作废");
				} else if (map.containsKey("lack") && !strx.contains("缺货")) {
					holdview.infoText.setText(strx + ",部分缺货");
				} else if (map.containsKey("lack") && strx.contains("缺货")) {
					holdview.infoText.setText("部分缺货");
				} else {
					holdview.infoText.setText(map.get("text2"));
				}
			}
		}
		if (map.containsKey("bgcolor")) {
			String str = map.get("bgcolor");
			if (!StringUtil.isEmpty(str)) {
				try {
					// The background is applied only on API 16 and above; unparsable colors are
					// caught, and the cell keeps its layout background.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
						holdview.mLayout.setBackgroundColor(Color.parseColor(str));
				} catch (Exception e) {
					e.getMessage().length();
				}
			}
		}
		if (map.containsKey("color")) {
			String str = map.get("color");
			if (!StringUtil.isEmpty(str)) {
				try {
					// One color for both texts; if parsing throws on the first call, neither text
					// color changes.
					holdview.skuIdText.setTextColor(Color.parseColor(str));
					holdview.infoText.setTextColor(Color.parseColor(str));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (map.containsKey("is_limit_producedbatch")) {
			// Compared ignoring case, so "TRUE" also shows the batch marker; any other value hides
			// it.
			if (map.get("is_limit_producedbatch").equalsIgnoreCase("true")) {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						holdview.layout_batch.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.getMessage().length();
				}
			} else {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						holdview.layout_batch.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.getMessage().length();
				}
			}
		}else {
			// A missing key hides the batch marker as well.
			try {
				if (Build.VERSION.SDK_INT >= 16) {
					holdview.layout_batch.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.getMessage().length();
			}
		}
		return convertView;
	}

	class HoldView {
		private RelativeLayout mLayout,layout_batch;
		private TextView skuIdText;
		private TextView infoText;
	}
}
