/*
 * Shows a one-switch settings screen for the express registration unpacking tip, stored under
 * SpConstant.EXPRESS_REGIST_UNPACKING_TIP. When nothing has been stored yet, the switch reads
 * true. It is filled through setCheckedByInit before its listener is attached, and each later
 * toggle writes the new state straight back to storage.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.os.Bundle
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ExpressRegistSettingActivity : ErpBaseActivity() {

    private lateinit var mUnpackintSwtich : SettingSwitchItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express_regist_setting_layout)
        setTitle("设置")
        mUnpackintSwtich = findViewById(R.id.rl_wms_default_unpacking_tips)
        mUnpackintSwtich.setCheckedByInit(JustSP.get().getBoolean(SpConstant.EXPRESS_REGIST_UNPACKING_TIP,true))
        mUnpackintSwtich.setOnCheckedChangeListener {
            JustSP.get().putBoolean(SpConstant.EXPRESS_REGIST_UNPACKING_TIP, it)
        }
    }
}
