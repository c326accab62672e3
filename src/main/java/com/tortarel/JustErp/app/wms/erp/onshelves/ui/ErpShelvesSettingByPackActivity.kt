/*
 * A settings screen for shelving by pack, where each of four switches mirrors one JustSP boolean.
 * initView loads every switch's stored state before initListener attaches the change listeners, so
 * setting the initial values writes nothing. After that, each toggle is persisted immediately. The
 * note key is the same one the by-order and defective settings screens read and write, so changing
 * it here changes it there too. Both back paths end in doBack, which returns RESULT_OK.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

class ErpShelvesSettingByPackActivity : ErpBaseActivity(), View.OnClickListener {
    private lateinit var mSsRemark: SwitchCompat
    private lateinit var mSsClearPack: SwitchCompat
    private lateinit var mSsShowNum: SwitchCompat
    private lateinit var mSsShowOther: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_shelves_setting_by_pack)

        initView()
        initListener()
    }

    private fun initView() {
        mSsRemark = findViewById(R.id.ss_remark)
        mSsClearPack = findViewById(R.id.ss_clear_pack)
        mSsShowNum = findViewById(R.id.ss_show_num)
        mSsShowOther = findViewById(R.id.ss_show_other)
        // Only this switch passes an explicit default of true; the other three use the
        // single-argument getBoolean overload.
        mSsRemark.isChecked = JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)
        mSsClearPack.isChecked = JustSP.get()
            .getBoolean("assemble_platform_switch")
        mSsShowNum.isChecked = JustSP.get().getBoolean("on_shelves_show_box_num")
        mSsShowOther.isChecked = JustSP.get().getBoolean("show_product_other_1")
        title = "上架设置"

    }

    private fun initListener() {
        // backBtn comes from ErpBaseActivity, and its click goes through onClick to doBack.
        backBtn.setOnClickListener(this)
        mSsRemark.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", isChecked)
        }
        mSsClearPack.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("assemble_platform_switch", isChecked)
        }
        mSsShowNum.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("on_shelves_show_box_num", isChecked)
        }
        mSsShowOther.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("show_product_other_1", isChecked)
        }

    }


    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        doBack()
    }

    private fun doBack() {
        // Every exit returns RESULT_OK, regardless of whether any switch changed.
        setResult(Activity.RESULT_OK)
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }
}
