/*
 * Shows one switch bound to the stored flag sends_quantity_speak_lc_name, reading it when the
 * screen opens and writing each toggle straight back. Both back paths close the screen with
 * RESULT_OK.
 */
package com.tortarel.JustErp.app.wms.erp.fahuo.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

class ErpSendsQuantitySettingActivity : ErpBaseActivity(), View.OnClickListener {

    private lateinit var mSsSpeak: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_sends_quantity_setting)
        // Runs before initListener, so the switch exists and its loaded state is set before a
        // listener could write it back.
        initView()
        initListener()
    }

    private fun initView() {
        mSsSpeak = findViewById<SwitchCompat>(R.id.ss_speak_lc_name)
        mSsSpeak.isChecked = JustSP.get()
            .getBoolean("sends_quantity_speak_lc_name")
        setTitle("发货设置")
    }

    private fun initListener() {
        backBtn.setOnClickListener(this)
        mSsSpeak.setOnCheckedChangeListener { buttonView, isChecked ->
            JustSP.get().putBoolean("sends_quantity_speak_lc_name", isChecked)
        }
    }

    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        doBack()
    }

    /**
     * This is the shared exit for the toolbar back button and system back. The slide animation is
     * applied after finish.
     */
    private fun doBack() {
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }
}
