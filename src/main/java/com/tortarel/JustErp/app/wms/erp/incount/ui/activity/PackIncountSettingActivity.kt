/*
 * Shows four switches for pack-based stock-in. Each switch reads from and writes to a JustSP
 * boolean key that, unlike the serial screen's keys, does not include the user name. All setup
 * happens in initView. Each listener saves its toggle at once. The open-pack switch also depends
 * on WmsConfig's PackSkuSnActivated flag. When that flag is set, the switch is hidden and shown
 * unchecked, but its stored value is left as it is.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity

import android.os.Bundle
import android.view.View

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class PackIncountSettingActivity : ErpBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_incount_setting_layout)
        initView()
        initData()

    }

    /**
     * Empty. Every switch is read and wired in initView.
     */
    private fun initData() {

    }

    private fun initView() {
        setTitle("按箱进仓设置")

        // The po and open-pack keys are read with no default, while the qrcode and supplier keys
        // pass false.
        findViewById<SettingSwitchItem>(R.id.po_switch).setChecked(
            JustSP
                .get()
                .getBoolean("pack_incount_setting_po")
        )
        // Each findViewById call looks up the view again instead of reusing one reference.
        findViewById<SettingSwitchItem>(R.id.po_switch).setOnCheckedChangeListener { isChecked -> JustSP.get().putBoolean("pack_incount_setting_po", isChecked)  }

        findViewById<SettingSwitchItem>(R.id.openpack_switch).visibility = if(WmsConfig.getInstance().config.PackSkuSnActivated) View.GONE else View.VISIBLE// 启用序列号后隐藏该项
        // Stored true with PackSkuSnActivated true gives unchecked. Stored true with the flag
        // false gives checked.
        findViewById<SettingSwitchItem>(R.id.openpack_switch).setChecked(
            JustSP
                .get()
                .getBoolean("pack_incount_open_pack") && !WmsConfig.getInstance().config.PackSkuSnActivated)
        // A hidden switch cannot be toggled, so while the flag is set this key keeps its earlier
        // value.
        findViewById<SettingSwitchItem>(R.id.openpack_switch).setOnCheckedChangeListener { isChecked -> JustSP.get().putBoolean("pack_incount_open_pack", isChecked)  }

        findViewById<SettingSwitchItem>(R.id.qrcode_switch).setChecked(
            JustSP
                .get()
                .getBoolean("pack_incount_qrcode", false)
        )
        findViewById<SettingSwitchItem>(R.id.qrcode_switch).setOnCheckedChangeListener { isChecked -> JustSP.get().putBoolean("pack_incount_qrcode", isChecked)  }

        findViewById<SettingSwitchItem>(R.id.supplier_switch).setChecked(
            JustSP
                .get()
                .getBoolean("pack_incount_supplier", false)
        )
        findViewById<SettingSwitchItem>(R.id.supplier_switch).setOnCheckedChangeListener { isChecked -> JustSP.get().putBoolean("pack_incount_supplier", isChecked)  }

    }
}
