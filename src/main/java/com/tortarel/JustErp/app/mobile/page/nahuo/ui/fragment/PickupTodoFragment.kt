/*
 * Shows the pending pickup list for one stall and lets the user select SKUs and their individual
 * labels, search and highlight a SKU, and print labels, report a stockout or confirm a pickup for
 * the selected labels. Data arrives either from the host PickupDetailActivity's cached detail or
 * through onDetailLoadComplete after a pull-to-refresh posts LoadDetailEvent. That data goes into
 * the shared mScanData list, which the adapter callbacks, checkAll and the price-change hook all
 * mutate in place. Each of those paths then pushes convertData(mScanData) to the adapter and
 * recounts the bottom bar. EventBus registration is tied to the view lifecycle: it happens in
 * onCreateView and is undone in onDestroyView.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupDetail
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupSnEntity
import com.tortarel.JustErp.app.mobile.page.nahuo.model.QuestionTypes
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.LoadDetailEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PrintEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.SwitchTabEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupDetailActivity
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter.PickupItemAdapter
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ConditionChooseDialog
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.PrintOperateDialog
import com.tortarel.JustErp.app.mobile.page.nahuo.view.StallInfoView
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PickupTodoFragment : NhBaseFragment(), View.OnClickListener, OnRefreshLoadMoreListener {
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mEdit: EditText
    private lateinit var mSkuRv: RecyclerView
    private lateinit var mCleanBtn: View
    private lateinit var mSearchBtn: View
    private lateinit var mCheckAllBtn: View
    private lateinit var mCheckAllCB: View
    private lateinit var mCheckQtyTv: TextView
    private lateinit var mCheckPriceTv: TextView
    private lateinit var mPrintBtn: TextView
    private lateinit var mLackBtn: View
    private lateinit var mConfirmBtn: TextView
    private lateinit var mStallView: StallInfoView
    private lateinit var mGo2PickupBtn: TextView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRootView: View
    /**
     * Held so the popup's own click listener can dismiss it after posting a print event; it is
     * replaced each time the print button opens a new popup.
     */
    private var mOperatePop: PrintOperateDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.fragment_pickup_todo_layout, container, false)
        // Registered before init() so a refresh or print event raised during setup already finds
        // this subscriber; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this)
        init()
        return mRootView
    }

    private fun init() {
        // Argument keys must match the ones written by newInstance; a missing key leaves the field
        // null, and that null also reaches enc() when building the pickup route.
        stallId = arguments?.getString("stallId")
        stallName = arguments?.getString("stallName")
        supplierCoId = arguments?.getString("supplierCoId")
        supplierId = arguments?.getString("supplierId")
        paymentMethod = arguments?.getString("paymentMethod")
        paymentMethodText = arguments?.getString("paymentMethodText")

        mSearchBtn = mRootView.findViewById(R.id.btn_search)
        mSearchBtn.setOnClickListener(this)
        mStallView = mRootView.findViewById(R.id.stall_info)
        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadMore(false)
        mEdit = mRootView.findViewById(R.id.ed_input)
        mSkuRv = mRootView.findViewById(R.id.task_list)
        mCleanBtn = mRootView.findViewById(R.id.clear_btn)
        mCleanBtn.setOnClickListener(this)
        mLinearLayoutManager = LinearLayoutManager(context)
        mSkuRv.layoutManager = mLinearLayoutManager
        // The adapter must exist before initData() runs at the end of init(), because loading a
        // cached detail immediately calls refreshUI, which pushes data into mAdapter.
        initAdapter()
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
        mGo2PickupBtn = mRootView.findViewById(R.id.goto_pickup)
        mGo2PickupBtn.setOnClickListener(this)
        if (StringUtil.isNotEmpty(paymentMethodText)) {
            // The button gets a second line with the payment method text, and that text is then
            // given its own span, sized 12 by the call below.
            mGo2PickupBtn.setText("去拿货\n${paymentMethodText}")
            StringUtil.setSignedTxtSpan(mGo2PickupBtn, 12, 0, 0, paymentMethodText)
        }

        mEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The listener returns true in every branch, so every editor action is consumed
                // here, including non-enter ones and those with an empty key.
                if (isKeyEnter(actionId, event)) {
                    val key = mEdit.text.toString().trim()
                    if (StringUtil.isEmpty(key)) {
                        return true
                    }
                    search(key)
                }
                return true
            }

        })

        mEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The clear button is visible only while the box holds text, so clearing it via
                // the button or by hand hides the button again.
                mCleanBtn.visibility =
                    if (StringUtil.isNotEmpty(mEdit.text.toString())) View.VISIBLE else View.GONE
                // Debounce: each edit cancels the pending search and reposts it, so only the text
                // present 500 ms after the last keystroke is searched. Emptying the box posts with
                // no delay, but search() returns straight away on an empty key.
                UI_HANDLER.removeCallbacks(mSearchRunnable)
                UI_HANDLER.postDelayed(mSearchRunnable, if (s?.length == 0) 0L else 500L)
            }
        })
        initData()
    }

    override fun initData() {
        // Reuses the detail the host activity already holds; if the host has none yet, the list
        // stays empty until a LoadDetailEvent result arrives through onDetailLoadComplete.
        if (activity != null && activity is PickupDetailActivity) {
            mDetail = (activity as PickupDetailActivity).mDetail
            if (mDetail != null) {
                onDetailLoadComplete(true, mDetail)
            }
        }
    }

    override fun onDetailLoadStart() {

    }

    override fun onDetailLoadComplete(isSuccess: Boolean, detail: PickupDetail?, msg: String?) {
        // Both spinners are stopped before the success check, so a failed load still ends the
        // refresh animation while the previous list stays on screen.
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
        if (!isSuccess) {
            if (activity != null) {
                DialogJst.showError(requireActivity(), msg, 2)
            }
            return
        }
        mDetail = detail
        // The list is replaced, not merged: a successful load whose pendingSkuList is null leaves
        // mScanData empty, and updateBottomView then shows zero count and amount.
        mScanData.clear()
        if (mDetail!!.pendingSkuList != null) {
            mScanData.addAll(mDetail!!.pendingSkuList)
        }
        // setDataExpandStatus runs before refreshUI so the adapter receives the list with its
        // expand flags already applied.
        setDataExpandStatus()
        refreshUI()
        mStallView.updateStallInfo(
            mDetail?.stallName,
            mDetail?.address,
            mDetail?.phone,
            mDetail?.hasPrinter
        )
    }

    /**
     * A new price is copied into costPrice of every label of every entry with that skuId;
     * refreshUI then rebuilds the list and recomputes the selected total with the new prices.
     */
    override fun onChagePriceComplete(skuId: String, price: String) {
        for (item in mScanData) {
            if (StringUtil.equals(skuId, item.skuId)) {
                item.skuSnList?.let { list ->
                    for (snInfo in list) {
                        snInfo.costPrice = DecimalUtil.toBigDecimal(price)
                    }
                }
            }
        }
        refreshUI()
    }

    /**
     * The text is read when the runnable runs, not when it is posted, so a debounced search always
     * uses the latest input.
     */
    val mSearchRunnable = Runnable { search(mEdit.text.toString().trim()) }

    private fun search(key: String) {
        if (StringUtil.isEmpty(key)) {
            return
        }
        var position = getTargetSkuPosition(key)
        // A negative position from getTargetSkuPosition means no match; the list is then neither
        // scrolled nor highlighted.
        if (position < 0) {
            return
        }

        // Scrolls the matched row to the top with a 20 pixel offset.
        mLinearLayoutManager.scrollToPositionWithOffset(position, 20)
        val pos = position

        // Posted because the row's view exists only after the RecyclerView lays out the scroll;
        // findViewByPosition called right away could return null and skip the flash.
        mSkuRv.post({
            var viewHolder = mLinearLayoutManager.findViewByPosition(pos)
            var view = viewHolder?.findViewById<View>(R.id.card_layout)
            if (view != null) {
                startBackgroundFlashAnimation(view, R.drawable.shape_white_corner_8_top)
            }
        })


    }

    private fun initAdapter() {
        val listener: PickupItemAdapter.OnItemOperatorListener =
            object : PickupItemAdapter.OnItemOperatorListener {
                override fun pickup(sourceList: List<String>, amount: BigDecimal?, remark: String?) {
                    this@PickupTodoFragment.pickup(sourceList, null, amount, remark)
                }

                override fun prePickup(item: PickupItem) {
                    val node = getSelectedSnsByItem(item)
                    this@PickupTodoFragment.prePickup(node.snList, null, node.totalCount, node.totalPrice)
                }

                override fun registError(
                    list: List<String>,
                    questionType: String,
                    questionDesc: String?
                ) {
                    this@PickupTodoFragment.registError(list, questionType, questionDesc)
                }

                override fun cancelError(list: List<String>) {

                }

                // The "all" checkbox is set only if every SKU in mScanData is selected; for
                // example, three SKUs with one unselected leaves it off. updateBottomView runs
                // last and recomputes the checkbox from label selection, so its result is what
                // stays shown.
                override fun onParentItemSelectedChange(position: Int, item: PickupItem) {
                    var check = true
                    for (t in mScanData) {
                        if (!check) {
                            break
                        }
                        if (!t.selected) {
                            check = false
                        }
                    }
                    mCheckAllCB.isSelected = check
                    mScanData[position] = item
                    mAdapter?.refreshData(convertData(mScanData))
                    updateBottomView()

                }

                override fun onSubItemSelectedChange(
                    position: Int,
                    item: PickupItem,
                    index: Int,
                    subItem: PickupSnEntity
                ) {
                    // The changed label is written back before the scan, so the parent's flag
                    // reflects it. The parent becomes selected only when all of its labels are
                    // selected; a SKU whose label list is empty or null counts as selected.
                    item.skuSnList?.set(index, subItem)

                    var check = true
                    if (item.skuSnList != null) {
                        for (t in item.skuSnList) {
                            if (!check) {
                                break
                            }
                            if (!t.selected) {
                                check = false
                            }
                        }
                    }

                    item.selected = check

                    check = true
                    for (t in mScanData) {
                        if (!check) {
                            break
                        }
                        if (!t.selected) {
                            check = false
                        }
                    }
                    mCheckAllCB.isSelected = check
                    mScanData[position] = item
                    mAdapter?.refreshData(convertData(mScanData))
                    updateBottomView()
                }

                override fun onExpand(position: Int, item: PickupItem) {
                    mScanData[position] = item
                    mAdapter?.refreshData(convertData(mScanData))
                    // Expanded SKUs are tracked by skuId in mOpenedSkuId; onRefresh clears this
                    // set before reloading.
                    if (item.expand) mOpenedSkuId.add(item.skuId) else mOpenedSkuId.remove(item.skuId)
                }

                override fun onParentDeleteClick(position: Int, item: PickupItem) {

                }

                override fun changePrice(skuId: String, price: String, list: List<String>) {
                    this@PickupTodoFragment.changePrice(skuId, price)
                }

                override fun showToast(msg: String) {
                    this@PickupTodoFragment.showToast(msg)
                }

            }
        mAdapter = PickupItemAdapter(requireActivity(), TODO, listener)
        mSkuRv.adapter = mAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeMenuEvent(event: SwitchTabEvent) {

    }

    override fun onClick(v: View?) {
        if (v == mSearchBtn) {
            // The search button feeds KEYCODE_ENTER through the editor action path, so the button
            // and the keyboard share the same empty-key check and search call.
            mEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
        } else if (v == mCleanBtn) {
            // Clearing the text goes through afterTextChanged, which hides the clear button; the
            // zero-delay search it posts stops at the empty-key check.
            mEdit.setText("")
        } else if (v == mCheckAllBtn) {
            if (mScanData.isNotEmpty()) {
                // With no data the toggle is skipped and the checkbox is forced off, so an empty
                // list can never show as all selected.
                checkAll()
            } else {
                mCheckAllCB.isSelected = false
            }
        } else if (v == mPrintBtn) {
            showOperatePop(v)
        } else if (v == mLackBtn) {
            val node = getAllSelectedSns()
            if (node.snList.isEmpty()) {
                showToast("请选择标签")
                return
            }
            try {
                // The stockout reasons come from a JSON value cached in JustSP under
                // "pickup_question_types"; a missing, null or unparsable value throws somewhere in
                // this block and ends in the catch with a toast instead of a dialog.
                val item = JSONObject.parseObject(
                    JustSP.get().getString("pickup_question_types"),
                    QuestionTypes::class.java
                )
                ConditionChooseDialog(
                    requireContext(),
                    item.stockoutQuestionDesc,
                    object : ConditionChooseDialog.OnConfirmListener<QuestionTypes.StockoutQuestionDescEntity> {
                        override fun onConfirm(item: QuestionTypes.StockoutQuestionDescEntity?) {
                            item?.let {
                                // Uses the label list captured when the button was tapped, not the
                                // selection at the moment the reason is chosen, and registers it
                                // with the fixed stockout type plus the chosen reason's code.
                                registError(node.snList, "缺货", it.code)
                            }
                        }
                    }).show()
            } catch (e: Throwable) {
                e.printStackTrace()
                showToast("缺货类型获取失败")
            }

        } else if (v == mConfirmBtn) {
            val node = getAllSelectedSns()
            if (node.snList.isEmpty()) {
                showToast("请选择标签")
                return
            }
            if (activity != null) {
                // With a host activity the selection goes to prePickup together with its label
                // count and total price; without one, pickup is called with only the label list.
                prePickup(node.snList, null, node.totalCount, node.totalPrice)
            } else {
                pickup(node.snList)
            }
        } else if (v == mGo2PickupBtn) {
            // Each route parameter is URL-encoded, so names with spaces, ampersands or non-ASCII
            // text cannot break the query string.
            RouterUtil.startActivity(
                activity,
                "/mobile/jht/pickup?stallId=${enc(stallId)}&stallName=${enc(stallName)}&supplierCoId=${enc(supplierCoId)}&supplierId=${enc(supplierId)}&paymentMethod=${enc(paymentMethod)}&paymentMethodText=${enc(paymentMethodText)}"
            )
        }
    }


    /**
     * A null value becomes the literal text "null" through toString() before encoding.
     */
    private fun enc(value: String?): String = Uri.encode(value.toString())

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }

    /**
     * The reload runs elsewhere; its result comes back through onDetailLoadComplete, which also
     * ends the refresh animation.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mOpenedSkuId.clear()
        EventBus.getDefault().post(LoadDetailEvent())
    }

    private fun showOperatePop(view: View) {
        val node = getAllSelectedSns()
        val hasEmptyItem = getUnPrintSns()
        // The popup receives the number of currently selected labels and the count returned by
        // getUnPrintSns, taken when the print button is tapped.
        mOperatePop = PrintOperateDialog(
            requireActivity(),
            node.totalCount,
            hasEmptyItem.totalCount
        )

        // 17: print every label of the stall, 34: print the selected labels
        mOperatePop?.setOnPopItemClickedListener { _, id ->
            if (id == 17) {
                EventBus.getDefault()
                    .post(
                        PrintEvent(
                            this@PickupTodoFragment.stallId,
                            this@PickupTodoFragment.supplierCoId,
                            this@PickupTodoFragment.supplierId
                        )
                    )
                mOperatePop?.dismiss()
            } else if (id == 34) {
                // The selection is read again at item-click time, so labels toggled while the
                // popup is open are included.
                val node = getAllSelectedSns()
                if (node.snList.isEmpty()) {
                    showToast("请选择标签")
                    return@setOnPopItemClickedListener
                }
                EventBus.getDefault().post(
                    PrintEvent(node.snList)
                )
                mOperatePop?.dismiss()
            }
        }

        mOperatePop?.showTop(view)
    }

    companion object {
        /**
         * Packs the six values under the same keys init() reads back, so the fragment can be
         * recreated from its arguments.
         */
        fun newInstance(
            stallId: String,
            stallName: String,
            supplierCoId: String,
            supplierId: String,
            paymentMethod: String,
            paymentMethodText: String): PickupTodoFragment {
            val fragment = PickupTodoFragment()
            val bundle = Bundle()
            bundle.putString("stallId", stallId)
            bundle.putString("stallName", stallName)
            bundle.putString("supplierCoId", supplierCoId)
            bundle.putString("supplierId", supplierId)
            bundle.putString("paymentMethod", paymentMethod)
            bundle.putString("paymentMethodText", paymentMethodText)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Flips the checkbox first, then copies the new state to every SKU and every label, so one tap
     * selects or clears everything; for example, from off, all labels become selected and the bar
     * counts them all.
     */
    private fun checkAll() {
        mCheckAllCB.isSelected = !mCheckAllCB.isSelected
        for (item in mScanData) {
            item.selected = mCheckAllCB.isSelected
            item.skuSnList?.let {
                for (t in it) {
                    t.selected = mCheckAllCB.isSelected
                }
            }
        }
        refreshUI()
    }

    private fun refreshUI() {
        mAdapter?.refreshData(convertData(mScanData))
        updateBottomView()
    }

    /**
     * Counts selected labels and adds up their costPrice across all SKUs. The checkbox is on only
     * when every label is selected: labels priced 10.00 and 12.50 selected plus one unselected
     * label give a count of 2 and leave the checkbox off. SKUs without labels do not affect the
     * check.
     */
    private fun updateBottomView() {
        var i = 0
        var c = BigDecimal.ZERO
        var check = true
        mScanData?.let { t ->
            for (skuInfo in t) {
                skuInfo.skuSnList?.let { list ->
                    for (snInfo in list) {
                        if (snInfo.selected) {
                            i++
                            c = DecimalUtil.add(c, snInfo.costPrice)
                        }
                        check = check && snInfo.selected
                    }
                }
            }
        }
        // An empty list shows zero count and amount and clears the checkbox, because the scan
        // above leaves check true when there is nothing to inspect.
        if (mScanData.isEmpty()) {
            mCheckAllCB.isSelected = false
            mCheckQtyTv.text = "0"
            mCheckPriceTv.setText("￥0")
        } else {
            mCheckAllCB.isSelected = check
            mCheckQtyTv.text = "${i}"
            mCheckPriceTv.setText("￥${c}")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors the registration in onCreateView, so a destroyed view no longer receives events.
        EventBus.getDefault().unregister(this)
    }
}
