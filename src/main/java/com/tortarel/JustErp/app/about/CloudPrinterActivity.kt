/*
 * Manages the cloud printers bound to the account and the cloud print settings on one screen. It
 * lists bound printers from the server, binds a new one from a scanned code, and unbinds one after
 * the user confirms. Four settings live in shared preferences, which the switches, the lead-time
 * menu and the server requests all share. On create the views are wired, the switches are filled
 * from preferences, and then the printer list and the server settings are requested; the settings
 * reply overwrites preferences and refreshes the switches. On destroy the preference values are
 * posted back to the server.
 */
package com.tortarel.JustErp.app.about

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.about.model.CloudPrintSetting
import com.tortarel.JustErp.app.about.model.CloudPrinterResult
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.print.CloudPrinter
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.style.view.MLinearLayout
import com.tortarel.JustErp.lib.utils.DisplayUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CloudPrinterActivity : AboutBaseActivity(), View.OnClickListener {
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mLayoutAddPrinter: MLinearLayout
    private lateinit var mRecyclerView: RecyclerView

    private lateinit var mAdapter: BaseRecyclerAdapter<CloudPrinter>
    /**
     * Backing list for the adapter. loadPrinter replaces its contents on a successful reply, and
     * refreshUI copies it into the adapter and chooses between the list and the add-printer view.
     */
    private val mData: ArrayList<CloudPrinter> = ArrayList()

    private lateinit var mAutoPrintSs: SwitchCompat
    private lateinit var mSkuUnprintSs: SwitchCompat
    private lateinit var mZuSplitSs: SwitchCompat
    /**
     * A plain text view acting as a dropdown for the pre-order print lead time; clicking it goes
     * through onClick to showPrePop.
     */
    private lateinit var mPreorderPrintSs: TextView

    /**
     * Created on the first showPrePop and reused after that; clicking the dropdown again while it
     * is showing only dismisses it.
     */
    private var mMenuPop: CommonMenuPop? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_printer)
        title = "云打印设置"
        // init must run before loadData because the request callbacks use the lateinit views and
        // mAdapter that init assigns.
        init()
        refreshEvent()
        loadData()
    }

    private fun init() {
        mRefreshLayout = findViewById(R.id.layout_refresh)
        // With refresh disabled, the listener registered in refreshEvent is not triggered by
        // pulling unless refresh is enabled again.
        mRefreshLayout.setEnableRefresh(false)
        mRefreshLayout.setEnableLoadMore(false)
        mLayoutAddPrinter = findViewById(R.id.btn_add_printer)
        mRecyclerView = findViewById(R.id.rv_cloud)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        mAutoPrintSs = findViewById(R.id.ss_auto_print)
        mSkuUnprintSs = findViewById(R.id.ss_goods_not_print)
        mZuSplitSs = findViewById(R.id.ss_zuhe_split)
        mPreorderPrintSs = findViewById(R.id.pre_set_spinner)
        mPreorderPrintSs.setOnClickListener(this)

        // The switches are filled before their listeners are attached, so this first pass writes
        // nothing back; the later call from loadPrintSetting does fire the listeners, but they
        // only store the values just read.
        refreshPrintSetting()
        // Each switch writes only to its preference key; nothing reaches the server until
        // onDestroy calls savePrintSetting.
        mAutoPrintSs.setOnCheckedChangeListener { buttonView, isChecked ->
            JustSP.get().putBoolean("o2o_cloudprint_isautoprint", isChecked)
        }
        mSkuUnprintSs.setOnCheckedChangeListener { buttonView, isChecked ->
            JustSP.get().putBoolean("o2o_cloudprint_notprintsku", isChecked)
        }
        mZuSplitSs.setOnCheckedChangeListener { buttonView, isChecked ->
            JustSP.get().putBoolean("o2o_cloudprint_zu_split", isChecked)
        }

        // Scan the printer code; the result comes back in onActivityResult with request code 7
        mLayoutAddPrinter.setOnClickListener {
            RouterUtil.gotoZxing(this, 7)
        }

        // Each row shows the printer name. Delete asks for confirmation and then unbinds by msn;
        // settings opens the template screen with the msn as a query parameter.
        mAdapter = object : BaseRecyclerAdapter<CloudPrinter>(
            this,
            R.layout.item_add_printer
        ) {
            override fun bindData(holder: RecyclerViewHolder?, position: Int, item: CloudPrinter) {
                holder?.setText(R.id.tv_printer, item.printer)
                holder?.setOnClickListener(R.id.btn_del) {
                    DialogJst.sendConfirmMessage(this@CloudPrinterActivity, "是否确认删除", true, object :
                        DialogJst.OnActionListener {
                        override fun onConfirm() {
                            deletePrinter(item.msn)
                        }

                        override fun onCancel() {
                        }
                    })
                }
                holder?.setOnClickListener(R.id.btn_setting, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        RouterUtil.startActivity(
                            this@CloudPrinterActivity,
                            "/about/cloudPrintTemplate" + "?msn=${item.msn}"
                        )
                    }

                })
            }
        }

        mRecyclerView.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray)))
        mRecyclerView.adapter = mAdapter
    }

    private fun loadData() {
        loadPrinter()
        loadPrintSetting()
    }

    /**
     * A missing lead-time key reads as "0". Any stored value other than 30, 60, 90 or 120, for
     * example "45", falls through to the immediate-print label.
     */
    private fun refreshPrintSetting() {
        mAutoPrintSs.isChecked = JustSP.get().getBoolean("o2o_cloudprint_isautoprint")
        mSkuUnprintSs.isChecked = JustSP.get().getBoolean("o2o_cloudprint_notprintsku")
        mZuSplitSs.isChecked = JustSP.get().getBoolean("o2o_cloudprint_zu_split")

        val printTime = JustSP.get().getString("o2o_cloudprint_preorder_printconfig", "0")
        var txt = if (StringUtil.equals(printTime, "120")) {
            "提前120分钟"
        } else if (StringUtil.equals(printTime, "90")) {
            "提前90分钟"
        } else if (StringUtil.equals(printTime, "60")) {
            "提前60分钟"
        } else if (StringUtil.equals(printTime, "30")) {
            "提前30分钟"
        } else {
            "立即打印"
        }
        // The arrow makes the text look like a dropdown; onPopItemClick appends the same suffix so
        // both paths show the same format.
        txt = "$txt ▾"
        mPreorderPrintSs.text = txt
    }


    private fun refreshEvent() {
        mRefreshLayout.setOnRefreshListener {
            loadPrinter()
            mRefreshLayout.finishRefresh()
            mRefreshLayout.setNoMoreData(false)
        }
    }

    override fun onClick(v: View?) {
        // Identity comparison: only the lead-time view is routed here, and other views are
        // ignored.
        if (v === mPreorderPrintSs) {
            showPrePop(v)
            return
        }
    }

    /**
     * Rebuilds the five menu items on every open. Each item's code is the lead time in minutes as
     * a string, and its id (0 to 4) is the position used for the default selection.
     */
    private fun showPrePop(v: View?) {
        if (mMenuPop != null && mMenuPop!!.isShowing) {
            mMenuPop!!.dismiss()
            return
        }
        val listData: MutableList<CommonPopItemBean> = java.util.ArrayList()
        val menuItem = CommonPopItemBean(0, "0", "立即打印")
        listData.add(menuItem)
        val item30 = CommonPopItemBean(1, "30", "提前30分钟")
        listData.add(item30)
        val item60 = CommonPopItemBean(2, "60", "提前60分钟")
        listData.add(item60)
        val item90 = CommonPopItemBean(3, "90", "提前90分钟")
        listData.add(item90)
        val item120 = CommonPopItemBean(4, "120", "提前120分钟")
        listData.add(item120)
        if (mMenuPop == null) {
            mMenuPop = CommonMenuPop(this@CloudPrinterActivity, 1, 0)
        }
        val defId: Int
        val printTime = JustSP.get().getString("o2o_cloudprint_preorder_printconfig", "0")
        // Maps the stored minutes back to the item id. For example, a stored "90" gives 3, which
        // is item90, so the menu opens with the current choice marked; unknown values select 0.
        defId = if (StringUtil.equals(printTime, "30")) {
            1
        } else if (StringUtil.equals(printTime, "60")) {
            2
        } else if (StringUtil.equals(printTime, "90")) {
            3
        } else if (StringUtil.equals(printTime, "120")) {
            4
        } else {
            0
        }
        mMenuPop!!.setDefaultSelectId(defId)
        mMenuPop!!.setData(listData)
        mMenuPop!!.setOnPopItemClickedListener(object : CommonMenuPop.onPopItemClickListener {
            override fun onPopItemClick(position: Int, id: Int, item: CommonPopItemBean) {
                mPreorderPrintSs.setText(item.getTitle() + " ▾")
                // The code is stored as a string in the same form that refreshPrintSetting and
                // savePrintSetting read back.
                JustSP.get().putString("o2o_cloudprint_preorder_printconfig", item.code.toString())
            }
        })
        // 15 dp converted to pixels and passed to showAsDropDown as the offset.
        val displayWidth = DisplayUtil.dip2px(applicationContext, 15f)
        mMenuPop!!.showAsDropDown(v!!, false, displayWidth)
    }


    private fun loadPrinter() {
        JustRequestUtil.postWebapi<CloudPrinterResult>(
            this,
            "/webapi/OrderApi/OrderPrint/GetCloudPrinterList",
            object : DataListener<CloudPrinterResult>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<CloudPrinterResult>
                ) {
                    // Without success and data, the toast is shown but mData and the list on
                    // screen stay as they were.
                    if (response.isSuccess && response.hasData()) {
                        mData.clear()
                        mData.addAll(response.data)
                        refreshUI()
                    } else {
                        showToast(if (StringUtil.isEmpty(response.msg)) "接口请求失败，请重试" else response.msg)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<CloudPrinterResult>
                ) {
                    showToast(if (StringUtil.isEmpty(response.msg)) "接口请求失败，请重试" else response.msg)
                    refreshUI()
                }
            })
    }

    private fun loadPrintSetting() {
        // Posts with applicationContext instead of the activity, unlike loadPrinter.
        JustRequestUtil.postWebapi<CloudPrintSetting>(
            applicationContext, "/webapi/OrderApi/OrderPrint/GetCloudPrintSetting", object : DataListener<CloudPrintSetting>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<CloudPrintSetting>
                ) {
                    if (response.isSuccess && response.hasData()) {
                        // The server values overwrite the local preferences, so switch changes
                        // made before this reply arrives are replaced.
                        JustSP.get().putBoolean("o2o_cloudprint_isautoprint", response.data.isAuto)
                        // The server stores "print items", the switch shows "don't print items"
                        JustSP.get().putBoolean("o2o_cloudprint_notprintsku", !response.data.isPrintItem)
                        JustSP.get().putBoolean("o2o_cloudprint_zu_split", response.data.isSplitCombine)
                        // printTime is stored as its string form, for example 60 becomes "60",
                        // which matches the codes used by the menu.
                        JustSP.get().putString("o2o_cloudprint_preorder_printconfig", response.data.printTime.toString())
                        refreshPrintSetting()
                    } else {
                        showToast(if (StringUtil.isEmpty(response.msg)) "接口请求失败，请重试" else response.msg)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<CloudPrintSetting>) {
                    showToast(if (StringUtil.isEmpty(response.msg)) "接口请求失败，请重试" else response.msg)
                    refreshUI()
                }
            })
    }

    /**
     * Builds the payload only from preferences, so the values the switches and the menu last wrote
     * are what the server gets.
     */
    private fun savePrintSetting() {
        val postData = JSONObject()
        postData["isAuto"] = JustSP.get().getBoolean("o2o_cloudprint_isautoprint")
        // Inverted back from the switch's meaning to the server's isPrintItem.
        postData["isPrintItem"] = !JustSP.get().getBoolean("o2o_cloudprint_notprintsku")
        postData["isSplitCombine"] = JustSP.get().getBoolean("o2o_cloudprint_zu_split")
        // Sent as the stored string, not a number, with "0" when the key is missing.
        postData["printTime"] = JustSP.get().getString("o2o_cloudprint_preorder_printconfig", "0")

        JustRequestUtil.postWebapi<Boolean>(
            applicationContext,
            "/webapi/OrderApi/OrderPrint/SaveCloudPrintSetting",
            postData,
            object : DataListener<Boolean>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<Boolean>) {
                    if (!response.isSuccess) {
                        // Only failures are reported, with a long toast; applicationContext is
                        // used because this runs from onDestroy.
                        Toast.makeText(applicationContext, if (StringUtil.isEmpty(response.msg)) "云打印设置保存失败，请重试" else response.msg, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<Boolean>) {
                    Toast.makeText(applicationContext, if (StringUtil.isEmpty(response.msg)) "云打印设置保存失败，请重试" else response.msg, Toast.LENGTH_LONG).show()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saving runs on every destroy, so leaving the screen sends the current settings whether
        // or not they changed.
        savePrintSetting()
    }

    private fun refreshUI() {
        // With an empty list the whole list area is hidden and only the add-printer view shows;
        // once a printer exists, that view is hidden.
        mAdapter.clearAndAddList(mData)
        if (mData.isEmpty()) {
            mRefreshLayout.visibility = View.GONE
            mLayoutAddPrinter.visibility = View.VISIBLE
        } else {
            mRefreshLayout.visibility = View.VISIBLE
            mLayoutAddPrinter.visibility = View.GONE
        }
    }

    private fun addPrinter(text: String) {
        val postJson = JSONObject()
        // The scanned text goes as-is under the "SN" key.
        postJson["SN"] = text
        JustRequestUtil.postWebapi<CloudPrinter>(
            this,
            "/webapi/OrderApi/OrderPrint/BindCloudPrinter",
            postJson,
            object : DataListener<CloudPrinter>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<CloudPrinter>) {
                    // On success the whole list is reloaded from the server rather than adding the
                    // returned printer locally.
                    if (response.isSuccess && response.hasData()) {
                        loadPrinter()
                        playEnd("添加成功")
                    } else {
                        showToast(if (StringUtil.isEmpty(response.msg)) "接口请求失败，请重试" else response.msg)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<CloudPrinter>) {
                    showToast(if (StringUtil.isEmpty(response.msg)) "接口请求失败，请重试" else response.msg)
                }
            })
    }

    fun deletePrinter(msn: String) {
        val postJson = JSONObject()
        // Unbinding uses the "MSN" key with the row's msn.
        postJson["MSN"] = msn
        JustRequestUtil.postWebapi<String>(
            this,
            "/webapi/OrderApi/OrderPrint/UnBindCloudPrinter",
            postJson,
            object : DataListener<String>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<String>) {
                    // Only isSuccess is checked here, since the reply carries no printer data to
                    // use.
                    if (response.isSuccess) {
                        loadPrinter()
                        playEnd("删除成功")
                    } else {
                        showToast(if (StringUtil.isEmpty(response.msg)) "接口请求失败，请重试" else response.msg)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<String>) {
                    showToast(if (StringUtil.isEmpty(response.msg)) "接口请求失败，请重试" else response.msg)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 7: scan result carrying the printer SN
        if (requestCode == 7 && data != null) {
            // The scan screen returns its text under the "text" extra, which is passed unchanged
            // to addPrinter.
            val result = data.getStringExtra("text")
            addPrinter(result)
        }
    }

}
