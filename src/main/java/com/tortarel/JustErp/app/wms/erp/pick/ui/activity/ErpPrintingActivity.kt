/*
 * Shows the items of one wave, identified by the "waveId" intent extra, in a vertical list and
 * lets the user confirm or cancel. onCreate inflates the layout and then runs initView, which
 * wires the buttons and the list. It then runs initData, which reads the wave id, attaches the
 * adapter and calls loadData. This order matters because initData needs the list view and loadData
 * needs the adapter. Confirm sends the same wave id to the server through commit, and both a
 * successful commit and cancel close the screen with RESULT_OK.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.adapter.PrintingSkuAdapter
import com.tortarel.JustErp.app.wms.erp.pick.model.PrintingSkuItemBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse

class ErpPrintingActivity : ErpBaseActivity(), View.OnClickListener {
    /**
     * Wave id sent as the only parameter of both requests; it stays 0 when the intent has no
     * "waveId" extra.
     */
    private var mWaveId = 0
    private lateinit var mBtnConfirm: TextView
    private lateinit var mBtnCancel: TextView
    private lateinit var mRvData: RecyclerView
    private lateinit var mLayoutManager: LinearLayoutManager

    private lateinit var mAdapter: PrintingSkuAdapter

    /**
     * Holds the last successfully loaded items; each load replaces its contents entirely and never
     * appends.
     */
    private var mData = ArrayList<PrintingSkuItemBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printing_layout)
        initView()
        initData()
    }

    private fun initView() {
        mBtnConfirm = findViewById(R.id.btn_confirm)
        mBtnCancel = findViewById(R.id.btn_cancel)
        mRvData = findViewById(R.id.mRecyclerView)
        mBtnConfirm.setOnClickListener(this)
        mBtnCancel.setOnClickListener(this)
        mLayoutManager = LinearLayoutManager(mBaseContext, RecyclerView.VERTICAL, false)
        mRvData.layoutManager = mLayoutManager
    }

    private fun initData() {
        //初始化获取详情需要的wave_id
        mWaveId = intent.getIntExtra("waveId", 0)
        mAdapter = PrintingSkuAdapter(this)
        mRvData.setAdapter(mAdapter)
        loadData()
    }

    /**
     * Buttons are matched by identity, so clicks from any other view routed here do nothing.
     */
    override fun onClick(view: View) {
        if (view === mBtnConfirm) {
            commit()
        } else if (view === mBtnCancel) {
            // Cancel also reports RESULT_OK and hands back the launching intent unchanged.
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 请求印单数据
     */
    private fun loadData() {
        val pars = ArrayList<Any>()
        pars.add(mWaveId)
        JustRequestUtil.postWebapiList(
            this,
            "/webapi/WmsApi/WaveQuery/LoadStampWaveItems",
            BaseReqBean<Any>(pars),
            object : DataListListener<PrintingSkuItemBean>() {
                override fun onSuccess(
                    tag: Int,
                    response: BaseListResponse<PrintingSkuItemBean>
                ) {
                    // A successful reply with no data also takes the error branch, so the list
                    // keeps its previous rows and the server message is shown.
                    if (response.isSuccess && response.hasData()) {
                        mData.clear()
                        mData.addAll(response.data)
                        mAdapter.clearAndAddList(mData)
                    } else {
                        DialogJst.showError(this@ErpPrintingActivity, response.msg, 3)
                    }
                }

                override fun onFailure(
                    tag: Int,
                    response: BaseListResponse<PrintingSkuItemBean>
                ) {
                    DialogJst.showError(this@ErpPrintingActivity, response.msg, 3)
                }
            })
    }

    /**
     * 提交确认
     */
    private fun commit() {
        val pars = ArrayList<Any>()
        pars.add(mWaveId)
        // Posts the wave id to the "ReceiveStockOutSkus" method. The screen closes only on
        // success; a failure shows the message in a dialog and leaves the user here to retry.
        JustRequestUtil.post(
            this,
            "/app/wms/wave/pickwave.aspx",
            "ReceiveStockOutSkus",
            pars,
            null,
            true,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(res: Any?, msg: String?) {
                    showToast("认领成功")
                    setResult(RESULT_OK, intent)
                    finish()
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(this@ErpPrintingActivity, msg, 3)
                }
            },
            true
        )
    }

}
