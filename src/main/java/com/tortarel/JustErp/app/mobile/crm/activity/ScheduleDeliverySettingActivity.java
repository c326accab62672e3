/*
 * Lets the user toggle the schedule-delivery options and keeps them as JSON in shared preferences.
 * onCreate binds the seven switches and their listeners, then initData loads the saved bean, or a
 * default one, and pushes its flags onto the switches. Each switch listener writes its new state
 * straight into mSettingBean. onPause serialises the whole bean back under the same key, so the
 * options are saved whenever the screen leaves the foreground. The two pack switches are kept from
 * being on together.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.ScheduleDeliverySettingBean;
import com.tortarel.JustErp.common.sp.SPUtil;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

/**
 * 预约送货--设置
 */
public class ScheduleDeliverySettingActivity extends MainBaseActivity {

    private SettingSwitchItem mSsiByPack;
    private SettingSwitchItem mSsiByPackSku;
    private SettingSwitchItem mSsiAutoMatchPo;
    private SettingSwitchItem mSsiManageMode;
    private SettingSwitchItem mSsiArriveTime;
    private SettingSwitchItem mSsiWarehouseOwner;
    private SettingSwitchItem mSsiRemark;

    /**
     * Single in-memory copy of the settings, shared by every switch listener and by onPause; it
     * stays null until initData runs, and onPause skips saving in that case.
     */
    private ScheduleDeliverySettingBean mSettingBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_delivery_setting);
        // initView must run first so the switch fields exist before initData sets them; initData
        // also assigns mSettingBean before its setChecked calls, so any listener fired there
        // writes into a non-null bean.
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSettingBean != null) {
            // Writes the whole bean on every pause under the same key that initData reads, so the
            // next visit starts from the last switch states.
            SPUtil.get(this).putString("key_schedule_delivery_setting", JSON.toJSONString(mSettingBean));
        }
    }

    private void initView() {
        mSsiByPack = findViewById(R.id.ssi_delivery_by_pack);
        mSsiByPackSku = findViewById(R.id.ssi_delivery_by_pack_sku);
        mSsiAutoMatchPo = findViewById(R.id.ssi_auto_match_po);
        mSsiManageMode = findViewById(R.id.ssi_manage_delivery_mode);
        mSsiArriveTime = findViewById(R.id.ssi_arrive_time);
        mSsiWarehouseOwner = findViewById(R.id.ssi_warehouse_owner);
        mSsiRemark = findViewById(R.id.ssi_remark);

        mSsiByPack.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Turning pack delivery on forces pack-SKU delivery off if it is on; e.g. pack-SKU
                // on, then pack on, leaves only pack checked. Turning pack off leaves the other
                // switch alone, so both may be off.
                mSettingBean.isByPack = isChecked;
                if (isChecked && mSsiByPackSku.isChecked()) {
                    mSsiByPackSku.setChecked(false);
                }
            }
        });
        mSsiByPackSku.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Mirror of the pack rule: enabling pack-SKU clears pack, so through these
                // listeners at most one of the two ends up on.
                mSettingBean.isByPackSku = isChecked;
                if (isChecked && mSsiByPack.isChecked()) {
                    mSsiByPack.setChecked(false);
                }
            }
        });
        mSsiAutoMatchPo.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSettingBean.isAutoMatchPo = isChecked;
            }
        });
        mSsiManageMode.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSettingBean.isManageMode = isChecked;
            }
        });
        mSsiRemark.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSettingBean.isRemark = isChecked;
            }
        });
        mSsiArriveTime.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSettingBean.isArriveTime = isChecked;
            }
        });
        mSsiWarehouseOwner.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSettingBean.isWarehouseOwner = isChecked;
            }
        });

        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        setPageTitle("预约送货设置");
        try {
            // Any failure while reading or parsing the stored JSON is caught and logged, leaving
            // mSettingBean null so that the default bean below is used.
            mSettingBean = JSON.parseObject(SPUtil.get(this).getString("key_schedule_delivery_setting"), ScheduleDeliverySettingBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Covers a failed parse as well as JSON that yields null: a fresh bean with its default
        // flags takes over, and onPause will later store it.
        if (mSettingBean == null) {
            mSettingBean = new ScheduleDeliverySettingBean();
        }

        mSsiByPack.setChecked(mSettingBean.isByPack);
        mSsiByPackSku.setChecked(mSettingBean.isByPackSku);
        mSsiAutoMatchPo.setChecked(mSettingBean.isAutoMatchPo);
        mSsiManageMode.setChecked(mSettingBean.isManageMode);
        mSsiRemark.setChecked(mSettingBean.isRemark);
        mSsiArriveTime.setChecked(mSettingBean.isArriveTime);
        mSsiWarehouseOwner.setChecked(mSettingBean.isWarehouseOwner);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK on every back exit, changed or not; no intent is attached, because the
        // settings travel through preferences.
        setResult(RESULT_OK);
        finish();
        // Called after finish() so the exit uses the left/right slide animations instead of the
        // default transition.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }
}
