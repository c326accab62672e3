/*
 * A settings screen for shelving by order with a single switch. The switch mirrors the JustSP
 * boolean SWITCH_ON_SHELVES_SHOW_NOTE, read with true as the default, and each toggle writes the
 * new value at once, so nothing is saved on exit. The back key and the top back button both end in
 * doBack.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpOnShelvesByOrderSettingActivity : ErpBaseActivity(), View.OnClickListener {
    private lateinit var mSsiRemark: SettingSwitchItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_shelves_by_order_setting)
        initData()
    }

    private fun initData() {
        setPageTitle("上架设置")
        mSsiRemark = findViewById(R.id.ssi_remark)
        findViewById<ImageView>(R.id.top_back_btn).setOnClickListener(this)
       
        // The stored value is applied before the listener is attached, so loading the initial
        // state does not write it back.
        mSsiRemark.setChecked(JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true))
        mSsiRemark.setOnCheckedChangeListener(object : SettingSwitchItem.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                JustSP.get().putBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", isChecked)
            }

        })
    }

    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        doBack()
    }

    private fun doBack() {
        // RESULT_OK is returned whether or not the switch was changed.
        setResult(Activity.RESULT_OK)
        finish()
        // This must come after finish so that the given enter and exit animations apply to this
        // activity's closing transition.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }
}
