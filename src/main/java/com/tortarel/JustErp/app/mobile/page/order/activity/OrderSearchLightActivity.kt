/*
 * Runs a filter screen for order search that reads and writes the shared search model returned by
 * O2OSearchHelper.get().getSearchModel(), then routes to a result page. onCreate wires the views,
 * and refreshSearchData copies the model into the key type, search text, date and status widgets.
 * Status tag taps and date type choices write into the model at once. confirm copies the remaining
 * widget values in, starts "/mobile/order/o2o/searchresult" and finishes the screen. Reset
 * releases the helper and reloads every widget from the model.
 */
package com.tortarel.JustErp.app.mobile.page.order.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.OrderSearchActivity
import com.tortarel.JustErp.app.mobile.page.order.model.LogisticsStatus
import com.tortarel.JustErp.app.mobile.page.order.model.OrderStatus
import com.tortarel.JustErp.app.mobile.page.order.util.O2OSearchHelper
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean
import com.tortarel.JustErp.common.util.DateUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.TimeSelector
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.view.MPopWindow
import com.tortarel.JustErp.lib.utils.CommonUtil

/**
 * Every click listener in this screen is this activity itself; onClick tells the views apart by
 * reference identity.
 */
class OrderSearchLightActivity : MobileBaseActivity(), View.OnClickListener {
    private lateinit var keyTypeText: TextView
    private lateinit var cleanBtn: ImageView
    private lateinit var scanImg: ImageView
    private lateinit var searchEdit: EditText
    private lateinit var dateTitleText: TextView
    private lateinit var startDateText: TextView
    private lateinit var endDateText: TextView
    private lateinit var mConfirmBtn: View
    private lateinit var mResetBtn: View

    private var timeSelector: TimeSelector? = null
    private var dateTypeSelectWindow: MPopWindow? = null

    /**
     * Tells the single TimeSelector callback which field gets the picked time. onClick sets it
     * before showTimeSelector runs, so the result lands in the field that was tapped.
     */
    private var isStartDateClick: Boolean = true

    private var mMenuPop: CommonMenuPop? = null
    /**
     * Last checked radio id reported by the date type window's group listener.
     */
    private var mDateTypeCheckId: Int = 0

    // 订单状态
    private lateinit var mTvOrderStatusHint: TextView
    private lateinit var mIvOrderStatus: ImageView
    private lateinit var mRlSelectOrderStatus: View
    private lateinit var mTvOrderStatusNum: TextView
    private lateinit var mTflOrderStatus: TagFlowLayout
    private var mOrderStatusAdapter: CommonTagFlowAdapter? = null
    /**
     * True while the order status panel shows the full checkable tag list, false while it shows
     * only the checked tags; onClick toggles on it.
     */
    private var isOrderStatusExpend: Boolean = false
    /**
     * One bean per entry of OrderSearchActivity.statuTagArray. Its isChecked flags are the live
     * selection that getStatusList turns into the model's status list.
     */
    private val mOrderStatusList: MutableList<CommonTagFlowBean> = ArrayList()

    // TMS状态
    private lateinit var mTvTmsStatusHint: TextView
    private lateinit var mIvTmsStatus: ImageView
    private lateinit var mRlSelectTmsStatus: View
    private lateinit var mTvTmsStatusNum: TextView
    private lateinit var mTflTmsStatus: TagFlowLayout
    private var mTmsStatusAdapter: CommonTagFlowAdapter? = null
    /**
     * Same role as isOrderStatusExpend, for the logistics status panel.
     */
    private var isTmsStatusExpend: Boolean = false
    /**
     * One bean per LogisticsStatus.tagArray entry; its isChecked flags feed getTmsStatusList.
     */
    private val mTmsStatusList: MutableList<CommonTagFlowBean> = ArrayList()

    /**
     * Filled from the date fields only in confirm; empty strings until then.
     */
    var startDate: String = ""
    var endDate: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_search_light)
        // init calls findViewById throughout, so it must run after setContentView.
        init()
    }

    private fun init() {
        initTitleLayout("搜索全部订单")

        findViewById<View>(R.id.layout_keytype_select).setOnClickListener(this)
        findViewById<View>(R.id.rl_date_select).setOnClickListener(this)

        keyTypeText = findViewById<TextView>(R.id.tv_keytype)

        scanImg = findViewById(R.id.sku_scan_btn)
        scanImg.setOnClickListener(this)

        cleanBtn = findViewById(R.id.sku_clear_btn)
        cleanBtn.setOnClickListener(this)

        searchEdit = findViewById(R.id.ed_search)

        dateTitleText = findViewById(R.id.tv_titie_date)

        startDateText = findViewById(R.id.tv_date_start)
        startDateText.setOnClickListener(this)
        endDateText = findViewById(R.id.tv_date_end)
        endDateText.setOnClickListener(this)
        mConfirmBtn = findViewById(R.id.ordersearch_sure)
        mResetBtn = findViewById(R.id.ordersearch_reset)

        mConfirmBtn.setOnClickListener(this)
        mResetBtn.setOnClickListener(this);

        // On Enter key release with key type "内部单号", text that StringUtil.isNumber rejects gets a
        // toast and is cleared, and focus returns to the field.
        searchEdit.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                val textstr = searchEdit.text.toString().trim()
                if (StringUtil.equals(keyTypeText.text.toString(), "内部单号")) {
                    if (!StringUtil.isNumber(textstr)) {
                        showToast("内部订单号必须为数字")
                        searchEdit.setText("")
                        searchEdit.requestFocus()
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles Enter
            // normally.
            false;
        })

        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Shows the clear button only while the search box holds text; the button's click
            // empties the box, which hides it again through this watcher.
            override fun afterTextChanged(s: Editable?) {
                cleanBtn.visibility = if (StringUtil.isEmpty(searchEdit.text.toString())) View.GONE else View.VISIBLE
            }
        })

        // showTimeSelector dereferences timeSelector with !!, so it must be built before any date
        // field can be tapped.
        initTimeSelector()
        refreshSearchData()
    }

    /**
     * Copies the shared search model into the widgets; runs at start and after reset. The key type
     * label follows precedence orderId, then lId, then "线上单号" as the fallback.
     */
    private fun refreshSearchData() {
        keyTypeText.text = if (StringUtil.isNotEmpty(O2OSearchHelper.get().getSearchModel().orderId)) {
            "内部单号"
        } else if (StringUtil.isNotEmpty(O2OSearchHelper.get().getSearchModel().lId)) {
            "快递单号"
        } else {
            "线上单号"
        }
        // The text precedence is soId, then lId, then orderId. confirm clears the two ids that the
        // chosen key type does not use, so after a confirm only one is set and label and text
        // agree.
        searchEdit.setText(
            if (StringUtil.isNotEmpty(O2OSearchHelper.get().getSearchModel().soId)) {
                O2OSearchHelper.get().getSearchModel().soId
            } else if (StringUtil.isNotEmpty(O2OSearchHelper.get().getSearchModel().lId)) {
                O2OSearchHelper.get().getSearchModel().lId
            } else {
                O2OSearchHelper.get().getSearchModel().orderId
            }
        )
        // Puts the cursor after the loaded text.
        searchEdit.setSelection(searchEdit.text.toString().length)
        dateTitleText.text = OrderStatus.getDateTypeName(O2OSearchHelper.get().getSearchModel().dateType)
        startDateText.text = O2OSearchHelper.get().getSearchModel().date_begin
        endDateText.text = O2OSearchHelper.get().getSearchModel().date_end

        // The status panels are rebuilt from the model here, so reset also reloads their
        // selections.
        initOrderStatus()
        initTmsStatus()
    }

    /**
     * 初始化订单状态
     */
    private fun initOrderStatus() {
        // Also runs to collapse the panel. Each call looks the views up again, rebuilds the bean
        // list from the model and attaches a new adapter, so the collapsed view always reflects
        // the model.
        mTvOrderStatusHint = findViewById<TextView>(R.id.tv_order_status_hint)
        mIvOrderStatus = findViewById<ImageView>(R.id.iv_order_status)
        mRlSelectOrderStatus = findViewById<View>(R.id.rl_select_order_status)
        mRlSelectOrderStatus?.setOnClickListener(this)
        mTvOrderStatusNum = findViewById<TextView>(R.id.tv_order_status_num)
        mTflOrderStatus = findViewById<TagFlowLayout>(R.id.tfl_order_status)
        mOrderStatusList.clear()
        mOrderStatusList.addAll(
            getTagBeanList(
                OrderSearchActivity.statuTagArray,
                OrderSearchActivity.searchTypeArray,
                O2OSearchHelper.get().getSearchModel().status
            )
        );

        mOrderStatusAdapter = CommonTagFlowAdapter(this, mTflOrderStatus)
        mTflOrderStatus.setAdapter(mOrderStatusAdapter)
        mOrderStatusAdapter?.setCanCheck(false)
        // Each tap rebuilds the model's status list from the beans' isChecked flags and updates
        // the count. The selection is stored in the model right away, before confirm.
        mOrderStatusAdapter?.setOnTagClickListener { position: Int, bean: CommonTagFlowBean? ->

            if ("异常" == bean!!.mName) {
                val result = bean!!.isChecked
            }
            O2OSearchHelper.get().getSearchModel().status = (getStatusList())
            setHasChooseNum(
                mTvOrderStatusNum,
                O2OSearchHelper.get().getSearchModel().status.size
            )
        }
        // Collapsed state: the arrow is turned -90 degrees and tags cannot be toggled.
        isOrderStatusExpend = false
        mIvOrderStatus.rotation = -90f
        mOrderStatusAdapter!!.setCanCheck(false)
        // With no selected status only the hint shows; otherwise the flow layout lists just the
        // checked beans.
        if (CommonUtil.isEmptyList(O2OSearchHelper.get().getSearchModel().status)) {
            mTvOrderStatusHint.visibility = View.VISIBLE
            mTflOrderStatus.visibility = View.GONE
            setHasChooseNum(mTvOrderStatusNum, 0)
        } else {
            mTvOrderStatusHint.visibility = View.GONE
            mTflOrderStatus.visibility = View.VISIBLE
            // Example: with model status ["b"] and tags a, b, c, only bean b is collected, the
            // layout shows one tag and the count shows 1.
            var hasChoose: MutableList<CommonTagFlowBean?>? = ArrayList<CommonTagFlowBean?>()
            for (bean in mOrderStatusList) {
                if (bean!!.isChecked) {
                    hasChoose!!.add(bean)
                }
            }
            mOrderStatusAdapter!!.setDate(hasChoose)
            mOrderStatusAdapter!!.notifyDataChanged()
            setHasChooseNum(mTvOrderStatusNum, hasChoose!!.size)
        }
    }

    /**
     * Collects the tag ids of checked beans in list order; an empty list results when nothing is
     * checked.
     */
    fun getStatusList(): ArrayList<String> {
        val result = ArrayList<String>()
        val num = mOrderStatusList.size

        for (i in 0..(num - 1)) {
            val bean = mOrderStatusList.get(i)
            if (bean!!.isChecked) {
                result.add(bean.tag)
            }
        }
        return result
    }


    /**
     * Fills the string resource has_choosed_num with the count, blue when the count is above 0 and
     * black_light at 0.
     */
    private fun setHasChooseNum(tv: TextView, num: Int) {
        tv.text = getString(R.string.has_choosed_num, num)
        tv.setTextColor(resources.getColor(if (num > 0) R.color.blue_text else R.color.black_light))
    }

    /**
     * Pairs names and ids by index, so strId must have at least as many entries as str. A bean is
     * checked when its id is in choiceStatus.
     */
    private fun getTagBeanList(
        str: Array<String?>,
        strId: Array<String?>,
        choiceStatus: MutableList<String>?
    ): MutableList<CommonTagFlowBean> {
        var commonTagBeanList: MutableList<CommonTagFlowBean> = ArrayList<CommonTagFlowBean>()
        for (i in str.indices) {
            val bean = CommonTagFlowBean()
            bean.mName = str[i]
            bean.tag = strId[i]
            // A null or empty choice list leaves every bean unchecked.
            if (null != choiceStatus && choiceStatus.size > 0) {
                bean.isChecked = choiceStatus.contains(strId[i])
            } else {
                bean.isChecked = false
            }
            commonTagBeanList.add(bean)
        }
        return commonTagBeanList;
    }

    /**
     * Expanded state: the arrow turns to 0 degrees, the hint hides, and the adapter shows the
     * whole bean list with checking enabled.
     */
    private fun openOrderStatus() {
        isOrderStatusExpend = true
        mIvOrderStatus.rotation = 0f
        mTvOrderStatusHint.visibility = View.GONE
        mTflOrderStatus.visibility = View.VISIBLE
        mOrderStatusAdapter?.setCanCheck(true)
        mOrderStatusAdapter?.setDate(mOrderStatusList)
        mOrderStatusAdapter?.notifyDataChanged()
    }

    /**
     * 初始化TMS状态
     */
    private fun initTmsStatus() {

        // Same collapse and rebuild as initOrderStatus, driven by the model's logistics_status and
        // LogisticsStatus arrays.
        mTvTmsStatusHint = findViewById<TextView>(R.id.tv_tms_status_hint)
        mIvTmsStatus = findViewById<ImageView>(R.id.iv_tms_status)
        mRlSelectTmsStatus = findViewById<View>(R.id.rl_select_tms_status)
        mRlSelectTmsStatus?.setOnClickListener(this)
        mTvTmsStatusNum = findViewById<TextView>(R.id.tv_tms_status_num)
        mTflTmsStatus = findViewById<TagFlowLayout>(R.id.tfl_tms_status)
        mTmsStatusList.clear()
        mTmsStatusList.addAll(
            getTmsTagBeanList(
                LogisticsStatus.tagArray,
                LogisticsStatus.typeArray,
                O2OSearchHelper.get().getSearchModel().logistics_status
            )
        )
        mTmsStatusAdapter = CommonTagFlowAdapter(this, mTflTmsStatus)
        mTflTmsStatus.setAdapter(mTmsStatusAdapter);
        mTmsStatusAdapter?.setCanCheck(false)
        // Each tap writes the checked TMS tag ids into the model's logistics_status and updates
        // the count.
        mTmsStatusAdapter?.setOnTagClickListener { position: Int, bean: CommonTagFlowBean? ->

            O2OSearchHelper.get().getSearchModel().logistics_status =
                (getTmsStatusList())
            setHasChooseNum(
                mTvTmsStatusNum,
                O2OSearchHelper.get().getSearchModel().logistics_status.size
            )
            // Runs after setHasChooseNum, so after any tap the TMS count is blue even when it
            // drops to 0.
            mTvTmsStatusNum.setTextColor(
                getResources()
                    .getColor(R.color.blue_text)
            )
        }
        isTmsStatusExpend = false
        mIvTmsStatus.rotation = -90f
        // Collapsed state, as in initOrderStatus: arrow at -90 degrees and tags not checkable.
        mTmsStatusAdapter!!.setCanCheck(false)
        if (CommonUtil.isEmptyList(O2OSearchHelper.get().getSearchModel().logistics_status)) {
            mTvTmsStatusHint.visibility = View.VISIBLE
            mTflTmsStatus.visibility = View.GONE
            setHasChooseNum(mTvTmsStatusNum, 0)
        } else {
            mTvTmsStatusHint.visibility = View.GONE
            mTflTmsStatus.visibility = View.VISIBLE
            // Only the checked TMS beans are handed to the adapter in the collapsed view, and
            // their number is the count shown.
            var hasChoose: MutableList<CommonTagFlowBean?>? = ArrayList<CommonTagFlowBean?>()
            for (bean in mTmsStatusList) {
                if (bean!!.isChecked) {
                    hasChoose!!.add(bean)
                }
            }
            mTmsStatusAdapter!!.setDate(hasChoose)
            mTmsStatusAdapter!!.notifyDataChanged()
            setHasChooseNum(mTvTmsStatusNum, hasChoose!!.size)
        }
    }

    /**
     * Checked TMS tag ids in list order, empty when none is checked.
     */
    fun getTmsStatusList(): ArrayList<String> {
        val result = ArrayList<String>()
        val num: Int = mTmsStatusList.size
        for (i in 0..<num) {
            val bean: CommonTagFlowBean? = mTmsStatusList.get(i)
            if (bean!!.isChecked) {
                result.add(bean.tag)
            }
        }
        return result
    }

    /**
     * Same index pairing and checked rule as getTagBeanList, applied to the logistics arrays.
     */
    private fun getTmsTagBeanList(
        str: Array<String?>,
        strId: Array<String?>,
        choiceStatus: MutableList<String>?
    ): MutableList<CommonTagFlowBean> {
        var commonTagBeanList: MutableList<CommonTagFlowBean> = ArrayList<CommonTagFlowBean>()
        for (i in str.indices) {
            val bean = CommonTagFlowBean()
            bean.mName = str[i]
            bean.tag = strId[i]
            if (null != choiceStatus && choiceStatus.size > 0) {
                bean.isChecked = choiceStatus.contains(strId[i])
            } else {
                bean.isChecked = false
            }
            commonTagBeanList.add(bean)
        }
        return commonTagBeanList;
    }

    /**
     * Expands the TMS panel to the full checkable list, as openOrderStatus does.
     */
    private fun openTmsStatus() {
        isTmsStatusExpend = true
        mIvTmsStatus.rotation = 0f
        mTvTmsStatusHint.visibility = View.GONE
        mTflTmsStatus.visibility = View.VISIBLE
        mTmsStatusAdapter?.setCanCheck(true)
        mTmsStatusAdapter?.setDate(mTmsStatusList)
        mTmsStatusAdapter?.notifyDataChanged()
    }

    /**
     * The dates are written into the model exactly as shown in the fields, empty strings included.
     */
    private fun confirm() {
        startDate = startDateText.getText().toString()
        endDate = endDateText.getText().toString()
        O2OSearchHelper.get().getSearchModel().date_begin = (startDate)
        O2OSearchHelper.get().getSearchModel().date_end = (endDate)

        // Maps the shown date title back to a dateType key. A title that matches none of the four
        // leaves the model's dateType unchanged.
        if (StringUtil.equals(dateTitleText!!.getText(), "按订单时间筛选")) {
            O2OSearchHelper.get().getSearchModel().dateType = "order_date"
        } else if (StringUtil.equals(dateTitleText!!.getText(), "按发货时间筛选")) {
            O2OSearchHelper.get().getSearchModel().dateType = "send_date"
        } else if (StringUtil.equals(dateTitleText!!.getText(), "按付款时间筛选")) {
            O2OSearchHelper.get().getSearchModel().dateType = "pay_date"
        } else if (StringUtil.equals(dateTitleText!!.getText(), "按计划发货时间筛选")) {
            O2OSearchHelper.get().getSearchModel().dateType =
                "plan_delivery_date"
        }

        // The order type follows the O2O_HOURUP_SWITCH preference: "O2O零售" when it is on, an empty
        // string when it is off.
        O2OSearchHelper.get().getSearchModel().orderType =
            (if (JustSP.get().getBoolean(SpConstant.O2O_HOURUP_SWITCH)) "O2O零售" else "")

        // Stores the trimmed search text in the id field that matches the key type and blanks the
        // other two. Example: key type "快递单号" with text " 123 " gives lId "123" and empty orderId
        // and soId. An unrecognised label leaves all three unchanged.
        val keyTypetextstr = keyTypeText!!.getText().toString().trim()
        when (keyTypetextstr) {
            "线上单号" -> {
                O2OSearchHelper.get().getSearchModel().orderId = ("")
                O2OSearchHelper.get().getSearchModel().soId = (searchEdit.getText().toString().trim())
                O2OSearchHelper.get().getSearchModel().lId = ""
            }

            "快递单号" -> {
                O2OSearchHelper.get().getSearchModel().orderId = ("")
                O2OSearchHelper.get().getSearchModel().soId = ("")
                O2OSearchHelper.get().getSearchModel().lId = searchEdit.getText().toString().trim()
            }

            "内部单号" -> {
                O2OSearchHelper.get().getSearchModel().orderId = (searchEdit.getText().toString().trim())
                O2OSearchHelper.get().getSearchModel().soId = ("")
                O2OSearchHelper.get().getSearchModel().lId = ""
            }
        }
        // The result page is expected to read the shared model, since nothing is passed in an
        // Intent; finish removes this screen from the back stack.
        RouterUtil.startActivity(this, "/mobile/order/o2o/searchresult")
        finish()
    }

    override fun onClick(v: View?) {
        if (v === cleanBtn) {
            searchEdit.setText("")
        } else if (v === findViewById<View>(R.id.layout_keytype_select)) {
            showCommonPop()
        } else if (v === scanImg) {
            // Request code 210 is the value onActivityResult checks for scan results.
            RouterUtil.gotoZxing(this, 210)
        } else if (v === findViewById<View>(R.id.rl_date_select)) {
            showDateTypeSelecteWindow()
        } else if (v === startDateText) {
            isStartDateClick = true
            showTimeSelector(0)
        } else if (v === endDateText) {
            isStartDateClick = false
            showTimeSelector(1)
        } else if (v === mRlSelectOrderStatus) {
            // Toggles the panel: collapsing goes through initOrderStatus, which re-reads the
            // selection already written to the model.
            if (isOrderStatusExpend) {
                initOrderStatus()
            } else {
                openOrderStatus()
            }
        } else if (v === mRlSelectTmsStatus) {
            if (isTmsStatusExpend) {
                initTmsStatus()
            } else {
                openTmsStatus()
            }
        } else if (v === mConfirmBtn) {
            confirm()
        } else if (v === mResetBtn) {
            reset()
        }
    }

    /**
     * release clears the shared state held by O2OSearchHelper, and refreshSearchData then shows
     * whatever the model holds afterwards.
     */
    private fun reset() {
        O2OSearchHelper.get().release()
        refreshSearchData()
    }

    /**
     * from is 0 for the start field and 1 for the end field. cacheDate is the date the picker
     * opens on, and select is passed through to TimeSelector.show.
     */
    private fun showTimeSelector(from: Int) {

        //默认的选择位置
        var select = 0
        timeSelector!!.setIsLoop(false) //不循环滚动

        var type = ""
        var hintFormat = 0
        // A non-empty field replaces cacheDate; an empty one keeps the last cached value, which
        // starts as the time the activity was created.
        if (isStartDateClick) {
            hintFormat = R.string.select_start_time
            if (startDateText!!.getText().toString() != "") {
                cacheDate = startDateText!!.getText().toString()
            }
        } else {
            hintFormat = R.string.select_end_time
            if (endDateText!!.getText().toString() != "") {
                cacheDate = endDateText!!.getText().toString()
            }
        }
        // The title is set only for the four known dateType keys. For any other key the selector
        // keeps its earlier title.
        if ("order_date" == O2OSearchHelper.get().getSearchModel().dateType) {
            type = "订单"
            timeSelector!!.setTitle(getResources().getString(hintFormat, type))
        } else if ("send_date" == O2OSearchHelper.get().getSearchModel().dateType) {
            type = "发货"
            timeSelector!!.setTitle(getResources().getString(hintFormat, type))
        } else if ("pay_date" == O2OSearchHelper.get().getSearchModel().dateType) {
            type = "付款"
            timeSelector!!.setTitle(getResources().getString(hintFormat, type))
        } else if ("plan_delivery_date" == O2OSearchHelper.get().getSearchModel().dateType) {
            type = "计划发货"
            timeSelector!!.setTitle(getResources().getString(hintFormat, type))
        }

        // Example: the end field is tapped while the start holds a date and the end is empty.
        // select becomes 1 and the picker opens on the start date. The mirror case, start tapped
        // with only an end date set, gives -1 and the end date.
        if (from == 1) {
            if (!StringUtil.isEmpty(startDateText!!.getText().toString())) {
                if (StringUtil.isEmpty(endDateText!!.getText().toString())) {
                    //当前选择为结束时间
                    select = 1
                    cacheDate = startDateText!!.getText().toString()
                }
            }
        } else {
            if (StringUtil.isEmpty(startDateText!!.getText().toString())) {
                if (!StringUtil.isEmpty(endDateText!!.getText().toString())) {
                    //当前选择为开始时间
                    select = -1
                    cacheDate = endDateText!!.getText().toString()
                }
            }
        }

        timeSelector!!.show(cacheDate, select)
    }

    /**
     * Set once when the activity is created, in the "yyyy-MM-dd HH:mm:ss" format; showTimeSelector
     * updates it afterwards.
     */
    var cacheDate: String = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss")


    /**
     * Builds the selector only once. Its callback writes the picked time into the start or end
     * field according to isStartDateClick.
     */
    private fun initTimeSelector() {
        if (timeSelector == null) {
            timeSelector = TimeSelector(this, { time ->
                if (isStartDateClick) {
                    startDateText!!.setText(time)
                } else {
                    endDateText!!.setText(time)
                }
            }, "", 0)
        }
    }

    /**
     * A tap while the menu is showing only closes it. The menu is built on first use and reused
     * after that.
     */
    private fun showCommonPop() {
        val keyTypeStr = keyTypeText.getText().toString()
        if (mMenuPop != null && mMenuPop!!.isShowing()) {
            mMenuPop!!.dismiss()
            return
        }

        if (mMenuPop == null) {
            val list = ArrayList<CommonPopItemBean>()
            list.add(CommonPopItemBean(2, "so_id", "线上单号"))
            list.add(CommonPopItemBean(1, "o_id", "内部单号"))
            list.add(CommonPopItemBean(8, "l_id", "快递单号"))

            // Defaults to 1, the id of "内部单号", and is replaced by the id of the item whose title
            // equals the current key type. Because the menu is built only once, this reflects the
            // key type at first opening.
            var selctId = 1
            for (i in list.indices) {
                if (TextUtils.equals(keyTypeStr, list[i]!!.getTitle())) {
                    selctId = list[i]!!.id
                }
            }

            mMenuPop = CommonMenuPop(this, 1L, selctId)
            mMenuPop!!.setData(list)
            mMenuPop!!.setOnPopItemClickedListener(object : CommonMenuPop.onPopItemClickListener {
                override fun onPopItemClick(position: Int, id: Int, item: CommonPopItemBean) {
                    keyTypeText.setText(item!!.getTitle())
                    // Density is truncated to an int before scaling. Example: at density 2.75 the
                    // factor is 2, giving 40 px left and 80 px right padding.
                    searchEdit.setPadding(
                        getResources().getDisplayMetrics().density.toInt() * 20,
                        0,
                        getResources().getDisplayMetrics().density.toInt() * 40,
                        0
                    )
                    // Clearing the text on a key type change stops text typed for one id kind
                    // being confirmed as another.
                    searchEdit.setText("")
                }
            })
        }
        if (mMenuPop != null) {
            mMenuPop!!.showAsDropDown(findViewById<View>(R.id.layout_keytype_select))
        }
    }

    /**
     * Built on first use at 90% of the screen width, for example 972 px on a 1080 px screen, and
     * reused after that.
     */
    private fun showDateTypeSelecteWindow() {
        if (dateTypeSelectWindow == null) {
            val contentView =
                getLayoutInflater().inflate(R.layout.popu_select_datetype_ordersearch, null)
            dateTypeSelectWindow = MPopWindow(contentView, this)
            dateTypeSelectWindow!!.getPopupWindow()
                .setWidth((ScreenUtil.getInstance(this).getScreenWidth() * 0.9).toInt())

            val radioGroup = contentView.findViewById<View>(R.id.group) as RadioGroup
            val childNum = radioGroup.getChildCount()
            for (i in 0..<childNum) {
                val childView = radioGroup.getChildAt(i) as RadioButton
                ViewUtil.setRightBtnImg(childView, 0, 0, 26, 17)
                // Pre-checks each radio button whose label appears inside the current date title
                // text.
                if (dateTitleText!!.getText().contains(childView.getText().toString())) {
                    childView.setChecked(true)
                }
            }
            radioGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                mDateTypeCheckId = checkedId
            })

            contentView.findViewById<View>(R.id.iv_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dateTypeSelectWindow!!.dismiss()
                    }
                })
            contentView.findViewById<View>(R.id.btn_commit)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Commit applies whichever radio is checked at that moment, then closes
                        // the window.
                        doDateTypeSelect(radioGroup.getCheckedRadioButtonId())
                        dateTypeSelectWindow!!.dismiss()
                    }
                })
        }
        // Shows the window anchored on the key type label, at Gravity.CENTER with zero offsets.
        dateTypeSelectWindow!!.showPop(keyTypeText, Gravity.CENTER, 0, 0, 0)
    }

    /**
     * Writes the dateType key for the chosen radio and shows its title. An id outside the four
     * cases leaves dateType unchanged and empties the title.
     */
    private fun doDateTypeSelect(checkId: Int) {
        var typeStr = ""
        when (checkId) {
            R.id.btn_type_order -> {
                O2OSearchHelper.get().getSearchModel().dateType = (
                    "order_date"
                )
                typeStr = "按订单时间筛选"
            }

            R.id.btn_type_fahuo -> {
                O2OSearchHelper.get().getSearchModel().dateType = (
                    "send_date"
                )
                typeStr = "按发货时间筛选"
            }

            R.id.btn_type_pay -> {
                O2OSearchHelper.get().getSearchModel().dateType = (
                    "pay_date"
                )
                typeStr = "按付款时间筛选"
            }

            R.id.btn_type_fahuo_plan -> {
                O2OSearchHelper.get().getSearchModel().dateType = (
                    "plan_delivery_date"
                )
                typeStr = "按计划发货时间筛选"
            }
        }
        dateTitleText!!.setText(typeStr)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For request code 0, a "text" result is checked as a number when the key type is "内部单号".
        // A failing value clears the box and keeps focus, as the Enter key check does.
        if (data != null && requestCode == 0) {
            val result = data.getStringExtra("text")
            if (StringUtil.equals(keyTypeText.getText().toString(), "内部单号")) {
                if (!StringUtil.isNumber(result)) {
                    showToast("内部订单号必须为数字")
                    searchEdit.setText("")
                    searchEdit.requestFocus()
                    return
                }
            }
            searchEdit.setText(result)
        }
        // Scan results come back on 210, the code passed to RouterUtil.gotoZxing. A non-empty text
        // fills the search box without the numeric check.
        if (data != null && requestCode == 210) {
            val result = data.getStringExtra("text")!!

            if (result.length > 0) {
                val barcode = data.getStringExtra("text")
                searchEdit.setText(barcode)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
