/*
 * Shows a settings screen for shelving options and saves every switch change straight to the
 * settings store mSp as a boolean flag. The "type" extra picks the key set: types starting with
 * "4" use plain keys, and every other type uses keys ending in "_v2". The remark flag also adds
 * the type itself to its key. onCreate wires all switch listeners first and then loads the saved
 * flags into the switches and row visibility. Several listeners change other switches and rows, so
 * turning on putaway by document or the all-status switch also forces related flags off.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

public class ErpShelvesSettingActivity extends ErpBaseActivity {
	/**
	 * Set from the "type" extra in initComponse and must be non-null there, since every listener
	 * and initValue call startsWith on it. Example: "41" selects the plain keys and "2" selects
	 * the "_v2" keys.
	 */
	private String mType = "";
	/**
	 * Looked up and bound in onResume, then compared by identity in backClick; it stays null until
	 * the first resume.
	 */
	public View backBtn;
	public View rl_shelves_all_status;
	public View mLayoutSnCheck;
	public View rl_input_sn;
	public View rl_input_gys;
	private SlideSwitch shelvesAllStatusSwitch;
	private SlideSwitch setting_input_gys;
	private SlideSwitch setting_sn_check;
	private SlideSwitch setting_input_sn;
	private SlideSwitch shelvesRemark;
	private SlideSwitch setting_input_putaway;
	private TextView titleTxt;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_shelves_setting);
		// Order matters: initComponse reads mType and looks up every view that initValue then
		// reads or changes.
		this.initComponse();
		this.initValue();
	}

	private void initComponse() {
		Intent mIntent = getIntent();
		mType = mIntent.getStringExtra("type");
		titleTxt = (TextView) findViewById(R.id.top_title);
		mLayoutSnCheck = findViewById(R.id.layout_sn_check);
		rl_shelves_all_status = findViewById(R.id.rl_shelves_all_status);
		rl_input_sn = findViewById(R.id.rl_input_sn);
		setting_sn_check=(SlideSwitch)findViewById(R.id.setting_sn_check);
		shelvesAllStatusSwitch = (SlideSwitch) findViewById(R.id.setting_shelves_all_status);
		// Switching this on also turns the SN input switch off and saves its flag as false,
		// because the two settings are mutually exclusive. setting_input_sn is only assigned
		// further down, which works because this listener runs only after initComponse has
		// finished.
		shelvesAllStatusSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("shelves_setting_is_all", true);
					setting_input_sn.setState(false);
					mSp.addJustSettingBoolean("shelves_setting_input_sn", false);
				} else {
					mSp.addJustSettingBoolean("shelves_setting_is_all_v2", true);
					setting_input_sn.setState(false);
					mSp.addJustSettingBoolean("shelves_setting_input_sn_v2", false);
				}
			}
			@Override
			public void close() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("shelves_setting_is_all", false);
				} else {
					mSp.addJustSettingBoolean("shelves_setting_is_all_v2", false);
				}
			}
		});
		rl_input_gys=findViewById(R.id.rl_input_gys);
		setting_input_gys = (SlideSwitch)findViewById(R.id.setting_input_gys);
		setting_input_gys.setSlideListener(new SlideSwitch.SlideListener() {                 //录入供应商开关
			@Override
			public void open() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("setting_input_gys",true);
				}else {
					mSp.addJustSettingBoolean("setting_input_gys_v2",true);
				}
			}

			@Override
			public void close() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("setting_input_gys",false);
				}else {
					mSp.addJustSettingBoolean("setting_input_gys_v2",false);
				}
			}
		});	
		//按SKU录备注
		shelvesRemark=(SlideSwitch)findViewById(R.id.setting_shelves_remark);
		// The key carries the full type, so each type keeps its own remark flag. Type "41" writes
		// "shelves_setting_remark_41", and type "2" writes "shelves_setting_remark_v2_2".
		shelvesRemark.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("shelves_setting_remark_" + mType, true);
				}else {
					mSp.addJustSettingBoolean("shelves_setting_remark_v2_" + mType, true);
				}
			}
			@Override
			public void close() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("shelves_setting_remark_" + mType, false);
				}else {
					mSp.addJustSettingBoolean("shelves_setting_remark_v2_" + mType, false);
				}
			}
		});	
		setting_input_sn = (SlideSwitch) findViewById(R.id.setting_input_sn);
		// Opening is refused while the all-status switch is on: the switch is set back to off and
		// nothing is saved. When opening is allowed, the repeat-check row is shown so that option
		// can be set.
		setting_input_sn.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				if (shelvesAllStatusSwitch.getState()) {// 与按单上架状态互斥
					setting_input_sn.setState(false);
				} else {
					if (mType.startsWith("4")) {
						mSp.addJustSettingBoolean("shelves_setting_input_sn", true);
						mLayoutSnCheck.setVisibility(View.VISIBLE);
					} else {
						mSp.addJustSettingBoolean("shelves_setting_input_sn_v2", true);
						mLayoutSnCheck.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void close() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("shelves_setting_input_sn", false);
					mSp.addJustSettingBoolean("shelves_setting_sn_check", false);//如果sn码开关没打开，将这个重复提醒的也关掉
					mLayoutSnCheck.setVisibility(View.GONE);
				} else {
					mSp.addJustSettingBoolean("shelves_setting_input_sn_v2", false);
					mSp.addJustSettingBoolean("shelves_setting_sn_check_v2", false);//如果sn码开关没打开，将这个重复提醒的也关掉
					mLayoutSnCheck.setVisibility(View.GONE);
				}
			}
		});
		//按SN 开关，重复提醒
		setting_sn_check.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("shelves_setting_sn_check",true);
				} else {
					mSp.addJustSettingBoolean("shelves_setting_sn_check_v2",true);
				}
			}

			@Override
			public void close() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("shelves_setting_sn_check",false);
				} else {
					mSp.addJustSettingBoolean("shelves_setting_sn_check_v2",false);
				}
			}
		});	
		setting_input_putaway = (SlideSwitch) findViewById(R.id.setting_input_putaway);
		// Opening putaway by document hides the supplier-input and all-status rows, turns both
		// switches off and saves their flags as false for the active key set. The first two
		// statements already do the hiding and switching for both branches.
		setting_input_putaway.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				rl_input_gys.setVisibility(View.GONE);//隐藏供应商录入开关
				setting_input_gys.setState(false);//关闭供应商录入
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("setting_input_putaway_orders", true);
					rl_input_gys.setVisibility(View.GONE);//隐藏供应商录入开关
					setting_input_gys.setState(false);//关闭供应商录入
					mSp.addJustSettingBoolean("setting_input_gys",false);//保存供应商录入为关闭
					rl_shelves_all_status.setVisibility(View.GONE);
					shelvesAllStatusSwitch.setState(false);
					mSp.addJustSettingBoolean("shelves_setting_is_all", false);
				}else {
					mSp.addJustSettingBoolean("setting_input_putaway_orders_v2", true);
					rl_input_gys.setVisibility(View.GONE);//隐藏供应商录入开关
					setting_input_gys.setState(false);//关闭供应商录入
					mSp.addJustSettingBoolean("setting_input_gys_v2", false);//保存供应商录入为关闭
				
					rl_shelves_all_status.setVisibility(View.GONE);
					shelvesAllStatusSwitch.setState(false);
					mSp.addJustSettingBoolean("shelves_setting_is_all_v2", false);
				}
			}

			// Closing shows the supplier-input row again. The all-status row comes back only for
			// "4" types, matching initValue, which keeps that row hidden for every other type.
			@Override
			public void close() {
				if (mType.startsWith("4")) {
					mSp.addJustSettingBoolean("setting_input_putaway_orders", false);
					rl_input_gys.setVisibility(View.VISIBLE);//显示供应商录入开关
					rl_shelves_all_status.setVisibility(View.VISIBLE);//显示按单上架状态 
				}else {
					mSp.addJustSettingBoolean("setting_input_putaway_orders_v2", false);
					rl_input_gys.setVisibility(View.VISIBLE);//显示供应商录入开关
			
				}
			}
		});
	}

	/**
	 * Every flag is read with false as its default, so a key that was never saved shows its switch
	 * off. Only "4" types restore the SN input switch, the repeat-check switch and their rows.
	 */
	private void initValue() {
		if (mType.startsWith("4")) {
			setting_input_putaway.setState(mSp.getJustSettingBoolean("setting_input_putaway_orders", false));
			shelvesAllStatusSwitch.setState(mSp.getJustSettingBoolean("shelves_setting_is_all", false));
			shelvesRemark.setState(mSp.getJustSettingBoolean("shelves_setting_remark_" + mType, false));
			setting_input_gys.setState(mSp.getJustSettingBoolean("setting_input_gys", false));
			setting_input_sn.setState(mSp.getJustSettingBoolean("shelves_setting_input_sn", false));//默认关闭
			// The repeat-check row is visible only when SN input is saved as on and
			// _WMSSetting.GetSeriesNumberSku is true.
			mLayoutSnCheck.setVisibility(mSp.getJustSettingBoolean("shelves_setting_input_sn", false)&& _WMSSetting.GetSeriesNumberSku ? View.VISIBLE : View.GONE);
			setting_sn_check.setState(mSp.getJustSettingBoolean("shelves_setting_sn_check", false));//SN码重复提醒
			// Hides the whole SN input row unless _WMSSetting.GetSeriesNumberSku is true.
			rl_input_sn.setVisibility(_WMSSetting.GetSeriesNumberSku&&mType.startsWith("4")?View.VISIBLE:View.GONE);
			// Uses the same saved flag as the putaway listener, so the rows open in the state that
			// listener last left them.
			rl_input_gys.setVisibility(mSp.getJustSettingBoolean("setting_input_putaway_orders", false)?View.GONE:View.VISIBLE);//单据上架打开时隐藏供应商录入
			rl_shelves_all_status.setVisibility(mSp.getJustSettingBoolean("setting_input_putaway_orders", false)?View.GONE:View.VISIBLE);//单据上架打开时隐藏按单上架状态

		} else {
			setting_input_putaway.setState(mSp.getJustSettingBoolean("setting_input_putaway_orders_v2", false));
			shelvesAllStatusSwitch.setState(mSp.getJustSettingBoolean("shelves_setting_is_all_v2", false));
			shelvesRemark.setState(mSp.getJustSettingBoolean("shelves_setting_remark_v2_" + mType, false));
			setting_input_gys.setState(mSp.getJustSettingBoolean("setting_input_gys_v2", false));
			mLayoutSnCheck.setVisibility(View.GONE);
			rl_shelves_all_status.setVisibility(View.GONE);
			// Inside this branch mType never starts with "4", so the condition is false and the SN
			// row is hidden.
			rl_input_sn.setVisibility(_WMSSetting.GetSeriesNumberSku &&mType.startsWith("4")?View.VISIBLE:View.GONE);
			rl_input_gys.setVisibility(mSp.getJustSettingBoolean("setting_input_putaway_orders_v2", false)?View.GONE:View.VISIBLE);
		}
	}
	/**
	 * Both this listener and onBackPressed finish with RESULT_OK, so the calling screen gets the
	 * same result whichever way the user leaves.
	 */
	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the lookup and the listener binding repeat each time the screen
		// returns to the front.
		backBtn = (View) findViewById(R.id.top_back_btn);
		backBtn.setOnClickListener(backClick);
	}

	@Override
	protected void onDestroy() {
		// Drops two switch references and replaces the content with an empty view before the base
		// class's onDestroy runs.
		shelvesAllStatusSwitch = null;
		setting_input_gys = null;
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}
	
}
