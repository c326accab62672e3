/*
 * Shows one page of a list of string maps as fixed-height rows. Each row carries a SKU label, a
 * status line built from "text2" with cancel or lack suffixes, optional background and text
 * colors, and a batch marker. The page is set by pageIndex and pageSize at construction. getCount,
 * getItem, getItemId and getView all add pageIndex*pageSize to the position, so the list holds
 * every page and the adapter shows one slice. A long press on a row sends its SKU text, raw
 * "text2" value and background color to the callback given to setOnBtnLack, so that callback must
 * be set before rows can be long-pressed.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeedNewAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private List<HashMap<String, String>> mMenuList;
	private LayoutInflater inflater;
	private int mIndex;
	private int mPageSize;
	private int mHeight;
	/**
	 * Receives row long presses; it is set only through setOnBtnLack.
	 */
	private onBtnLack mBtnLack;

	public ErpLookSkuSeedNewAdapter(Context context,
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
	 * skuid is the SKU text as shown on the row. Qty is the map's raw "text2" value, which is null
	 * when that key is absent. bgcolor is the map's "bgcolor" value, or an empty string when the
	 * key is missing.
	 */
	public interface onBtnLack {
		void lack(String skuid, String Qty, String bgcolor);
	}

	public void setOnBtnLack(onBtnLack back) {
		this.mBtnLack = back;
	}

	/**
	 * Returns a full page when items exist past this page, otherwise the remainder. Example: 23
	 * items with pageSize 10 give 10 for pages 0 and 1, and 23 - 20 = 3 for page 2.
	 */
	public int getCount() {
		return mMenuList.size() > (mIndex + 1) * mPageSize ? mPageSize
				: mMenuList.size() - mIndex * mPageSize;
	}

	public Object getItem(int position) {
		// The position is relative to the page, so it is shifted into the full list.
		return mMenuList.get(position + mIndex * mPageSize);
	}

	public long getItemId(int position) {
		return position + mIndex * mPageSize;
	}

	/**
	 * Only the list is replaced; the page index and size stay, so the count is worked out again
	 * against the new list.
	 */
	public void changeListData(List<HashMap<String, String>> menuList) {
		mMenuList = menuList;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		// From here on, position indexes the full list, and the long-press data below comes from
		// this item.
		position = position + mIndex * mPageSize;
		final HashMap<String, String> mMap = mMenuList.get(position);
		final HoldView holdView = new HoldView();
		// A new row is inflated on every call and convertView is not reused. Each row therefore
		// starts from the layout's defaults, and nothing from a recycled row carries over.
		convertView = inflater.inflate(
				R.layout.activity_erp_look_sku_seeded_item_new, null);
		// Every row gets the height given at construction, and that height also picks the font
		// sizes below.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mHeight));
		holdView.skuIdText = (AutofitTextView) convertView
				.findViewById(R.id.text);
		holdView.normalText = (AutofitTextView) convertView
				.findViewById(R.id.layout_normal_text2);
		holdView.infoText = (AutofitTextView) convertView
				.findViewById(R.id.text2);
		holdView.lackText = (AutofitTextView) convertView
				.findViewById(R.id.text_lack);
		holdView.lackNumberText = (AutofitTextView) convertView
				.findViewById(R.id.text_lack_number);
		holdView.mLayout = (RelativeLayout) convertView
				.findViewById(R.id.layout_look_sku_seed_new);
		holdView.mLayoutLack = (LinearLayout) convertView
				.findViewById(R.id.layout_lack);

		holdView.layout_batch = (RelativeLayout) convertView
				.findViewById(R.id.layout_batch);

		if (mMap.containsKey("text")) {
			// The text size steps with row height: 14sp up to 50dp, 18sp above 50dp up to 72dp,
			// and the layout's own size for taller rows.
			if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
				holdView.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else if (mHeight > DisplayUtil.dip2px(mContext, 50)
					&& mHeight <= DisplayUtil.dip2px(mContext, 72)) {
				holdView.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
			holdView.skuIdText.setText(mMap.get("text"));
		}

		// This stays empty unless the map has a non-null "bgcolor", and it is passed to the
		// callback unchanged.
		String bgcolor = "";
		if (mMap.containsKey("text2")) {
			// Both branches show normalText and hide the lack layout. They differ only when
			// "cancel_qty" is present and text2 contains 作废: this branch then shows 作废, and the
			// other shows 部分作废.
			if (mMap.get("text2").contains("缺")) {
				holdView.normalText.setVisibility(View.VISIBLE);
				holdView.mLayoutLack.setVisibility(View.GONE);
				if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
					holdView.normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							18);
				} else if (mHeight > DisplayUtil.dip2px(mContext, 50)
						&& mHeight <= DisplayUtil.dip2px(mContext, 72)) {
					holdView.normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							22);
				}
				if (mMap.containsKey("cancel_qty")
						&& !mMap.get("text2").contains("作废")) {
					if (mMap.get("text2").equalsIgnoreCase("0")) {
						holdView.normalText.setText("作废");
					} else {
						holdView.normalText.setText(mMap.get("text2")
								+ ",部分作废");
					}
				} else if (mMap.containsKey("cancel_qty")
						&& mMap.get("text2").contains("作废")) {
					holdView.normalText.setText("作废");
				} else if (mMap.containsKey("lack")
						&& !mMap.get("text2").contains("缺货")) {
					holdView.normalText.setText(mMap.get("text2") + ",部分缺货");
				} else if (mMap.containsKey("lack")
						&& mMap.get("text2").contains("缺货")) {
					holdView.normalText.setText("部分缺货");
				} else {
					holdView.normalText.setText(mMap.get("text2"));
				}
				// The other three texts are cleared, so normalText alone carries the status.
				holdView.infoText.setText("");
				holdView.lackText.setText("");
				holdView.lackNumberText.setText("");
			}
			else {
				holdView.normalText.setVisibility(View.VISIBLE);
				holdView.mLayoutLack.setVisibility(View.GONE);
				if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
					holdView.normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							18);
				} else if (mHeight > DisplayUtil.dip2px(mContext, 50)
						&& mHeight <= DisplayUtil.dip2px(mContext, 72)) {
					holdView.normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							22);
				}
				// The "cancel_qty" key is checked before "lack". Example: text2 "0" with
				// cancel_qty shows 作废, and text2 "5" with cancel_qty shows "5,部分作废". text2 "5"
				// with only the lack key shows "5,部分缺货", and with neither key it shows "5".
				if (mMap.containsKey("cancel_qty")
						&& !mMap.get("text2").contains("作废")) {
					if (mMap.get("text2").equalsIgnoreCase("0")) {
						holdView.normalText.setText("作废");
					} else {
						holdView.normalText.setText(mMap.get("text2")
								+ ",部分作废");
					}
				} else if (mMap.containsKey("cancel_qty")
						&& mMap.get("text2").contains("作废")) {
					holdView.normalText.setText("部分作废");
				} else if (mMap.containsKey("lack")
						&& !mMap.get("text2").contains("缺货")) {
					holdView.normalText.setText(mMap.get("text2") + ",部分缺货");
				} else if (mMap.containsKey("lack")
						&& mMap.get("text2").contains("缺货")) {
					holdView.normalText.setText("部分缺货");
				} else {
					holdView.normalText.setText(mMap.get("text2"));
				}
				holdView.infoText.setText("");
				holdView.lackText.setText("");
				holdView.lackNumberText.setText("");
			}
		}

		// Color.parseColor throws IllegalArgumentException on a malformed string. The catch then
		// leaves the row on its layout background.
		if (mMap.containsKey("bgcolor")) {
			bgcolor = mMap.get("bgcolor");
			if (!StringUtil.isEmpty(bgcolor)) {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						holdView.mLayout.setBackgroundColor(Color
								.parseColor(bgcolor));
					}
				} catch (Exception e) {
					e.getMessage().length();
				}
			}
		}
		if (mMap.containsKey("color")) {
			String color = mMap.get("color");
			if (!StringUtil.isEmpty(color)) {
				try {
					// "red" is treated as a keyword rather than parsed. The SKU text takes
					// blue_text, and the status text is white on a #FC3E0B background or red_text
					// otherwise. Any other value is parsed and applied to the SKU and info texts,
					// and a parse failure is only logged.
					if (color.equalsIgnoreCase("red")) {
						holdView.skuIdText.setTextColor(mContext.getResources()
								.getColor(R.color.blue_text));
						holdView.normalText
								.setTextColor(mMap
										.containsKey("bgcolor")
										&& mMap.get("bgcolor")
												.equalsIgnoreCase("#FC3E0B") ? mContext
										.getResources().getColor(R.color.white)
										: mContext.getResources().getColor(
												R.color.red_text));
					} else {
						holdView.skuIdText.setTextColor(Color.parseColor(color));
						holdView.infoText.setTextColor(Color.parseColor(color));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The batch marker is shown only when "is_limit_producedbatch" equals "true", ignoring
		// case. Any other value, or a missing key, hides it.
		if (mMap.containsKey("is_limit_producedbatch")) {
			if (mMap.get("is_limit_producedbatch").equalsIgnoreCase("true")) {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						holdView.layout_batch.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.getMessage().length();
				}
			} else {
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						holdView.layout_batch.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.getMessage().length();
				}
			}
		} else {
			try {
				if (Build.VERSION.SDK_INT >= 16) {
					holdView.layout_batch.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.getMessage().length();
			}
		}
		// 长按事件
		final String pickNumber = mMap.get("text2");
		// Copied into a final local so the listener below can capture it.
		final String finalBgColor = bgcolor;
		holdView.mLayout
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Sends the text shown on the row, which is the map's "text" or the layout
						// default when that key is absent.
						mBtnLack.lack(holdView.skuIdText.getText()
								.toString(), pickNumber, finalBgColor);
						// Returning true consumes the long press.
						return true;
					}
				});
		return convertView;
	}

	/**
	 * Holds this call's views only; it is not stored on the row, because every call inflates a new
	 * row.
	 */
	class HoldView {
		public AutofitTextView skuIdText;
		public AutofitTextView normalText;
		public AutofitTextView infoText;
		public AutofitTextView lackText;
		public AutofitTextView lackNumberText;
		public RelativeLayout mLayout;
		public LinearLayout mLayoutLack;
		public RelativeLayout layout_batch;
	}
}
