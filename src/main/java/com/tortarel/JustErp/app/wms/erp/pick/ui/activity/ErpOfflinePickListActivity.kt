/*
 * Lists the offline pick waves held in mPickReqCenter.data and resubmits them to the server one at
 * a time, starting as soon as the screen opens. Each post goes to PickForIgnoreWaveStatus with the
 * wave serialized as JSON. A success with a non-empty result, or a failure that is not a network
 * error, removes the wave through OfflinePickUtil, rebinds the list and posts the new head of that
 * data. mCommitting stops row buttons from starting a second post while one is outstanding.
 * Expanding a row flips the bean's isOpen flag and writes it back into the shared-preferences
 * backup.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.braletro.app.lib.utils.commons.MD5Utils
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.dispatcher.PickRequestCenter
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickBean
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean
import com.tortarel.JustErp.app.wms.erp.pick.util.OfflinePickUtil
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.lib.logic.model.CallResponse
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.util.SpKeyUtil
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

/**
 * 备用数据的拣货列表
 */
class ErpOfflinePickListActivity : ErpBaseActivity() {
    private lateinit var mRvSku: RecyclerView
    var mAdapter: BaseRecyclerAdapter<OfflinePickBean>? = null
    private var par: ProgressDialog? = null
    /**
     * Set just before a post and cleared in both callbacks; while true, taps on any row's commit
     * button are ignored.
     */
    private var mCommitting = false
    /**
     * Source of both the rows shown and the next wave to submit; it is read again after every
     * change rather than held in a local copy.
     */
    val mPickReqCenter = PickRequestCenter.newInstance(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticity_offline_pick_list_layout)
        initView()
        initData()
    }

    private fun initView() {
        mRvSku = findViewById(R.id.rv_on_shelves)
        mRvSku.layoutManager = LinearLayoutManager(this)
    }

    private fun initData() {
        setTitle("离线拣货列表")
        val item_wave_offline = R.layout.item_wave_offline
        mAdapter = object : BaseRecyclerAdapter<OfflinePickBean>(this, item_wave_offline) {
            override fun bindData(
                holder: RecyclerViewHolder,
                position: Int,
                item: OfflinePickBean
            ) {
                holder.setText(
                    R.id.tv_wave_id,
                    getString(R.string.wave_id_place, item.waveId))
                holder.setText(
                    R.id.tv_wave_sku,
                    getString(R.string.wave_sku_place, DecimalUtil.getShowBigDecimal(item.skuQty)))
                holder.setText(
                    R.id.tv_wave_sku_qty,
                    getString(R.string.wave_sku_qty_place, DecimalUtil.getShowBigDecimal(item.qtyTotal)))
                holder.setText(R.id.tv_time, item.pickTime)
                // Clears any click listener a recycled row view may still carry, so only the
                // commit button and the arrow react to taps.
                holder.itemView.setOnClickListener(null)
                val btnCommit = holder.getView(R.id.btn_commit) as CpButton
                val openImg = holder.getView(R.id.item_open) as ImageView
                val skuContainter = holder.getView(R.id.ll_skus) as LinearLayout
                val line = holder.getView<View>(R.id.v_line)
                btnCommit.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mCommitting) return
                        reCommit(item.PickWaveModel, item.PickSkuList,item)
                    }
                })
                openImg.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // isOpen is forced non-null here and in the checks below, so a bean whose
                        // isOpen is null throws during binding.
                        item.isOpen = item.isOpen!!.not()
                        updateIsOpen(item)
                        // Rebinds the whole list from the current data rather than notifying a
                        // single item, so the changed row redraws with its new state.
                        mAdapter?.clearAndAddList(mPickReqCenter.data)
                    }

                })
                // A recycled row may still hold sku views from another wave; clearing first stops
                // them piling up or showing the wrong skus.
                skuContainter!!.removeAllViews()

                // Sku rows are built only when the wave is expanded and has at least one sku; a
                // collapsed row keeps an empty container.
                if (item.PickSkuList != null && item.PickSkuList.size > 0 && item.isOpen!!) {
                    for (sku in item.PickSkuList) {
                        val view = layoutInflater.inflate(R.layout.item_offline_pick_list, null)
                        val tvSkuId = view.findViewById<TextView>(R.id.item_sku_id)
                        val tvQty = view.findViewById<TextView>(R.id.item_qty)
                        val tvBin = view.findViewById<TextView>(R.id.item_bin)
                        tvSkuId.text = "商品编码: ${sku.skuId}"
                        tvBin.text = "仓位: ${sku.bin}"
                        tvQty.text = "数量: ${sku.qty}"
                        skuContainter.addView(view)
                    }
                }
                // The arrow icon, the sku container and the divider line all follow the same
                // isOpen flag.
                openImg.setImageResource(if (item.isOpen!!) R.drawable.reportform_close_up else R.drawable.reportform_open_down)
                skuContainter!!.visibility = if (item.isOpen!!) View.VISIBLE else View.GONE
                line.visibility = if (item.isOpen!!) View.VISIBLE else View.GONE
            }
        }
        mRvSku.adapter = mAdapter
        mAdapter?.clearAndAddList(mPickReqCenter.data)
        // The first stored wave is submitted without any tap, which starts the chain that
        // continues in the callbacks of reCommit.
        if (!mPickReqCenter.data.isEmpty()) {
            reCommit(
                mPickReqCenter.data[0].PickWaveModel,
                mPickReqCenter.data[0].PickSkuList,
                mPickReqCenter.data[0]
            )
        }
    }

    /**
     * 重新拣货提交
     */
    fun reCommit(
        pickWaveBean: OfflinePickReqBean.PickWaveBean,
        pickSkuList: ArrayList<OfflinePickReqBean.PickSku>,
        item: OfflinePickBean
    ) {
        // Holds exactly one element, the request bean as a JSON string, which is the argument list
        // passed to the server method.
        val list: ArrayList<Any> = ArrayList()
        val bean = OfflinePickReqBean()
        val arraySku: ArrayList<OfflinePickReqBean.PickSku> = ArrayList()
        // Copies the wave header fields from the stored PickWaveModel into a fresh request bean.
        bean.waveId = pickWaveBean.WaveId
        bean.PartnerBId = pickWaveBean.PartnerBId
        bean.pickType = pickWaveBean.pickType
        bean.waveType = pickWaveBean.waveType

        bean.IsPickInvert = pickWaveBean.IsPickInvert
        bean.IsCalcNext = pickWaveBean.IsCalcNext

        bean.PickSkuList = ArrayList()
        for (skuItem in pickSkuList) {
            arraySku.add(skuItem)
        }
        bean.PickSkuList.addAll(arraySku)
        list.add(JSONObject.toJSONString(bean))
        // The request is built first but not sent if the activity is already finishing, and
        // mCommitting stays unchanged in that case.
        if (isFinishing)
            return
        mCommitting = true
        // Example: a wave with 3 skus shows "3条拣货数据正在提交中，请等待".
        showRequestLoading(bean.PickSkuList.size.toString() + "条拣货数据正在提交中，请等待")
        val strBean = "/app/wms/wave/pickwave.aspx"
        JustRequestUtil.post(
            this, strBean, "PickForIgnoreWaveStatus", list, false,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(m: Any?, msg: String?) {
                    hideRequestLoading()
                    mCommitting = false
                    // A null or empty-string result leaves the wave stored and ends the chain; the
                    // commit buttons become usable again.
                    if (m == null) {
                        return
                    }
                    if (m.toString().isEmpty()) {
                        return
                    }
                    try {

                        showToast("重新提交拣货成功")
                        // After a result that is not empty, the wave is removed, the list is
                        // rebound and the new head of the data is posted, repeating until the data
                        // is empty or a post fails with a network error.
                        OfflinePickUtil.removeWave(item)
                        mAdapter?.clearAndAddList(mPickReqCenter.data)
                        if (!mPickReqCenter.data.isEmpty()) {
                            reCommit(
                                mPickReqCenter.data[0].PickWaveModel,
                                mPickReqCenter.data[0].PickSkuList,
                                mPickReqCenter.data[0]
                            )
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        setErrorInfo(msg ?: "请求异常，请稍候再试")
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    hideRequestLoading()
                    mCommitting = false
                    setErrorInfo(msg ?: "请求异常，请稍候再试")
                    // A network error keeps the wave for a later retry and ends the chain. Any
                    // other failure code discards the wave the same way a success does and moves
                    // on to the next one.
                    if (!CallResponse.isNetError(code)) {
                        OfflinePickUtil.removeWave(item)
                        mAdapter?.clearAndAddList(mPickReqCenter.data)
                        if (!mPickReqCenter.data.isEmpty()) {
                            reCommit(
                                mPickReqCenter.data[0].PickWaveModel,
                                mPickReqCenter.data[0].PickSkuList,
                                mPickReqCenter.data[0]
                            )
                        }
                    }
                }
            })
    }

    /**
     * 点击后的数据修改后更新备用数据
     */
    fun updateIsOpen(req: OfflinePickBean) {
        // The backup key is SWITCH_OFFLINE_PICK_BACKUP_DATA followed by the MD5 of the user ID, so
        // each user has a separate backup.
        val spStr = JustSP.get().getString(
            SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA +
                    MD5Utils.md5(JustSP.get().userID)
        )
        val backupDatas =
            JSON.parseArray<OfflinePickBean>(spStr, OfflinePickBean::class.java)
        // Only the first backup entry whose waveId matches takes the new isOpen value. The whole
        // array is then written back. When parsing yields null or an empty list, nothing is
        // written.
        if (backupDatas != null && !backupDatas.isEmpty()) {
            for (bean in backupDatas) {
                if (bean.waveId == req.waveId) {
                    bean.isOpen = (req.isOpen)
                    break
                }
            }
            JustSP.get().putString(
                SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA +
                        MD5Utils.md5(JustSP.get().userID),
                JSON.toJSONString(backupDatas)
            )
        }
    }

    /**
     * Reuses a single dialog instance; each call resets its title, message and button.
     */
    private fun showRequestLoading(msg: String) {
        if (par == null) {
            par = ProgressDialog(this)
        }
        par!!.setTitle("正在拣货提交，请耐心等待，并保持网络畅通")
        par!!.setCanceledOnTouchOutside(false)
        par!!.setMessage(msg)
        // The negative button only dismisses the dialog. The request keeps running and its
        // callbacks still fire.
        par!!.setButton(
            ProgressDialog.BUTTON_NEGATIVE,
            SpKeyUtil.getString(R.string.continue_wait),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    par!!.dismiss()
                }
            })
        par!!.show()
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    fun hideRequestLoading() {
        if (par != null) {
            par!!.dismiss()
        }
    }
}
