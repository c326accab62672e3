/*
 * Edits two free-text values for replenishment and stores them in JustSP under
 * add_stock_v2_pick_bin and add_stock_v2_pack_bin. onCreate fills the fields from storage and
 * records their joined value in mark. finish saves the trimmed fields and posts
 * AddStockRefreshEvent only when the joined text has changed, so listeners refresh only after a
 * real change.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity

import android.os.Bundle
import android.widget.EditText
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AddStockRefreshEvent
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import org.greenrobot.eventbus.EventBus

class AddStockSettingActivity : ErpBaseActivity() {
    private var mPackBin: EditText? = null
    private var mPickBin: EditText? = null
    /**
     * The value is pick + "***" + pack. The separator keeps "a" with "b" different from "ab" with
     * nothing.
     */
    private var mark = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addsotck_setting_activity)
        title = "补货设置"
        mPickBin = findViewById(R.id.limit_pick_bin)
        mPackBin = findViewById(R.id.limit_stock_bin)
        mPickBin?.setText(JustSP.get().getString("add_stock_v2_pick_bin"))
        mPackBin?.setText(JustSP.get().getString("add_stock_v2_pack_bin"))
        mark =
            JustSP.get().getString("add_stock_v2_pick_bin") + "***" + JustSP.get().getString("add_stock_v2_pack_bin")
    }

    override fun finish() {
        // Saving in finish means every exit through finish stores the fields. The trim drops
        // spaces added at either end before the comparison.
        val cur = mPickBin?.text.toString().trim() + "***" + mPackBin?.text.toString().trim()
        mPickBin?.let { JustSP.get().putString("add_stock_v2_pick_bin", it.text.toString().trim()) }
        mPackBin?.let { JustSP.get().putString("add_stock_v2_pack_bin", it.text.toString().trim()) }
        if (!StringUtil.equals(cur, mark)) {
            //如果有变化 通知刷新
            EventBus.getDefault().post(AddStockRefreshEvent())
        }
        super.finish()
    }
}
