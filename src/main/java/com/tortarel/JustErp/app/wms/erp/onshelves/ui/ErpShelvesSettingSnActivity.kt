/*
 * SN version of the on-shelf settings, with a single switch stored under the same
 * "show_product_other_1" key as the other settings screen, so a change in either screen shows up
 * in both. onCreate binds the view and restores the saved state before attaching the listener, so
 * restoring does not trigger a write. The back key and the back button both return RESULT_OK and
 * finish with a slide animation.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * SN上架设置界面
 */
class ErpShelvesSettingSnActivity : ErpBaseActivity(), View.OnClickListener {

    private lateinit var mSsShowOther: SwitchCompat//其他规格

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_shelves_setting_sn)

        initView()
        initListener()
    }

    private fun initView() {
        mSsShowOther = findViewById(R.id.ss_show_other)
        mSsShowOther.isChecked = JustSP.get().getBoolean("show_product_other_1")
        setTitle("上架设置")
    }

    private fun initListener() {
        backBtn.setOnClickListener(this)
        // Writes at once on each toggle.
        mSsShowOther.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("show_product_other_1", isChecked)
        }
    }

    override fun onBackPressed() {
        doBack()
    }

    //独立出返回
    override fun onClick(v: View?) {
        doBack()
    }

    private fun doBack() {
        // RESULT_OK is set whether or not the switch changed.
        setResult(Activity.RESULT_OK)
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }

}
