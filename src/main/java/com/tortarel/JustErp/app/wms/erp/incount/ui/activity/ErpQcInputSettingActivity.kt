/*
 * Shows a screen with one switch that keeps the "key_qc_input_remark" boolean in the inherited mSp
 * store. onCreate inflates the layout, initView binds the views and makes each toggle write at
 * once, then initValue sets the title and loads the stored state. Both the title-bar back button
 * and system back close the screen with the same result and transition.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpQcInputSettingActivity : ErpBaseActivity(), View.OnClickListener {
    private lateinit var mSsiRemark: SettingSwitchItem
    private lateinit var mTvTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_qc_input_setting)
        initView()
        initValue()
    }

    private fun initView() {
        mSsiRemark = findViewById(R.id.ssi_remark)
        mTvTitle = findViewById(R.id.top_title)
        backBtn.setOnClickListener(this)
        mSsiRemark.setOnCheckedChangeListener(object : SettingSwitchItem.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                mSp.putBoolean("key_qc_input_remark", isChecked)
            }
        })
    }

    private fun initValue() {
        mTvTitle.text = "质检退货设置"
        // The default of true means the switch shows as on until the user first turns it off.
        mSsiRemark.setChecked(mSp.getBoolean("key_qc_input_remark", true))
    }

    override fun onClick(v: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // RESULT_OK carries no data: the listener has already saved each change, so the caller
        // only learns that the screen closed.
        setResult(Activity.RESULT_OK)
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
        finish()
    }

}
