/*
 * Lets the user toggle two settings, a by-each scan switch and a pick-back switch, for one of two
 * billing flows chosen by the fromDiaobo extra. Each switch writes its own key in mSp as the text
 * "true" or "false" as soon as it is flipped, and its initial position is read back from that same
 * key. The top back button also returns the by-each choice under result code 101.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

public class ErpStoreFrontBillSkuSettingActivity extends ErpBaseActivity {
	private TextView titleTxt;
	public View backBtn;
	private SlideSwitch eachSlideSwitch;
	private SlideSwitch pickBackSwitch;
	private boolean fromDiaobo;
	private boolean isByEach;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storefront_bill_setting);
		initComponse();// 初始化组件并做相应的初始化处理
		initValue();// 初始化默认数据
	}

	/**
	 * 初始化组件并做相应的初始化处理
	 */
	private void initComponse() {
		// Read first because it selects the title and every storage key used below.
		fromDiaobo = getIntent().getBooleanExtra("fromDiaobo", false);
		titleTxt = (TextView) findViewById(R.id.top_title);
		eachSlideSwitch = (SlideSwitch) findViewById(R.id.setting_each_status);
		eachSlideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				isByEach = true;
				// Stored as text; String.valueOf gives "true" or "false", which initValue compares
				// ignoring case.
				mSp.putString(fromDiaobo ? "SCAN_EACH_diaobo_kaidan_each" : "SCAN_EACH_nanghuo_kaidan_each", String.valueOf(isByEach));
			}

			@Override
			public void close() {
				isByEach = false;
				mSp.putString(fromDiaobo ? "SCAN_EACH_diaobo_kaidan_each" : "SCAN_EACH_nanghuo_kaidan_each", String.valueOf(isByEach));
			}
		});

		pickBackSwitch = (SlideSwitch) findViewById(R.id.swich_pick_back);
		// Only a stored value equal to "true", in any case, turns the switch on; any other value
		// leaves it off.
		pickBackSwitch.setState(fromDiaobo ? mSp.getString("DIAOBO_PICK_BACK").equalsIgnoreCase("true") : mSp.getString("NHKD_PICK_BACK").equalsIgnoreCase("true"));
		pickBackSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				mSp.putString(fromDiaobo ? "DIAOBO_PICK_BACK" : "NHKD_PICK_BACK", "true");
			}

			@Override
			public void close() {
				mSp.putString(fromDiaobo ? "DIAOBO_PICK_BACK" : "NHKD_PICK_BACK", "false");
			}
		});
		
		backBtn = findViewById(R.id.top_back_btn);
		backBtn.setOnClickListener(this.backBtnClick);
		//按需隐藏返回拿货的设置
		if(getIntent().getBooleanExtra("closepickback", false))findViewById(R.id.layou_pick_back).setVisibility(View.GONE);
		
	}

	/**
	 * 初始化默认数据
	 */
	private void initValue() {
		titleTxt.setText(fromDiaobo ? "调拨设置" : "拿货开单设置");
		Bundle bundle = getIntent().getExtras();
		// Reads the same key the listener writes, so the switch reopens in its last saved
		// position.
		String temp = fromDiaobo ? mSp.getString("SCAN_EACH_diaobo_kaidan_each") : mSp.getString("SCAN_EACH_nanghuo_kaidan_each");
		// isByEach is also set here, so the back button returns the stored choice even when the
		// switch is never touched.
		isByEach = temp.equalsIgnoreCase("true");
		eachSlideSwitch.setState(isByEach);
	}

	/***
	 * 返回按钮，页面跳转
	 */
	View.OnClickListener backBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				// Only this button sets a result; both switches have already saved their values.
				Intent intent = new Intent();
				intent.putExtra("isByEach", isByEach);
				setResult(101, intent);
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		eachSlideSwitch = null;
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}
}
