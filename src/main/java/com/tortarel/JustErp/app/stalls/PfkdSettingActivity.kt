/*
 * Shows a settings screen with one switch bound to the stored boolean "pfkd_set_remark_confirm".
 * The switch starts from the saved value, and each change is written back to storage as soon as it
 * is toggled.
 */
package com.tortarel.JustErp.app.stalls

import android.os.Bundle

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class PfkdSettingActivity : ErpBaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pfkd_setting_layout)

        setTitle("设置");

        findViewById<SettingSwitchItem>(R.id.mRemarkConfirm).setChecked(
            JustSP.get().getBoolean("pfkd_set_remark_confirm")
        )
        findViewById<SettingSwitchItem>(R.id.mRemarkConfirm).setOnCheckedChangeListener {
            JustSP.get().putBoolean("pfkd_set_remark_confirm", it)
        }
    }
}
