/*
 * Scans cancelled (作废) SN labels into a pickup list, checks each one against the server and the
 * current stall, and lets the user select labels to print, register as stockout, or pick up. A
 * scan goes from the input box's enter action to searchSkusn, which rejects repeats, posts the
 * code to the search endpoint and, once the result passes validation, hands it to handSearchData,
 * which groups it under its skuId in mScanData. Adapter callbacks and button clicks change the
 * selection flags held on the items and their SN entries. refreshUI or updateBottomView then
 * redraws the list and the selected count and total. EventBus events for completed pickups or
 * error registrations remove the affected SNs; the registration in onCreateView must stay paired
 * with the unregister in onDestroyView.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.tortarel.JustErp.app.mobile.page.nahuo.model.SearchSnResult
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupPrint
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.RegErrorEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter.PickupItemAdapter
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ConditionChooseDialog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements View.OnClickListener so that one onClick handles every button by comparing the
 * clicked view's identity.
 */
class PickupUnableFragment : NhBaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Packs the stall, supplier and payment values under the bundle keys that initView reads
         * back, so a key changed here must also be changed there.
         */
        fun newInstance(
            id: String,
            coid: String,
            supplierId: String,
            paymentMethod: String,
            paymentMethodText: String
        ): PickupUnableFragment {
            val bundle = Bundle()
            bundle.putString("stallId", id)
            bundle.putString("supplierCoId", coid)
            bundle.putString("supplierId", supplierId)
            bundle.putString("paymentMethod", paymentMethod)
            bundle.putString("paymentMethodText", paymentMethodText)
            val pickupUnableFragment = PickupUnableFragment()
            pickupUnableFragment.arguments = bundle
            return pickupUnableFragment
        }
    }

    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mRootView: View
    private lateinit var mSkuRv: RecyclerView
    private lateinit var mEdit: EditText
    private lateinit var mCleanBtn: View
    private lateinit var mCheckAllBtn: View
    /**
     * A plain View whose isSelected flag stands for the check-all state; checkAll toggles it, and
     * updateBottomView recomputes it from the SN entries.
     */
    private lateinit var mCheckAllCB: View
    private lateinit var mCheckQtyTv: TextView
    private lateinit var mCheckPriceTv: TextView
    private lateinit var mPrintBtn: View
    private lateinit var mLackBtn: View
    private lateinit var mConfirmBtn: TextView


    /**
     * Registers for EventBus here, and onDestroyView undoes it. initView must run after inflation
     * because it looks up every view from mRootView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.fragment_pickup_unable_layout, container, false)
        EventBus.getDefault().register(this)
        initView()
        initData()
        return mRootView
    }

    override fun initData() {

    }


    /**
     * Copies the arguments into the inherited stall, supplier and payment fields; an absent
     * argument leaves the field null.
     */
    private fun initView() {
        stallId = arguments?.getString("stallId")
        supplierCoId = arguments?.getString("supplierCoId")
        supplierId = arguments?.getString("supplierId")
        paymentMethod = arguments?.getString("paymentMethod")
        paymentMethodText = arguments?.getString("paymentMethodText")

        mEdit = mRootView.findViewById(R.id.ed_input)
        mCleanBtn = mRootView.findViewById(R.id.clear_btn)
        mCleanBtn.setOnClickListener(this)
        mSkuRv = mRootView.findViewById(R.id.task_list)
        mLinearLayoutManager = LinearLayoutManager(context)
        mSkuRv.layoutManager = mLinearLayoutManager
        mSkuRv.layoutManager = mLinearLayoutManager
        // initAdapter attaches the adapter to mSkuRv, so it has to run after the RecyclerView has
        // been looked up.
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
        // 拿货显示文字
        if (StringUtil.isNotEmpty(paymentMethodText)) {
            // The button shows "拿货" on the first line and the payment method text on the second;
            // the span helper is called only when there is payment text.
            mConfirmBtn.text = "拿货\n$paymentMethodText"
            StringUtil.setSignedTxtSpan(
                mConfirmBtn,
                12,
                0,
                0,
                paymentMethodText
            )
        }

        // Only an enter-type action with non-blank trimmed text starts a search. Every branch
        // returns true, so the action is consumed even for blank input and other action ids.
        mEdit.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                val ss = mEdit.text.toString().trim()
                if (StringUtil.isEmpty(ss)) {
                    true
                } else {
                    searchSkusn(ss)
                    true
                }
            } else {
                true
            }
        }

        mEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Hides the clear button only when the text is empty; a null Editable leaves it
                // visible.
                mCleanBtn.visibility = if (s != null && s.isEmpty()) View.GONE else View.VISIBLE
            }

        })

        // Focus goes to the input so that scanner output lands there straight away.
        mEdit.requestFocus()
    }

    /**
     * 搜索扫描结果，
     * @param skusn
     */
    @Synchronized
    private fun searchSkusn(skusn: String) {
        // Without a host activity the request cannot be posted, because requireActivity needs one,
        // so the input is cleared and nothing else happens.
        if (activity == null || StringUtil.isEmpty(skusn)) {
            setFocusAndSetText(mEdit, "")
            return
        }
        // Compares case-insensitively against every SN already in mScanData, across all items. For
        // example, scanning "ab12" after "AB12" counts as a repeat and is never sent to the
        // server.
        var isRepeat = false
        for (item in this.mScanData) {
            val snList = item.skuSnList ?: continue
            for (snEntity in snList) {
                if (StringUtil.equalsIgnoreCase(skusn, snEntity.skuSn)) {
                    isRepeat = true
                    break
                }
            }
            if (isRepeat) {
                break
            }
        }
        if (isRepeat) {
            ToastUtil.getInstance().showToastLong("重复扫描:[$skusn]")
            playScanRepeat("重复扫描")
            setFocusAndSetText(mEdit, "")
            return
        }
        // The page accepts only cancelled labels, so the request sets ignoreCancelled to true, and
        // the response's isCancelled flag must be true further down.
        val model = JSONObject()
        model["skuSn"] = skusn
        model["ignoreCancelled"] = true
        JustRequestUtil.postWebapi(
            requireActivity(),
            "/webapi/WmsApi/PDAP2DSkuSn/SearchSkuSnForPick",
            model,
            object : DataListener<SearchSnResult>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<SearchSnResult>) {
                    // Checks run in a fixed order, and the first failure clears the input and
                    // plays a prompt: wrong stall, wrong supplier, any question text, then not
                    // cancelled. Only a label that passes all four reaches playEnd and is added.
                    if (response.isSuccess && response.hasData()) {
                        val data = response.data
                        // The stall and supplier checks apply only once those ids are known; while
                        // an id is empty, a label from any stall or supplier passes that check.
                        if (StringUtil.isNotEmpty(stallId) && !StringUtil.equals(
                                stallId,
                                data.stallId
                            )
                        ) {
                            setFocusAndSetText(mEdit, "")
                            playNoneedSku("当前标签不属于该档口[$skusn]")
                            return
                        }
                        if (StringUtil.isNotEmpty(supplierId) && !StringUtil.equals(
                                supplierId,
                                data.supplierId
                            )
                        ) {
                            setFocusAndSetText(mEdit, "")
                            playNoneedSku("当前标签不属于该档口[$skusn]")
                            return
                        }
                        if (StringUtil.isNotEmpty(data.questionTxt)) {
                            setFocusAndSetText(mEdit, "")
                            playNoneedSku((if (StringUtil.isEmpty(data.questionTxt)) "" else data.questionTxt) + '[' + skusn + ']')
                            return
                        }
                        if (!data.isCancelled) {
                            setFocusAndSetText(mEdit, "")
                            playNotUnableSn("不是作废标签" + (if (StringUtil.isEmpty(data.questionTxt)) "" else data.questionTxt) + '[' + skusn + ']')
                            return
                        }
                        playEnd()
                        // When no stall was passed in, the first accepted label sets stallId,
                        // supplierId and supplierCoId, so every later scan must match that stall
                        // and supplier.
                        if (StringUtil.isEmpty(stallId)) {
                            stallId = data.stallId
                            supplierId = data.supplierId
                            supplierCoId = data.supplierCoId
                        }
                        // mDetail is created on first use, and its ids are refreshed from the
                        // fields on each accepted scan.
                        if (mDetail == null) {
                            mDetail = PickupDetail()
                        }
                        mDetail!!.stallId = stallId
                        mDetail!!.supplierId = supplierId
                        mDetail!!.supplierCoId = supplierCoId
                        handSearchData(data)
                        return
                    }
                    // Reached when the call returned but reported failure or carried no data; the
                    // server message is shown with the scanned code appended.
                    setFocusAndSetText(mEdit, "")
                    playNoneedSku(response.msg + "[" + skusn + "]")
                }

                override fun onFailure(eventId: Int, response: BaseResponse<SearchSnResult>) {
                    // An empty server message falls back to a generic retry prompt without the
                    // code; otherwise the message is shown with the code appended.
                    setFocusAndSetText(mEdit, "")
                    playNoneedSku(
                        if (StringUtil.isEmpty(response.msg)) "查询异常，请重新扫描" else response.msg + "[" + skusn + "]"
                    )
                }
            }
        )
    }

    @Synchronized
    private fun handSearchData(searchModel: SearchSnResult) {
        // Labels are grouped by skuId. An existing item gets the SN appended through
        // PickupItem.appendSkusn, and a new sku becomes a new item inserted at the top.
        val skuIndex = skuIsExist(searchModel.skuId)
        if (skuIndex >= 0) {
            val item = PickupItem.appendSkusn(mScanData[skuIndex], searchModel)
            mScanData[skuIndex] = item
            // This is a swap, not a move. With items [A, B, C], a new label for C gives [C, B, A]:
            // the touched item goes first and the old first item takes its former place.
            Collections.swap(this.mScanData, 0, skuIndex)
        } else {
            val item = PickupItem.transfer(searchModel)
            mScanData.add(0, item)
        }
        setFocusAndSetText(mEdit, "")
        refreshUI()
    }

    /**
     * 刷新列表和底部数据
     */
    @Synchronized
    fun refreshUI() {
        // Rebuilds the adapter data from convertData of mScanData and recomputes the footer;
        // callers use it after any change to the list, the selection or the prices.
        mAdapter?.refreshData(convertData(mScanData))
        updateBottomView()
    }

    /**
     * Linear scan that returns the first index whose skuId matches, or -1 when there is none;
     * handSearchData treats -1 as a new sku.
     */
    private fun skuIsExist(skuId: String): Int {
        var index = -1
        val len = mScanData.size
        for (i in 0 until len) {
            if (StringUtil.equals(mScanData[i].skuId, skuId)) {
                index = i
                break
            }
        }
        return index
    }

    private fun initAdapter() {
        // Forwards adapter callbacks to the fragment's own methods. The positions the adapter
        // reports are used directly as indexes into mScanData by those handlers.
        val listener = object : PickupItemAdapter.OnItemOperatorListener {

            override fun onParentItemSelectedChange(position: Int, item: PickupItem) {
                this@PickupUnableFragment.onParentItemSelectedChange(position, item)
            }

            override fun onSubItemSelectedChange(
                position: Int,
                item: PickupItem,
                index: Int,
                subItem: PickupSnEntity
            ) {
                this@PickupUnableFragment.onSubItemSelectedChange(
                    position,
                    item,
                    index,
                    subItem
                )
            }

            override fun onExpand(position: Int, item: PickupItem) {
                this@PickupUnableFragment.onExpand(position, item)
            }

            override fun onParentDeleteClick(position: Int, item: PickupItem) {
                this@PickupUnableFragment.onParentDeleteClick(position, item)
            }

            override fun changePrice(skuId: String, price: String, list: List<String>) {
                this@PickupUnableFragment.changePrice(skuId, price, list)
            }

            // Pickups started from the adapter pass null as the second argument, where the confirm
            // button passes the sku list.
            override fun pickup(sourceList: List<String>, amount: BigDecimal?, remark: String?) {
                this@PickupUnableFragment.pickup(sourceList, null, amount, remark)
            }
            override fun prePickup(item: PickupItem) {
                // A single-item pickup uses only the selected SNs of that item, with their count
                // and total, and passes no sku list.
                val selectedSn = this@PickupUnableFragment.getSelectedSnsByItem(item)
                this@PickupUnableFragment.prePickup(selectedSn.snList,null,selectedSn.totalCount, selectedSn.totalPrice)
            }
            override fun cancelError(list: List<String>) {
            }
            override fun registError(list: List<String>, questionType: String, questionDesc: String?) {
                this@PickupUnableFragment.registError(list,questionType,questionDesc)
            }
            override fun showToast(msg: String) {
                this@PickupUnableFragment.showToast(msg)
            }
        }
        mAdapter = PickupItemAdapter(requireActivity(), NhBaseFragment.PICKUP, listener)
        mSkuRv.adapter = mAdapter
    }

    /**
     * 拿货成功 通知去除数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeBusEvent(event: PickupEvent?) {
        // Both event handlers run on the main thread and remove the listed SNs; a null event or a
        // null SN list is ignored.
        if (event == null) {
            return
        }
        val skuSnList = event.skuSns ?: return
        removeSkusn(skuSnList)
    }

    /**
     * 异常登记成功 通知去除数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeBusEvent(event: RegErrorEvent?) {
        if (event == null) {
            return
        }
        val skuSnList = event.skuSns ?: return
        removeSkusn(skuSnList)
    }

    /**
     * 改价成功 通知刷新价格
     */
    override fun onChagePriceComplete(skuId: String, price: String) {
        // Every SN entry of the matching sku gets the new cost price, so the footer total picks it
        // up after refreshUI. For example, three selected SNs repriced to 15 add 45 to the total.
        for (item in mScanData) {
            if (StringUtil.equals(skuId, item.skuId)) {
                if (item.skuSnList != null) {
                    for (its in item.skuSnList!!) {
                        its.costPrice = DecimalUtil.toBigDecimal(price)
                    }
                }
            }
        }
        refreshUI()
    }

    /**
     * Walks the items and their SN lists from the end, so removeAt does not shift indexes not yet
     * visited. An item left with no SNs, or with a null list, is removed; for example, removing
     * the only SN of B from [A, B] leaves [A].
     */
    private fun removeSkusn(skucodeListIn: List<String>) {
        for (skucode in skucodeListIn) {
            for (i in mScanData.indices.reversed()) {
                if (mScanData[i].skuSnList != null) {
                    for (j in mScanData[i].skuSnList!!.indices.reversed()) {
                        val st = mScanData[i].skuSnList!![j].skuSn
                        if (StringUtil.equals(skucode, st)) {
                            mScanData[i].skuSnList!!.removeAt(j)
                        }
                    }
                }
                if (mScanData[i].skuSnList == null || mScanData[i].skuSnList!!.isEmpty()) {
                    mScanData.removeAt(i)
                }
            }
        }
        refreshUI()
    }

    /**
     * 删除某一个款
     */
    private fun onParentDeleteClick(position: Int, item: PickupItem) {
        // Asks for confirmation first, then deletes only the selected SNs of this item, not the
        // whole item.
        DialogJst.sendConfrimMessage(
            requireActivity(),
            "是否确认删除",
            object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    if (item.skuSnList != null) {
                        for (j in item.skuSnList!!.indices.reversed()) {
                            if (item.skuSnList!![j].selected) {
                                item.skuSnList!!.removeAt(j)
                            }
                        }
                    }
                    // If no SNs are left, the row at position is removed. Otherwise the item's own
                    // flag is recomputed: for example, 3 SNs with 1 selected leave 2 unselected
                    // ones, so the item becomes unchecked.
                    if (item.skuSnList == null || item.skuSnList!!.isEmpty()) {
                        mScanData.removeAt(position)
                    } else {
                        var isAllChecked = true
                        if (item.skuSnList != null) {
                            for (its in item.skuSnList!!) {
                                if (!isAllChecked || !its.selected) {
                                    isAllChecked = false
                                }
                            }
                        }
                        item.selected = isAllChecked
                        mScanData[position] = item
                    }
                    refreshUI()
                }

                override fun onCancel() {}
            })
    }


    /**
     * 某一个款选中状态改变
     */
    private fun onParentItemSelectedChange(position: Int, item: PickupItem) {
        // Stores the item back and redraws without touching its SN entries, so the footer counts
        // whatever selection those entries already carry.
        mScanData[position] = item
        mAdapter?.refreshData(convertData(mScanData))
        updateBottomView()
    }


    /**
     * 子项选中状态改变
     */
    private fun onSubItemSelectedChange(
        position: Int,
        item: PickupItem,
        index: Int,
        subItem: PickupSnEntity
    ) {
        if (item.skuSnList != null) {
            item.skuSnList!![index] = subItem
        }
        // The item is marked selected only if every SN entry is selected, and one unselected entry
        // clears it. An item with a null list counts as all selected.
        var isAllChecked = true
        if (item.skuSnList != null) {
            for (its in item.skuSnList!!) {
                if (!isAllChecked || !its.selected) {
                    isAllChecked = false
                }
            }
        }
        item.selected = isAllChecked
        mScanData[position] = item
        mAdapter?.refreshData(convertData(mScanData))
        updateBottomView()
    }


    /**
     * 刷新底部选中的件数与总价
     */
    @Synchronized
    private fun updateBottomView() {
        // Counts the selected SN entries across all items and sums their cost prices; for example,
        // two selected SNs at 10 and 12.5 show "2" and a total of 22.5. The check-all state stays
        // true only if every SN entry is selected.
        var totalPrice = BigDecimal.ZERO
        var isAllChecked = true
        var selectedCount = 0
        for (item in this.mScanData) {
            if (item.skuSnList != null) {
                for (entity in item.skuSnList!!) {
                    if (entity.selected) {
                        selectedCount++
                        totalPrice = DecimalUtil.add(totalPrice, entity.costPrice)
                    }
                    if (!isAllChecked || !entity.selected) {
                        isAllChecked = false
                    }
                }
            }
        }
        // With no items, the footer is reset to zero and check-all is cleared, because the loop
        // alone would leave isAllChecked true.
        if (mScanData.isEmpty()) {
            mCheckAllCB.isSelected = false
            mCheckQtyTv.text = "0"
            mCheckPriceTv.text = "￥0"
        } else {
            mCheckAllCB.isSelected = isAllChecked
            mCheckQtyTv.text = selectedCount.toString()
            mCheckPriceTv.text = "￥$totalPrice"
        }
    }

    /**
     * 展开/关闭
     */
    private fun onExpand(position: Int, item: PickupItem) {
        // Only the expand state changes, so the footer is not recomputed; mOpenedSkuId tracks the
        // expanded skus by skuId.
        mScanData[position] = item
        mAdapter?.refreshData(convertData(mScanData))
        if (item.expand) {
            mOpenedSkuId.add(item.skuId)
        } else {
            mOpenedSkuId.remove(item.skuId)
        }
    }

    /**
     * 全选
     */
    private fun checkAll() {
        // Toggles the check-all view and copies its new state to every item and every SN. It does
        // not redraw, so onClick calls refreshUI right after it.
        mCheckAllCB.isSelected = !mCheckAllCB.isSelected
        for (item in mScanData) {
            item.selected = mCheckAllCB.isSelected
            if (item.skuSnList != null) {
                for (its in item.skuSnList!!) {
                    its.selected = mCheckAllCB.isSelected
                }
            }
        }
    }


    override fun onClick(v: View) {
        if (v === mCleanBtn) {
            mEdit.setText("")
        } else if (v === mCheckAllBtn) {
            checkAll()
            refreshUI()
        } else if (v === mPrintBtn) {
            // Print and stockout both act on the selected SNs across all items and stop with a
            // prompt when none is selected; print only posts a PickupPrint event carrying the SN
            // list.
            val tmpSelected = getAllSelectedSns()
            if (tmpSelected.snList.isEmpty()) {
                showToast("请选择标签")
                return
            }
            EventBus.getDefault().post(PickupPrint(1, tmpSelected.snList))
        } else if (v === mLackBtn) {
            val tmpSelected = getAllSelectedSns()
            if (tmpSelected.snList.isEmpty()) {
                showToast("请选择标签")
                return
            }
            try {

                // If the preference is missing or cannot be parsed, the throw is caught and a
                // toast is shown. No dialog appears.
                val questionTypes = JSONObject.parseObject(
                    JustSP.get().getString("pickup_question_types"),
                    QuestionTypes::class.java
                )
                // The dialog lists the stockout reasons from the stored question types. Confirming
                // a reason registers the selected SNs as "缺货" with that reason's code, and a null
                // choice does nothing.
                val dialog = ConditionChooseDialog(
                    requireContext(),
                    questionTypes.stockoutQuestionDesc,
                    object : ConditionChooseDialog.OnConfirmListener<QuestionTypes.StockoutQuestionDescEntity> {
                        override fun onConfirm(item: QuestionTypes.StockoutQuestionDescEntity?) {
                            if (item != null) {
                                registError(
                                    tmpSelected.snList,
                                    "缺货",
                                    item.code
                                )
                            }
                        }
                    }
                )
                dialog.show()
            } catch (t: Throwable) {
                t.printStackTrace()
                showToast("缺货原因加载失败，请重试")
            }
        } else if (v === mConfirmBtn) {
            val ss = getAllSelectedSns()
            if (ss.snList.isEmpty()) {
                showToast("请选择标签")
                return
            }
            // With a host activity, the flow goes through prePickup with the SN list, sku list,
            // count and total; otherwise pickup is called with the SN list alone.
            if (activity != null) {
                prePickup(ss.snList, ss.skuList,ss.totalCount,ss.totalPrice)
            } else {
                pickup(ss.snList)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the subscriber added in onCreateView, so events stop reaching a fragment
        // whose views are gone.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The base class's detail-loading callbacks are not used on this page.
     */
    override fun onDetailLoadStart() {
    }

    override fun onDetailLoadComplete(isSuccess: Boolean, detail: PickupDetail?, msg: String?) {
    }
}
