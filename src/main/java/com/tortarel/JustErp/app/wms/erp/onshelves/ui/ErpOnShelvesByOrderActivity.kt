/*
 * Drives an order-based put-away screen: the user enters an inbound order id, scans SKU codes or a
 * pack code to stage quantities against that order's lines, then scans a bin to submit everything
 * staged. doIoIdEnter loads the order lines into mIoIdSkuList, which the adapter shows and every
 * later step reads. A SKU scan runs through doSkuEnter, doSkuScanSuccess and doQtyEnter and adds
 * to a line's localQty, while a failed SKU lookup falls back to doSkuScanFail, which treats the
 * code as a pack. doBinEnter sends every line with a positive localQty and, on success, reset()
 * clears all state for the next order.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.common.model.SkuInfoItem
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity
import com.tortarel.JustErp.app.wms.erp.onshelves.adapter.ErpOnShelvesByOrderSkuAdapter
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesByOrderReqBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.IoIdSkuBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.LoadPackInfoRespBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.OnShelvesRespBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.QtyUtil
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.logic.util.WaveSound
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.PermissionsUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.JustErp.lib.utils.ListScrollView
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.tortarel.common_http.model.base.BaseResponse

import java.math.BigDecimal

/**
 * Screen controller that handles its own clicks, editor actions and adapter row removals, so one
 * instance holds all input and staging state for a single inbound order at a time.
 */
class ErpOnShelvesByOrderActivity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener,
    ErpOnShelvesByOrderSkuAdapter.RemoveListener {

    private lateinit var mIvSpeech: ImageView
    private lateinit var mIvSetting: ImageView
    private lateinit var mEtRemark: EditText
    private lateinit var mRlRemark: RelativeLayout
    private lateinit var mEtIoId: EditText
    internal lateinit var mEtSkuId: EditText
    private lateinit var mLlSelectSku: LinearLayout
    private lateinit var mRlQty: RelativeLayout
    internal lateinit var mEtQty: EditText
    private lateinit var mEtBin: EditText
    private lateinit var mTvReset: TextView
    private lateinit var mTvSubQty: TextView
    private lateinit var mTvScan: TextView
    private lateinit var mRvData: RecyclerView
    /**
     * Request codes for the three child screens; onActivityResult branches on them, so each must
     * stay distinct.
     */
    private val CODE_REQUEST_SKU_CHOICE = 1000
    private val CODE_REQUEST_SKU_ORDER_CHOICE = 1001
    private val CODE_REQUEST_SETTING = 1002
    /**
     * Set just before the submit request and cleared in both of its callbacks and in reset(), so a
     * second bin scan during an in-flight submit is ignored.
     */
    private var isLoading = false
    /**
     * True only while a SKU code picked from the multi-code chooser is being re-submitted, so that
     * doSkuEnter does not open the chooser again for the same code; cleared once a single SKU is
     * resolved.
     */
    private var isChooseSkuCode = false
    /**
     * Lines of the current inbound order; the adapter is refreshed with this same list, and each
     * line's localQty is the amount staged on this screen and not yet submitted.
     */
    private val mIoIdSkuList = ArrayList<IoIdSkuBean>()
    private var mIatUtil: IatUtil? = null
    private var mAdapter: ErpOnShelvesByOrderSkuAdapter? = null
    /**
     * Pack id set only when a whole pack was staged through doSkuScanFail; doBinEnter sends it,
     * and a new order load or reset clears it.
     */
    private var mPackId: String? = null

    /**
     * Order matters: views must be bound before listeners are attached, and initListener creates
     * mIatUtil, which onDestroy later dereferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_on_shelves_by_order)
        initView()
        initListener()
        initData()
        initSwitchShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on initListener having run in onCreate, since the speech helper is only created
        // there.
        mIatUtil!!.ofDestroy()
    }

    /**
     * Dispatches by view identity, so a view not matched below is silently ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            mIvSpeech -> {
                if (PermissionsUtil.checkAudioPermission(this))
                    mIatUtil!!.ofSpeechRecord()
            }
            mLlSelectSku -> {
                // The SKU picker is only offered while the SKU field has focus, that is, after an
                // order has been loaded and the flow is waiting for a SKU.
                if (!mEtSkuId.isFocused) {
                    return
                }
                val hasData: Boolean
                val listItem: ArrayList<SkuInfoItem> = arrayListOf()
                // Copies each order line into a picker item, showing default_pack_qty as the
                // quantity, and passes the list through temporary shared storage as JSON rather
                // than through the intent; hasData tells the picker whether that storage was
                // filled.
                if (!CommonUtil.isEmptyList(mIoIdSkuList)) {
                    for (skuItem in mIoIdSkuList) {
                        val item = SkuInfoItem()
                        item.skuId = skuItem.skuId
                        item.iid = skuItem.iId
                        item.name = skuItem.name
                        item.propertiesValue = skuItem.propertiesValue
                        item.pic = skuItem.pic
                        item.qty = DecimalUtil.getShowBigDecimal(skuItem.default_pack_qty)
                        listItem.add(item)
                    }
                    hasData = true
                    JustSP.get().saveTempData(JSON.toJSONString(listItem))
                } else {
                    hasData = false
                }
                val intent = Intent(this, ErpSkuInfoActivity::class.java)
                intent.putExtra("hasData", hasData)
                startActivityForResult(intent, CODE_REQUEST_SKU_ORDER_CHOICE)
            }
            // The quantity row is hidden when switchByeach() returns true, matching
            // doSkuScanSuccess, which adds one unit directly when isByEach is set.
            zhuTxt -> {
                mRlQty.visibility = if (switchByeach()) View.GONE else View.VISIBLE
            }
            // Reset is confirmed first because it discards every staged quantity of the current
            // order.
            mTvReset -> {
                DialogJst.sendConfrimMessage(
                    mBaseActivity, "是否重置？",
                    object : DialogJst.OnActionListener {
                        override fun onConfirm() {
                            reset()
                        }

                        override fun onCancel() {}
                    })
            }
            // The settings screen returns through CODE_REQUEST_SETTING, and on OK the remark row
            // visibility is re-read.
            mIvSetting -> {
                RouterUtil.startActivityForResult(
                    this, "/wms/onShelves/byOrderSetting",
                    CODE_REQUEST_SETTING
                )

            }
        }
    }

    /**
     * Routes an enter on each scan field to its handler; empty order or bin input shows an error,
     * while an empty SKU field moves focus to the bin so the user can submit what is already
     * staged.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (isKeyEnter(actionId, event)) {
            val text = v!!.text.toString().trim()
            when (v) {
                mEtIoId -> {
                    if (StringUtil.isEmpty(text)) {
                        DialogJst.showError(this, "输入不能为空", 1)
                        return true
                    }
                    doIoIdEnter(text)

                }
                mEtSkuId -> {
                    if (StringUtil.isEmpty(text)) {
                        setFocus(mEtBin)
                        return true
                    }
                    doSkuEnter(text)
                }
                mEtBin -> {
                    if (StringUtil.isEmpty(text)) {
                        DialogJst.showError(this, "输入不能为空", 1)
                        return true
                    }
                    doBinEnter(text)
                }
            }
        }
        // Always consumes the action, so the soft keyboard's default behaviour never runs for
        // these fields.
        return true
    }

    /**
     * Non-OK results are ignored, so cancelling a picker leaves the fields unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            // The multi-code chooser returns its pick under "skuid", whereas the order SKU picker
            // below uses "skuId"; both keys are read exactly as written.
            CODE_REQUEST_SKU_CHOICE -> {
                val skuCode = data?.getStringExtra("skuid")
                if (!StringUtil.isEmpty(skuCode)) {
                    mEtSkuId.setText(skuCode)
                    isChooseSkuCode = true
                    // Writes the chosen code into the field and re-fires its editor action with
                    // the same code, so the pick goes through onEditorAction and, if accepted
                    // there, doSkuEnter like a fresh scan.
                    mEtSkuId.onEditorAction(66)
                }
            }
            CODE_REQUEST_SKU_ORDER_CHOICE -> {
                val skuCode = data?.getStringExtra("skuId")
                if (!StringUtil.isEmpty(skuCode)) {
                    mEtSkuId.setText(skuCode)
                    mEtSkuId.onEditorAction(66)
                }
            }
            // Re-reads the remark switch that the settings screen may have changed.
            CODE_REQUEST_SETTING -> {
                initSwitchShow()
            }
        }
    }

    /**
     * Removing a row only zeroes its staged localQty; the order line stays in the list, so it can
     * be scanned again and is left out of the submit.
     */
    override fun onRemove(position: Int, sku: IoIdSkuBean) {
        sku.localQty = BigDecimal.ZERO
        mAdapter?.notifyItemChanged(position)
    }

    private fun initView() {
        mRlRemark = findViewById(R.id.rl_remark)
        mEtRemark = findViewById(R.id.et_remark)
        mIvSpeech = findViewById(R.id.btn_speech)
        mEtIoId = findViewById(R.id.et_io_id)
        mEtSkuId = findViewById(R.id.et_sku_id)
        mLlSelectSku = findViewById(R.id.ll_select_sku)
        mRlQty = findViewById(R.id.rl_qty)
        mEtQty = findViewById(R.id.et_qty)
        mEtBin = findViewById(R.id.et_bin)
        mTvReset = findViewById(R.id.tv_reset)
        mTvSubQty = findViewById(R.id.tv_sub_pack_qty)
        mTvScan = findViewById(R.id.tv_scan_text)
        mRvData = findViewById(R.id.rv_data)
        mIvSetting = findViewById(R.id.top_right_setting)
        mIvSetting.visibility = View.VISIBLE
        // Hands the recycler view to the scroll container so list scrolling cooperates with the
        // surrounding scroll view.
        val lsvContainer: ListScrollView = findViewById(R.id.lsv_container)
        lsvContainer.setListView(mRvData)
    }

    private fun initListener() {
        mIvSpeech.setOnClickListener(this)
        mLlSelectSku.setOnClickListener(this)
        zhuTxt.setOnClickListener(this)
        mTvReset.setOnClickListener(this)
        mIvSetting.setOnClickListener(this)
        addEditChangTextListener(mEtIoId)
        addEditChangTextListener(mEtSkuId)
        addEditChangTextListener(mEtBin)
        addEditChangNumTextListener(mEtQty)
        mEtIoId.setOnEditorActionListener(this)
        mEtSkuId.setOnEditorActionListener(this)
        mEtBin.setOnEditorActionListener(this)
        // Quantity entry is validated in two stages: zero or negative input is rejected at once
        // and the field cleared, then QtyUtil.checkQty decides asynchronously whether doQtyEnter
        // runs or the field is cleared.
        setNumEditView(
            mEtQty,
            Handler { msg ->
                val qty = DecimalUtil.toBigDecimal(mEtQty.text.toString().trim())
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    DialogJst.showError(this, "请输入正确数量", 1)
                    setFocusAndSetTextNoDelay(mEtQty, null)
                    return@Handler true
                }
                QtyUtil.checkQty(this, qty, object : QtyUtil.OnQtyCheckListener {
                    override fun onSuccess() {
                        doQtyEnter(qty)
                    }

                    override fun onFail() {
                        setFocusAndSetTextNoDelay(mEtQty, null)
                    }
                })
                true
            }
        )
        // Speech recognition results replace the remark text rather than being appended to it;
        // recognition errors are ignored.
        mIatUtil = IatUtil(this, object : IatUtil.OnIatResult {
            override fun onResult(result: String) {
                mEtRemark.setText(result)
                UMengEvent.xunfeiOcr("按单上架")
            }

            override fun onError(tip: String) {}

        })
    }

    private fun initData() {
        setPageTitle("按单上架")
        mAdapter = ErpOnShelvesByOrderSkuAdapter(this)
        mRvData.layoutManager = LinearLayoutManager(this)
        mRvData.adapter = mAdapter
        setFocus(mEtIoId)
    }

    /**
     * The remark row is shown unless the saved switch is false, with true as the default when the
     * key was never saved.
     */
    private fun initSwitchShow() {
        val isOpen = JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)
        mRlRemark.visibility = if (isOpen) View.VISIBLE else View.GONE
    }

    /**
     * Clears inputs, the staged lines, the pack id and the loading flag, and returns focus to the
     * order field so the next order can be scanned.
     */
    private fun reset() {
        isLoading = false
        mEtRemark.setText(null)
        mEtIoId.setText(null)
        mEtSkuId.setText(null)
        mEtQty.setText(null)
        mEtBin.setText(null)
        mTvScan.text = "------"
        mIoIdSkuList.clear()
        mPackId = null
        mAdapter?.refreshData(mIoIdSkuList)
        setFocus(mEtIoId)
    }

    /**
     * Loads the lines of the given inbound order; on success the list is replaced wholesale, which
     * drops any quantities staged for a previous order, and focus moves to the SKU field.
     */
    private fun doIoIdEnter(ioId: String) {
        JustRequestUtil.postWebapiList(
            this, "/webapi/WmsApi/ShelveQuery/LoadShelveItemsByIOId", BaseReqBean(ioId),
            object : DataListListener<IoIdSkuBean>() {
                override fun onSuccess(eventId: Int, response: BaseListResponse<IoIdSkuBean>) {
                    // A successful response that still has an empty data list is treated as an
                    // order with no goods, and the order field is cleared for re-entry.
                    if (response.isSuccess && response.hasData()) {
                        if (CommonUtil.isEmptyList(response.data)) {
                            DialogJst.showError(this@ErpOnShelvesByOrderActivity, "该入库单无商品", 1)
                            setFocusAndSetText(mEtIoId, null)
                            return
                        }
                        // The pack id is cleared together with the list, so a pack staged for the
                        // old order cannot be sent with the new one.
                        mIoIdSkuList.clear()
                        mPackId = null
                        mIoIdSkuList.addAll(response.data!!)
                        mAdapter?.refreshData(mIoIdSkuList)
                        setFocus(mEtSkuId)
                    } else {
                        DialogJst.showError(this@ErpOnShelvesByOrderActivity, response.msg, 3)
                        setFocusAndSetText(mEtIoId, null)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseListResponse<IoIdSkuBean>) {
                    DialogJst.showError(this@ErpOnShelvesByOrderActivity, response.msg, 3)
                    setFocusAndSetText(mEtIoId, null)
                }

            }
        )
    }


    /**
     * Refuses SKU scans until an order has been loaded, because every later check matches the SKU
     * against mIoIdSkuList.
     */
    private fun doSkuEnter(skuId: String) {
        val error = CommonUtil.isEmptyList(mIoIdSkuList)
        if (error) {
            DialogJst.showError(this, "入库单信息异常，请重新输入入库单", 1)
            setFocusAndSetText(mEtIoId, null)
            return
        }
        // The raw scanned text is shown in the scan label, while runSkuId, derived from the field,
        // is what is checked for emptiness and passed along to the lookup and the pack fallback.
        mTvScan.text = skuId
        val runSkuId = Utility.formatSkuId(mEtSkuId)
        if (StringUtil.isEmpty(runSkuId)) {
            showToast("商品编码不能为空！")
            setFocus(mEtSkuId)
            return
        }
        // A null result or a failed lookup does not end the flow; doSkuScanFail may still accept
        // the code as a pack.
        CommonRequest.getSkuInfo(this, Scan.Shelve, skuId, runSkuId) { result ->
            if (result == null) {
                doSkuScanFail(runSkuId, "数据异常，请稍后再试")
                return@getSkuInfo
            }
            if (!result.IsSuccess) {
                doSkuScanFail(runSkuId, result.ErrorMsg)
                return@getSkuInfo
            }
            //多商品编码选择
            val skuInfo = result.Obj as SkuInfo
            // When the code maps to more than one SKU and no choice has been made yet, the
            // candidates go to temporary storage, the chooser opens, and the field is cleared; the
            // pick comes back through CODE_REQUEST_SKU_CHOICE.
            if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size > 1 && !isChooseSkuCode) {
                val bundle = Bundle()
                bundle.putString("skuCodeItems", "1")
                JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString())
                RouterUtil.startActivityForResult(
                    this,
                    "/wms/erpSkuList",
                    bundle,
                    CODE_REQUEST_SKU_CHOICE
                )
                setFocusAndSetTextNoDelay(mEtSkuId, "")
                return@getSkuInfo
            }
            // Cleared so the next scan starts fresh; mSkuInfo then holds the resolved SKU that
            // doSkuScanSuccess and doQtyEnter read.
            isChooseSkuCode = false
            mSkuInfo = skuInfo
            // Replaces whatever was scanned with the resolved SkuId, so the field shows the
            // canonical code.
            mEtSkuId.setText(mSkuInfo.SkuId)
            // 是否启用
            if (StringUtil.equalsIgnoreCase("-1", mSkuInfo.EnableString)) {
                // An EnableString of "-1" is treated as disabled: a warning sound plays and the
                // user may still continue, while cancelling clears the SKU field.
                WaveSound.getInstance().playSkuForbidNoMax(mBaseContext)
                DialogJst.sendConfrimMessage(
                    mBaseActivity, "商品禁用,是否继续操作？",
                    object : DialogJst.OnActionListener {
                        override fun onConfirm() {
                            doSkuScanSuccess()
                        }

                        override fun onCancel() {
                            setFocusAndSetText(mEtSkuId, null)
                        }
                    })
                return@getSkuInfo
            }
            doSkuScanSuccess()
        }
    }

    /**
     * Confirms the resolved SKU can still be staged for this order, shows the sub-pack multiplier
     * label when the pack config is on and SubPackQty is positive, then either stages one unit at
     * once or waits for a typed quantity.
     */
    internal fun doSkuScanSuccess() {
        val ioItem = checkSkuWithIo()
        if (ioItem == null) {
            setFocusAndSetText(mEtSkuId, null)
            return
        }
        // The label text "X n" is the only carrier of the multiplier; doQtyEnter parses it back.
        // For example, SubPackQty 6 gives "X 6", and a typed 2 is later staged as 12.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
            mTvSubQty.visibility = View.VISIBLE
            mTvSubQty.text = "X " + mSkuInfo.SubPackQty
        } else {
            mTvSubQty.visibility = View.GONE
            mTvSubQty.text = ""
        }
        if (isByEach) {
            doQtyEnter(BigDecimal.ONE)
        } else {
            setFocus(mEtQty)
        }
    }

    /**
     * Fallback when a scanned code is not a usable SKU: the code is tried as a pack id, but only
     * while nothing has been staged yet, since a pack replaces the staged quantities instead of
     * adding to them.
     */
    private fun doSkuScanFail(skuId: String, skuMsg: String) {
        for (sku in mIoIdSkuList) {
            if (DecimalUtil.greaterThanZero(sku.localQty)) {
                setFocusAndSetText(mEtSkuId, null)
                DialogJst.showError(this, skuMsg, 3)
                return
            }
        }
        // The pack lookup takes a single JSON string argument holding packId, sent to the
        // LoadPackInfoJson method.
        val params = ArrayList<Any>()
        val jsonObject = JSONObject()
        jsonObject["packId"] = skuId
        params.add(jsonObject.toJSONString())
        JustRequestUtil.post(
            this,
            "/app/wms/Combine.aspx",
            "LoadPackInfoJson",
            params,
            object : RequestCallBack<LoadPackInfoRespBean>() {
                override fun onSuccess(packInfo: LoadPackInfoRespBean?, msg: String?) {
                    // A missing pack or one with no items shows the server message and clears the
                    // SKU field.
                    if (packInfo == null || CommonUtil.isEmptyList(packInfo.pack_items)) {
                        setFocusAndSetText(mEtSkuId, null)
                        DialogJst.showError(this@ErpOnShelvesByOrderActivity, msg, 3)
                        return
                    }
                    // Every pack item is checked before anything is applied: items whose SKU is
                    // not in the order collect in noIoList, and items that exceed the remaining
                    // quantity collect in outNumList, so a pack is staged all or nothing.
                    val noIoList = StringBuilder()
                    val outNumList = StringBuilder()
                    for (item in packInfo.pack_items) {
                        var isOk = false
                        for (skuItem in mIoIdSkuList) {
                            if (StringUtil.equalsIgnoreCase(item.sku_id, skuItem.skuId)) {
                                // Remaining is qty minus onShelvesQty. With qty 10, onShelvesQty 6
                                // and a pack item of 5, remaining 4 is less than 0 plus 5, so the
                                // SKU is listed as over quantity; localQty is zero here because of
                                // the early return above.
                                val leftQty =
                                    DecimalUtil.subtract(skuItem.qty, skuItem.onShelvesQty)
                                if (DecimalUtil.smallerThan(
                                        leftQty,
                                        DecimalUtil.add(skuItem.localQty, item.qty)
                                    )
                                ) {
                                    outNumList.append(item.sku_id).append(" ")
                                }
                                isOk = true
                                break
                            }
                        }
                        if (!isOk) {
                            noIoList.append(item.sku_id).append(" ")
                        }
                    }
                    // Missing SKUs are reported ahead of over-quantity ones, so only one of the
                    // two errors is shown for a pack.
                    if (noIoList.isNotEmpty()) {
                        setFocusAndSetText(mEtSkuId, null)
                        DialogJst.showError(
                            this@ErpOnShelvesByOrderActivity,
                            "入库单不包含箱内以下商品或已全部上架：$noIoList",
                            3
                        )
                        return
                    }
                    if (outNumList.isNotEmpty()) {
                        setFocusAndSetText(mEtSkuId, null)
                        DialogJst.showError(
                            this@ErpOnShelvesByOrderActivity,
                            "箱内以下商品超过入库单应上架数量：$outNumList",
                            3
                        )
                        return
                    }
                    // Records the pack and assigns each item's qty to the matching order line; the
                    // assignment overwrites, so if a SKU appears twice in the pack the later
                    // item's qty is what stays staged.
                    mPackId = packInfo.pack_id
                    for (item in packInfo.pack_items) {
                        for (skuItem in mIoIdSkuList) {
                            if (StringUtil.equalsIgnoreCase(item.sku_id, skuItem.skuId)) {
                                skuItem.localQty = item.qty
                            }
                        }
                    }
                    mAdapter?.refreshData(mIoIdSkuList)
                    setFocusAndSetText(mEtBin, null)
                    playEnd()
                }

                // A failed pack lookup shows the original SKU error instead of a pack error, since
                // the code was first scanned as a SKU.
                override fun onFailure(code: Int, msg: String?) {
                    setFocusAndSetText(mEtSkuId, null)
                    DialogJst.showError(this@ErpOnShelvesByOrderActivity, skuMsg, 3)
                }

            })
    }

    /**
     * Finds the order line for mSkuInfo by case-insensitive SkuId and returns null after showing
     * the first error found: no such line, a default_pack_qty of zero or less, or nothing left to
     * stage.
     */
    private fun checkSkuWithIo(): IoIdSkuBean? {
        var isExist = true
        var isUpperLimit = false
        var availableQtyEqZero = false
        val bindIoItem: IoIdSkuBean? = if (CommonUtil.isEmptyList(mIoIdSkuList) || mSkuInfo == null) {
            null
        } else {
            var ioItem: IoIdSkuBean? = null
            for (skuItem in mIoIdSkuList) {
                if (StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuItem.skuId)) {
                    ioItem = skuItem
                    break
                }
            }
            if (ioItem == null) {
                isExist = false
            } else {
                // A line with default_pack_qty of zero or less is refused even before a quantity
                // is entered.
                availableQtyEqZero = DecimalUtil.smallerAndEqualZero(ioItem.default_pack_qty)
                val leftQty = DecimalUtil.subtract(ioItem.qty, ioItem.onShelvesQty)
                // Uses less-or-equal, so a line is full once staged equals remaining: with qty 10,
                // onShelvesQty 6 and localQty 4, remaining 4 is not above 4, and the scan is
                // refused.
                isUpperLimit = DecimalUtil.smallerOrEqualThan(leftQty, ioItem.localQty)
            }
            ioItem
        }
        if (!isExist) {
            DialogJst.showError(this, "入库单不包含此商品或已全部上架", 2)
            return null
        }
        if (availableQtyEqZero) {
            DialogJst.showError(this, "暂存位数量不足", 2)
            return null
        }
        if (isUpperLimit) {
            DialogJst.showError(this, "该商品暂无待上架数", 2)
            return null
        }
        return bindIoItem
    }

    /**
     * Checks whether adding qty to the line's staged amount stays within both default_pack_qty and
     * the remaining quantity; returns the line to update, or null after showing one error.
     */
    private fun checkQtyWithIo(qty: BigDecimal): IoIdSkuBean? {
        var isExist = true
        var isUpperLimit = false
        var isLeftQtyNoEnough = false
        val bindIoItem: IoIdSkuBean? = if (CommonUtil.isEmptyList(mIoIdSkuList) || mSkuInfo == null) {
            null
        } else {
            var ioItem: IoIdSkuBean? = null
            for (skuItem in mIoIdSkuList) {
                if (StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuItem.skuId)) {
                    ioItem = skuItem
                    break
                }
            }
            if (ioItem == null) {
                isExist = false
            } else {
                // Cap by default_pack_qty: with default_pack_qty 4, localQty 2 and qty 3, the
                // total 5 exceeds 4, so the entry is refused.
                isUpperLimit = DecimalUtil.smallerThan(
                    ioItem.default_pack_qty,
                    DecimalUtil.add(ioItem.localQty, qty)
                )
                // Cap by remaining quantity: with qty 10 and onShelvesQty 6, remaining is 4; a
                // localQty of 2 plus 3 gives 5, and the message shows 5 against 4.
                val leftQty = DecimalUtil.subtract(ioItem.qty, ioItem.onShelvesQty)
                isLeftQtyNoEnough =
                    DecimalUtil.smallerThan(leftQty, DecimalUtil.add(ioItem.localQty, qty))
            }
            ioItem
        }
        if (!isExist) {
            DialogJst.showError(this, "入库单不包含此商品", 2)
            return null
        }
        if (isUpperLimit) {
            DialogJst.showError(this, "暂存位数量不足", 2)
            return null
        }
        if (isLeftQtyNoEnough) {
            DialogJst.showError(
                this,
                "上架数${DecimalUtil.getShowBigDecimal(DecimalUtil.add(qty, bindIoItem?.localQty))}不能超过待上架数${
                    DecimalUtil.getShowBigDecimal(
                        DecimalUtil.subtract(bindIoItem?.qty, bindIoItem?.onShelvesQty)
                    )
                }",
                2
            )
            return null
        }
        return bindIoItem
    }

    /**
     * Adds a confirmed quantity to the current SKU's order line, after scaling it by the sub-pack
     * label, then resets the SKU-level inputs so the next SKU can be scanned.
     */
    internal fun doQtyEnter(inputQty: BigDecimal) {
        var qty = inputQty
        if (mSkuInfo == null) {
            setFocusAndSetTextNoDelay(mEtSkuId, null)
            DialogJst.showError(this, "商品数据异常", 1)
            return
        }
        // The multiplier is read back from the label text by stripping "X ", so the label format
        // set in doSkuScanSuccess and this parsing must stay in step.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
            if (mTvSubQty.text.isNotEmpty()) {
                qty = DecimalUtil.multiply(qty, mTvSubQty.text.toString().replace("X ", ""))
            }
        }
        // Limits are checked on the already multiplied quantity, so both caps apply to the real
        // unit count.
        val ioItem = checkQtyWithIo(qty)
        if (ioItem == null) {
            setFocusAndSetText(mEtQty, null)
            return
        }
        // Quantities accumulate: scanning the same SKU again adds to localQty instead of replacing
        // it.
        ioItem.localQty = DecimalUtil.add(ioItem.localQty, qty)
        mEtQty.setText(null)
        // Clearing the label here keeps a stale multiplier from applying to the next SKU.
        setFocusAndSetTextNoDelay(mEtSkuId, null)
        mTvSubQty.text = null
        mTvSubQty.visibility = View.GONE
        mTvScan.text = "------"
        mAdapter?.refreshData(mIoIdSkuList)
        playEnd()

    }

    /**
     * Submits everything staged for the loaded order to the scanned bin; with no order loaded it
     * returns without any message.
     */
    private fun doBinEnter(bin: String) {
        if (CommonUtil.isEmptyList(mIoIdSkuList)) {
            return
        }
        // Bin format is checked locally before any request is built.
        if (!Utility.isBin(bin)) {
            showToast("仓位扫描错误")
            return
        }
        val bean = OnShelvesByOrderReqBean()
        bean.bin = bin
        bean.remark = mEtRemark.text.toString()
        bean.shelveIOId = mEtIoId.text.toString()
        // Only lines with a positive staged quantity are sent, so removed or untouched lines are
        // left out; if none remain the submit is refused.
        for (skuBean in mIoIdSkuList) {
            if (DecimalUtil.greaterThanZero(skuBean.localQty)) {
                val item = OnShelvesByOrderReqBean.Item(skuBean.skuId, skuBean.localQty)
                bean.shelveIOItems.add(item)
            }
        }
        // When a pack was staged, its id is sent and defaultPackType is cleared on the request.
        if (StringUtil.isNotEmpty(mPackId)) {
            bean.fromPackId = mPackId
            bean.defaultPackType = null
        }
        if (CommonUtil.isEmptyList(bean.shelveIOItems)) {
            DialogJst.showError(this, "上架数据为空！", 2)
            return
        }
        // The in-flight guard is checked after validation, so input errors are still reported
        // during a pending submit.
        if (isLoading) {
            return
        }
        isLoading = true
        // On success everything is reset for the next order; on failure the staged quantities are
        // kept and only the bin field is cleared for a retry.
        JustRequestUtil.postWebapi(
            this,
            "/webapi/WmsApi/Shelve/SkuShelve",
            BaseReqBean(bean),
            object : DataListener<OnShelvesRespBean>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<OnShelvesRespBean>) {
                    isLoading = false
                    // A response that is not successful or carries no data is routed through
                    // onFailure, so both failure paths share the same message and refocus.
                    if (!response.isSuccess || response.data == null) {
                        onFailure(10015, response)
                        return
                    }
                    ToastUtil.getInstance().showToast("商品上架成功！")
                    reset()
                    playEnd()
                }

                override fun onFailure(eventId: Int, response: BaseResponse<OnShelvesRespBean>) {
                    isLoading = false
                    DialogJst.showError(this@ErpOnShelvesByOrderActivity, response.msg, 3)
                    setFocusAndSetText(mEtBin, null)
                }

            }
        )
    }
}
