/*
 * Shows the order picking settings screen and snapshots the O2O_HOURUP_SWITCH preference as text
 * when created. On destroy it reads the preference again and posts OrderChangeEvent only if the
 * value differs. The list screen then reloads its counts with the new orderType filter.
 */
package com.tortarel.JustErp.app.mobile.page.order.activity

import android.os.Bundle

import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderChangeEvent
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant

import org.greenrobot.eventbus.EventBus

/**
 * O2O订单 设置
 */
class HourupOrderSettingActivity : MobileBaseActivity() {

    /**
     * Holds "true" or "false" as captured in onCreate.
     */
    var mSearchDataTypeValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourup_order_setting)

        initTitleLayout("订单拣货设置")

        mSearchDataTypeValue = JustSP.get().getBoolean(SpConstant.O2O_HOURUP_SWITCH).toString()

    }

    override fun onDestroy() {
        super.onDestroy()

        val new = JustSP.get().getBoolean(SpConstant.O2O_HOURUP_SWITCH).toString()

        // Closing the screen without a change posts nothing.
        if (!StringUtil.equals(mSearchDataTypeValue, new)) {
            EventBus.getDefault().post(OrderChangeEvent())
        }
    }

}
