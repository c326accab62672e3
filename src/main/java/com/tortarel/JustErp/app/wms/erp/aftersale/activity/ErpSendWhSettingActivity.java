/*
 * Shows three switches for after-sale scanning and saves each change straight to the mSp
 * preference store. Two settings are saved as the text "true" or "false", and one is saved as a
 * real boolean. After the listeners are attached, initValue loads the saved values back into the
 * switches. The back arrow closes the screen with a slide animation.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;

/**
 * 设置
 */
public class ErpSendWhSettingActivity extends ErpBaseActivity {
    private ImageView top_back_btn_look;
    /**
     * Saved under "isSkuCheck_SendWh" as a string, not as a boolean.
     */
    private SwitchCompat setting_sku_check_status;
    private SwitchCompat setting_to_pack_status;
    /**
     * Unlike the other two switches, this one is saved as a boolean under
     * "is_input_platform_pack".
     */
    private SwitchCompat mSsPlatformPack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_send_wh_setting);

        initComponse();
        // initValue runs after the listeners are attached, so setChecked fires a listener whenever
        // the saved value differs from the switch's initial state. That listener then writes the
        // same value back to storage.
        initValue();

    }

    private void initComponse() {
        setTitle("送仓售后扫描设置");

        setting_sku_check_status = (SwitchCompat) findViewById(R.id.setting_sku_check_status);
        setting_sku_check_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // String.valueOf gives "true" or "false", and initValue reads it back with
                // equalsIgnoreCase.
                mSp.putString("isSkuCheck_SendWh", String.valueOf(isChecked));
            }
        });
        setting_to_pack_status = (SwitchCompat) findViewById(R.id.setting_to_pack_status);
        setting_to_pack_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSp.putString("isToPack_SendWh", String.valueOf(isChecked));
            }
        });
        mSsPlatformPack = (SwitchCompat) findViewById(R.id.ss_platform_pack);
        mSsPlatformPack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSp.putBoolean("is_input_platform_pack", isChecked);
            }
        });


        top_back_btn_look = (ImageView) findViewById(R.id.top_back_btn);
        top_back_btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The slide-out animation is applied after finish so it replaces the default close
                // transition.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
    }

    private void initValue() {
        // Any saved text other than "true", in any letter case, leaves the switch off.
        setting_sku_check_status.setChecked(mSp.getString("isSkuCheck_SendWh").equalsIgnoreCase("true"));
        setting_to_pack_status.setChecked(mSp.getString("isToPack_SendWh").equalsIgnoreCase("true"));
        mSsPlatformPack.setChecked(mSp.getBoolean("is_input_platform_pack"));
    }

    @Override
    protected void onDestroy() {
        setting_sku_check_status = null;
        setting_to_pack_status = null;
        // Swaps the inflated layout for a blank View before the base class is destroyed.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }
}
