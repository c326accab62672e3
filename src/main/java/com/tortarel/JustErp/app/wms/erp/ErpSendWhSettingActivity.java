/*
 * A settings screen with two slide switches, one for SKU checking and one for the to-pack option,
 * each mirrored into a boolean field by its listener. initValue loads both flags from mSp storage
 * and sets the switches to match. Only the top back button writes the flags back to storage as
 * "true"/"false" strings. That button also returns the flags to the caller as boolean extras with
 * result code 4, then finishes with a slide-out animation.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

/**
 * 送仓售后扫描设置
 */
public class ErpSendWhSettingActivity extends ErpBaseActivity{
	
	private SlideSwitch		setting_sku_check_status;
	/**
	 * Holds the SKU-check switch state; initValue sets it from storage, then the switch listener
	 * updates it.
	 */
	private boolean			isSkuCheck;
	
	private SlideSwitch		setting_to_pack_status;
	private boolean			isToPack;
	private ImageView top_back_btn_look;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_send_wh_setting);

		initComponse();
		// Must run after initComponse, because it calls setState on the switches that initComponse
		// looks up.
		initValue();
	}

	/**
	 * 初始化控件
	 */
	private void initComponse() {
		
		setTitle("送仓售后扫描设置");
		
		//判断是否SKU检查的初始化值
		setting_sku_check_status = (SlideSwitch) findViewById(R.id.setting_sku_check_status);
		setting_sku_check_status.setSlideListener(new SlideSwitch.SlideListener() {
			
			@Override
			public void open() {
				isSkuCheck = true;
			}
			
			@Override
			public void close() {
				isSkuCheck = false;
			}
		});
		
		setting_to_pack_status = (SlideSwitch) findViewById(R.id.setting_to_pack_status);
		setting_to_pack_status.setSlideListener(new SlideSwitch.SlideListener() {
			
			@Override
			public void open() {
				isToPack = true;
			}
			
			@Override
			public void close() {
				isToPack = false;
			}
		});
		
		top_back_btn_look = (ImageView) findViewById(R.id.top_back_btn_look);
		top_back_btn_look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored as the strings "true" or "false", which is exactly what initValue
				// compares against when the screen reopens.
				mSp.addJustSetting("isSkuCheck_SendWh", String.valueOf(isSkuCheck));
				mSp.addJustSetting("isToPack_SendWh", String.valueOf(isToPack));			
				
				Intent intent = new Intent();
	            
	            // The extra keys match the storage keys, so the caller gets the same values that
	            // were just saved.
	            intent.putExtra("isSkuCheck_SendWh", isSkuCheck);
	            intent.putExtra("isToPack_SendWh", isToPack);
	            
	            setResult(4, intent);
	            finish();
	            ErpSendWhSettingActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
	        }
		});
	}

	/**
	 * 根据已保存的设置初始化设置项的状态
	 */
	private void initValue() {
		
		// The comparison ignores case, and any other stored text, including an empty value, makes
		// the flag false.
		if(mSp.getJustSetting("isSkuCheck_SendWh").equalsIgnoreCase("true")){
			isSkuCheck = true;
		}else{
			isSkuCheck = false;
		}
		
		if(mSp.getJustSetting("isToPack_SendWh").equalsIgnoreCase("true")){
			isToPack = true;
		}else{
			isToPack = false;
		}
		
		// Moves both switches to the loaded values so the UI matches the fields before the user
		// touches anything.
		setting_sku_check_status.setState(isSkuCheck);
		setting_to_pack_status.setState(isToPack);
	}
	
	
	@Override
	protected void onDestroy() {
		setting_sku_check_status = null;
		setting_to_pack_status = null;
		
		// Swaps in a blank View before the base teardown so the activity no longer holds the
		// inflated layout.
		View view = new View(getBaseContext());
		setContentView(view);
		
		super.onDestroy();
	}
}
