/*
 * Builds a search filter for the quick-sale count list and hands it back to the caller as the
 * "extra_data" result with RESULT_OK. The filter has four parts: a text search by style number or
 * product code, a set of suppliers, and a start and end time. onCreate binds the views, wires the
 * listeners, then loads the incoming bean (or a default one) and copies its fields into the views.
 * The supplier list is fetched once and shown in a popup whose callback rewrites the bean's
 * supplier ids and names. The time picker checks each choice against the other end, and the bean,
 * shared by every handler, is only returned when the confirm button is pressed.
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
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchaseListCheckReqBean
import com.tortarel.JustErp.app.mobile.page.supply.view.SupplierNameSelectItemPopupView
import com.tortarel.JustErp.common.util.DateUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.TimeSelector
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import java.util.LinkedList

/**
 * 快销清点条件设置
 */
class P2DPurchaseListCheckSearchActivity : MobileBaseActivity(), View.OnClickListener {
    /**
     * Created on the first showTimeSelector call and reused after that; its callback reads
     * isStartDateClick when it fires, so one instance serves both the start and the end field.
     */
    private var mTimeSelector: TimeSelector? = null

    //搜索类型
    private lateinit var mSpType: Spinner

    //扫描
    private lateinit var mIvScan: ImageView

    //搜索内容
    private lateinit var mEvSearch: EditText

    //供应商选择部分
    private lateinit var mRlSelectSupplier: RelativeLayout
    private lateinit var mTvSupplierNum: TextView//选择供应商的数量

    private lateinit var mTvSupplierDes: TextView//已选供应商名称

    private lateinit var mTvStartTime: TextView//查询时间选择
    private lateinit var mTvEndTime: TextView

    //重置和确定
    private lateinit var mCpbReset: CpButton
    private lateinit var mCpbSure: CpButton

    /**
     * Spinner labels whose order carries meaning: position 0 edits iId and position 1 edits skuId,
     * and both initSearchView and the confirm branch of onClick rely on this.
     */
    private val mSpList: MutableList<String> = ArrayList()

    /**
     * The filter being edited; handleIntent and reset replace it, the pickers change it in place,
     * and confirm returns it.
     */
    private var mSearchBean = P2DPurchaseListCheckReqBean()
    /**
     * Supplier list from the server; it stays empty until a fetch succeeds, so later clicks reuse
     * it without a new request.
     */
    private var mSupplierData = ArrayList<SupplierResponseBean>()
    /**
     * Null until the popup returns a choice or a fetch matches the bean's preset supplierIds;
     * while null, those preset ids decide which suppliers are marked.
     */
    private var mSelectedSupplierSet: HashSet<SupplierResponseBean>? = null
    /**
     * Tells the shared time picker callback which end of the range it is setting.
     */
    private var isStartDateClick = true

    /**
     * The order matters: initView must run first, because initListener and initData touch lateinit
     * views that would throw if not yet bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_purchase_list_check_search)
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
                // The hint follows the chosen label, e.g. position 1 gives "请输入商品编码".
                mEvSearch.hint = "请输入" + mSpList[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        mIvScan.setOnClickListener(this)
        mRlSelectSupplier.setOnClickListener(this)

        mTvStartTime.setOnClickListener(this)
        mTvEndTime.setOnClickListener(this)

        mCpbReset.setOnClickListener(this)
        mCpbSure.setOnClickListener(this)
    }

    private fun initData() {
        initTitleLayout("快销清点条件设置")
        mSpList.add("商品款号")
        mSpList.add("商品编码")
        // The adapter is attached after the listener is set, so the selection that follows also
        // updates the hint.
        val spAdapter =
            ArrayAdapter(this, R.layout.spinner_customer_item, mSpList)
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mSpType.adapter = spAdapter

        handleIntent()
        initSearchView()
    }

    private fun handleIntent() {
        // Anything that is not a P2DPurchaseListCheckReqBean, including a missing extra, falls
        // back to a fresh bean with initDefault applied.
        val data: Any? = intent.getSerializableExtra("extra_data")
        if (data is P2DPurchaseListCheckReqBean) {
            mSearchBean = data
        } else {
            mSearchBean = P2DPurchaseListCheckReqBean()
            mSearchBean.initDefault()
        }
    }

    private fun initSearchView() {
        // A non-empty skuId selects product code mode and shows skuId; otherwise style mode is
        // selected and iId is shown.
        if (StringUtil.isEmpty(mSearchBean.skuId)) {
            mSpType.setSelection(0)
            mEvSearch.setText(mSearchBean.iId)
        } else {
            mSpType.setSelection(1)
            mEvSearch.setText(mSearchBean.skuId)
        }
        // Places the cursor at the end of any restored text.
        if (mEvSearch.text.isNotEmpty()) {
            mEvSearch.setSelection(mEvSearch.text.length)
        }

        mTvStartTime.text = mSearchBean.startTime
        mTvEndTime.text = mSearchBean.endTime

        // Joins names with "|" and drops the trailing one, e.g. ["A","B"] becomes "A|B|" and then
        // "A|B"; an empty list gives an empty string.
        val sb = StringBuilder()
        for (s in mSearchBean.localSupplierNames) {
            sb.append(s)
            sb.append("|")
        }
        val names = sb.toString()
        mTvSupplierDes.text =
            if (names.endsWith("|")) sb.substring(0, sb.length - 1) else sb.toString()

        // The count shown is the size of supplierIds, not the number of names.
        setHasChooseNum(
            mTvSupplierNum,
            if (!CommonUtil.isEmptyList(mSearchBean.supplierIds)) mSearchBean.supplierIds.size else 0
        )
    }

    override fun onClick(v: View?) {
        if (v == mIvScan) {
            // Request code 7 is matched in onActivityResult to receive the scanned text.
            RouterUtil.gotoZxing(mBaseActivity, 7)
        } else if (v == mRlSelectSupplier) {
            if (CommonUtil.isEmptyList(mSupplierData)) {
                getSupplierList()
            } else {
                showSupplier()
            }
        } else if (v == mTvStartTime) {
            isStartDateClick = true
            showTimeSelector()
        } else if (v == mTvEndTime) {
            isStartDateClick = false
            showTimeSelector()
        } else if (v == mCpbReset) {
            reset()
        } else if (v == mCpbSure) {
            // Only the field for the current mode is sent; the other is nulled so a value from the
            // previous mode does not remain.
            if (mSpType.selectedItemPosition == 0) {
                mSearchBean.skuId = null
                mSearchBean.iId = mEvSearch.text.toString()
            } else {
                mSearchBean.iId = null
                mSearchBean.skuId = mEvSearch.text.toString()
            }
            val resultIntent = Intent()
            resultIntent.putExtra("extra_data", mSearchBean)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // For request code 7, the scanner's "text" extra replaces the search field content.
        if (7 == requestCode && intent != null) {
            val scanString = intent.getStringExtra("text")
            mEvSearch.setText(scanString)
        }
    }

    //获取供应商列表
    private fun getSupplierList() {
        // GetSuppliersV2 takes positional arguments, so these five values must stay in this order.
        val inBeans = LinkedList<Any>()
        inBeans.add("")
        inBeans.add("")
        inBeans.add(1)
        inBeans.add(9999)
        inBeans.add(false)
        JustRequestUtil.post(this, "/mobile/service/scm/supplier.aspx", "GetSuppliersV2", inBeans,
            object : RequestCallBack<ArrayList<SupplierResponseBean>>() {
                override fun onSuccess(responseBeans: ArrayList<SupplierResponseBean>?, msg: String?) {
                    // A null list is routed to onFailure, which shows an error dialog and skips
                    // the popup.
                    if (responseBeans == null) {
                        onFailure(-1, "暂未供应商")
                        return
                    }

                    mSupplierData.clear()
                    mSupplierData.addAll(responseBeans)

                    var supplierHashSet: HashSet<SupplierResponseBean>? = null
                    // A selection made in the popup wins. Without one, suppliers whose supplier_id
                    // appears in the bean's supplierIds are marked and collected.
                    for (supplier in mSupplierData) {
                        //供应商列表选择不为空的话对选择的供应商筛选
                        if (mSelectedSupplierSet != null) {
                            supplier.isSelected = mSelectedSupplierSet?.contains(supplier) == true
                        } else if (!CommonUtil.isEmptyList(mSearchBean.supplierIds)) {
                            if (mSearchBean.supplierIds.contains(supplier.supplier_id)) {
                                //记住默认选择的供应商
                                supplier.isSelected = true
                                if (supplierHashSet == null) {
                                    supplierHashSet = HashSet()
                                }
                                supplierHashSet.add(supplier)
                            }
                        }
                    }

                    //默认选中的供应商
                    if (mSelectedSupplierSet == null && supplierHashSet != null) {
                        // The preset selection is seeded only once; after the user has chosen,
                        // later fetches keep that choice.
                        mSelectedSupplierSet = HashSet(supplierHashSet)
                    }
                    showSupplier()
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(this@P2DPurchaseListCheckSearchActivity, msg, 1)
                }
            })
    }

    /**
     * 展示供应商列表
     */
    private fun showSupplier() {
        // A new popup is built on each open from the cached list, with the current selection
        // passed in.
        val sv = SupplierNameSelectItemPopupView(
            this,
            "选择供应商",
            mSupplierData
        )
        sv.setSupplierIdArray(mSelectedSupplierSet)
        sv.setOnSelectListener(object : SupplierNameSelectItemPopupView.OnSelectListener {
            override fun onSelect(selected: HashSet<SupplierResponseBean>) {
                // Stored so the next popup and any refetch start from this choice.
                mSelectedSupplierSet = selected
                try {
                    // Ids and names are rebuilt from scratch in the set's iteration order, so the
                    // two lists stay index-aligned.
                    mSearchBean.supplierIds.clear()
                    mSearchBean.localSupplierNames.clear()
                    val sb = StringBuilder()
                    for (supplier in selected) {
                        sb.append(supplier.name)
                        sb.append("|")
                        mSearchBean.supplierIds.add(supplier.supplier_id)
                        mSearchBean.localSupplierNames.add(supplier.name)
                    }
                    val names = sb.toString()
                    mTvSupplierDes.text =
                        if (names.endsWith("|")) sb.substring(0, sb.length - 1) else sb.toString()
                    setHasChooseNum(mTvSupplierNum, selected.size)
                } catch (e: Exception) {
                    // If rebuilding fails, the label falls back to the none-selected text.
                    mTvSupplierDes.text = "暂未选择供应商"
                }
            }
        })
    }

    //如果选择的供应商大于0，设置成蓝色，否则为原色
    private fun setHasChooseNum(tv: TextView, num: Int) {
        // Formats the count into the has_choosed_num string; blue marks a count above zero.
        tv.text = getString(R.string.has_choosed_num, num)
        val color = if (num > 0) R.color.blue_text else R.color.black_light
        tv.setTextColor(
            resources.getColor(
                color
            )
        )
    }

    //时间选择器
    private fun showTimeSelector() {
        if (mTimeSelector == null) {
            mTimeSelector = TimeSelector(this, timeResult@{ time: String ->
                if (isStartDateClick) {
                    // With no end time yet, a start time is accepted without checks.
                    if (StringUtil.isNotEmpty(mSearchBean.endTime)) {
                        // The code treats diff as end minus start in milliseconds: a negative
                        // value means the range is reversed.
                        val diff = DateUtil.subDateLong(
                            "yyyy-MM-dd HH:mm",
                            time,
                            mSearchBean.endTime
                        )
                        if (diff < 0) {
                            showToast("开始时间必须小于结束时间")
                            return@timeResult
                        }
                        // The limit is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so a start on day
                        // 1 at 08:00 with an end on day 8 at 08:01 is rejected.
                        if (diff > 7L * 24 * 60 * 60 * 1000) {
                            showToast("时间跨度不能超过7天")
                            return@timeResult
                        }
                    }
                    mSearchBean.startTime = time
                    mTvStartTime.text = time
                } else {
                    // The end branch always compares against startTime, with the same order and
                    // 7-day rules as the start branch.
                    val diff = DateUtil.subDateLong(
                        "yyyy-MM-dd HH:mm",
                        mSearchBean.startTime,
                        time
                    )
                    if (diff < 0) {
                        showToast("结束时间必须大于开始时间")
                        return@timeResult
                    }
                    if (diff > 7L * 24 * 60 * 60 * 1000) {
                        showToast("时间跨度不能超过7天")
                        return@timeResult
                    }
                    mSearchBean.endTime = time
                    mTvEndTime.text = time
                }
            }, "")
        }
        // Mode, loop and title are reapplied on every open because the single instance is shared
        // by both fields.
        mTimeSelector?.setMode(TimeSelector.MODE.YMDHM)
        mTimeSelector?.setIsLoop(false) //时间轮不循环滚动
        mTimeSelector?.setTitle(if (isStartDateClick) "选择创建开始时间" else "选择创建结束时间")
        // The end field opens at showEndTime() rather than the raw endTime.
        mTimeSelector?.show(if (isStartDateClick) mSearchBean.startTime else mSearchBean.showEndTime())
    }

    private fun reset() {
        // Replaces the bean with a default one and redraws the search, time and supplier views
        // from it.
        mSearchBean = P2DPurchaseListCheckReqBean()
        mSearchBean.initDefault()
        initSearchView()
    }
}
