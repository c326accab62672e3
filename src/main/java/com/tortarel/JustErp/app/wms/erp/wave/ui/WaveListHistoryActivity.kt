/*
 * Lists the pick wave ids saved in shared preferences and lets the user send print requests for
 * any of them. onCreate sets up the list adapter, reads the JSON history stored under
 * "wave_id_history" and fills the list. Each row's print button opens a PickPrintPop2 menu.
 * Choosing menu id 1, 2 or 3 opens a popup that asks for a printer number, saves it and prefixes
 * it. One of three postString calls to pickwave.aspx then sends the wave id, and the server's
 * answer is shown through DialogJst.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.PickPrintPop2
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveHistoryModel
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveHistoryModel.WaveHis
import com.tortarel.JustErp.common.util.DateUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.style.view.MPopWindow

class WaveListHistoryActivity : ErpBaseActivity() {
    /**
     * Replaced on every changePrintWindow call; the popup's button handlers read this field when
     * clicked, so they dismiss the popup created last.
     */
    private lateinit var mPrintSetPop: MPopWindow
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdater: BaseRecyclerAdapter<WaveHis>
    /**
     * Recreated on every print-button click; reading it before the first click throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit var mMenuPop: PickPrintPop2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wave_history_layout)
        setTitle("查看最近拣货批次号")

        mRecyclerView = findViewById(R.id.history_rv)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdater = object : BaseRecyclerAdapter<WaveHis>(
            this,
            R.layout.adapter_wave_his_item_layout
        ) {
            override fun bindData(holder: RecyclerViewHolder?, position: Int, item: WaveHis) {
                // A null holder leaves the row unbound.
                holder ?: return
                // Only position 0 gets the "当前" label, every later row gets "前一个", so the order of
                // model.list decides which wave counts as current.
                holder.setText(
                    R.id.wave_tv,
                    "${if (position == 0) "当前" else "前一个"}批次号：${item.waveId}"
                )
                holder.setText(
                    R.id.time_tv,
                    "拣货时间：${DateUtil.getTimeDayHourStr(item.time)}"
                )
                holder.setOnClickListener(R.id.print_btn) {
                    // The row's isDoubuleSeed flag is handed to the menu as is; the wave id is
                    // captured from this row's item.
                    mMenuPop = PickPrintPop2(this@WaveListHistoryActivity, item.isDoubuleSeed)
                    mMenuPop.setOnPopItemClickedListener(object :
                        PickPrintPop2.onPopItemClickListener {
                        override fun onPopItemClick(position: Int, id: Int) {
                            // The menu id is passed on unchanged as the print type; ids other than
                            // 1, 2 and 3 do nothing.
                            when (id) {
                                1 -> changePrintWindow(1, item.waveId)
                                2 -> changePrintWindow(2, item.waveId)
                                3 -> changePrintWindow(3, item.waveId)
                            }
                        }

                    })
                    // Anchors the menu to this row's print button.
                    mMenuPop.show(holder.itemView.findViewById(R.id.print_btn))
                }
            }
        }

        mRecyclerView.addItemDecoration(
            NormalItemDecoration(this.resources.getColor(R.color.gray))
        )
        mRecyclerView.adapter = mAdater

        var historyData = JustSP.get().getString("wave_id_history")
        // A missing or empty stored string yields an empty WaveHistoryModel, so the list shows no
        // rows.
        var model = if (StringUtil.isEmpty(historyData)) {
            WaveHistoryModel()
        } else {
            JSON.parseObject(historyData, WaveHistoryModel::class.java)
        }
        // Replaces whatever the adapter held with the parsed list.
        mAdater.clearAndAddList(model.list)
    }

    /**
     * 更改打印机窗口
     *
     * @param type
     * 1 [setPrinter]
     * 2 [setCheckPrinter]
     * 3 [setWavePrinter]
     */
    fun changePrintWindow(type: Int, waveId: String) {

        // Prefills the last printer number used, falling back to "1" when none was saved.
        val printNumberStr = JustSP.get().getString(
            "key_pick_choose_printer", "1"
        )
        val contentViews = View.inflate(mBaseContext, R.layout.popu_pick_print, null)
        mPrintSetPop = MPopWindow(contentViews, this)
        mPrintSetPop.setAlpha(0.7f)

        val printNumber = contentViews.findViewById<View>(R.id.et_print_number) as EditText
        printNumber.setText(printNumberStr)
        // Puts the cursor after the prefilled text so typing appends to it.
        printNumber.setSelection(printNumber.getText().length)
        contentViews.findViewById<View>(R.id.btn_commit).setOnClickListener { _ ->
            if (StringUtil.isEmpty(printNumber.getText().toString())) {
                // Empty input only shows the toast; the popup stays open and nothing is sent.
                showToast("请选择打印台")
                return@setOnClickListener
            }
            // Saved before the request, so the next popup is prefilled with this number even if
            // the request fails.
            JustSP.get().putString(
                "key_pick_choose_printer", printNumber.getText().toString()
            )
            // For example, type 2 with number 5 sends "CHECKPRINTER---5" through setCheckPrinter.
            when (type) {
                1 -> setPrinter(waveId, "PRINTER---" + printNumber.getText())
                2 -> setCheckPrinter(waveId, "CHECKPRINTER---" + printNumber.getText())
                3 -> setWavePrinter(waveId, "WAVEPRINTER---" + printNumber.getText())
            }
            // Closes the popup right after the request is posted, without waiting for the server's
            // answer.
            mPrintSetPop.dismiss()
        }
        contentViews.findViewById<View>(R.id.btn_cancel).setOnClickListener { mPrintSetPop.dismiss() }
        contentViews.findViewById<View>(R.id.iv_cancel).setOnClickListener { mPrintSetPop.dismiss() }
        mPrintSetPop.showPop(contentViews, Gravity.CENTER, 0, 0)

    }

    /**
     * Sends the prefixed printer text first and the wave id second as the SetPrinter arguments;
     * success shows the wait message with level 1, and failure shows an error with level 3.
     */
    private fun setPrinter(mText: String, printerText: String) {
        val list: MutableList<Any> =
            ArrayList()
        list.add(printerText)
        list.add(mText)
        postString(
            "/app/wms/wave/pickwave.aspx", "SetPrinter", list
        ) { info: AjaxInfo ->
            if (info.IsSuccess) {
                DialogJst.showError(
                    mBaseActivity,
                    "请等待打印",
                    1
                )
            } else {
                // The failure text is ErrorMsg if present, otherwise Message, otherwise the
                // generic retry text.
                DialogJst.showError(
                    mBaseActivity, if (StringUtil.isEmpty(info.ErrorMsg)) {
                        if (StringUtil.isEmpty(info.Message)) "请求异常，请稍后再试" else info.Message
                    } else {
                        info.ErrorMsg
                    }, 3
                )
            }
        }
    }

    /**
     * Same flow as setPrinter but calls SetCheckPrinter, whose success message says the system
     * will check the goods and print.
     */
    private fun setCheckPrinter(mText: String, printerText: String) {
        val list: MutableList<Any> =
            ArrayList()
        list.add(printerText)
        list.add(mText)
        postString(
            "/app/wms/wave/pickwave.aspx", "SetCheckPrinter", list
        ) { info: AjaxInfo ->
            if (info.IsSuccess) {
                DialogJst.showError(
                    mBaseActivity,
                    "请等待系统将自动验货并打印",
                    1
                )
            } else {
                DialogJst.showError(
                    mBaseActivity, if (StringUtil.isEmpty(info.ErrorMsg)) {
                        if (StringUtil.isEmpty(info.Message)) "请求异常，请稍后再试" else info.Message
                    } else {
                        info.ErrorMsg
                    }, 3
                )
            }
        }
    }

    /**
     * Same flow as setPrinter but calls SetWavePrinter with the WAVEPRINTER-prefixed printer text.
     */
    private fun setWavePrinter(mText: String, printerText: String) {
        val list: MutableList<Any> =
            ArrayList()
        list.add(printerText)
        list.add(mText)
        postString(
            "/app/wms/wave/pickwave.aspx", "SetWavePrinter", list
        ) { info: AjaxInfo ->
            if (info.IsSuccess) {
                DialogJst.showError(
                    mBaseActivity,
                    "请等待打印",
                    1
                )
            } else {
                DialogJst.showError(
                    mBaseActivity, if (StringUtil.isEmpty(info.ErrorMsg)) {
                        if (StringUtil.isEmpty(info.Message)) "请求异常，请稍后再试" else info.Message
                    } else {
                        info.ErrorMsg
                    }, 3
                )
            }
        }
    }
}
