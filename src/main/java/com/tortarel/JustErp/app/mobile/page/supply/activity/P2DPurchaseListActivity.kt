/*
 * Shows a pull-to-refresh list of purchase rows loaded through P2DPurchaseListPresenter, lets the
 * user select rows, and turns a selection into a print batch whose label commands are fetched from
 * the server. The activity owns the query bean mSearchBean. It is sent to the search screen and
 * replaced when that screen returns, used by every presenter load, and rendered in the condition
 * strip. Presenter callbacks fill the adapter, the sort option list and the print flow, and
 * adapter selection changes come back through onSelectChanged to update the totals. Both the first
 * print and the reprint dialog end in printSku.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.adapter.P2DPurchaseListAdapter
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchaseListReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseListBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintWaveBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseSortBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.PrintWaveResp
import com.tortarel.JustErp.app.mobile.page.supply.dialog.P2DPurchaseV2Dialog
import com.tortarel.JustErp.app.mobile.page.supply.presenters.P2DPurchaseListPresenter
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.RoleUtil
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.gartanix.SelectConditionListView

import java.util.ArrayList
import java.util.LinkedList

class P2DPurchaseListActivity : MobileBaseActivity(), P2DPurchaseListPresenter.P2DPurchaseListView, P2DPurchaseListAdapter.OnItemClickListener, View.OnClickListener,
    OnRefreshListener {

    /**
     * Each lateinit view below is bound in initView, so nothing may read them before onCreate has
     * run it.
     */
    private lateinit var mIvSearch: ImageView
    private lateinit var mIvConditionArrow: ImageView
    private lateinit var mSclvConditionSelect: SelectConditionListView
    private lateinit var mRvP2d: RecyclerView
    private lateinit var mIvSelectAll: ImageView
    private lateinit var mLlTotalPrice: LinearLayout
    private lateinit var mTvTotalPrice: TextView
    private lateinit var mTvTotalQty: TextView
    private lateinit var mCbReprint: CpButton
    private lateinit var mCbPrint: CpButton
    private lateinit var mSrlRefresh: SmartRefreshLayout
    private lateinit var mTvExpendAll: TextView

    /**
     * Request code that onActivityResult matches to recognise the return from the search screen.
     */
    private val CODE_SEARCH = 1000

    //是否展开
    private var isExpand: Boolean = false

    //是否收起sku清单
    private var isShrink: Boolean = JustSP.get().getBoolean("key_p2d_one_key_expend")

    //是否有成本价权限
    private val isHasPriceRole: Boolean = RoleUtil.isHasSkuAction("查看成本价")

    //列表适配器
    private var mAdapter: P2DPurchaseListAdapter = P2DPurchaseListAdapter(this, this)

    //列表查询实体
    private var mSearchBean: P2DPurchaseListReqBean = P2DPurchaseListReqBean()

    //打印排序来源数据
    private val mPrintSortSourceList: ArrayList<P2DPurchaseSortBean> = arrayListOf()

    //presenter
    private lateinit var mPresenter: P2DPurchaseListPresenter

    /**
     * initView must run before initData, because initData starts presenter loads whose callbacks
     * write to the views and the adapter bound in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_purchase_list)
        initView()
        initData()
    }

    private fun initView() {
        initTitleLayout("快销采购")
        mIvSearch = findViewById(R.id.top_right_btn1)
        mIvConditionArrow = findViewById(R.id.iv_selected_conditions_arrow)
        mSclvConditionSelect = findViewById(R.id.sclv_select_conditions)
        mRvP2d = findViewById(R.id.rv_p2d)
        mIvSelectAll = findViewById(R.id.iv_select_all)
        mLlTotalPrice = findViewById(R.id.ll_total_price)
        mTvTotalPrice = findViewById(R.id.tv_total_price)
        mTvTotalQty = findViewById(R.id.tv_total_qty)
        mCbReprint = findViewById(R.id.cb_reprint)
        mCbPrint = findViewById(R.id.cb_print)
        mSrlRefresh = findViewById(R.id.srl_refresh)
        mTvExpendAll = findViewById(R.id.tv_one_key_expend)
        //列表
        mRvP2d.layoutManager = LinearLayoutManager(this)
        // The cost-price permission is read once, when the activity is constructed, and handed to
        // the adapter here; it is not checked again later.
        mAdapter.setHasPriceRole(isHasPriceRole)
        mRvP2d.adapter = mAdapter

        mIvSearch.visibility = View.VISIBLE
        mIvSearch.setImageDrawable(resources.getDrawable(R.drawable.ic_white_search))
        mIvSearch.setOnClickListener(this)
        mIvConditionArrow.setOnClickListener(this)
        mIvSelectAll.setOnClickListener(this)
        mCbReprint.setOnClickListener(this)
        mCbPrint.setOnClickListener(this)
        mTvExpendAll.setOnClickListener(this)
        mSrlRefresh.setOnRefreshListener(this)

        // Without the cost-price action the whole total-price block is hidden; onSelectChanged
        // still writes the total into it.
        mLlTotalPrice.visibility = if (!isHasPriceRole) View.GONE else View.VISIBLE
        mSclvConditionSelect.setSingleLine(true)
        // The arrow is handed to the strip, and onClick also toggles the strip between single-line
        // and multi-line through it.
        mSclvConditionSelect.setExpandView(mIvConditionArrow)
    }

    private fun initData() {
        //一键展开收起
        mTvExpendAll.text = getString(if (isShrink) R.string.on_key_expend else R.string.on_key_shrink)

        // Defaults are filled before the first load and before updateCondition reads startTime and
        // the other fields.
        mSearchBean.initDefault()
        //presenter
        mPresenter = P2DPurchaseListPresenter(this)
        mPresenter.setShrink(isShrink)
        mPresenter.loadData(mSearchBean)
        // The sort list loads separately, so onPrintSortLoad may set the default sort on
        // mSearchBean after the first data load has already been sent.
        mPresenter.loadPrintSort()

        // Shows a zero total until the first onSelectChanged arrives.
        mTvTotalPrice.text = CurrencyUtil.getCurrencyFormat("0")
        mAdapter.setShrink(isShrink)
        //更新查询条件
        updateCondition()
        bindPrintSearvice()
    }

    /**
     * The when branches compare against the exact view instances bound in initView, so any other
     * view that uses this listener falls through with no effect.
     */
    override fun onClick(v: View?) {
        when (v) {
            mIvSearch -> {
                //点击搜索,跳转到查询条件
                val intent = Intent(this, P2DPurchaseListSearchActivity::class.java)
                intent.putExtra("extra_data", mSearchBean)
                // This is the sort list filled by onPrintSortLoad; if that load has not returned
                // yet, the search screen receives an empty list.
                intent.putExtra("extra_list", mPrintSortSourceList)
                startActivityForResult(intent, CODE_SEARCH)
            }
            // Starting collapsed, a click rotates the arrow from 180 to 0, sets isExpand to true
            // and turns single-line off so every condition shows; the next click reverses all
            // three.
            mIvConditionArrow -> {
                //展开
                if (isExpand) {
                    Animator.rotate(mIvConditionArrow, 0f, 180f)
                } else {
                    Animator.rotate(mIvConditionArrow, 180f, 0f)
                }
                isExpand = !isExpand
                mSclvConditionSelect.setSingleLine(!isExpand)
            }
            mIvSelectAll -> {
                //全选、取消全选
                mAdapter.selectAll()
            }
            mCbReprint -> {
                //补打
                mPresenter.loadPrintWaveList()
            }
            mCbPrint -> {
                //打印
                val selectData = mAdapter.getSelectData()
                // The current selection and query go to the presenter as they are; no
                // empty-selection check is made here.
                mPresenter.createPrintWave(selectData, mSearchBean)
            }
            mTvExpendAll -> {
                //一键展开收起
                isShrink = !isShrink
                // The toggled value is saved under the same key used to initialise isShrink, so
                // the next launch opens in the same state.
                JustSP.get().putBoolean("key_p2d_one_key_expend", isShrink)
                // The label names the action the next click will perform: expand when currently
                // shrunk, shrink otherwise.
                mTvExpendAll.text = getString(if (isShrink) R.string.on_key_expend else R.string.on_key_shrink)
                mPresenter.setShrink(isShrink)
                mAdapter.shrinkChanged(isShrink)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only CODE_SEARCH is handled, and a cancelled result or an extra of another type leaves
        // the current query and list unchanged.
        when (requestCode) {
            CODE_SEARCH -> {
                //返回了查询条件
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val serializableExtra = data.getSerializableExtra("extra_data")
                    if (serializableExtra is P2DPurchaseListReqBean) {
                        // The returned bean replaces the old one entirely, so the sort fields set
                        // by onPrintSortLoad become whatever the search screen sent back.
                        mSearchBean = serializableExtra
                        //更新查询条件
                        updateCondition()
                        //重新查询数据
                        mPresenter.loadData(mSearchBean)
                    }
                }
            }
        }

    }

    /**
     * 更新查询条件
     */
    private fun updateCondition() {
        // Entries go in a fixed order: date range, sku id, item id, each supplier name, then sort
        // name. Example: empty sku and item ids with one supplier give three entries.
        val list = arrayListOf<String>()
        list.add(mSearchBean.startTime + " - " + mSearchBean.showEndTime())
        if (StringUtil.isNotEmpty(mSearchBean.skuId)) {
            list.add(mSearchBean.skuId)
        }
        if (StringUtil.isNotEmpty(mSearchBean.iId)) {
            list.add(mSearchBean.iId)
        }
        for (localSupplierName in mSearchBean.localSupplierNames) {
            list.add(localSupplierName)
        }
        list.add(mSearchBean.localPrintSortName)

        mSclvConditionSelect.setConditionTextList(list)
    }

    override fun getActivity(): MobileBaseActivity = this

    override fun onDataLoad(status: Int, list: List<P2DPurchaseListBean>?) {
        // The refresh spinner stops before the status check, so it also ends when the load fails.
        mSrlRefresh.finishRefresh()
        if (status == 0) {
            //成功
            if (CommonUtil.isEmptyList(list)) {
                showToast("暂无快销采购数据")
            }
            // An empty list still replaces the adapter data after the toast, which clears the old
            // rows.
            mAdapter.refreshData(list)
            // Totals reset to zero and unselected because the previous selection does not carry
            // over to new rows.
            onSelectChanged(0, "0", false)
        }
    }

    /**
     * Only the first bean flagged isDefault is applied; later defaults are ignored, and if none is
     * flagged the query keeps its current sort.
     */
    override fun onPrintSortLoad(status: Int, list: List<P2DPurchaseSortBean>?) {
        if (status == 0) {
            //成功
            if (list != null) {
                // Clearing before addAll keeps repeated loads from duplicating options.
                mPrintSortSourceList.clear()
                mPrintSortSourceList.addAll(list)
                for (bean in list) {
                    if (bean.isDefault) {
                        mSearchBean.printSort = bean.key
                        mSearchBean.localPrintSortName = bean.name
                        updateCondition()
                        break
                    }
                }
            }
        }
    }

    override fun onCreatePrintWaveLoad(status: Int, bean: PrintWaveResp?) {
        if (status == 0 && bean != null) {
            //成功
            showToast("批次创建成功")
            //打印标签
            val batchId = bean.batchId
            // The start and end indexes are not passed, so the first print of a new batch uses the
            // -1 defaults.
            printSku(batchId, "APP打印标签")
        }
    }

    /**
     * Reprint flow: with no batch to offer it stops after a toast; otherwise the dialog returns a
     * chosen batch and index range to printSku.
     */
    override fun onTodayPrintWaveLoad(status: Int, list: List<P2DPurchasePrintWaveBean>?) {
        if (status == 0) {
            //成功
            if (CommonUtil.isEmptyList(list)) {
                showToast("暂无打印数据")
                return
            }
            val dialog = P2DPurchaseV2Dialog(this, list)
            dialog.setOnPrintListener(object : P2DPurchaseV2Dialog.onPrintListener {
                override fun onPrint(batchId: String, start: Int, end: Int) {
                    printSku(batchId, "APP补打标签", start, end)
                }

            })
            dialog.show()

        }
    }

    override fun getContext(): Context = this

    override fun showError(message: Any?, level: Int) {
        DialogJst.showError(mBaseActivity, message, level)
    }

    /**
     * Called by the adapter on each selection change and by onDataLoad after a reload; totalPrice
     * is passed to the currency formatter unchanged.
     */
    override fun onSelectChanged(num: Int, totalPrice: String?, isAllSelect: Boolean) {
        mTvTotalQty.text = num.toString()
        mTvTotalPrice.text = CurrencyUtil.getCurrencyFormat(totalPrice)
        mIvSelectAll.setImageResource(if (isAllSelect) R.drawable.ico_statusok else R.drawable.ico_status_cancel)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Redraws the strip from the current bean before reloading, so a pull uses the same query
        // as the last search.
        updateCondition()
        mPresenter.loadData(mSearchBean)
    }

    /**
     * 打印sku
     */
    fun printSku(batchId: String, source: String, start: Int? = -1, end: Int? = -1) {
        //判断打印方式
        val printType = JustSP.get().printType
        // Only print type "2" continues; any other value, including an unset one, shows a prompt
        // and returns without sending a request.
        if (!TextUtils.equals("2", printType)) {
            //只支持新版蓝牙打印
            showToast("请打开新版蓝牙打印并配置模板")
            return
        }
        //打印模板
        val templateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("快销采购"))
        //打印品牌
        val brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("快销采购"))
        //打印机型
        val modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("快销采购"))
        val jo = JSONObject()

        // All three settings are stored under keys built from the same stype label, and any
        // missing one sends the user to print settings instead.
        if (StringUtil.isEmpty(templateId) || StringUtil.isEmpty(brandId) ||
            StringUtil.isEmpty(modelId)
        ) {
            ToastUtil.getInstance().showToast("请配置打印信息")
            RouterUtil.gotoPrintSetting(this)
            return
        }
        jo["stype"] = "快销采购"
        // The template and brand ids are sent as integers, while the model id stays a string.
        jo["ptId"] = StringUtil.toInt(templateId)
        jo["factoryId"] = StringUtil.toInt(brandId)
        jo["deviceId"] = modelId
        jo["copies"] = 1 // 打印份数；默认1
        jo["batchId"] = batchId
        // These are -1 when called from onCreatePrintWaveLoad and the dialog's chosen range on
        // reprint.
        jo["startIndex"] = start
        jo["endIndex"] = end
        jo["source"] = source
        // The request carries a single parameter, the JSON string built above.
        val paramList: MutableList<Any> = LinkedList()
        val jsonString = jo.toJSONString()
        paramList.add(jsonString)
        JustRequestUtil.post(
            this,
            "/app/wms/print/ExpressPrint.aspx",
            "GetPdaPrintCmd",
            paramList,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(data: Any?, msg: String?) {
                    // An empty or null response shows only the server message and leaves the
                    // adapter untouched.
                    if (data == null || StringUtil.isEmpty(data.toString())) {
                        showToast(msg)
                    } else {
                        // The adapter is updated before the response is parsed, so it stays
                        // updated even if parsing below throws.
                        mAdapter.removeIfNeed()
                        // The response is expected to be a JSON array of objects, each with a
                        // PrintCmd field. Each command is base64-decoded when StringUtil reports
                        // it as base64 and kept raw otherwise, and the order is preserved.
                        val array = JSON.parseArray(data.toString())
                        val printList = arrayListOf<String>()
                        for (i in 0 until array.size) {
                            val obj = array[i] as JSONObject
                            var printCmd = obj.getString("PrintCmd")
                            if (StringUtil.isBase64(printCmd)) {
                                printCmd = StringUtil.decodeBase64(printCmd)
                            }
                            printList.add(printCmd)
                        }
                        // The collected commands are passed on in the order the server returned
                        // them.
                        print(printList)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    // A failed request shows an error dialog at level 3 and leaves the adapter
                    // unchanged.
                    DialogJst.showError(this@P2DPurchaseListActivity, msg, 3)
                }
            })
    }
}
