/*
 * Shows a settings screen with two switches that mirror the boolean shared-preference keys
 * "changesku_movebin" and "changesku_auto_qty". Each switch starts from its stored value, and each
 * toggle is written back at once, so nothing needs saving when the screen closes.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.ui

import android.os.Bundle
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * 改码加工设置
 */
class ChangeSkuOutSettingActivity : ErpBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changeskuout_setting_layout)

        initView()
        initData()
    }

    private fun initView() {

        setTitle("改码加工设置")

        // The stored states are applied before the listeners are attached below, so loading them
        // does not go through the listeners that write preferences.
        findViewById<com.tortarel.JustErp.lib.style.view.SettingSwitchItem>(R.id.mChangeMoveSwitch).setChecked(
            JustSP.get().getBoolean("changesku_movebin")
        )

        findViewById<com.tortarel.JustErp.lib.style.view.SettingSwitchItem>(R.id.mFillQtySwitch).setChecked(
            JustSP.get().getBoolean("changesku_auto_qty")
        )

        // Each change is persisted immediately under the same key it was read from.
        findViewById<com.tortarel.JustErp.lib.style.view.SettingSwitchItem>(R.id.mChangeMoveSwitch).setOnCheckedChangeListener { checked ->
            JustSP.get().putBoolean("changesku_movebin", checked)
        }

        findViewById<com.tortarel.JustErp.lib.style.view.SettingSwitchItem>(R.id.mFillQtySwitch).setOnCheckedChangeListener { checked ->
            JustSP.get().putBoolean("changesku_auto_qty", checked)
        }
    }

    private fun initData() {

    }

}
