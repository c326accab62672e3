/*
 * Search settings screen: it sets the title and shows the fast shipping switch only when the
 * stored fast shipping config has isRemind set; otherwise the switch is GONE and takes no space in
 * the layout.
 */
package com.tortarel.JustErp.app.wms.erp.search.ui.activity

import android.os.Bundle
import android.view.View
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpSearchSettingActivity : ErpBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_setting_layout)

        title = "查询设置"

        val fastShipping = findViewById<SettingSwitchItem>(R.id.fast_shipping)
        fastShipping.visibility =
            if (JustSP.get().fastShippingConfig.isRemind) View.VISIBLE else View.GONE
    }
}
