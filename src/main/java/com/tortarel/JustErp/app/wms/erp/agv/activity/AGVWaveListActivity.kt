/*
 * Screen where the user enters or scans a robot id and is sent on to picking for that robot's
 * wave. On the enter key, onEditorAction splits the input into an id and an optional bin and
 * stores the bin in mLocalBin. loadWaveList then posts the id to the GetAGVWaveInfo method and
 * parses the reply into an AgvWaveInfo. gotoPick reads mLocalBin, opens ErpOfflinePickActivity and
 * clears the input, so mLocalBin must still hold this scan's bin when the reply arrives.
 */
package com.tortarel.JustErp.app.wms.erp.agv.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.agv.model.AgvWaveInfo
import com.tortarel.JustErp.app.wms.erp.agv.model.request.RobotInfo
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility

class AGVWaveListActivity : ErpBaseActivity(), TextView.OnEditorActionListener,
    View.OnClickListener {

    private lateinit var mTitleTV: TextView
    private lateinit var mEdit: EditText
    private lateinit var mCleanBtn: View
    /**
     * Bin typed after the comma; in gotoPick it wins over the bin sent by the server.
     */
    private var mLocalBin: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agv_wave_list_layout)
        mTitleTV = findViewById(R.id.top_title)
        mTitleTV.text = getString(R.string.agv_pick)
        mEdit = findViewById(R.id.robot_id)
        mEdit.setOnEditorActionListener(this)
        mCleanBtn = findViewById(R.id.clear_btn)
        mCleanBtn.setOnClickListener(this)
        initData()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (v == mEdit && isKeyEnter(actionId, event)) {
            var key = mEdit.text.toString().trim()
            // Reset on every enter so a bin from an earlier scan is not carried into this one.
            mLocalBin = ""
            //逗号分隔的格式，前半段是id，后半段是绑定的货位
            if (key.contains(",")) {
                // For example "R01,A-01-02" gives key "R01" and mLocalBin "A-01-02"; with
                // "R01,A,B" the B is ignored.
                val arr = key.split(",")
                mLocalBin = arr[1]
                key = arr[0]
            }
            loadWaveList(key)
        }
        // Returns true for every editor action, so the event is consumed even when it is not an
        // enter.
        return true
    }

    private fun loadWaveList(robotId: String) {
        DialogJst.startLoading(this)
        val datas = ArrayList<Any>()
        // The request data is one JSON string of RobotInfo, for example {"robotId":"R01"}.
        datas.add(JSON.toJSON(RobotInfo(robotId)).toString())
        JustRequestUtil.post(
            applicationContext, "/app/wms/wave/pickwave.aspx",
            "GetAGVWaveInfo", datas, object : RequestCallBack<Any>() {
                override fun onSuccess(o: Any?, msg: String?) {
                    DialogJst.stopLoading()
                    // A null result ends the call with no message; the loading dialog is already
                    // closed.
                    o ?: return
                    try {
                        // An empty payload means no wave, so the server's message is shown
                        // instead.
                        if (TextUtils.isEmpty(o.toString())) {
                            showToast(msg)
                            return
                        }
                        val data = JSON.parseObject(o.toString(), AgvWaveInfo::class.java)
                        gotoPick(data)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    // On failure the field is emptied and focused so the robot id can be scanned
                    // again.
                    setFocusAndSetTextNoDelay(mEdit, "")
                    DialogJst.stopLoading()
                    showToast(msg)
                }
            })
    }

    fun gotoPick(info: AgvWaveInfo) {
        val intent = Intent()
        // wave_id is passed on as an Int, converted by StringUtil.toInt.
        intent.putExtra("waveId", StringUtil.toInt(info.wave_id))
        // The start bin is mLocalBin if it is set, otherwise info.bin if Utility.isBin accepts it,
        // otherwise empty.
        intent.putExtra(
            "start_bin", if (StringUtil.isNotEmpty(mLocalBin)) mLocalBin else if (
                Utility.isBin(
                    info.bin
                )
            )
                info.bin
            else ""
        )
        intent.putExtra("is_agv_pick", info.is_agv_pick)
        intent.setClass(this, ErpOfflinePickActivity::class.java)
        startActivity(intent)
        // Goes through onClick to empty the field, ready for the next robot.
        mCleanBtn.performClick()
    }

    override fun onClick(v: View?) {
        if (v == mCleanBtn) {
            mEdit.setText("")
        }
    }

    private fun initData() {

    }
}
