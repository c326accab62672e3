/*
 * Runs a goods pickup screen with two modes: scanning unique item codes, and counting product
 * barcodes against a server list of SKU rows that each have a quota. Scanned codes are checked
 * against the scan list and an error map, searched on the server, and grouped into rows of
 * mScanData. Counted rows live in mSkuData, and mSkuQtyCache holds each SKU's counted total.
 * refreshUI is the common end step: it spreads those totals over the rows, pushes both lists to
 * their adapters, recomputes the bottom totals and may start a throttled reload of the pending
 * detail. EventBus events remove handled codes from the scan list, and the bottom buttons gather
 * selected codes and counted quantities for printing, shortage registration or pickup.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupDetail
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupPreviewNode
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupRequest
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupSnEntity
import com.tortarel.JustErp.app.mobile.page.nahuo.model.QuestionTypes
import com.tortarel.JustErp.app.mobile.page.nahuo.model.SearchSnResult
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupPrint
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.RegErrorEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.SwitchTabEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupActivity
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter.PickupItemAdapter
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ConditionChooseDialog
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 商品拿货
 */
class PickupFragment : NhBaseFragment(), View.OnClickListener,
    OnRefreshLoadMoreListener {
    private lateinit var mScanTab: RadioButton //拿货方式标签
    private lateinit var mSkuTab: RadioButton
    /**
     * switchPickupMode shows one of these two containers and hides the other, and changes the
     * input hint and the print and shortage buttons at the same time.
     */
    private lateinit var mScanContainer: View  //拿货方式容器
    /**
     * Pull-to-refresh on this container calls onRefresh, which reloads with the manual flag set,
     * so SKUs counted locally but missing from the server list are reported.
     */
    private lateinit var mSkuContainer: SmartRefreshLayout

    private lateinit var mEdit: EditText //编辑框
    private lateinit var mCleanBtn: View //清空按钮

    private lateinit var mScanRv: RecyclerView
    private lateinit var mSkuRv: RecyclerView
    /**
     * Adapter for count mode; refreshUI replaces its whole content with mSkuData on every refresh.
     */
    private var mSkuAdapter: BaseRecyclerAdapter<PickupItem>? = null
    private lateinit var mBottomDescTv: TextView  //底部描述
    private lateinit var mCheckAllBtn: View
    private lateinit var mCheckAllCB: View
    private lateinit var mCheckQtyTv: TextView
    private lateinit var mCheckPriceTv: TextView
    private lateinit var mPrintBtn: View
    private lateinit var mLackBtn: View
    private lateinit var mConfirmBtn: TextView

    private lateinit var mRootView: View

    //做本地缓存
    private var mCacheTs: Long = 0
    /**
     * Staleness window in milliseconds for loadSnCache: a reload happens only when more than this
     * has passed since mCacheTs.
     */
    var CACHE_TIME = 10 * 1000
    /**
     * Set while a pending-detail request is in flight, and cleared in both its success and failure
     * callbacks. loadSnCache skips its own request while the flag is set; loadSkuData does not
     * check it.
     */
    private var loadingCache: Boolean = false

    /**
     * Codes pending pickup, keyed by lowercased code; cleared and refilled from pendingSkuList on
     * each successful load.
     */
    private val mTodoCache: HashMap<String, PickupSnEntity> = HashMap<String, PickupSnEntity>()
    /**
     * Codes with a recorded problem, keyed by lowercased code and rebuilt from questionSkuList on
     * each successful load. searchSkusn rejects a scan found here without asking the server and
     * shows the entity's questionTxt.
     */
    private val mErrorCache: HashMap<String, PickupSnEntity> = HashMap<String, PickupSnEntity>()
    /**
     * Per-skuId total of accepted count-mode scans; refreshUI derives every row's counted quantity
     * from it. It grows by one per accepted barcode, keeps its values across reloads of mSkuData,
     * and this class clears it only when a PickupEvent arrives.
     */
    val mSkuQtyCache: HashMap<String, Int> = HashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.fragment_pickup_layout,container,false)
        // Registers with EventBus once the view exists. onDestroyView unregisters, so a recreated
        // view can register again without EventBus raising a duplicate-registration error.
        EventBus.getDefault().register(this)

        // initView must run first because it reads the stall and supplier arguments that
        // loadSkuData, called from initData, needs.
        initView()
        initData()
        return mRootView
    }

    private fun initView() {
        // These are the arguments written by newInstance. A missing key leaves its field null, and
        // both pending-detail loads then return early until an accepted scanned code supplies a
        // stall.
        stallId = arguments?.getString("stallId")
        supplierCoId = arguments?.getString("supplierCoId")
        supplierId = arguments?.getString("supplierId")
        paymentMethod = arguments?.getString("paymentMethod")
        paymentMethodText = arguments?.getString("paymentMethodText")

        mScanTab = mRootView.findViewById(R.id.scan_mode)
        mSkuTab = mRootView.findViewById(R.id.count_mode)
        mScanTab.setOnClickListener(this)
        mSkuTab.setOnClickListener(this)

        mScanContainer = mRootView.findViewById(R.id.scan_container)
        mSkuContainer = mRootView.findViewById(R.id.sku_container)
        mSkuContainer.setOnRefreshLoadMoreListener(this)
        mSkuContainer.setEnableLoadMore(false) //不支持上拉加载


        mEdit = mRootView.findViewById(R.id.ed_input)
        mCleanBtn = mRootView.findViewById(R.id.clear_btn)
        mCleanBtn.setOnClickListener(this)

        mScanRv = mRootView.findViewById(R.id.scan_list)
        mSkuRv = mRootView.findViewById(R.id.sku_list)
        mScanRv.layoutManager = LinearLayoutManager(context)
        mSkuRv.layoutManager = LinearLayoutManager(context)
        initAdapter()

        mBottomDescTv = mRootView.findViewById(R.id.check_total_text)
        mCheckAllBtn = mRootView.findViewById(R.id.ll_check)
        mCheckAllBtn.setOnClickListener(this)
        mCheckAllCB = mRootView.findViewById(R.id.iv_all_check)
        mCheckQtyTv = mRootView.findViewById(R.id.tv_all_check)
        mCheckPriceTv = mRootView.findViewById(R.id.tv_all_amount)
        mPrintBtn = mRootView.findViewById(R.id.btn_print)
        mPrintBtn.setOnClickListener(this)
        mLackBtn = mRootView.findViewById(R.id.btn_lack)
        mLackBtn.setOnClickListener(this)
        mConfirmBtn = mRootView.findViewById(R.id.btn_commit)
        mConfirmBtn.setOnClickListener(this)

        // With payment text present, the confirm button shows that text on a second line under its
        // label; otherwise the text from the layout stays.
        if (StringUtil.isNotEmpty(paymentMethodText)) {
            mConfirmBtn.setText("拿货\n$paymentMethodText")
            StringUtil.setSignedTxtSpan(mConfirmBtn, 12, 0, 0, paymentMethodText)
        }

        // Enter on the input starts a lookup: barcode search in count mode, unique-code search in
        // scan mode. The text is trimmed first, so an entry of only whitespace counts as empty and
        // does nothing.
        mEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (isKeyEnter(actionId, event)) {
                    var s = (mEdit.getText().toString().trim())
                    if (StringUtil.isEmpty(s)) {
                        return true
                    } else if (mPickupMode == MODE_SKU) {
                        searchSkuId(s)
                    } else {
                        searchSkusn(s)
                    }
                }
                // Every editor action is consumed, whether or not it was an enter key, so the
                // keyboard's default action never runs.
                return true
            }
        })
        mEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Shows the clear button only while the field has text; a null Editable also
                // leaves it visible.
                mCleanBtn.setVisibility(if (editable != null && editable.length == 0) View.GONE else View.VISIBLE)
            }
        })
        mEdit.requestFocus()
    }

    override fun initData() {
        // Initial load of the pending detail; it does nothing until stall and supplier company are
        // known.
        loadSkuData()
    }

    /**
     * sku查询需要异步
     */
    @Synchronized
    private fun searchSkuId(s: String) {
        // Handles one scanned product barcode in count mode. CommonRequest.getSkuInfo resolves the
        // barcode to a SKU. The callback then adds one to the first matching row that still has
        // room, records the scan in mSkuQtyCache and ends with refreshUI. With no activity or
        // empty text the method only calls setFocusAndSetText with an empty string.
        if (activity == null || StringUtil.isEmpty(s)) {
            setFocusAndSetText(mEdit!!, "")
            return
        }
        CommonRequest.getSkuInfo(requireActivity(), s, s,
            object : CommonRequest.OnSkuLoadListener {
                override fun onSkuLoaded(ajaxInfo: AjaxInfo?) {
                    // The input is reset first for every result, so the next scan starts from an
                    // empty field.
                    setFocusAndSetText(mEdit!!, "")
                    // A null result and a failed result both call playNoneedSku and change no
                    // count.
                    if (ajaxInfo == null) {
                        playNoneedSku("")
                        return
                    }
                    if (ajaxInfo == null || !ajaxInfo.IsSuccess) {
                        playNoneedSku("")
                        return
                    }
                    val skuInfo = ajaxInfo.Obj as SkuInfo
                    var loc = -1
                    // The scanned text must equal the resolved SkuId, ignoring case. A barcode
                    // that resolves to a different id calls playAir with a prompt, and nothing is
                    // counted.
                    if (!StringUtil.equalsIgnoreCase(s, skuInfo.SkuId)) {
                        playAir("请扫描商品条码")
                        return
                    }

                    //计数
                    val cnt = mSkuData.size
                    // Rows of the same SKU fill in list order. Example: with rows A(skuCount 2,
                    // counted 2) and A(skuCount 3, counted 0), the first row is full and skipped,
                    // so the second rises to 1 and loc becomes 1.
                    for (i in 0 until cnt) {
                        val pickupItem: PickupItem = mSkuData.get(i)
                        if (!StringUtil.equalsIgnoreCase(pickupItem.skuId, skuInfo.SkuId)) {
                            continue
                        }
                        var cntScaned = pickupItem.scanSkuQty + 1
                        if (cntScaned > pickupItem.skuCount) { //拿货量超识别
                            continue
                        }
                        pickupItem.scanSkuQty = cntScaned
                        loc = i
                        // refreshUI spreads the per-skuId total in this cache back over the rows.
                        // The cache, not the row field, is what survives a refresh.
                        mSkuQtyCache.put(skuInfo.SkuId, (mSkuQtyCache.get(skuInfo.SkuId) ?: 0) + 1)
                        break
                    }
                    // No row for the SKU calls playNoneedSku. A row that took the scan calls
                    // playEnd. If rows exist but all are full, playScanRepeat is called and
                    // nothing is counted.
                    if (skuIsExist(skuInfo.SkuId, mSkuData) < 0) {
                        playNoneedSku("不需要该商品[" + skuInfo.SkuId + "]")
                    } else if (loc >= 0) {
                        playEnd()
                    } else {
                        playScanRepeat("重复扫描[" + skuInfo.SkuId + "]")
                    }

                    //滚动到当前位置
                    if (loc >= 0) {
                        mSkuRv.scrollToPosition(loc)
                    }
                    // findViewByPosition returns null until the row has been laid out after the
                    // scroll, so the flash lookup is posted to run after the current layout pass.
                    // A null card view skips the flash.
                    val rvLayoutManager: LinearLayoutManager =
                        mSkuRv?.layoutManager as LinearLayoutManager
                    rvLayoutManager?.scrollToPositionWithOffset(loc, 20)
                    mSkuRv.post {
                        val layoutView = rvLayoutManager?.findViewByPosition(loc)
                        val cardView = layoutView?.findViewById<View>(R.id.card_layout)
                        if (cardView != null) {
                            startBackgroundFlashAnimation(
                                cardView,
                                R.drawable.shape_white_corner_8_top,
                                0
                            )
                        }
                    }
                    // refreshUI recomputes every count row from mSkuQtyCache, updates the totals
                    // and may start a throttled cache reload.
                    refreshUI()
                }
            })
    }

    /**
     * Handles one scanned unique code in scan mode, through three gates: a duplicate check against
     * codes already in mScanData, a lookup in mErrorCache, and a server search. Only a code that
     * passes all three and matches the current stall and supplier reaches handSearchDataBySn.
     * Rejections after the duplicate check also call loadSnCache.
     */
    @Synchronized
    private fun searchSkusn(s: String) {
        if (activity == null || StringUtil.isEmpty(s)) {
            setFocusAndSetText(mEdit!!, "")
            return
        }
        var skucode: String = s
        //计算当前拿货列表中sn是否重复
        var result = false
        // Compares the scan, ignoring case, with every code in every row, and skips rows without a
        // code list. The inner break only leaves the current row, so the flag is checked again to
        // stop the outer loop.
        for (pickupItem in mScanData) {
            val pickupSnEntities = pickupItem.skuSnList ?: continue
            for (pickupSnEntity in pickupSnEntities) {
                if (StringUtil.equalsIgnoreCase(s, pickupSnEntity.skuSn)) {
                    result = true
                    break
                }
            }
            if (result) {
                break
            }
        }
        if (result) {
            ToastUtil.getInstance().showToastLong("重复扫描:[" + skucode + "]")
            playScanRepeat("重复扫描")
            setFocusAndSetText(mEdit, "")
            return
        }
        //查询异常列表
        if (mErrorCache != null && !mErrorCache.isEmpty()) {
            if (mErrorCache.containsKey(s.lowercase())) {
                val pickupSnEntity = mErrorCache[s.lowercase()]
                if (pickupSnEntity != null) {
                    setFocusAndSetText(mEdit, "")
                    playNoneedSku(pickupSnEntity.questionTxt + "[" + skucode + "]")
                    loadSnCache()
                    return
                }
            }
        }
        //直接搜索
        var jsonObject = com.alibaba.fastjson.JSONObject()
        // The raw scanned text is sent unchanged, in its original case.
        jsonObject.put("skuSn", skucode)
        var requestActivity = requireActivity()
        JustRequestUtil.postWebapi(
            requestActivity,
            "/webapi/WmsApi/PDAP2DSkuSn/SearchSkuSnForPick",
            jsonObject,
            object : DataListener<SearchSnResult>(){
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<SearchSnResult>
                ) {
                    // A failed response, or one without data, is rejected with the server message.
                    if (!response.isSuccess || !response.hasData()) {
                        setFocusAndSetText(mEdit, "")
                        playNoneedSku(response.msg + "[" + skucode + "]")
                        loadSnCache()
                        return
                    }
                    val searchModel = response.data
                    // When a stall is set, it must equal the label's stall. Otherwise, including
                    // when the stall matched, the supplier must match too when one is set. A
                    // mismatch rejects with the same message.
                    if (StringUtil.isNotEmpty(stallId) && !StringUtil.equals(
                            stallId,
                            searchModel.stallId
                        )
                    ) {
                        setFocusAndSetText(mEdit, "")
                        playNoneedSku("当前标签不属于该档口[$skucode]")
                        loadSnCache()
                        return
                    } else if (StringUtil.isNotEmpty(supplierId) && !StringUtil.equals(supplierId, searchModel.supplierId)) {
                        setFocusAndSetText(mEdit, "")
                        playNoneedSku("当前标签不属于该档口[$skucode]")
                        loadSnCache()
                        return
                    }
                    // A returned question text means the server flags this code, and the scan is
                    // rejected with that text. Otherwise playEnd is called and processing
                    // continues.
                    if (StringUtil.isNotEmpty(searchModel.questionTxt)) {
                        setFocusAndSetText(mEdit, "")
                        playNoneedSku((if (!StringUtil.isEmpty(searchModel.questionTxt)) searchModel.questionTxt else "") + "[" + skucode + "]")
                        loadSnCache()
                        return
                    } else {
                        playEnd()
                    }
                    // With no stall chosen yet, the first accepted code fixes stall, supplier and
                    // supplier company. Later scans are then checked against them, and the
                    // pending-detail loads can start.
                    if (StringUtil.isEmpty(stallId)) {
                        stallId = searchModel.stallId
                        supplierId = searchModel.supplierId
                        supplierCoId = searchModel.supplierCoId
                    }

                    // mDetail is created when absent so the ids have a place to go before any load
                    // has filled it.
                    if (mDetail == null) {
                        mDetail = PickupDetail()
                    }
                    mDetail?.stallId = stallId
                    mDetail?.supplierId = supplierId
                    mDetail?.supplierCoId = supplierCoId
                    handSearchDataBySn(searchModel)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<SearchSnResult>
                ) {
                    // On a network or server failure, the server message is shown with the code
                    // when there is one, otherwise a generic retry prompt.
                    setFocusAndSetText(mEdit, "")
                    if (StringUtil.isEmpty(response.msg)) {
                        playNoneedSku("查询异常，请重新扫描")
                    } else {
                        playNoneedSku(response.msg + "[" + skucode + "]")
                    }
                    loadSnCache()
                }
            })
    }

    //更新scanData列表
    @Synchronized
    private fun handSearchDataBySn(searchModel: SearchSnResult) {
        //补货信息
        val skuIsExist = skuIsExist(searchModel.skuId, mScanData)
        // Adds the code to the SKU's existing row or creates a new row. An existing row is swapped
        // with index 0, not moved: for [A, B, C], a scan for C gives [C, B, A]. A new row is
        // inserted at index 0 and shifts the others down.
        if (skuIsExist >= 0) { //存在补货信息
            var pickupItem: PickupItem = PickupItem.appendSkusn(mScanData.get(skuIsExist), searchModel)
            mScanData.set(skuIsExist, pickupItem)

            //移动到最顶部
            Collections.swap(mScanData, 0, skuIsExist)
        } else {
            var pickupItem: PickupItem = PickupItem.transfer(searchModel)
            mScanData.add(0, pickupItem)
        }
        // Resets the input, then refreshes both lists and the totals.
        setFocusAndSetText(mEdit, "")
        refreshUI()
    }

    /**
     * Single refresh step shared by scans, removals, price changes and loads. It rebuilds the scan
     * list's display data from mScanData, recomputes the count rows, replaces the count adapter's
     * content and updates the bottom bar and tabs. It ends by calling loadSnCache, which reloads
     * only once the maps are stale.
     */
    @Synchronized fun refreshUI() {
        mAdapter?.refreshData(convertData(mScanData))
        // Every SKU row gets its count from the SKU's total in mSkuQtyCache, filled in list order
        // up to each row's skuCount, and 0 when absent. This overwrites any count set directly on a row.
        val remaining = HashMap(mSkuQtyCache)
        // Example: cache {A: 5} with rows A(skuCount 3) then A(skuCount 4) gives 3 on the first
        // row with 2 left over, then 2 on the second. Any count above the combined quota stays in
        // the cache, but no row shows it.
        mSkuData.forEach {
            var cnt = remaining.get(it.skuId)
            if (cnt == null) {
                cnt = 0
            }
            it.scanSkuQty = if (cnt > it.skuCount) it.skuCount.toInt() else cnt
            // Only what this row took is subtracted, so the next row of the same SKU starts from
            // the remainder.
            remaining.put(it.skuId, cnt - it.scanSkuQty)
        }
        mSkuAdapter?.clearAndAddList(mSkuData)
        updateBottomView()
        loadSnCache()
    }

    /**
     * Returns the index of the first row whose skuId equals the given id exactly, case-sensitive,
     * or -1 when no row matches or the list is empty.
     */
    private fun skuIsExist(
        skuId: String,
        scanData: List<PickupItem>
    ): Int {
        val cnt = scanData.size
        for (i in 0 until cnt) {
            val pickupItem = scanData[i]
            if (StringUtil.equals(pickupItem.skuId, skuId)) {
                return i
            }
        }
        return -1
    }

    /**
     * Builds both adapters. The scan-mode adapter reports row actions through a listener whose
     * methods forward to this fragment, which writes the changed rows back into mScanData and
     * redraws.
     */
    private fun initAdapter() {
        //加入适配器
        mAdapter =
            PickupItemAdapter(
                requireActivity(),
                NhBaseFragment.PICKUP,
                object : PickupItemAdapter.OnItemOperatorListener {
                    override fun cancelError(list: List<String>) {
                        //取消登记
                    }

                    override fun registError(
                        list: List<String>,
                        questionType: String,
                        questionDesc: String?
                    ) {
                        this@PickupFragment.registError(list, questionType, questionDesc)
                    }

                    override fun showToast(msg: String) {
                        this@PickupFragment.showToast(msg)
                    }

                    override fun pickup(
                        sourceList: List<String>,
                        amount: BigDecimal?,
                        remark: String?
                    ) {
                        // The adapter's pickup action passes no SKU quantities, only codes, amount
                        // and remark.
                        this@PickupFragment.pickup(sourceList, null, amount, remark)
                    }

                    override fun prePickup(item: PickupItem) {
                        // Per-row pickup: getSelectedSnsByItem gathers the row's selected codes,
                        // and they go to the same preview step as the bottom confirm button.
                        val preCommitData = getSelectedSnsByItem(item)
                        this@PickupFragment.prePickup(
                            preCommitData.snList,
                            preCommitData.skuList,
                            preCommitData.totalCount,
                            preCommitData.totalPrice
                        )
                    }

                    override fun onExpand(position: Int, item: PickupItem) {
                        this@PickupFragment.onExpand(position, item)
                    }

                    override fun changePrice(
                        skuId: String,
                        price: String,
                        list: List<String>
                    ) {
                        // Only skuId and price are forwarded; the code list from the adapter is
                        // not used.
                        this@PickupFragment.changePrice(skuId, price)
                    }

                    override fun onParentItemSelectedChange(position: Int, item: PickupItem) {
                        this@PickupFragment.onParentItemSelectedChange(position, item)
                    }

                    override fun onSubItemSelectedChange(position: Int, item: PickupItem, index: Int, subItem: PickupSnEntity) {
                        this@PickupFragment.onSubItemSelectedChange(position,item,index, subItem)
                    }

                    override fun onParentDeleteClick(position: Int, item: PickupItem) {
                        this@PickupFragment.onParentDeleteClick(position, item)
                    }
                })

        mScanRv?.adapter = mAdapter

        //count模式适配器
        mSkuAdapter = PickupAdapter(this, requireActivity() ,R.layout.adapter_pickup_sku_item_layout)
        mSkuRv.adapter = mSkuAdapter
    }

    /**
     * Current mode, MODE_SCAN or MODE_SKU. The enter handler reads it to choose between
     * unique-code search and barcode search. It starts in scan mode.
     */
    private var mPickupMode: Int = MODE_SCAN

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeBusEvent(menuEvent: PickupEvent?) {
        // After a pickup event, the listed codes leave the scan list, all counted quantities are
        // dropped and the pending detail is reloaded. Once that reload succeeds, its refreshUI
        // shows every count row at 0.
        if (menuEvent == null) {
            return
        }

        if (menuEvent.skuSns != null) {
            removeSkusn(menuEvent.skuSns)
        }
        mSkuQtyCache.clear()
        loadSkuData()
    }

    override fun onChagePriceComplete(
        skuId: String,
        price: String
    ) {
        // Applies the new price to every code of the given SKU in both lists, converted by
        // DecimalUtil.toBigDecimal. updateBottomView prices count rows by averagePrice, so only
        // the scan-mode part of the total reflects the new costPrice.
        mScanData.forEach {
            if (StringUtil.equals(skuId, it.skuId) && it.skuSnList != null) {
                it.skuSnList.forEach {
                    it.costPrice = DecimalUtil.toBigDecimal(price)
                }
            }
        }
        mSkuData.forEach {
            if (StringUtil.equals(skuId, it.skuId) && it.skuSnList != null) {
                it.skuSnList.forEach {
                    it.costPrice = DecimalUtil.toBigDecimal(price)
                }
            }
        }
        refreshUI()
    }

    private fun removeSkusn(skuSns: List<String>) {
        // Removes each given code from every row. A row left with no codes, or without a code list
        // at all, is removed too. Each code triggers a full pass over mScanData before the single
        // refreshUI at the end.
        skuSns.forEach { skusn ->
            for (i in mScanData.size - 1 downTo 0) {
                // Indices run backwards at both row and code level, so removeAt never shifts an
                // element that has not been visited yet.
                val item = mScanData.get(i)
                if (item.skuSnList != null) {
                    for (j in item!!.skuSnList.size - 1 downTo 0) {
                        val entitiy = item!!.skuSnList.get(j)
                        if (StringUtil.equals(skusn, entitiy.skuSn)) {
                            item!!.skuSnList.removeAt(j)
                        }
                    }
                }
                if (mScanData.get(i)
                        .skuSnList == null || mScanData.get(i).skuSnList.isEmpty()
                ) {
                    mScanData.removeAt(i)
                }
            }
        }
        refreshUI()
    }

    fun switchPickupMode(mode: Int) {
        // Switching mode clears the input and swaps the hint and the visible container. Print and
        // shortage registration act on selected scanned codes, so they are enabled only in scan
        // mode. The data and counts of both modes are kept.
        mPickupMode = mode
        if (mode == MODE_SCAN) {
            mEdit!!.setText("")
            mEdit!!.hint = "请扫描商品唯一码"
            mScanContainer!!.visibility = View.VISIBLE
            mSkuContainer!!.visibility = View.GONE
            mPrintBtn!!.isEnabled = true
            mLackBtn!!.isEnabled = true
        } else {
            mEdit!!.setText("")
            mEdit!!.hint = "请扫描商品条码"
            mScanContainer!!.visibility = View.GONE
            mSkuContainer!!.visibility = View.VISIBLE
            mPrintBtn!!.isEnabled = false
            mLackBtn!!.isEnabled = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeBusEvent(errorEvent: RegErrorEvent?) {
        // After an error registration, the listed codes leave the scan list. Unlike with a
        // PickupEvent, counts and the pending detail stay as they are.
        if (errorEvent == null) {
            return
        }
        if (errorEvent.skuSns != null) {
            removeSkusn(errorEvent.skuSns)
        }
    }

    private fun onParentDeleteClick(position: Int, item: PickupItem) {
        // Asks for confirmation; the dialog gets a ParentDeleteListener built from the row, this
        // fragment and the row's position.
        DialogJst.sendConfrimMessage(
            requireActivity(), "是否确认删除", ParentDeleteListener(
        item,
                this@PickupFragment,
                position!!
            )
        )
    }

    private fun onParentItemSelectedChange(position: Int, item: PickupItem) {
        // Stores the row returned by the adapter at its position, redraws the scan list and
        // recomputes the totals. Unlike refreshUI, it does not touch the count rows or start a
        // cache reload.
        mScanData.set(position, item)
        mAdapter?.refreshData(convertData(mScanData))
        updateBottomView()
    }

    private fun onSubItemSelectedChange(
        position: Int,
        item: PickupItem,
        subPosition: Int,
        subItem: PickupSnEntity
    ) {
        // Writes the changed code back into its row, then marks the row selected only if every
        // code in it is selected. A row with an empty or missing list counts as all selected. The
        // row goes back into mScanData, and the list and totals are redrawn.
        if (item.skuSnList != null) {
            item.skuSnList[subPosition] = subItem
        }
        var selectedAll: Boolean = true
        if (item.skuSnList != null) {
            for (it in item.skuSnList) {
                selectedAll = selectedAll.and(it.selected)
            }
        }
        item.selected = selectedAll
        mScanData.set(position, item)
        mAdapter?.refreshData(convertData(mScanData))
        updateBottomView()
    }

    /**
     * Recomputes the bottom bar and both tab labels. The scan part counts selected codes and sums
     * their costPrice; the count part sums scanSkuQty, and averagePrice times quantity. Example:
     * two selected codes at 10 and 12 plus a count row of 3 at 5 give 5 selected (2 scanned, 3
     * counted) and ￥37.
     */
    @Synchronized
    private fun updateBottomView() {
        var totalPrice = BigDecimal.ZERO
        var totalQty = 0
        var checkedAll = true

        //计算选中数量
        mScanData.forEach {
            if (it.skuSnList != null) {
                it.skuSnList.forEach {
                    if (it.selected) {
                        totalQty += 1
                        totalPrice = DecimalUtil.add(totalPrice, it.costPrice)
                    }
                    checkedAll = checkedAll && it.selected
                }
            }
        }
        //计算确定的总数量
        var confirmNum = 0
        mSkuData.forEach {
            confirmNum += it.scanSkuQty
            totalPrice = DecimalUtil.add(
                totalPrice,
                DecimalUtil.multiply(it.averagePrice, it.scanSkuQty)
            )
        }
        // Each tab label shows done against pending: selected codes over pendingSnCount, and
        // counted units over pendingSkuCount, both from the last loaded detail.
        mScanTab.text = "扫码拿货(" + totalQty + "/" + (mDetail?.pendingSnCount) + ")"
        mSkuTab.text = "送仓点数拿货(" + confirmNum + "/" + (mDetail?.pendingSkuCount) + ")"
        mBottomDescTv!!.text =
            "已选 " + (totalQty + confirmNum) + "（扫码 " + totalQty + "，点数 " + confirmNum + "）"
        mCheckPriceTv!!.text = "￥$totalPrice"
    }

    private fun onExpand(position: Int, item: PickupItem) {
        // Stores the row with its new expand state and redraws the list. Its skuId is added to
        // mOpenedSkuId when the row is expanded and removed when it is collapsed.
        mScanData.set(position, item)
        mAdapter?.refreshData(convertData(mScanData))
        if (item.expand) {
            mOpenedSkuId.add(item.skuId)
        } else {
            mOpenedSkuId.remove(item.skuId)
        }
    }

    private fun checkAll() {
        // Toggles the select-all box and copies its new state to every row and every code. It does
        // not redraw; onClick follows it with refreshUI.
        mCheckAllCB.setSelected(!mCheckAllCB.isSelected())

        mScanData.forEach {
            it.selected = (mCheckAllCB.isSelected())

            if (it.skuSnList != null) {
                it.skuSnList.forEach {
                    it.selected = (mCheckAllCB.isSelected())
                }
            }
        }
    }

    override fun onDetailLoadComplete(
        isSuccess: Boolean,
        detail: PickupDetail?,
        msg: String?
    ) {
    }

    override fun onDetailLoadStart() {
    }

    /**
     * Full load of the pending detail for the current stall and supplier. On success it rebuilds
     * both code maps, replaces mDetail and mSkuData, then calls refreshUI and stamps mCacheTs.
     * Every outcome ends the pull-to-refresh. In this class, manual is true only from
     * pull-to-refresh.
     */
    @Synchronized
    private fun loadSkuData(manual: Boolean? = false) {
        if (activity == null) {
            return
        }
        // Without a stall and a supplier company there is nothing to load, but the refresh
        // indicator is still stopped.
        if (StringUtil.isEmpty(stallId) || StringUtil.isEmpty(supplierCoId)) {
            mSkuContainer.finishRefresh()
            return
        }
        // Raised so that loadSnCache does not start a parallel request while this one runs.
        loadingCache = true
        var obj = com.alibaba.fastjson.JSONObject()
        obj.put("stallId", stallId)
        obj.put("supplierCoId", supplierCoId)
        obj.put("supplierId", supplierId)
        obj.put("showPickDetail", true)
        var requestActivity = requireActivity()
        JustRequestUtil.postWebapi(
            requestActivity,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail",
            obj,
            object : DataListener<PickupDetail>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<PickupDetail>
                ) {
                    loadingCache = false

                    //结束刷新
                    mSkuContainer!!.finishRefresh()
                    mSkuContainer!!.finishLoadMore()

                    // A failed response, or one without data, changes nothing: the maps, detail
                    // and lists keep their previous content and mCacheTs is not updated.
                    if (!response.isSuccess || !response.hasData()) {
                        return
                    }
                    if (activity is PickupActivity) {
                        (activity as PickupActivity?)!!.setStallName(response.data?.stallName)
                    } //更新名称
                    // Both maps are cleared before refilling, so codes that are no longer pending
                    // or flagged drop out. Keys are lowercased codes, and when a code appears
                    // twice the later entity wins.
                    mTodoCache.clear()
                    mErrorCache.clear()
                    if (response.data?.pendingSkuList != null) {
                        for (item in response.data?.pendingSkuList!!) {
                            if (item.skuSnList != null) {
                                for (pickupSnEntity in item.skuSnList) {
                                    mTodoCache.put(
                                        pickupSnEntity.skuSn.lowercase(),
                                        pickupSnEntity
                                    )
                                }
                            }
                        }
                    }
                    if (response.data?.questionSkuList != null) {
                        for (item in response.data?.questionSkuList!!) {
                            if (item.skuSnList != null) {
                                for (pickupSnEntity in item.skuSnList) {
                                    mErrorCache.put(
                                        pickupSnEntity.skuSn.lowercase(),
                                        pickupSnEntity
                                    )
                                }
                            }
                        }
                    }
                    // The loaded detail replaces mDetail, including the ids that searchSkusn wrote
                    // into it.
                    mDetail = response.data
                    var message = StringBuilder()
                    if (manual == true) {
                        var addCount = 0
                        for (pickupItem in mSkuData) {
                            // This runs before mSkuData is replaced, so it compares the old local
                            // rows with the new server list. Example: a local row X counted 2 that
                            // the server no longer lists adds a line for X with 2, and the dialog
                            // total is 2.
                            if (pickupItem.scanSkuQty > 0 && !isLocalInRemote(pickupItem.skuId, response.data.skuPointList)) {
                                message.append(pickupItem.skuId + "，")
                                message.append("<font color='#ff3600'>" + pickupItem.scanSkuQty + "</font>" + "件")
                                message.append("<br>")
                                addCount += pickupItem.scanSkuQty
                            }
                        }
                        if (message.isNotEmpty()) {
                            var desc: String = ("商品：" + "<br>" + message.toString()
                                    + "共&nbsp;<font color='#ff3600'>" + addCount + "</font>&nbsp;件，本次不需要拿货，请归还。")
                            DialogJst.sendConfrimMessage(
                                requireActivity(),
                                Html.fromHtml(desc)
                            )
                        }
                    }
                    //取消新添加的！
                    if (response?.data?.skuPointList != null) {
                        // Count rows are replaced only when the server list is present.
                        // mSkuQtyCache is not cleared here, so refreshUI reapplies the counted
                        // totals to the new rows, capped by their new skuCount.
                        mSkuData.clear()
                        mSkuData.addAll(response?.data?.skuPointList!!)
                    }
                    refreshUI()
                    // Stamped only after a successful load with data, which starts a new staleness
                    // window for loadSnCache.
                    mCacheTs = System.currentTimeMillis()
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PickupDetail>
                ) {
                    // On failure only the flag is cleared and the indicator stopped; nothing else
                    // changes.
                    loadingCache = false

                    //结束刷新
                    mSkuContainer!!.finishRefresh()
                    mSkuContainer!!.finishLoadMore()
                }
            }
        )
    }

    fun isLocalInRemote(skuId: String, list: List<PickupItem>?): Boolean {
        // Case-insensitive test of whether skuId is in the list; a null or empty list gives false.
        if (list == null || list.isEmpty()) {
            return false
        }
        for (item in list) {
            if (StringUtil.equalsIgnoreCase(skuId, item.skuId)) {
                return true
            }
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeMenuEvent(menuEvent: SwitchTabEvent?) {
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh is the one caller in this class that sets manual.
        loadSkuData(true)
    }

    /**
     * Lighter reload called after scans and refreshes. It sends the same pending-detail request
     * without showPickDetail and updates only the stall name and the two code maps. It is skipped
     * while loadingCache is set, and after a successful load further calls do nothing for
     * CACHE_TIME.
     */
    @Synchronized
    private fun loadSnCache() {
        if (activity == null) {
            return
        }
        if (StringUtil.isEmpty(stallId) || StringUtil.isEmpty(supplierCoId)) {
            return
        }
        // Example: a last stamp of 1,000 and a current time of 12,000 give 11,000, which exceeds
        // 10,000, so it loads; a current time of 9,000 gives 8,000, so it returns. abs means a
        // clock set backwards past the window also triggers a load.
        var needload = abs(System.currentTimeMillis() - mCacheTs) > CACHE_TIME && !loadingCache
        if (!needload) {
            return
        }
        loadingCache = true
        var obj = com.alibaba.fastjson.JSONObject()
        obj.put("stallId", stallId)
        obj.put("supplierCoId", supplierCoId)
        obj.put("supplierId", supplierId)
        var requestActivity = requireActivity()
        // Sent with the application context rather than the activity.
        JustRequestUtil.postWebapi(
            requestActivity.applicationContext,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail",
            obj,
            object : DataListener<PickupDetail>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<PickupDetail>
                ) {
                    loadingCache = false
                    if (!response.isSuccess || !response.hasData()) {
                        return
                    }
                    if (activity is PickupActivity) {
                        (activity as PickupActivity?)!!.setStallName(response.data?.stallName)
                    } //更新名称
                    mTodoCache.clear()
                    mErrorCache.clear()
                    if (response.data?.pendingSkuList != null) {
                        for (item in response.data?.pendingSkuList!!) {
                            if (item.skuSnList != null) {
                                for (pickupSnEntity in item.skuSnList) {
                                    mTodoCache.put(
                                        pickupSnEntity.skuSn.lowercase(),
                                        pickupSnEntity
                                    )
                                }
                            }
                        }
                    }
                    if (response.data?.questionSkuList != null) {
                        for (item in response.data?.questionSkuList!!) {
                            if (item.skuSnList != null) {
                                for (pickupSnEntity in item.skuSnList) {
                                    mErrorCache.put(
                                        pickupSnEntity.skuSn.lowercase(),
                                        pickupSnEntity
                                    )
                                }
                            }
                        }
                    }
                    // Only the timestamp and the maps change here; mDetail and mSkuData stay as
                    // they are.
                    mCacheTs = System.currentTimeMillis()
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PickupDetail>
                ) {
                    loadingCache = false
                }
            }
        )
    }

    /**
     * Dispatches every click: mode tabs, clear button, select-all, print, shortage registration
     * and confirm.
     */
    override fun onClick(v: View?) {
        if (v == mScanTab) {
            switchPickupMode(MODE_SCAN)
        } else if (v == mSkuTab) {
            switchPickupMode(MODE_SKU)
        } else if (v == mCleanBtn) {
            mEdit.setText("")
        } else if (v == mCheckAllBtn) {
            checkAll()
            // checkAll only changes selection flags, so refreshUI redraws and recomputes the
            // totals.
            refreshUI()
        } else if (v == mPrintBtn) {
            //打印标签
            val preCommitData = getAllSelectedSns()
            // Print and shortage registration both need at least one selected code from
            // getAllSelectedSns; otherwise a prompt is shown and nothing is sent.
            if (preCommitData.snList.isEmpty()) {
                showToast("请选择标签")
                return
            }
            // Printing is handed off by posting a PickupPrint event that carries the selected
            // codes.
            EventBus.getDefault().post(PickupPrint(0, preCommitData.snList))
        } else if (v == mLackBtn) {
            //缺货登记
            val preCommitData = getAllSelectedSns()
            if (preCommitData.snList.isEmpty()) {
                showToast("请选择标签")
                return
            }
            try {
                // Question types come as JSON from shared preferences. A missing or unparsable
                // value throws, which is caught, a prompt is shown, and the dialog is not shown.
                val str: String? = JustSP.get().getString("pickup_question_types")
                val questionTypes: QuestionTypes? =
                    JSONObject.parseObject(str, QuestionTypes::class.java)
                val chooseDialog = ConditionChooseDialog(
                    requireContext(),
                    questionTypes!!.stockoutQuestionDesc,
                    object : ConditionChooseDialog.OnConfirmListener<QuestionTypes.StockoutQuestionDescEntity>{
                        override fun onConfirm(item: QuestionTypes.StockoutQuestionDescEntity?) {
                            item?.let {
                                // A choice in the dialog registers all selected codes under the
                                // shortage type with the chosen code; a null choice does nothing.
                                registError(preCommitData.snList, "缺货", it.code)
                            }
                        }
                    }
                )
                chooseDialog.show()
            } catch (e: Throwable) {
                e.printStackTrace()
                showToast("缺货原因加载失败")
            }
        } else if (v == mConfirmBtn) {
            // Confirm covers both modes at once, because getPreCommitData merges selected codes
            // and counted quantities. A zero total only shows a prompt. With an activity the
            // preview step runs; without one, pickup is called with the codes only.
            val preCommitData = getPreCommitData()
            var count = preCommitData.totalCount
            if (count > 0) {
                if (activity != null) {
                    prePickup(
                        preCommitData.snList,
                        preCommitData.skuList,
                        preCommitData.totalCount,
                        preCommitData.totalPrice
                    )
                } else {
                    pickup(preCommitData.snList)
                }
            } else {
                showToast("请先扫码拿货")
            }
        }
    }

    protected fun getPreCommitData(): PickupPreviewNode {
        // Builds the commit payload: every selected code from the scan rows in row order, plus one
        // SkuQty of skuId, averagePrice and scanSkuQty for each count row whose count is above 0.
        val snEntities: ArrayList<PickupSnEntity> = ArrayList()
        mScanData.forEach {
            if (it.skuSnList != null) {
                val selectedSnEntities: ArrayList<PickupSnEntity> = ArrayList()
                it.skuSnList.forEach {
                    if (it.selected) {
                        selectedSnEntities.add(it)
                    }
                }
                snEntities.addAll(selectedSnEntities)
            }
        }
        val skuQtyEntities: ArrayList<PickupRequest.SkuQty> = ArrayList<PickupRequest.SkuQty>()
        mSkuData.forEach {
            if (it.scanSkuQty > 0) {
                skuQtyEntities.add(PickupRequest.SkuQty(it.skuId, it.averagePrice, it.scanSkuQty))
            }
        }
        var node = PickupPreviewNode()
        node.skuList = skuQtyEntities
        node.snEntities.addAll(snEntities)
        return node
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters from EventBus, matching the registration in onCreateView.
        EventBus.getDefault().unregister(this)
    }

    private fun updateCache() {
    }

    /**
     * MODE_SCAN and MODE_SKU are the values that switchPickupMode and the enter handler compare
     * against.
     */
    companion object {
        //扫描模式
        val MODE_SCAN = 0

        //数量模式
        val MODE_SKU = 1
        fun newInstance(
            id: String, coid: String,
            supplierId: String, paymentMethod: String, paymentMethodText: String
        ): PickupFragment {
            // Packs the stall, supplier company, supplier and payment arguments under the keys
            // that initView reads back.
            val args = Bundle()
            args.putString("stallId", id)
            args.putString("supplierCoId", coid)
            args.putString("supplierId", supplierId)
            args.putString("paymentMethod", paymentMethod)
            args.putString("paymentMethodText", paymentMethodText)
            val pickupFragment = PickupFragment()
            pickupFragment.setArguments(args)
            return pickupFragment
        }
    }


}
