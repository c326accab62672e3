/*
 * Shows two switches whose preferences are stored per user. Each key is a fixed prefix joined to
 * JustSP.get().getUserName(), so each account on the device keeps its own values. initView wires
 * listeners that write on every toggle and sends the back button to onBackPressed. initData then
 * sets the title and reads the same keys. The reads give no default, so a missing key shows
 * whatever JustSP's getBoolean returns.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity

import android.app.Activity
import android.os.Bundle

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpSerialSwitchActivity : ErpBaseActivity(){
    /**
     * Nullable and assigned in initView. Each ?. call below skips the access if findViewById
     * returned null.
     */
    var mSSINoIo: SettingSwitchItem? = null
    var mSSISnCheck: SettingSwitchItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_serial_switch)
        initView()
        initData()
    }

    private fun initView() {
        mSSISnCheck = findViewById(R.id.ssi_sn_check);
        mSSINoIo = findViewById(R.id.ssi_no_io);
        mSSISnCheck?.setOnCheckedChangeListener(object : SettingSwitchItem.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                // The prefix and user name are joined with no separator. For user name "u1" the
                // key is "sku_sn_checku1".
                JustSP.get().putBoolean("sku_sn_check" + JustSP.get().getUserName(), isChecked);
            }
        })

        mSSINoIo?.setOnCheckedChangeListener(object : SettingSwitchItem.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                JustSP.get().putBoolean("sku_no_io" + JustSP.get().getUserName(), isChecked);
            }
        })
        backBtn.setOnClickListener {
            onBackPressed()
        }

    }

    private fun initData() {
        setTitle("序列号设置")
        // This must build the key exactly as the listener does. If the prefix changes in only one
        // place, the read and the write go to different entries.
        mSSISnCheck?.setChecked(JustSP.get().getBoolean("sku_sn_check" + JustSP.get().getUserName()))
        mSSINoIo?.setChecked(JustSP.get().getBoolean("sku_no_io" + JustSP.get().getUserName()));

    }


    /**
     * This matches the back handling of the QC screen: RESULT_OK with no data, a left-to-right
     * slide, then finish.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
        finish()
    }
}
