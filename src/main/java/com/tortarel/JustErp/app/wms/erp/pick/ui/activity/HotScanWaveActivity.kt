/*
 * Takes a scanned or typed wave id and opens the hot-sale pick screen for it. An editor action
 * that isKeyEnterNew accepts as Enter triggers getWave, which asks the server for a single-row
 * page of waves matching the text. The reply is checked for null, empty and unsupported wave type
 * before routing to "/wms/pick/hotsale" with the wave id.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.os.Bundle
import android.widget.EditText

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveItemInfo
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveListModel
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil

class HotScanWaveActivity : ErpBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotpickwave_layout)
        setTitle("领取爆款批次")
        // Returning true consumes every editor action, not only Enter.
        findViewById<EditText>(R.id.mEdit).setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnterNew(actionId,event)) {
                getWave()
            }
            true
        }
        addEditChangTextListener(findViewById(R.id.mEdit))
    }

    private fun getWave() {
        val pars = ArrayList<Any>()
        val model = WaveListModel()
        model.wave_id = findViewById<EditText>(R.id.mEdit).text.toString().trim()
        // Only the first match is used, so one row per page is requested.
        model.pageSize = 1
        model.wavetype = "0"
        model.last_wave_key = ""
        model.pager_pick = false
        // The whole model goes to the server as a single JSON string parameter.
        pars.add(JSONObject.toJSONString(model))

        JustRequestUtil.post(
            this,
            "/app/wms/wave/pickwave.aspx?step=拣货",
            "LoadWavesForPageNew",
            pars,
            object : RequestCallBack<ArrayList<WaveItemInfo>?>() {
                override fun onSuccess(
                    data: ArrayList<WaveItemInfo>?,
                    msg: String?
                ) {
                    // The field is cleared on every outcome so the next scan starts empty.
                    setFocusAndSetText(findViewById(R.id.mEdit), "")
                    if (data == null) {
                        showToast(if (StringUtil.isEmpty(msg)) "获取批次失败，请重新扫描" else msg)
                        return
                    }
                    if (data.isEmpty()) {
                        showToast(if (StringUtil.isEmpty(msg)) "暂无批次，请重新扫描" else msg)
                        return
                    }
                    val info = data[0]
                    // Seeded waves, and waves that cannot be picked by list, are refused here
                    // instead of being opened.
                    if (info.pick_seed || !info.IsCanPickList) {
                        showToast("暂不支持该类型的批次")
                        return
                    }
                    RouterUtil.startActivity(this@HotScanWaveActivity, "/wms/pick/hotsale?wave_id=" + info.wave_id)
                }

                override fun onFailure(code: Int, msg: String?) {
                    setFocusAndSetText(findViewById(R.id.mEdit), "")
                    DialogJst.showError(
                        this@HotScanWaveActivity,
                        if (StringUtil.isEmpty(msg)) "获取批次失败，请稍候再试" else msg,
                        3
                    )
                }
            })


    }

}
