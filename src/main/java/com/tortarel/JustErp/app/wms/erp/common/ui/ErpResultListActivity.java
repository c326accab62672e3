/*
 * Shows a list of choices passed in as a JSON array (menuJson) and returns the picked entry to the
 * calling screen. The title extra switches modes: one title shows a header and makes back return
 * RESULT_OK, another shows a search box that filters entries by text, and the isFormCheckOut flag
 * adds a long press that returns the entry's value as skuId. initMenuJson turns each JSON object
 * into a NavInfo for the adapter and, when searching is on, keeps a full copy in allList for the
 * filter and the click lookup. A normal click returns the matching JSON object after a short
 * delay.
 */
package com.tortarel.JustErp.app.wms.erp.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.ArrayList;
import java.util.List;

public class ErpResultListActivity extends ErpBaseActivity {

	private String title;
	private ListView mListView;
	private TextView titleTxt;
	private LinearLayout mLlTitle;
	private JSONArray menuArr;
	private ErpSettingAdapter menuAdapter;
	/**
	 * Rows currently shown; initMenuJson replaces this list and the search filter refills it in
	 * place.
	 */
	private List<NavInfo> menuList = new ArrayList<NavInfo>();
	private boolean isFormCheckOut;
	private EditText mEdSearch;
	/**
	 * Every entry loaded while the search box is visible, read by both the filter and the click
	 * lookup. It is only appended to and never cleared.
	 */
	private List<NavInfo> allList = new ArrayList<NavInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wda_result_list);
		isShowInputBtn = false;
		// initComponse must run first because initValue sets text and listeners on the views it
		// finds.
		initComponse();
		initValue();
	}

	private void initComponse() {
		mLlTitle = (LinearLayout) findViewById(R.id.ll_title);
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		titleTxt = (TextView) findViewById(R.id.top_title);
		mListView.setOnItemClickListener(itemClick);
	}

	private void initValue() {
		mEdSearch = (EditText) findViewById(R.id.ed_search);
		menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
		mListView.setAdapter(menuAdapter);
		// Expects the launching intent to carry extras; title, isFormCheckOut and menuJson may
		// each be absent.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		titleTxt.setText(title);
		mLlTitle.setVisibility(!TextUtils.isEmpty(title) && title.equals("调拨设置") ? View.VISIBLE : View.GONE);
		// Search box visibility is set before initMenuJson runs, because that method copies
		// entries into allList only when the box is visible.
		mEdSearch.setVisibility(!TextUtils.isEmpty(title) && title.equals("选择出入库人员") ? View.VISIBLE : View.GONE);
		// Read before parsing so initMenuJson can also store each value as the skuId.
		isFormCheckOut = bundle.getBoolean("isFormCheckOut");
		String menus = bundle.containsKey("menuJson") ? bundle.getString("menuJson") : "";
		initMenuJson(menus);
		if (isFormCheckOut) {
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes menuList, the rows currently displayed.
					NavInfo info = menuList.get(position);
					Intent intent = new Intent();
					intent.putExtra("skuId", info.getValue());
					setResult(RESULT_OK, intent);
					finish();
					return false;
				}
			});
			menuAdapter.setShowValue(false);
		}

		if (!TextUtils.isEmpty(title) && title.equals("调拨设置")) {
			// In this mode back reports RESULT_OK with no data before closing.
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
				}
			});
		}

		mEdSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilds the shown rows from allList on every edit. Empty text restores all
				// entries; otherwise each entry is kept by a case-sensitive substring match on its
				// text, so typing "ab" keeps "xabc" but not "AB".
				menuList.clear();
				if (s.toString().equalsIgnoreCase("")) {
					menuList.addAll(allList);
				} else {
					for (NavInfo n : allList) {
						if (n.getText().indexOf(s.toString()) > -1) {
							menuList.add(n);
						}
					}
				}
				menuAdapter.notifyDataSetChanged();
			}
		});
	}

	public void initMenuJson(String menuStr) {
		// A new list replaces the field, so it reaches the adapter only through changeListData
		// below.
		menuList = new ArrayList<NavInfo>();
		// If parsing yields null, no rows are built and the adapter gets an empty list.
		menuArr = JSONArray.parseArray(menuStr);
		if (menuArr != null) {
			for (int i = 0; i < menuArr.size(); i++) {
				JSONObject obj = menuArr.getJSONObject(i);
				NavInfo info = new NavInfo();
				info.setText(obj.getString("text"));
				// A missing value key becomes an empty string; under isFormCheckOut the value is
				// also copied into skuId.
				if (obj.containsKey("value")) {
					info.setValue(obj.getString("value"));
					if (isFormCheckOut) {
						info.setSkuId(obj.getString("value"));
					}
				} else {
					info.setValue("");
				}
				info.setHref(obj.getString("index"));
				// Entries flagged isTitle become separator rows, which the click handler ignores.
				if (obj.containsKey("isTitle")) {
					if (obj.getBooleanValue("isTitle")) {
						info.setSpt(true);
					} else {
						info.setSpt(false);
					}
				} else {
					info.setSpt(false);
				}
				// A colour is set only when present and non-empty; otherwise the NavInfo keeps its
				// default.
				if (obj.containsKey("bgColor")) {
					String bgColor = obj.getString("bgColor");
					if (!StringUtil.isEmpty(bgColor)) {
						info.setBgColor(bgColor);
					}
				}
				info.setNav(false);
				menuList.add(info);
			}
		}
		// Entries are appended, not replaced, so the last menuArr.size() entries of allList line
		// up with menuArr in order. The click lookup depends on that.
		if (mEdSearch.getVisibility() == View.VISIBLE) {
			allList.addAll(menuList);
		}

		menuAdapter.changeListData(menuList);
		stopLoading();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> groupView, View view,
				final int postion, long id) {
			final NavInfo info = menuList.get(postion);
			// Tapping a separator row does nothing.
			if (info.isSpt()) {
				return;
			}
			Handler mHandle = new Handler();
			// The result is sent 200 ms after the tap. The entry is captured as final so the
			// delayed task sees the tapped row.
			mHandle.postDelayed(new Runnable() {
				public void run() {
					JSONObject obj = null;

					// With search on, positions refer to the filtered list, so the JSON entry is
					// found through the picked entry's place among the latest entries in allList.
					if (mEdSearch.getVisibility() == View.VISIBLE) {
						// Walks both lists backwards in step. With 5 entries in allList and 3 in
						// menuArr, i=4,3,2 pairs with j=2,1,0, so finding the entry at i=3 returns
						// menuArr entry 1. Entries are compared by identity, not equality.
						for (int i = allList.size() - 1, j = menuArr.size() - 1; i >= 0 && j >= 0; i--, j--) {
							if (allList.get(i) == info) {
								obj = menuArr.getJSONObject(j);
								break;
							}
						}
					} else {
						// Without search, the shown list matches menuArr one to one, so the
						// position indexes it directly.
						obj = menuArr.getJSONObject(postion);
					}

					Intent intent = new Intent();
					// index is the position in the shown list; with a filter active it can differ
					// from the entry's place in menuArr.
					intent.putExtra("index", String.valueOf(postion));
					intent.putExtra("value", obj.toJSONString());
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.anim_from_left,
							R.anim.anim_to_right);
				}
			}, 200);
		}

	};
}
