/*
 * Lets the user edit a set of purchase-list filters and hands them back to the calling screen as
 * the activity result under "extra_data". The filters are a search on either style number or item
 * code, a set of suppliers, a start and end time, and a print sort. onCreate binds the views, then
 * the listeners, then the data. handleIntent seeds mSearchBean and the sort options, and
 * initSearchView copies that bean into the views. After that, each picker writes its choice
 * straight into mSearchBean. The search text is written into the bean only when the confirm button
 * is pressed. The supplier list is fetched once, on the first tap, and cached in mSupplierData,
 * while mSelectedSupplierSet carries the current choice between the fetch and the popup.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.bean.SupplierResponseBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchaseListReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseSortBean
import com.tortarel.JustErp.app.mobile.page.supply.view.SupplierNameSelectItemPopupView
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout
import com.tortarel.JustErp.common.util.DateUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.TimeSelector
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import java.util.LinkedList

/**
 * 快销采购-条件搜索页面
 */
class P2DPurchaseListSearchActivity() : MobileBaseActivity(), View.OnClickListener {
    private lateinit var mSpType: Spinner
    private lateinit var mIvScan: ImageView
    private lateinit var mEvSearch: EditText
    private lateinit var mRlSelectSupplier: RelativeLayout
    private lateinit var mTvSupplierNum: TextView
    private lateinit var mTvSupplierDes: TextView
    private lateinit var mTvStartTime: TextView
    private lateinit var mTvEndTime: TextView
    private lateinit var mTflPrintSort: TagFlowLayout
    private lateinit var mCpbReset: CpButton
    private lateinit var mCpbSure: CpButton
    /**
     * Spinner labels in a fixed order: index 0 maps to iId and index 1 maps to skuId, both in
     * initSearchView and when confirming.
     */
    private val mSpList = ArrayList<String>()
    private var mSearchBean: P2DPurchaseListReqBean = P2DPurchaseListReqBean()

    //供应商
    private var mSupplierData: ArrayList<SupplierResponseBean> = ArrayList()
    /**
     * Stays null until a selection is restored from the bean or made in the popup, so the fetch
     * callback can tell when to rebuild it from mSearchBean.supplierIds.
     */
    private var mSelectedSupplierSet: HashSet<SupplierResponseBean>? = null

    //打印排序
    private lateinit var mSortTagAdapter: CommonTagFlowAdapter
    /**
     * Raw sort options from the intent; mPrintSortList below is rebuilt from this list each time
     * initSearchView runs.
     */
    private val mPrintSortSourceList = ArrayList<P2DPurchaseSortBean>()
    private val mPrintSortList = ArrayList<CommonTagFlowBean>()

    //时间选择器
    private var mTimeSelector: TimeSelector? = null
    /**
     * Records which time field opened the shared selector; the ResultHandler reads it when a time
     * is picked.
     */
    private var isStartDateClick = true

    /**
     * Order matters: views must be bound before listeners are attached, and initData needs the
     * adapters in place before initSearchView fills them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_purchase_list_search)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        mSpType = findViewById(R.id.sp_search_type)
        mIvScan = findViewById(R.id.iv_search_scan)
        mEvSearch = findViewById(R.id.tv_search_edit)
        mRlSelectSupplier = findViewById(R.id.rl_select_supplier)
        mTvSupplierNum = findViewById(R.id.tv_supplier_choose_num)
        mTvSupplierDes = findViewById(R.id.tv_supplier_choose_des)
        mTvStartTime = findViewById(R.id.tv_start_time)
        mTvEndTime = findViewById(R.id.tv_end_time)
        mTflPrintSort = findViewById(R.id.tfl_print_sort)
        mCpbReset = findViewById(R.id.cpb_reset)
        mCpbSure = findViewById(R.id.cpb_sure)
    }

    private fun initListener() {
        mSpType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Builds the hint from the spinner label at the same position, so it depends on
                // mSpList keeping the order set in initData.
                mEvSearch.hint = "请输入" + mSpList[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        mIvScan.setOnClickListener(this)
        mRlSelectSupplier.setOnClickListener(this)
        mTvStartTime.setOnClickListener(this)
        mTvEndTime.setOnClickListener(this)
        mCpbReset.setOnClickListener(this)
        mCpbSure.setOnClickListener(this)
    }

    private fun initData() {
        initTitleLayout("快销采购条件设置")
        mSpList.add("商品款号")
        mSpList.add("商品编码")
        val adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(this, R.layout.spinner_customer_item, mSpList)
        // 设置下拉列表下拉时的列表样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mSpType.setAdapter(adapter)
        mSortTagAdapter = CommonTagFlowAdapter(this, mTflPrintSort)
        mTflPrintSort.setAdapter(mSortTagAdapter)
        // Must run before initSearchView, which reads both mSearchBean and mPrintSortSourceList.
        handleIntent()
        initSearchView()
    }

    private fun handleIntent() {
        // An extra of any other type, or a missing one, fails the is check and falls back to a
        // fresh bean filled by initDefault.
        mSearchBean = if (intent.getSerializableExtra("extra_data") is P2DPurchaseListReqBean) {
            intent.getSerializableExtra("extra_data") as P2DPurchaseListReqBean
        } else {
            P2DPurchaseListReqBean().apply {
                initDefault()
            }
        }
        val list = intent.getSerializableExtra("extra_list") as List<P2DPurchaseSortBean>
        // When no options are passed in, a single option marked isDefault is added, so the sort
        // list always has at least one entry and one checked tag.
        if (!CommonUtil.isEmptyList(list)) {
            mPrintSortSourceList.addAll(list)
        } else {
            val bean = P2DPurchaseSortBean().apply {
                key = "SupplierAndSkuId"
                name = "供应商分类+供应商+商品编码+付款时间"
                isDefault = true
            }
            mPrintSortSourceList.add(bean)
        }
    }

    private fun initSearchView() {
        // A non-empty skuId selects spinner position 1 and shows skuId; otherwise position 0 shows
        // iId, so skuId wins if both are set.
        if (!StringUtil.isEmpty(mSearchBean.skuId)) {
            mSpType.setSelection(1)
            mEvSearch.setText(mSearchBean.skuId)
        } else {
            mSpType.setSelection(0)
            mEvSearch.setText(mSearchBean.iId)
        }
        // Puts the cursor after any restored text.
        if (mEvSearch.text.isNotEmpty()) {
            mEvSearch.setSelection(mEvSearch.text.length)
        }
        mTvStartTime.text = mSearchBean.startTime
        mTvEndTime.text = mSearchBean.endTime
        val sb = java.lang.StringBuilder()
        // Joins the names with "|" and drops the trailing separator: ["A","B"] becomes "A|B|",
        // then "A|B". An empty list gives an empty string.
        for (localSupplierName in mSearchBean.localSupplierNames) {
            sb.append(localSupplierName).append("|")
        }
        val substr = sb.toString()
        mTvSupplierDes.text =
            if (substr.endsWith("|")) sb.substring(0, sb.length - 1) else sb.toString()
        // The chosen count comes from supplierIds, not from the name list.
        setHasChooseNum(
            mTvSupplierNum,
            if (!CommonUtil.isEmptyList(mSearchBean.supplierIds)) mSearchBean.supplierIds.size else 0
        )
        //处理打印排序
        mPrintSortList.clear()
        // When the bean already has printSort, a tag is checked on a case-insensitive key match.
        // Otherwise isDefault decides, and a default key is written back into the bean, so a
        // returned bean carries a sort even if the user never taps a tag.
        mPrintSortSourceList.forEach {
            val sortBean = CommonTagFlowBean().apply {
                this.tag = it.key
                this.mName = it.name
                if (!StringUtil.isEmpty(mSearchBean.printSort)) {
                    this.isChecked = StringUtil.equalsIgnoreCase(it.key, mSearchBean.printSort)
                } else {
                    this.isChecked = it.isDefault
                    if (this.isChecked) {
                        mSearchBean.printSort = it.key
                    }
                }
            }
            mPrintSortList.add(sortBean)
        }
        showPrintSort()
    }

    override fun onClick(v: View?) {
        when (v) {
            mIvScan -> {
                // Request code 7 is the one onActivityResult matches for the scan result.
                RouterUtil.gotoZxing(mBaseActivity, 7)
            }
            mRlSelectSupplier -> {
                // Fetches only while the cache is empty; later taps open the popup from
                // mSupplierData without a network call.
                if (CommonUtil.isEmptyList(mSupplierData)) getSupplierList() else showSupplier()
            }
            mTvStartTime -> {
                isStartDateClick = true
                showTimeSelector()
            }
            mTvEndTime -> {
                isStartDateClick = false
                showTimeSelector()
            }
            mCpbReset -> reset()
            mCpbSure -> {
                // Position 0 stores the text as iId, any other position stores it as skuId, and
                // the other field is set to null, so only one identifier is returned.
                if (mSpType.selectedItemPosition == 0) {
                    mSearchBean.skuId = null
                    mSearchBean.iId = mEvSearch.text.toString()
                } else {
                    mSearchBean.iId = null
                    mSearchBean.skuId = mEvSearch.text.toString()
                }
                val intent = Intent()
                intent.putExtra("extra_data", mSearchBean)
                // Uses the same "extra_data" key that handleIntent reads, so the caller can pass
                // this bean back to reopen the screen in the same state.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 7 with a non-null Intent is handled; the scanned string under "text"
        // replaces the search field.
        if (7 == requestCode && data != null) {
            val text: String? = data.getStringExtra("text")
            mEvSearch.setText(text)
        }
    }

    //获取供应商数据
    private fun getSupplierList() {
        // Parameters for GetSuppliersV2 are sent by position, in this order: two empty strings, 1,
        // 9999, false.
        val paramList = LinkedList<Any>()
        paramList.add("")
        paramList.add("")
        paramList.add(1)
        paramList.add(9999)
        paramList.add(false)
        JustRequestUtil.post(this,
            "/mobile/service/scm/supplier.aspx",
            "GetSuppliersV2",
            paramList,
            object : RequestCallBack<java.util.ArrayList<SupplierResponseBean>>() {
                override fun onSuccess(data: java.util.ArrayList<SupplierResponseBean>?, msg: String?) {
                    // A null list is sent to onFailure, which shows an error dialog, and the popup
                    // is not opened.
                    if (data == null) {
                        onFailure(-1, "暂未供应商")
                        return
                    }
                    mSupplierData.clear()
                    mSupplierData.addAll(data)
                    var lastSelected: HashSet<SupplierResponseBean>? = null
                    // With an existing selection, each bean's flag comes from set membership,
                    // which relies on SupplierResponseBean's equals and hashCode. Without one,
                    // suppliers whose supplier_id is in mSearchBean.supplierIds are marked and
                    // collected.
                    mSupplierData.forEach {
                        if (mSelectedSupplierSet != null) {
                            it.isSelected = mSelectedSupplierSet!!.contains(it)
                        } else {
                            if (!CommonUtil.isEmptyList(mSearchBean.supplierIds) && mSearchBean.supplierIds.contains(
                                    it.supplier_id
                                )) {
                                it.isSelected = true
                                if (lastSelected == null) {
                                    lastSelected = HashSet()
                                }
                                lastSelected!!.add(it)
                            }
                        }
                    }
                    // Seeds the set only on first load. Example: the bean holds ids 3 and 5 and
                    // the fetch returns 3, 5 and 8; then 3 and 5 are marked and the set becomes
                    // those two beans.
                    if (mSelectedSupplierSet == null && lastSelected != null) {
                        mSelectedSupplierSet = HashSet(lastSelected!!)
                    }
                    showSupplier()
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(this@P2DPurchaseListSearchActivity, msg, 1)
                }
            })
    }

    //选择供应商
    private fun showSupplier() {
        val popupWindow = SupplierNameSelectItemPopupView(
            this,
            "选择供应商",
            mSupplierData
        )
        // Hands the current selection to the popup so it opens with those suppliers already
        // marked.
        popupWindow.setSupplierIdArray(mSelectedSupplierSet)
        popupWindow.setOnSelectListener(object : SupplierNameSelectItemPopupView.OnSelectListener {
            override fun onSelect(set: HashSet<SupplierResponseBean>) {
                // The popup's set replaces the old one, and supplierIds and localSupplierNames are
                // cleared and rebuilt from it, so the bean always matches the latest choice. If
                // anything throws, the description shows the not-chosen placeholder text.
                mSelectedSupplierSet = set
                try {
                    val sb = java.lang.StringBuilder()
                    mSearchBean.supplierIds.clear()
                    mSearchBean.localSupplierNames.clear()
                    set.forEach {
                        sb.append(it.name).append("|")
                        mSearchBean.supplierIds.add(it.supplier_id)
                        mSearchBean.localSupplierNames.add(it.name)
                    }
                    val substr = sb.toString()
                    mTvSupplierDes.text =
                        if (substr.endsWith("|")) sb.substring(0, sb.length - 1) else sb.toString()
                    setHasChooseNum(mTvSupplierNum, set.size)
                } catch (e: Exception) {
                    mTvSupplierDes.text = "暂未选择供应商"
                }
            }
        })
    }

    private fun setHasChooseNum(tv: TextView, num: Int) {
        // Shows the count through a format string and colors it blue when at least one item is
        // chosen, grey-black when none is.
        tv.text = getString(R.string.has_choosed_num, num)
        tv.setTextColor(
            resources.getColor(if (num > 0) R.color.blue_text else R.color.black_light)
        )
    }

    //时间选择器
    private fun showTimeSelector() {
        // The selector is created once and reused. Because the handler reads isStartDateClick at
        // callback time, the flag set just before show decides which field is updated.
        if (mTimeSelector == null) {
            mTimeSelector = TimeSelector(
                this, TimeSelector.ResultHandler { time ->
                if (isStartDateClick) {//选择开始时间
                    if (StringUtil.isNotEmpty(mSearchBean.endTime)) {
                        // A negative delta is rejected as a start after the end. A delta over
                        // 7*24*3600*1000 = 604,800,000 ms (seven days) is also rejected. A
                        // rejected pick returns early, leaving the bean and the label unchanged.
                        val delta =
                            DateUtil.subDateLong("yyyy-MM-dd HH:mm", time, mSearchBean.endTime)
                        if (delta < 0) {
                            showToast("开始时间必须小于结束时间")
                            return@ResultHandler
                        } else if (delta > 7 * 24 * 3600 * 1000) {
                            showToast("时间跨度不能超过7天")
                            return@ResultHandler
                        }
                    }
                    mSearchBean.startTime = time
                    mTvStartTime.text = time
                } else {//选择结束时间
                    // The end time is always checked against startTime with the same two limits,
                    // whether or not startTime is set.
                    val delta =
                        DateUtil.subDateLong("yyyy-MM-dd HH:mm", mSearchBean.startTime, time)
                    if (delta < 0) {
                        showToast("结束时间必须大于开始时间")
                        return@ResultHandler
                    } else if (delta > 7 * 24 * 3600 * 1000) {
                        showToast("时间跨度不能超过7天")
                        return@ResultHandler
                    }
                    mSearchBean.endTime = time
                    mTvEndTime.text = time
                }
            }, ""
            )
        }
        mTimeSelector?.apply {
            setMode(TimeSelector.MODE.YMDHM)
            setIsLoop(false)
            setTitle(if (isStartDateClick) "选择创建开始时间" else "选择创建结束时间")
            // The end picker opens at showEndTime() rather than at endTime itself.
            show(if (isStartDateClick) mSearchBean.startTime else mSearchBean.showEndTime())
        }
    }

    //打印排序
    private fun showPrintSort() {
        // Tags can be checked only when there is more than one option, and only one tag can be
        // checked at a time.
        mSortTagAdapter.setCanCheck(mPrintSortList.size > 1)
        mSortTagAdapter.setSingleCheck(true)
        mSortTagAdapter.setDate(mPrintSortList)
        mSortTagAdapter.notifyDataChanged()
        mSortTagAdapter.setOnTagClickListener(object : CommonTagFlowAdapter.OnCommonTagClickListener {
            // Tapping a tag copies its key and display name into the bean; a null tag is ignored.
            override fun onTagClick(position: Int, tagBean: CommonTagFlowBean?) {
                tagBean?.apply {
                    mSearchBean.printSort = tag
                    mSearchBean.localPrintSortName = mName
                }
            }
        })
    }

    //重置
    private fun reset() {
        // Replaces the bean with fresh defaults and redraws every view from it, including the
        // supplier text, the count and the sort tags.
        mSearchBean = P2DPurchaseListReqBean().apply {
            initDefault()
        }
        initSearchView()
    }

}
