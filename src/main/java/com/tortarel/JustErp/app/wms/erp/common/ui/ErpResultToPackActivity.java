/*
 * Settings screen, marked deprecated, that pairs a switch for the inherited isByEach flag with an
 * optional list of choices from menuJson, and returns both to the caller with result code 100.
 * When a list is supplied, picking an item returns its href as index, its JSON object and the
 * flag. When no list is supplied, the back button returns the flag with index -1; with a list
 * present, the back button sends nothing.
 */
package com.tortarel.JustErp.app.wms.erp.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ErpResultToPackActivity extends ErpBaseActivity {

	private String title;
	private ListView mListView;
	private TextView titleTxt;
	private View backBtn;
	private JSONArray menuArr;
	private ErpSettingAdapter menuAdapter;
	private SlideSwitch bymuchSlideSwitch;
	private List<NavInfo> menuList = new ArrayList<NavInfo>();
	/**
	 * True once a non-empty menuJson has been loaded; it stops the back button from returning a
	 * result.
	 */
	private boolean isHasWarehouse = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_to_pack_setting);
		isShowInputBtn = false;
		initComponse();
		initValue();
	}

	private void initComponse() {
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);

		backBtn.setOnClickListener(btnClick);
		mListView.setOnItemClickListener(itemClick);
		bymuchSlideSwitch = (SlideSwitch) findViewById(R.id.setting_pda_status);
		// The switch writes its state straight into isByEach, which both result paths send back.
		bymuchSlideSwitch.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				isByEach = true;
			}

			@Override
			public void close() {
				isByEach = false;
			}
		});
	}

	private void initValue() {
		menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
		mListView.setAdapter(menuAdapter);
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		titleTxt.setText(title);

		// The caller must pass isByEach as a string extra; only "true", in any letter case, turns
		// the switch on.
		boolean isCheckByEach = bundle.getString("isByEach").equalsIgnoreCase(
				"true");
		bymuchSlideSwitch.setState(isCheckByEach);
		String menu =  bundle.getString("menuJson");
		// initMenuJson is reached only with a non-empty string, so it does not check for a null
		// parse.
		if(!StringUtil.isEmpty(menu)) {// 是否有分装打开
			isHasWarehouse = true;
			initMenuJson(menu);
		}
	}

	public void initMenuJson(String menuStr) {
		menuList = new ArrayList<NavInfo>();
		menuArr = JSONArray.parseArray(menuStr);
		for (int i = 0; i < menuArr.size(); i++) {
			JSONObject obj = menuArr.getJSONObject(i);
			NavInfo info = new NavInfo();
			info.setSpt(false);
			info.setText(obj.getString("text"));
			if (obj.containsKey("value"))
				info.setValue(obj.getString("value"));
			else
				info.setValue("");
			// href comes from the JSON index key and is what a click sends back as index.
			info.setHref(obj.getString("index"));
			info.setNav(false);
			menuList.add(info);
		}
		menuAdapter.changeListData(menuList);
		stopLoading();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> groupView, View view,
				int postion, long id) {
			// 获取点击对象的数据
			JSONObject obj = menuArr.getJSONObject(postion);
			// The position indexes menuList and menuArr alike, since both are built in the same
			// order with no filtering.
			NavInfo info = menuList.get(postion);
			Intent intent = new Intent();
			intent.putExtra("index", info.getHref());
			intent.putExtra("value", obj.toJSONString());
			intent.putExtra("isByEach", isByEach);
			// Result code 100 is used instead of RESULT_OK, so the caller must check for that
			// value.
			setResult(100, intent);
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Looks up the back button again on each resume and reattaches the listener. btnClick
		// compares the clicked view with this field, so both must refer to the same view.
		backBtn = findViewById(R.id.top_back_btn);
		backBtn.setOnClickListener(btnClick);
	}

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back returns a result only when no list was loaded.
			if (v == backBtn && !isHasWarehouse) {
				Intent intent = new Intent();
				intent.putExtra("isByEach", isByEach);
				// index is the int -1 here, while an item click sends the href as a String, so the
				// caller reads two types under one key.
				intent.putExtra("index", -1);
				setResult(100, intent);
				finish();
				overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);
			}
		}
	};
}
