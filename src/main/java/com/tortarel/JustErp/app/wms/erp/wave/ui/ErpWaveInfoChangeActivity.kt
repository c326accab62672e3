/*
 * Lets the user pick one of up to three follow-up actions for a single wave and sends the matching
 * request to the pick-wave endpoint. Intent extras decide which of the three buttons are visible
 * and which method the third one calls. The split button first fetches a list of question types
 * and lets the user choose one in QuestionChooseDialog before posting. Every request that succeeds
 * shows the server message in a confirm dialog, then returns RESULT_OK and finishes. A failure
 * only shows an error and leaves the screen open so the user can retry.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst

class ErpWaveInfoChangeActivity : ErpBaseActivity() {
    /**
     * Read from the waveId extra, defaulting to 0. It is sent as the wave id in every request, and
     * it also appears in the title and in the page extras.
     */
    private var mWaveId = 0
    private lateinit var mSplitSku2NewOrder:TextView
    private lateinit var mRemoveUnpickSkuBtn:TextView
    private lateinit var mTvType3:TextView
    /**
     * These three flags come from intent extras and are read only in initData; isDoor also decides
     * which request the third button makes.
     */
    private var isDoor = false
    private var isDelete = true
    private var isSpilt = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wave_info_change)
        initView()
        initData()
    }

    private fun initView() {
        mSplitSku2NewOrder = findViewById(R.id.tv_type_1)
        mRemoveUnpickSkuBtn = findViewById(R.id.tv_type_2)
        mTvType3 = findViewById(R.id.tv_type_3)
    }

    private fun initData() {
        mWaveId = intent.getIntExtra("waveId",0)
        isDoor = intent.getBooleanExtra("isDoor",false)
        isDelete =intent.getBooleanExtra("isDelete",true)
        isSpilt =intent.getBooleanExtra("isSpilt",true)
        title = "选择操作（$mWaveId）"
        // When isDoor is set, the split button is shown only if isSpilt is true and the remove
        // button only if isDelete is true, while the third button keeps its layout visibility.
        // Otherwise only the third button is shown.
        if(isDoor){
            mSplitSku2NewOrder.visibility = View.VISIBLE
            if (isDelete){
                mRemoveUnpickSkuBtn.visibility = View.VISIBLE
            }else{
                mRemoveUnpickSkuBtn.visibility = View.GONE
            }
            if (isSpilt){
                mSplitSku2NewOrder.visibility = View.VISIBLE
            }else{
                mSplitSku2NewOrder.visibility = View.GONE
            }
        }else{
            mSplitSku2NewOrder.visibility = View.GONE
            mRemoveUnpickSkuBtn.visibility = View.GONE
            mTvType3.visibility = View.VISIBLE
        }



        mSplitSku2NewOrder.setOnClickListener {
            loadQuestionType()
        }

        mRemoveUnpickSkuBtn.setOnClickListener {
            // The remove action asks for confirmation first and then posts type 2; cancelling does
            // nothing.
            DialogJst.sendConfrimMessage(this, "请确认是否操作“减少或删除订单中未拣或缺货数商品”？", object : DialogJst.OnActionListener{
                override fun onConfirm() {
                    modifyDoorOrBig(2)
                }

                override fun onCancel() {

                }

            })
        }

        mTvType3.setOnClickListener {
            // The same button sends type 3 through ModifyDoorOrBig when isDoor is set and calls
            // ModifyStatus otherwise.
            if (isDoor) {
                modifyDoorOrBig(3)
            }else{
                modifyStatus()
            }

        }
    }

    private fun loadQuestionType() {
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "GetOrderQuestionTypeList", object : RequestCallBack<ArrayList<String>>() {
            override fun onSuccess(data: ArrayList<String>?, msg: String?) {
                // With no question types to choose from, the split request is sent at once with an
                // empty question type.
                if (data == null || data.isEmpty()) {
                    modifyDoorOrDeleteSku(1, "")
                    return
                }
                val list = mutableListOf<String>()
                // The data is copied because the dialog inserts its placeholder at index 0 of
                // whatever list it receives.
                list.addAll(data!!)
                val dialog = QuestionChooseDialog(this@ErpWaveInfoChangeActivity, list, object : QuestionChooseDialog.OnActionListener {
                    override fun onChoosed(expType: String) {
                        modifyDoorOrDeleteSku(1, expType)
                    }
                })
                dialog.show()
            }

            override fun onFailure(code: Int, msg: String) {
                // If the type list cannot be loaded, the dialog still opens with an empty list, so
                // its spinner holds only the placeholder and confirming passes an empty string.
                val list = mutableListOf<String>()
                val dialog = QuestionChooseDialog(this@ErpWaveInfoChangeActivity, list, object : QuestionChooseDialog.OnActionListener {
                    override fun onChoosed(expType: String) {
                        showToast(expType)
                        modifyDoorOrDeleteSku(1, expType)

                    }
                })
                dialog.show()
            }
        })
    }

    override fun pageName(): String? {
        return "修改批次状态"
    }

    override fun pageExt(): Map<String, Any>? {
        // Adds the wave id under wave_id to the map built by the base class.
        val map = super.pageExt()
        map["wave_id"] = mWaveId
        return map
    }


    private fun modifyStatus(){
        val list = ArrayList<Any>()
        list.add(mWaveId)

        // The only positional argument is the wave id.
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ModifyStatus", list, false,object :RequestCallBack<Any>(){
            override fun onSuccess(o: Any?, msg: String?) {
                DialogJst.sendConfrimMessage(mBaseActivity,msg,"确认") {
                    this@ErpWaveInfoChangeActivity.setResult(Activity.RESULT_OK)
                    this@ErpWaveInfoChangeActivity.finish()
                }
            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }

        })
    }




    /**
     * Posts the positional arguments [waveId, type]; the callers use 2 for the remove action and 3
     * for the third button in door mode.
     */
    fun modifyDoorOrBig(type:Int) {
        val list = ArrayList<Any>()
        list.add(mWaveId)
        list.add(type)

        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ModifyDoorOrBig", list, false,object : RequestCallBack<Any>() {
            override fun onSuccess(o: Any?, msg: String?) {
                DialogJst.sendConfrimMessage(mBaseActivity,msg,"确认") {
                    this@ErpWaveInfoChangeActivity.setResult(Activity.RESULT_OK)
                    this@ErpWaveInfoChangeActivity.finish()
                }
            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }

    fun modifyDoorOrDeleteSku(type:Int,expType:String) {
        val list = ArrayList<Any>()
        // Unlike modifyDoorOrBig, this packs its arguments into one JSON string, e.g. wave 1024,
        // type 1 and question "X" become a single list entry holding an object with WaveId 1024,
        // Type 1 and QuestionType "X".
        val obj = JSONObject()
        obj["WaveId"] = mWaveId
        obj["Type"] = type
        obj["QuestionType"] = expType
        list.add(JSONObject.toJSONString(obj))

        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ModifyDoorOrBigJson", list, false,object : RequestCallBack<Any>() {
            override fun onSuccess(o: Any?, msg: String?) {
                DialogJst.sendConfrimMessage(mBaseActivity,msg,"确认") {
                    this@ErpWaveInfoChangeActivity.setResult(Activity.RESULT_OK)
                    this@ErpWaveInfoChangeActivity.finish()
                }
            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }



}
