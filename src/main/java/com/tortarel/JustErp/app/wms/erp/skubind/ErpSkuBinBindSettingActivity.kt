/*
 * Builds a settings screen with one switch that stores the "sku_bind_bin_multi" flag in mSp.
 * onCreate sets the layout and title, finds the switch, then loads its saved state and attaches a
 * listener that saves each change.
 */
package com.tortarel.JustErp.app.wms.erp.skubind

import android.os.Bundle
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

/**
 * 仓位绑定设置界面
 */
class ErpSkuBinBindSettingActivity : ErpBaseActivity() {

    private lateinit var mSwitchMultiBindBin: SettingSwitchItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sku_bind_bin_setting_layout)
        title = "仓位商品绑定设置"

        initView()
        initData()
    }

    private fun initView() {
        mSwitchMultiBindBin =
            findViewById(R.id.switch_multi_bind_bin)
    }

    private fun initData() {
        // The saved value is applied before the listener is attached, so loading it does not
        // trigger a write.
        mSwitchMultiBindBin.setChecked(mSp.getBoolean("sku_bind_bin_multi"))
        //商品绑定多仓复选框
        mSwitchMultiBindBin.setOnCheckedChangeListener { isChecked ->
            mSp.putBoolean("sku_bind_bin_multi", isChecked)
            mSwitchMultiBindBin.setChecked(isChecked);
        };
    }

}
