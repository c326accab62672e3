/*
 * Shows the work-load append modes as a list. onCreate first fills mNameList with four fixed
 * entries plus any custom names read from the WorkLoadAppendSetting JSON, then finds the list
 * view, then hands the list to a WorkAddSettingListAdapter. The list must therefore be filled
 * before initValue runs. The title comes from the "title" extra when present, otherwise a default.
 * The top back button is looked up and wired in onResume, and every back press returns RESULT_OK
 * with an empty Intent.
 */
package com.tortarel.JustErp.app.wms.erp.workadd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.workadd.adapter.WorkAddSettingListAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView;

import java.util.ArrayList;

public class ErpWorkAddTypeSettingActivity extends ErpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_work_add_setting);
		getIntent().getExtras();
		getCustomName();
		initComponse();
		initValue();
	}

	private void initComponse() {
		if (this.getIntent().hasExtra("title")) {
			setTitle(this.getIntent().getStringExtra("title"));
		} else {
			// Used only when the launching Intent carries no "title" extra.
			setTitle("工作量补入模式");
		}
		mListView = (PullableListView) findViewById(R.id.lv_work_add_setting);
	}

	private PullableListView mListView;
	private void initValue() {
		WorkAddSettingListAdapter adapter = new WorkAddSettingListAdapter(this, mNameList, mSkuInfo);
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}
	public View backBtn, layout_check_register, layout_pick_register, layout_send_register,layout_package_register,layout_custom_name_1,layout_custom_name_2,layout_custom_name_3;

	View.OnClickListener backClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The same listener could be attached to other views, but only the back button
			// triggers an action.
			if (v == backBtn) {
				onBackPressed();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looked up again on every resume, so the listener is re-attached each time the screen
		// returns to the foreground.
		backBtn = findViewById(R.id.top_back_btn);
		backBtn.setOnClickListener(backClick);
	}

	private WorkAddSettingListAdapter mAdapter;

	private void getCustomName(){
		// Clearing first keeps the four fixed names from being added twice if this runs again.
		mNameList.clear();
		mNameList.add("打包登记");
		mNameList.add("拣货补入");
		mNameList.add("验货补入");
		mNameList.add("发货质检补入");
		if(!StringUtil.isEmpty(_WMSSetting.WorkLoadAppendSetting) && _WMSSetting.WorkLoadAppendSetting.length() > 0){
			final JSONObject jsonObject = JSONObject.parseObject(_WMSSetting.WorkLoadAppendSetting);
			// Custom types are keyed CustomerType_1 .. CustomerType_n; unnamed placeholders are skipped
			for(int i = 0; i < jsonObject.size();i++){
				// Keys are numbered from 1, so i = 0 reads CustomerType_1. The loop count is the
				// JSON entry count, so three entries check CustomerType_1 to CustomerType_3, and a
				// placeholder name is left out of the list.
				final int j = i + 1;
				if(jsonObject.getString("CustomerType_"+j).contains("自定义名称")) continue;
				mNameList.add(jsonObject.getString("CustomerType_"+j));
			}
		}
	}

	private ArrayList<String> mNameList = new ArrayList<>();
}
