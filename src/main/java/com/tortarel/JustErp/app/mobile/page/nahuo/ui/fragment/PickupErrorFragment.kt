/*
 * Shows the problem SKUs (questionSkuList) of a pickup detail so the user can find a SKU, select
 * whole SKUs or single serial entries, and cancel the error on the selected entries. Data enters
 * through onDetailLoadComplete, either from the host activity's detail at start-up or after a
 * pull-to-refresh posts LoadDetailEvent. mScanData is the shared list. Every selection, expand or
 * price change first mutates it, then rebuilds the adapter through convertData. The bottom count,
 * the total and the select-all box are then recomputed. EventBus is registered in onCreateView and
 * unregistered in onDestroyView, so the two calls stay paired per view.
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
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupDetail
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupSnEntity
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.LoadDetailEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.SwitchTabEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupDetailActivity
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter.PickupItemAdapter
import com.tortarel.JustErp.app.mobile.page.nahuo.view.StallInfoView
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PickupErrorFragment : NhBaseFragment(), View.OnClickListener, OnRefreshLoadMoreListener {


    private val mSnSet = HashSet<String>()

    private var mPageNo = 1
    private lateinit var mRootView: View

    companion object {
        /**
         * Stores the three ids as arguments under the keys that init() reads back. Renaming a key
         * on one side only leaves the matching field null.
         */
        fun newInstance(
            id: String,
            coid: String,
            supplierId: String
        ): PickupErrorFragment {
            val fragment = PickupErrorFragment()
            val bundle = Bundle()
            bundle.putString("stallId", id)
            bundle.putString("supplierCoId", coid)
            bundle.putString("supplierId", supplierId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mSearchBtn: View
    private lateinit var mStallView: StallInfoView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mEdit: EditText
    private lateinit var mSkuRv: RecyclerView
    private lateinit var mCleanBtn: View
    private lateinit var mCheckQtyTv: TextView
    private lateinit var mCheckPriceTv: TextView
    private lateinit var mCancelBtn: View
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mCheckAllBtn: View
    private lateinit var mCheckAllCB: View

    /**
     * Reads the edit text when it runs, not when it is posted. After the debounce delay, the
     * search therefore uses the latest input. An empty or blank input ends in search's early
     * return.
     */
    val mSearchRunnable: Runnable = object : Runnable {
        override fun run() {
            val key: String = mEdit.getText().toString().trim()
            search(key)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(R.layout.fragment_pickup_error_layout, container, false)
        EventBus.getDefault().register(this)
        init()
        return mRootView
    }

    private fun init() {
        stallId = arguments?.getString("stallId")
        supplierCoId = arguments?.getString("supplierCoId")
        supplierId = arguments?.getString("supplierId")
        mSearchBtn = mRootView.findViewById(R.id.btn_search)
        mSearchBtn.setOnClickListener(this)
        mStallView = mRootView.findViewById<StallInfoView>(R.id.stall_info)
        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadMore(false)
        mEdit = mRootView.findViewById(R.id.ed_input)
        mSkuRv = mRootView.findViewById(R.id.task_list)
        mCleanBtn = mRootView.findViewById(R.id.clear_btn)
        mCleanBtn.setOnClickListener(this)
        mCheckQtyTv = mRootView.findViewById(R.id.tv_all_check)
        mCheckPriceTv = mRootView.findViewById(R.id.tv_all_amount)
        mCancelBtn = mRootView.findViewById(R.id.btn_cancel)
        mCancelBtn.setOnClickListener(this)
        mLinearLayoutManager = LinearLayoutManager(context)
        mSkuRv.setLayoutManager(mLinearLayoutManager)
        initAdapter()
        mCheckAllBtn = mRootView.findViewById(R.id.ll_check)
        mCheckAllBtn.setOnClickListener(this)
        mCheckAllCB = mRootView.findViewById(R.id.iv_all_check)
        mEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The clear button is visible only while the box holds any text, untrimmed, so a
                // box holding only spaces still shows it.
                mCleanBtn.setVisibility(if (StringUtil.isNotEmpty(mEdit.getText().toString())) View.VISIBLE else View.GONE)
                // Debounced search: run at once when the input was cleared, otherwise after 500 ms
                UI_HANDLER.removeCallbacks(mSearchRunnable)
                UI_HANDLER.postDelayed(mSearchRunnable, if (s != null && s.length == 0) 0 else 500)
            }
        })
        // Always returns true, so the IME action is consumed even when isKeyEnter rejects it. An
        // Enter with blank text does nothing.
        mEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (isKeyEnter(actionId, event)) {
                    val str: String = mEdit.getText().toString().trim()
                    if (StringUtil.isEmpty(str)) {
                        return true
                    }
                    search(str)
                }
                return true
            }

        })
        initData()
    }

    /**
     * Only a PickupDetailActivity host supplies the already-loaded detail. With any other host, or
     * a null detail, the list stays empty until a refresh delivers data.
     */
    override fun initData() {
        if (activity != null && activity is PickupDetailActivity) {
            mDetail = (activity as PickupDetailActivity).mDetail
            if (mDetail != null) {
                onDetailLoadComplete(true, mDetail)
            }
        }
    }

    /**
     * getTargetSkuPosition gives a negative value for no match, and nothing scrolls then. A match
     * is scrolled near the top with a 20-pixel offset.
     */
    private fun search(key: String) {
        if (StringUtil.isEmpty(key)) {
            return
        }
        val position = getTargetSkuPosition(key)
        if (position < 0) {
            return
        }
        mLinearLayoutManager.scrollToPositionWithOffset(position, 20)
        // Posted because the row at the target position may not be laid out until after the
        // scroll. Calling findViewByPosition at once could return null and skip the flash.
        mSkuRv.post {
            val child =
                mLinearLayoutManager.findViewByPosition(position)
            val skuLayoutCard = child?.findViewById<View>(R.id.card_layout)
            if (skuLayoutCard != null) {
                startBackgroundFlashAnimation(skuLayoutCard, R.drawable.shape_white_corner_8_top)
            }

        }
    }

    override fun onDetailLoadStart() {}
    /**
     * Both refresh and load-more are finished first, so the spinner stops on success and on
     * failure alike. The error dialog is shown only while an activity is attached.
     */
    override fun onDetailLoadComplete(isSuccess: Boolean, detail: PickupDetail?, msg: String?) {
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
        if (!isSuccess) {
            if (activity != null) {
                DialogJst.showError(requireActivity(), msg, 2)
            }
        } else {
            mDetail = detail
            // The list is replaced, not merged. A null questionSkuList leaves it empty, and the
            // bottom view then shows 0 and ￥0.
            mScanData.clear()
            if (mDetail!!.questionSkuList != null) {
                mScanData.addAll(mDetail!!.questionSkuList)
            }
            // Expand status is applied before refreshUI, so the adapter receives the rows already
            // marked open or closed.
            setDataExpandStatus()
            refreshUI()
            val stallName = mDetail?.stallName
            val address = mDetail?.address
            val phone = mDetail?.phone
            val hasPrinter = mDetail?.hasPrinter
            mStallView.updateStallInfo(stallName, address, phone, hasPrinter)
        }
    }

    /**
     * The adapter runs in ERROR mode. Only the error, selection, expand, price and toast callbacks
     * are forwarded. Delete, pickup and prePickup are left empty here. changePrice drops the list
     * argument and passes only the SKU id and the price.
     */
    private fun initAdapter() {
        mAdapter = PickupItemAdapter(
            requireActivity(),
            ERROR,
            object : PickupItemAdapter.OnItemOperatorListener {
                override fun onParentDeleteClick(position: Int, item: PickupItem) {

                }

                override fun pickup(sourceList: List<String>, amount: BigDecimal?, remark: String?) {

                }

                override fun registError(
                    list: List<String>,
                    questionType: String,
                    questionDesc: String?
                ) {
                    this@PickupErrorFragment.registError(list, questionType, questionDesc)
                }

                override fun cancelError(list: List<String>) {
                    this@PickupErrorFragment.cancelError(list)
                }

                override fun prePickup(item: PickupItem) {
                }

                override fun onSubItemSelectedChange(
                    position: Int,
                    item: PickupItem,
                    index: Int,
                    subItem: PickupSnEntity
                ) {
                    this@PickupErrorFragment.onSubItemSelectedChange(position, item, index, subItem)
                }

                override fun onParentItemSelectedChange(position: Int, item: PickupItem) {
                    this@PickupErrorFragment.onParentItemSelectedChange(position, item)
                }

                override fun onExpand(position: Int, item: PickupItem) {
                    this@PickupErrorFragment.onExpand(position, item)
                }

                override fun changePrice(
                    skuId: String,
                    price: String,
                    list: List<String>
                ) {
                    this@PickupErrorFragment.changePrice(skuId, price)
                }

                override fun showToast(msg: String) {
                    this@PickupErrorFragment.showToast(msg)
                }

            }
        )
        mSkuRv.setAdapter(mAdapter)
    }

    /**
     * Sets the cost price of every serial entry of the matching SKU to the new price, then
     * refreshes so the total follows. Example: 3 selected entries repriced to "12.5" contribute
     * 37.5 to the total.
     */
    override fun onChagePriceComplete(skuId: String, price: String) {
        for (data in mScanData) {
            if (StringUtil.equals(skuId, data.skuId) && data.skuSnList != null) {
                for (sn in data.skuSnList) {
                    sn.costPrice = DecimalUtil.toBigDecimal(price)
                }
            }
        }
        refreshUI()
    }

    /**
     * The select-all value computed here is replaced by updateBottomView at the end, which sets
     * the box again from serial-level selection. That later value is the one left on screen.
     */
    private fun onParentItemSelectedChange(position: Int, item: PickupItem) {
        var checkAll = true
        for (data in mScanData) {
            if (!checkAll) {
                break
            }
            if (!data.selected) {
                checkAll = false
            }
        }
        mCheckAllCB.setSelected(checkAll)
        mScanData.set(position, item)
        mAdapter?.refreshData(convertData(mScanData))
        updateBottomView()
    }

    /**
     * The replaced serial entry decides the parent: the SKU is selected only if all its entries
     * are selected. A null or empty serial list leaves childCheckAll true. Example: entries
     * [selected, unselected] give item.selected = false.
     */
    private fun onSubItemSelectedChange(
        position: Int,
        item: PickupItem,
        index: Int,
        subItem: PickupSnEntity
    ) {

        if (item.skuSnList != null) {
            item.skuSnList?.set(index, subItem)
        }
        var childCheckAll = true
        if (item.skuSnList != null) {
            for (sn in item.skuSnList) {
                if (!childCheckAll) {
                    break
                }
                if (!sn.selected) {
                    childCheckAll = false
                }
            }
        }
        item.selected = childCheckAll
        var parentCheckAll = true
        for (data in mScanData) {
            if (!parentCheckAll) {
                break
            }
            if (!data.selected) {
                parentCheckAll = false
            }
        }
        mCheckAllCB.setSelected(parentCheckAll)
        mScanData.set(position, item)
        mAdapter?.refreshData(convertData(mScanData))
        updateBottomView()
    }

    /**
     * mOpenedSkuId remembers which SKUs are expanded. It is cleared on refresh, so a reload starts
     * with no remembered rows.
     */
    private fun onExpand(position: Int, item: PickupItem) {
        mScanData.set(position, item)
        mAdapter?.refreshData(convertData(mScanData))
        if (item.expand) {
            mOpenedSkuId.add(item.skuId)
        } else {
            mOpenedSkuId.remove(item.skuId)
        }
    }

    /**
     * The search button calls onEditorAction with code 66, which goes through the editor listener
     * above. It searches only if isKeyEnter accepts that code.
     */
    override fun onClick(v: View?) {
        if (v === mSearchBtn) {
            mEdit.onEditorAction(66)
        } else if (v === mCleanBtn) {
            // Clearing the text fires the TextWatcher with length 0. That posts the search with no
            // delay, and it returns early on the empty key.
            mEdit.setText("")
        } else if (v === mCheckAllBtn) {
            // With no data, select-all is only reset to unselected and nothing is toggled.
            if (mScanData.isEmpty()) {
                mCheckAllCB.setSelected(false)
                return
            }
            checkAll()
        } else if (v === mCancelBtn) {
            // getAllSelectedSns supplies the selected serial list and its total price. At least
            // one entry is required, otherwise a toast asks the user to select labels.
            val node = getAllSelectedSns()
            if (node.snList.isEmpty()) {
                showToast("请选择标签")
                return
            }
            if (activity != null) {
                // The confirmation shows the selected count and the total in highlighted text.
                // cancelError runs only on confirm. With no activity attached, it runs directly
                // without asking.
                DialogJst.sendConfrimMessage(
                    requireActivity(),
                    Html.fromHtml(
                        "已选中<font color='#FF3600'>" + node.snList.size
                                + "</font>件, 共计<font color='#FF3600'>" + node.totalPrice + "</font>元，是否确认取消异常？"
                    ),
                    object : DialogJst.OnActionListener {
                        override fun onConfirm() {
                            cancelError(node.snList)
                        }

                        override fun onCancel() {}
                    })
            } else {
                cancelError(node.snList)
            }
        }
    }

    /**
     * Toggles the box, then copies its new state onto every SKU and every serial entry. Select-all
     * therefore acts as "select everything" or "clear everything", never a partial state.
     */
    private fun checkAll() {
        mCheckAllCB.setSelected(!mCheckAllCB.isSelected())
        for (data in mScanData) {
            data.selected = mCheckAllCB.isSelected()
            if (data.skuSnList != null) {
                for (sn in data.skuSnList) {
                    sn.selected = mCheckAllCB.isSelected()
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
     * Counts the selected serial entries and adds up their cost prices. Example: selected entries
     * costing 10 and 5.5 show "2" and ￥ with 15.5. SKUs with a null serial list add nothing and
     * never clear checkAll.
     */
    private fun updateBottomView() {
        var totalAmount = BigDecimal.ZERO
        var checkCount = 0
        var checkAll = true
        for (data in mScanData) {
            if (data.skuSnList != null) {
                for (sn in data.skuSnList) {
                    if (sn.selected) {
                        checkCount++
                        totalAmount = DecimalUtil.add(totalAmount, sn.costPrice)
                    }
                    // Once one unselected entry is seen, checkAll stays false for the rest of the
                    // loop. A non-empty list with no serial entries at all leaves it true.
                    if (!checkAll || !sn.selected) {
                        checkAll = false
                    }
                }
            }
        }
        // An empty list forces the unselected box and the zero labels, whatever the loop computed.
        if (mScanData.isEmpty()) {
            mCheckAllCB.setSelected(false)
            mCheckQtyTv.setText("0")
            mCheckPriceTv.setText("￥0")
        } else {
            mCheckAllCB.setSelected(checkAll)
            mCheckQtyTv.setText(checkCount.toString())
            mCheckPriceTv.setText("￥$totalAmount")
        }
    }

    /**
     * Forgets expanded rows and asks for a reload through an event. This fragment stops the
     * refresh spinner only in onDetailLoadComplete.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mOpenedSkuId.clear()
        EventBus.getDefault().post(LoadDetailEvent())
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {}
    /**
     * The unregister matches the register in onCreateView. Without it, a destroyed view would keep
     * receiving main-thread events.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives SwitchTabEvent on the main thread. The body is empty, so a posted tab switch has no
     * effect in this fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeMenuEvent(event: SwitchTabEvent?) {
    }
}
