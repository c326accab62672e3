/*
 * The switches are filled from JustSP before their listeners are attached, so setting them up
 * writes nothing back, and after that each toggle is saved at once rather than on leaving. Leaving
 * by the back key or the back button ends with RESULT_OK either way, carrying no data.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant

/**
 * Settings of the sales-return and staging put-away (route /wms/onShelves/return?from=return|""). Each switch shows
 * a saved preference and writes it back when toggled; ErpOnShelvesCommonActivity reads them again on the result.
 */
class ErpShelvesSettingReturnActivity : ErpBaseActivity(), View.OnClickListener {

    private lateinit var mSsRemark: SwitchCompat
    private lateinit var mSsShowOther: SwitchCompat
    private lateinit var mSsAcrossWarehouse: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_shelves_setting_return)

        mSsRemark = findViewById(R.id.ss_remark)
        mSsShowOther = findViewById(R.id.ss_show_other)
        mSsAcrossWarehouse = findViewById(R.id.ss_across_warehouse)
        // The note switch counts as on until it has been saved once, while the cross-warehouse
        // switch counts as off.
        mSsRemark.isChecked = JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)
        mSsShowOther.isChecked = JustSP.get().getBoolean("show_product_other_1")
        mSsAcrossWarehouse.isChecked = JustSP.get().getBoolean(SpConstant.KEY_SHOW_ON_SHELVES_WAREHOUSE, false)
        // The put-away screen ignores the cross-warehouse switch while produced batches are on.
        mSsAcrossWarehouse.visibility = if (WmsConfig.getInstance().config.EnableProducedBatch) View.GONE else View.VISIBLE
        // Any "from" other than "return", including none at all, gives the staging title.
        title = if ("return" == intent.getStringExtra("from")) "销退上架设置" else "暂存位上架设置"

        backBtn.setOnClickListener(this)
        mSsRemark.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", isChecked)
        }
        mSsShowOther.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("show_product_other_1", isChecked)
        }
        mSsAcrossWarehouse.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean(SpConstant.KEY_SHOW_ON_SHELVES_WAREHOUSE, isChecked)
        }
    }

    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        doBack()
    }

    /**
     * Shared by the back key and the back button, so both finish with RESULT_OK; the transition
     * set right after finish replaces the default exit animation.
     */
    private fun doBack() {
        setResult(Activity.RESULT_OK)
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }
}
