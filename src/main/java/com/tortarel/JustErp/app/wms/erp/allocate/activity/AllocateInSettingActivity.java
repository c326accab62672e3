/*
 * Settings screen for allocation inbound receiving, with four switches stored in JustSP
 * preferences. initData loads each switch and saves it again whenever it changes. Per-box counting
 * and by-bill receiving turn each other off, and the bill quantity switch depends on by-bill. When
 * the server config has third-party merged delivery on or packing inactive, per-box counting
 * cannot be enabled and by-bill cannot be disabled; the switch is set back and an error is shown
 * instead of saving.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.activity;

import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

public class AllocateInSettingActivity extends ErpBaseActivity {
    private SettingSwitchItem mPackAllocateInEach,mAllocateBillIn,mSsiAllocateBillInQty,mPackDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allocate_setting_layout);
        initView();
        initData();
    }

    private void initView() {
        setTitle("调拨入设置");

        mPackAllocateInEach = findViewById(R.id.pack_allocate_in_cnt);
        mAllocateBillIn = findViewById(R.id.allocate_bill_in);
        mSsiAllocateBillInQty = findViewById(R.id.ssi_allocate_in_cnt_qty);
        // The bill quantity switch is shown only when the server config confirms allocation
        // inbound by quantity.
        mSsiAllocateBillInQty.setVisibility(WmsConfig.getInstance().getConfig().IsAllocateInConfirmByRqty ? View.VISIBLE: View.GONE);
        mPackDetail = findViewById(R.id.pack_detail);
    }

    private void initData() {
        // This setting is stored as the string "true" or "false", not as a boolean, and is
        // compared without regard to case.
        mPackAllocateInEach.setChecked(JustSP.get().getString("isPackByEach").equalsIgnoreCase("true"));
        mAllocateBillIn.setChecked(JustSP.get().getBoolean("allocate_in_bill", false));
        mSsiAllocateBillInQty.setChecked(JustSP.get().getBoolean("allocate_in_bill_qty", false));
        mPackDetail.setChecked(JustSP.get().getBoolean("allocate_in_pack_detail"));
        mPackAllocateInEach.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // In this mode only turning per-box counting on is rejected; turning it off stores
                // nothing.
                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery || !WmsConfig.getInstance().getConfig().PackActivated) {
                    if(isChecked){
                        mPackAllocateInEach.setChecked(false);
                        DialogJst.showError(AllocateInSettingActivity.this, "开启第三方仓储或者非精细化不支持逐箱扫描点数!", 1);
                    }
                } else {
                    JustSP.get().putString("isPackByEach", String.valueOf(isChecked));
                    // Per-box counting excludes by-bill receiving, so both bill switches are
                    // turned off.
                    if (isChecked) {
                        mAllocateBillIn.setChecked(false);
                        mSsiAllocateBillInQty.setChecked(false);
                    }
                }
            }
        });
        mAllocateBillIn.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery || !WmsConfig.getInstance().getConfig().PackActivated) {
                    // In this mode by-bill receiving is required, so unchecking is rejected and
                    // the switch is set back on.
                    if (!isChecked) {
                        DialogJst.showError(AllocateInSettingActivity.this, "开启第三方仓储或者非精细化只支持按调拨单入库!", 1);
                        mAllocateBillIn.setChecked(true);
                    }
                } else {
                    JustSP.get().putBoolean("allocate_in_bill", isChecked);
                    // Turning by-bill on turns per-box counting off, and turning it off also turns
                    // off the bill quantity switch that depends on it.
                    if (isChecked) {
                        mPackAllocateInEach.setChecked(false);
                    } else {
                        mSsiAllocateBillInQty.setChecked(false);
                    }
                }
            }
        });
        mSsiAllocateBillInQty.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The quantity option needs by-bill receiving, so checking it also checks by-bill.
                if (isChecked) mAllocateBillIn.setChecked(true);
                JustSP.get().putBoolean("allocate_in_bill_qty", isChecked);
            }
        });
        mPackDetail.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("allocate_in_pack_detail",isChecked);
            }
        });
    }
}
