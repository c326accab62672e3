/*
 * Shows a screen of convenience switches for warehouse work, each bound to one setting kept in the
 * inherited mSp store. onCreate sets the layout, then initComponse looks up the views, hides rows
 * the current warehouse configuration rules out and forces their settings off, loads each switch
 * from its stored value, and attaches a listener that saves every change at once. initValue then
 * sets the title, loads the auto-fill switch and decides whether the TCP row is shown. Some keys
 * are stored as "true"/"false" strings and others as booleans, so each key must be read and
 * written with the matching pair of mSp methods. A text field also lets the user store a positive
 * maximum number.
 */
package com.tortarel.JustErp.app.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnoto.permission.FloatPermissionManager;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.common.util.ToastUtil;

public class JstSettingQuickActivity extends AboutBaseActivity {


	private SwitchCompat fillSwitch;
	private View backBtn;
	private SwitchCompat switch_wms_default_picknum;
	private SwitchCompat switch_pick_carry_code;
	private SwitchCompat switch_wms_default_inputknum;
	private SwitchCompat switch_wms_co_name_change;
	private TextView titleTxt;
	private RelativeLayout rl_wms_default_picksku;
	private SwitchCompat switch_skip;
	private SwitchCompat switch_wms_batch;
	private SwitchCompat switch_enddate_productdate;
	private SwitchCompat switch_package_sku;
	private RelativeLayout rl_package_sku;
	private RelativeLayout layout_desc;
	private SwitchCompat switch_pick_desc;
	private SwitchCompat  mFloatSearchSwitch;

	private RelativeLayout layout_seed_look_pick;
	private SwitchCompat switch_seed_look_pick;
	private RelativeLayout rl_conceal_purchaseIn;
	private RelativeLayout rl_pda_send_tcp;
	private SwitchCompat switch_pda_send_tcp;

	private RelativeLayout rl_wms_default_picknum;

	private SwitchCompat switch_show_pack;
	private RelativeLayout mLayoutShowPack;
	private EditText mEtMaxNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.activity_setting_quick);
		// initComponse must run before initValue, because initValue uses titleTxt, fillSwitch and
		// rl_pda_send_tcp, which initComponse looks up.
		initComponse();
		initValue();
	}

	/**
	 * Acts only on the top_back_btn id; clicks from any other view fall through and do nothing.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.top_back_btn) {
				// overridePendingTransition is called right after finish so this screen slides out
				// to the right instead of using the default transition.
				finish();
				overridePendingTransition(R.anim.anim_from_left,
						R.anim.anim_to_right);
			}

		}
	};

	private void initComponse() {
		mEtMaxNumber = findViewById(R.id.et_max_number);

		rl_pda_send_tcp = findViewById(R.id.rl_pda_send_tcp);
		switch_pda_send_tcp = findViewById(R.id.switch_pda_send_tcp);

		layout_desc = findViewById(R.id.layout_desc);
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = findViewById(R.id.top_title);
		fillSwitch = findViewById(R.id.setting_pda_filling);

		switch_pick_desc = findViewById(R.id.switch_pick_desc);
		switch_wms_default_picknum = findViewById(R.id.switch_wms_default_picknum);
		switch_pick_carry_code = findViewById(R.id.switch_pick_carry_code);
		rl_wms_default_picksku = findViewById(R.id.rl_wms_default_picksku);
		switch_wms_default_inputknum = findViewById(R.id.switch_wms_default_inputknum);
		switch_wms_co_name_change = findViewById(R.id.switch_wms_co_name_change);
		switch_wms_batch = findViewById(R.id.switch_wms_batch);
		switch_skip = findViewById(R.id.switch_skip);
		switch_enddate_productdate = findViewById(R.id.switch_enddate_productdate);
		rl_package_sku = findViewById(R.id.rl_package_sku);
		switch_package_sku = findViewById(R.id.switch_package_sku);
		mFloatSearchSwitch = findViewById(R.id.switch_float_search);


		layout_seed_look_pick = findViewById(R.id.layout_seed_look_pick);
		switch_seed_look_pick = findViewById(R.id.switch_seed_look_pick);
		rl_conceal_purchaseIn = findViewById(R.id.rl_conceal_purchaseIn);
		rl_wms_default_picknum = findViewById(R.id.rl_wms_default_picknum);

		// 是否隐藏采购入库设置
		if (_PDAConcealPurchaseInSetting) {
			rl_conceal_purchaseIn.setVisibility(View.GONE);

			// The setting is forced off here, before the AUTO_INPUT_NUM read further down, so the
			// hidden option is inactive and its switch starts unchecked.
			mSp.addJustSetting("AUTO_INPUT_NUM", "false");
		}
		if (_PDAConcealPickWaveSetting) {
			rl_wms_default_picknum.setVisibility(View.GONE);

			// Same pattern as above: AUTO_FILLING_NUM_FLAG is cleared before
			// switch_wms_default_picknum is loaded, so the hidden switch starts unchecked.
			mSp.addJustSetting("AUTO_FILLING_NUM_FLAG", "false");
		}
		// 是否隐藏看实出
		if (_WMSSetting.SkuSnActivated) {
			layout_seed_look_pick.setVisibility(View.GONE);
		} else {
			layout_seed_look_pick.setVisibility(View.VISIBLE);
		}
		if (_WMSSetting.SkuSnActivated) {
			// When SkuSnActivated hides the row above, SEED_LOOK_PICK is also cleared, before
			// switch_seed_look_pick reads it further down.
			mSp.addJustSettingBoolean("SEED_LOOK_PICK", false);
		}

		switch_show_pack = (SwitchCompat) findViewById(R.id.switch_show_pack);
		mLayoutShowPack = (RelativeLayout) findViewById(R.id.layout_show_pack);

		if (_WMSSetting.HybridOpenPackPick) {
			mLayoutShowPack.setVisibility(View.VISIBLE);
		} else {
			mLayoutShowPack.setVisibility(View.GONE);

			// Clearing SHOW_PACK before the read below means that with HybridOpenPackPick off, the
			// switch always starts unchecked.
			mSp.addJustSetting("SHOW_PACK", "false");
		}
		// String settings are matched with equals("true"), so any other stored text, such as
		// "TRUE" or "1", loads as unchecked.
		if (mSp.getJustSetting("SHOW_PACK").equals("true")) {
			switch_show_pack.setChecked(true);
		} else {
			switch_show_pack.setChecked(false);
		}

		// The initial state is set before this listener is attached, so loading the switch does
		// not write the setting back.
		switch_show_pack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSp.addJustSetting("SHOW_PACK", "true");
				} else {
					mSp.addJustSetting("SHOW_PACK", "false");
				}
			}
		});


		// Unlike the other switches, fillSwitch gets its listener before its initial state. Both
		// the forced reset further down and the setChecked in initValue therefore pass through
		// this listener and write AUTO_FILLING_FLAG again.
		fillSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSp.addJustSetting("AUTO_FILLING_FLAG",
									"true");
						} else {
							mSp.addJustSetting("AUTO_FILLING_FLAG",
									"false");
						}

					}
				});

		if (mSp.getJustSetting("AUTO_FILLING_NUM_FLAG").equals(
				"true")) {
			switch_wms_default_picknum.setChecked(true);
		} else {
			switch_wms_default_picknum.setChecked(false);
		}

		switch_wms_default_picknum
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSp.addJustSetting(
									"AUTO_FILLING_NUM_FLAG", "true");
						} else {
							mSp.addJustSetting(
									"AUTO_FILLING_NUM_FLAG", "false");
						}
					}
				});

		if (mSp.getJustSetting("AUTO_PICK_CARRY_CODE").equals("true")) {
			switch_pick_carry_code.setChecked(true);
		} else {
			switch_pick_carry_code.setChecked(false);
		}
		switch_pick_carry_code
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSp.addJustSetting(
									"AUTO_PICK_CARRY_CODE", "true");
						} else {
							mSp.addJustSetting(
									"AUTO_PICK_CARRY_CODE", "false");
						}
					}
				});
		if (mSp.getJustSetting("AUTO_PICK_SKIP")
				.equals("true")) {
			switch_skip.setChecked(true);
		} else {
			switch_skip.setChecked(false);
		}
		switch_skip
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSp.addJustSetting("AUTO_PICK_SKIP",
									"true");
						} else {
							mSp.addJustSetting("AUTO_PICK_SKIP",
									"false");
						}
					}
				});

		if (mSp.getJustSetting("AUTO_INPUT_NUM").equals("true")) {
			switch_wms_default_inputknum.setChecked(true);
		} else {
			switch_wms_default_inputknum.setChecked(false);
		}
		switch_wms_default_inputknum
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSp.addJustSetting("AUTO_INPUT_NUM",
									"true");
						} else {
							mSp.addJustSetting("AUTO_INPUT_NUM",
									"false");
						}
					}
				});

		if (mSp.getJustSetting("CO_NAME_CHNANG").equals("true")) {
			switch_wms_co_name_change.setChecked(true);
		} else {
			switch_wms_co_name_change.setChecked(false);
		}
		switch_wms_co_name_change
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSp.addJustSetting("CO_NAME_CHNANG",
									"true");
						} else {
							mSp.addJustSetting("CO_NAME_CHNANG",
									"false");
						}
					}
				});

		if (_WMSSetting.AutoChoosePackingMaterial) {
			rl_package_sku.setVisibility(View.VISIBLE);
		} else {
			rl_package_sku.setVisibility(View.GONE);

			mSp.addJustSetting("INPUT_PACKAGE_SKUID", "false");
		}
		if (mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals(
				"true")) {
			switch_package_sku.setChecked(true);
		} else {
			switch_package_sku.setChecked(false);
		}
		switch_package_sku
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSp.addJustSetting(
									"INPUT_PACKAGE_SKUID", "true");
						} else {
							mSp.addJustSetting(
									"INPUT_PACKAGE_SKUID", "false");
						}
					}
				});
		// WMS_BATCH_FORMAT defaults to true when nothing is stored, so on a first run this switch
		// shows on, unlike the other boolean keys here, which default to false.
		if (mSp.getJustSettingBoolean("WMS_BATCH_FORMAT", true)) {
			switch_wms_batch.setChecked(true);
		} else {
			switch_wms_batch.setChecked(false);
		}
		switch_wms_batch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							mSp.addJustSettingBoolean("WMS_BATCH_FORMAT", true);
						} else {
							mSp.addJustSettingBoolean("WMS_BATCH_FORMAT", false);
						}
					}
				});

		if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
			switch_enddate_productdate.setChecked(true);
		} else {
			switch_enddate_productdate.setChecked(false);
		}
		switch_enddate_productdate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSp.addJustSettingBoolean("ENDDATE_PRODUCTDATE", true);
						} else {
							mSp.addJustSettingBoolean("ENDDATE_PRODUCTDATE", false);
						}
					}
				});

		// This row's visibility comes from WmsConfig's config rather than _WMSSetting.
		// WMS_PICK_DESC is cleared before it is loaded below, so the hidden option stays off.
		if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
			layout_desc.setVisibility(View.GONE);

			mSp.addJustSettingBoolean("WMS_PICK_DESC", false);
		} else {
			layout_desc.setVisibility(View.VISIBLE);
		}

		switch_pick_desc.setChecked(mSp.getJustSettingBoolean("WMS_PICK_DESC", false));
		switch_pick_desc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSp.addJustSettingBoolean("WMS_PICK_DESC", true);
				} else {
					mSp.addJustSettingBoolean("WMS_PICK_DESC", false);
				}
			}
		});

		mFloatSearchSwitch.setChecked(mSp.getJustSettingBoolean("key_float_search", false));
		mFloatSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The new state is saved first, then applyFloatWindow is called on every change,
				// turning off as well as on.
				mSp.addJustSettingBoolean("key_float_search", isChecked);

				FloatPermissionManager.getInstance().applyFloatWindow(JstSettingQuickActivity.this);
			}
		});


		switch_seed_look_pick.setChecked(mSp.getJustSettingBoolean("SEED_LOOK_PICK", false));//默认关闭
		switch_seed_look_pick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSp.addJustSettingBoolean("SEED_LOOK_PICK", true);
				} else {
					mSp.addJustSettingBoolean("SEED_LOOK_PICK", false);
				}

			}
		});

		backBtn.setOnClickListener(btnClick);

		// This row is hidden by WmsConfig's WmsDefaultPickSku, while the auto-fill reset below
		// checks _WMSSetting.WmsDefaultPickSku instead.
		if (WmsConfig.getInstance().getConfig().WmsDefaultPickSku) {
			rl_wms_default_picksku.setVisibility(View.GONE);

		} else {
			rl_wms_default_picksku.setVisibility(View.VISIBLE);
		}

		// This runs before initValue reads AUTO_FILLING_FLAG, so that read sees "false" and leaves
		// fillSwitch unchecked.
		if (_WMSSetting.WmsDefaultPickSku) {
			fillSwitch.setChecked(false);  //自动填写按钮
			mSp.addJustSetting("AUTO_FILLING_FLAG", "false");
		}

		// initValue runs later and may clear PDA_SEND_TCP and hide this row. That changes only the
		// stored value, not the checked state set here.
		switch_pda_send_tcp.setChecked(mSp.getJustSettingBoolean("PDA_SEND_TCP", false));
		switch_pda_send_tcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSp.addJustSettingBoolean("PDA_SEND_TCP", true);
				} else {
					mSp.addJustSettingBoolean("PDA_SEND_TCP", false);
				}
			}
		});

		// The hint shows the stored maximum, or "999999" when nothing is stored. The field's own
		// text starts empty.
		mEtMaxNumber.setHint(TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? "999999" : mSp.getJustSetting("AUTO_MAX_NUMBER"));
		// Returning true consumes the touch; the handler only makes the field focusable and
		// focuses it. A save removes focusability again, so the field becomes editable only after
		// a fresh touch.
		mEtMaxNumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				mEtMaxNumber.setFocusable(true);
				mEtMaxNumber.setFocusableInTouchMode(true);
				mEtMaxNumber.requestFocus();
				return true;
			}
		});
		mEtMaxNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action returns true, so the event is consumed whether or not
				// anything is saved. Input is trimmed, then dropped when it is empty, not an int,
				// or not positive. For example, " 42 " is stored as "42", while "0", "-3", "abc"
				// or "3000000000" (beyond Integer.MAX_VALUE) change nothing.
				String number = v.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					return true;
				}
				int n;
				try {
					n = Integer.valueOf(number);
				} catch (NumberFormatException e) {
					// 超出int范围或非数字时忽略
					return true;
				}
				if (n <= 0) {
					return true;
				}
				// Only an action that isKeyEnter accepts is saved; other editor actions pass
				// validation but store nothing.
				if (isKeyEnter(actionId, event)) {
					mSp.addJustSetting("AUTO_MAX_NUMBER", number);

					// Turning off focusability and calling requestFocus releases the field until
					// the next touch. hideIme then closes the keyboard.
					mEtMaxNumber.setFocusable(false);
					mEtMaxNumber.setFocusableInTouchMode(false);
					mEtMaxNumber.requestFocus();
					ToastUtil.getInstance().showToast("修改成功");

					hideIme();
				}
				return true;
			}
		});

	}

	private void initValue() {
		titleTxt.setText("方便性开关");

		if (mSp.getJustSetting("AUTO_FILLING_FLAG").equals("true")) {
			fillSwitch.setChecked(true);
		} else {
			fillSwitch.setChecked(false);
		}
		// The TCP row is shown only when _WmsSeedSendIpAndPort is non-empty. Otherwise
		// PDA_SEND_TCP is stored as false so the hidden option is inactive.
		if (TextUtils.isEmpty(_WmsSeedSendIpAndPort)){
			rl_pda_send_tcp.setVisibility(View.GONE);

			mSp.addJustSettingBoolean("PDA_SEND_TCP", false);
		}else {
			rl_pda_send_tcp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When set, the next onResume checks the storage write permission once and opens the log
	 * screen if it has been granted.
	 */
	private boolean requestPermission = false;
	@Override
	protected void onResume() {
		super.onResume();
		if (requestPermission) {
			try {
				int ret = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (ret == PackageManager.PERMISSION_GRANTED) {
					enterLogActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is cleared after a single check, whether the permission was granted,
			// refused or the check threw, so later resumes do nothing.
			requestPermission = false;
		}
	}

	private void enterLogActivity() {
		Intent intent = new Intent(JstSettingQuickActivity.this, JstPostLogFileActivity.class);
		startActivity(intent);
		// Slides in from the right, the reverse of the animation used for the back button.
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	@Override
	protected void onDestroy() {
		backBtn = null;
		// An empty View replaces the inflated layout before super.onDestroy, so the window no
		// longer holds the switches and their listeners. backBtn is nulled just before for the
		// same reason.
		setContentView(new View(getBaseContext())); // 清除
		super.onDestroy();
	}
}
