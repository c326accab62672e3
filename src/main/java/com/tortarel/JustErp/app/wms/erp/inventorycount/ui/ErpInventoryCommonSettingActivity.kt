/*
 * Shows two saved switches for the count screens: a remark-input switch under one fixed preference
 * key, and a quantity-edit switch whose key depends on the "from" intent extra. initView reads
 * that extra and binds listeners before initValue loads the saved states, so onCreate must keep
 * that order. Both back paths return RESULT_OK to the caller.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpInventoryCommonSettingActivity : ErpBaseActivity(), View.OnClickListener {

    private lateinit var mSsiRemark: SettingSwitchItem
    private lateinit var mTvTitle: TextView
    private lateinit var mSsiEditQty: SettingSwitchItem
    // 1: tour count, 2: task count
    private var from: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_inventory_common_setting)
        initView()
        initValue()
    }

    private fun initView() {
        // A missing extra gives 0, and the quantity switch's visibility below depends on this
        // value.
        from = intent.getIntExtra("from", 0)
        mSsiRemark = findViewById(R.id.ssi_remark)
        mTvTitle = findViewById(R.id.top_title)
        backBtn.setOnClickListener(this)
        mSsiRemark.setOnCheckedChangeListener { isChecked ->
            mSp.putBoolean("inventory_count_input_remark", isChecked)
        }

        mSsiEditQty = findViewById(R.id.edit_qty)
        // The quantity switch is visible only when from is 1 and serial-number tracking is off;
        // for 0 or 2 it stays hidden.
        mSsiEditQty.visibility = if (WmsConfig.getInstance().config.SkuSnActivated || from != 1) View.GONE else View.VISIBLE
        // Each origin writes to its own key, so tour and task counts keep separate settings; any
        // other value of from stores nothing.
        mSsiEditQty.setOnCheckedChangeListener { isChecked ->
            if(from == 1)
                JustSP.get().putBoolean(SpConstant.PANDIAN_QTY_EDIT_TOUR, isChecked)
            else if (from == 2)
                JustSP.get().putBoolean("pandian_qty_edit_task", isChecked)

        }
    }

    private fun initValue() {

        mTvTitle.text = "商品盘点设置"
        // When nothing has been saved, the remark switch defaults to on.
        mSsiRemark.setChecked(mSp.getBoolean("inventory_count_input_remark", true))
        // For from values other than 1 or 2, the quantity switch keeps its layout default.
        when (from) {
            1 ->  mSsiEditQty.setChecked(JustSP.get().getBoolean(SpConstant.PANDIAN_QTY_EDIT_TOUR))
            2 ->  mSsiEditQty.setChecked(JustSP.get().getBoolean("pandian_qty_edit_task"))
        }
    }


    override fun onClick(v: View) {
        onBackPressed()
    }


    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
        finish()
    }
}
