/*
 * Edits a P2D seed-list search filter (P2DSeedListReqBean) and hands it back to the caller under
 * "extra_data" with RESULT_OK. The filter comes in through the launching intent, or defaults are
 * used. Each group writes into mSearchBean and is then redrawn from it. SKUs come from a routed
 * picker activity for result. Categories and areas are fetched once on first click and shown in
 * cached popups. Completion status uses two tags mapped to isComplete. The popups are dropped and
 * rebuilt whenever their backing lists are changed from outside, so a popup never shows stale
 * check marks.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.OrderProductResultBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.P2DBindIdBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request.P2DOrderProductReqBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request.P2DSeedListReqBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.CategoryBean
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.dalreren.LabelTagPopupView
import com.dalreren.ListPopupView
import java.util.LinkedList

/**
 * @desc: P2D分播列表查询条件
 */
class ErpP2DSeedSearchActivity : ErpBaseActivity(), View.OnClickListener {

    /**
     * Request code for the SKU picker; onActivityResult acts only on results carrying this code.
     */
    private val REQUEST_SKU_LIST = 1000

    private lateinit var mRlSelectSku: RelativeLayout
    private lateinit var mTvSkuChooseNum: TextView
    private lateinit var mTvSkuChooseDes: TextView
    private lateinit var mRlSelectCategory: RelativeLayout
    private lateinit var mTvCategoryChooseNum: TextView
    private lateinit var mTvCategoryChooseDes: TextView
    private lateinit var mRlSelectArea: RelativeLayout
    private lateinit var mTvChooseAreaNum: TextView
    private lateinit var mTvChooseAreaDes: TextView
    private lateinit var mTflArea: TagFlowLayout
    private lateinit var mTflCompleteStatus: TagFlowLayout
    private lateinit var mCpbReset: CpButton
    private lateinit var mCpbSure: CpButton

    private var mCategoryPopView: ListPopupView? = null
    private var mAreaPopupView: LabelTagPopupView? = null
    /**
     * Last filter returned by the SKU picker. It is sent back on the next open so the picker can
     * restore its own state.
     */
    private var mOrderProductFilter: P2DOrderProductReqBean? = null      //关联单品的筛选依据

    /**
     * The single filter object that every selection edits in place; confirm() returns this same
     * instance.
     */
    private var mSearchBean = P2DSeedListReqBean()
    /**
     * Backing list of the category popup. While it is empty, clicking the row loads it from the
     * server instead of showing the popup.
     */
    private val mCategoryList = ArrayList<CommonTagFlowBean>()
    /**
     * Backing list of the area popup, filled the same lazy way as mCategoryList.
     */
    private val mAreaList = ArrayList<CommonTagFlowBean>()
    /**
     * Holds exactly two entries: index 0 is "已配齐" and index 1 is "未配齐". onTagClick and reset()
     * address them by these indexes.
     */
    private val mCompleteList = ArrayList<CommonTagFlowBean>()
    /**
     * Shows the chosen areas as read-only tags under the area row.
     */
    private var mAreaAdapter: CommonTagFlowAdapter? = null
    private var mCompleteAdapter: CommonTagFlowAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_seed_search)
        // initView must run before initData, because initData and the init* painters use the views
        // found there.
        initView()
        initData()
    }

    private fun initView() {
        initTitleLayout("播种查询条件设置")

        mRlSelectSku = findViewById(R.id.rl_select_sku)
        mTvSkuChooseNum = findViewById(R.id.tv_sku_choose_num)
        mTvSkuChooseDes = findViewById(R.id.tv_sku_choose_des)
        mRlSelectCategory = findViewById(R.id.rl_select_category)
        mTvCategoryChooseNum = findViewById(R.id.tv_category_choose_num)
        mTvCategoryChooseDes = findViewById(R.id.tv_category_choose_des)
        mRlSelectArea = findViewById(R.id.rl_select_area)
        mTvChooseAreaNum = findViewById(R.id.tv_choose_area_num)
        mTvChooseAreaDes = findViewById(R.id.tv_choose_area_des)
        mTflArea = findViewById(R.id.tfl_area)
        mTflCompleteStatus = findViewById(R.id.tfl_complete_status)
        mCpbReset = findViewById(R.id.cpb_reset)
        mCpbSure = findViewById(R.id.cpb_sure)

        mRlSelectSku.setOnClickListener(this)
        mRlSelectCategory.setOnClickListener(this)
        mRlSelectArea.setOnClickListener(this)
        mCpbReset.setOnClickListener(this)
        mCpbSure.setOnClickListener(this)
    }

    private fun initData() {
        // If the extra is missing or of another type, the default filter is used instead.
        if (intent.getSerializableExtra("extra_data") is P2DSeedListReqBean) {
            mSearchBean = intent.getSerializableExtra("extra_data") as P2DSeedListReqBean
        } else {
            mSearchBean.initDefault()
        }

        mAreaAdapter = CommonTagFlowAdapter(this, mTflArea)
        mTflArea.adapter = mAreaAdapter
        // These tags only mirror mSearchBean.areas; areas are edited through the popup.
        mAreaAdapter?.setCanCheck(false)

        initSku()
        initCategory()
        initArea()
        // initComplete appends to mCompleteList, so it must run only once per activity.
        initComplete()
    }

    override fun onClick(v: View?) {
        when (v) {
            mRlSelectSku -> {
                val bundle = Bundle()
                // The previous picker filter is passed only after the picker has returned one at
                // least once.
                mOrderProductFilter?.run {
                    bundle.putSerializable("orderProductFilter", this)
                }
                RouterUtil.startActivityForResult(this, "/wms/P2D/seedOrderProduct", bundle, REQUEST_SKU_LIST)
            }
            mRlSelectCategory -> {
                // The first click loads the list and opens the popup when the load succeeds. Later
                // clicks reuse the cached list.
                if (mCategoryList.isEmpty()) {
                    loadCategory()
                } else {
                    showCategoryPop()
                }
            }
            mRlSelectArea -> {
                if (mAreaList.isEmpty()) {
                    loadArea()
                } else {
                    showAreaPop()
                }
            }
            mCpbReset -> {
                reset()
            }
            mCpbSure -> {
                confirm()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SKU_LIST && resultCode == Activity.RESULT_OK && data != null) {
            // skuIds is cleared on every OK result. If orderProductBean is null, the SKU selection
            // ends up empty.
            mSearchBean.skuIds.clear()
            val orderProductBean = data.getSerializableExtra("orderProductBean") as OrderProductResultBean?
            mOrderProductFilter = data.getSerializableExtra("orderProductFilter") as P2DOrderProductReqBean?
            if (orderProductBean != null) {
                mSearchBean.skuIds.addAll(orderProductBean.skuList)
                // Areas are replaced only when the picker returned both areas and SKUs; otherwise
                // the current areas stay.
                if (orderProductBean.areas.isNotEmpty() && orderProductBean.skuList.isNotEmpty()) {
                    mSearchBean.areas.clear()
                    mSearchBean.areas.addAll(orderProductBean.areas)
                    initArea()
                    // Syncs the popup's check marks with the new areas. If areas were never
                    // loaded, mAreaList is empty and nothing changes.
                    for (item in mAreaList) {
                        item.isChecked = mSearchBean.areas.contains(item.tag)
                    }
                    // Drops the cached popup so the next showAreaPop builds one from the updated
                    // flags.
                    mAreaPopupView = null
                }
            }
            initSku()
        }
    }

    private fun loadCategory() {
        val value = LinkedList<Any?>()
        value.add("")
        JustRequestUtil.post(this, "/mobile/service/scm/category.aspx", "GetCategories", value, object : RequestCallBack<ArrayList<CategoryBean>>() {
            override fun onSuccess(data: ArrayList<CategoryBean>?, msg: String?) {
                // On an empty result nothing is shown and mCategoryList stays empty, so the next
                // click tries the load again.
                if (CommonUtil.isNotEmptyList(data)) {
                    mCategoryList.clear()
                    for (item in data!!) {
                        // Pre-checks the categories already in the filter so the popup opens with
                        // the saved selection.
                        mCategoryList.add(CommonTagFlowBean(item.name, mSearchBean.categories.contains(item.name)))
                    }
                    if (mCategoryList.isNotEmpty()) {
                        showCategoryPop()
                    }
                }
            }

            override fun onFailure(severError: Int, msg: String?) {
                DialogJst.showError(this@ErpP2DSeedSearchActivity, msg, 3)
            }
        })
    }

    private fun showCategoryPop() {
        // The popup is built once and reused. reset() and onActivityResult null it to force a
        // rebuild.
        if (mCategoryPopView == null) {
            mCategoryPopView = ListPopupView(this, mCategoryList, "选择分类", false)
            mCategoryPopView!!.setOnItemSelectedListener(object : ListPopupView.OnItemSelectedListener {
                override fun onItemSelected(labels: ArrayList<CommonTagFlowBean>) {
                    // Cleared first so unchecked entries drop out. An empty label list leaves no
                    // categories selected.
                    mSearchBean.categories.clear()
                    if (!CommonUtil.isEmptyList(labels)) {
                        for (item in labels) {
                            if (item.isChecked) {
                                mSearchBean.categories.add(item.mName)
                            }
                        }
                    }
                    initCategory()
                }
            })
        }
        mCategoryPopView!!.show()
    }

    private fun loadArea() {
        val jsonObject = JSONObject()
        JustRequestUtil.postWebapiList(this,
                "/webapi/WmsApi/PDAP2DSkuSn/LoadAreaBinList", jsonObject, object : DataListListener<P2DBindIdBean>() {
            override fun onSuccess(eventId: Int, baseResponse: BaseListResponse<P2DBindIdBean>) {
                // A successful response without data is treated like a failure. It shows the
                // server message, or the generic error string when that message is empty.
                if (baseResponse.isSuccess && baseResponse.hasData()) {
                    mAreaList.clear()
                    for (item in baseResponse.data) {
                        // The area string is both the label and the tag; the tag is what gets
                        // written back into mSearchBean.areas.
                        mAreaList.add(CommonTagFlowBean(item.area, item.area, mSearchBean.areas.contains(item.area)))
                    }
                    if (mAreaList.isNotEmpty()) {
                        showAreaPop()
                    }
                } else {
                    val msg = if (StringUtil.isEmpty(baseResponse.msg))
                        getString(R.string.error_msg)
                    else
                        baseResponse.msg
                    DialogJst.showError(this@ErpP2DSeedSearchActivity, msg, 3)
                }
            }

            override fun onFailure(eventId: Int, baseResponse: BaseListResponse<P2DBindIdBean>) {
                val msg = if (StringUtil.isEmpty(baseResponse.msg))
                    getString(R.string.error_msg)
                else
                    baseResponse.msg
                DialogJst.showError(this@ErpP2DSeedSearchActivity, msg, 3)
            }
        })
    }

    private fun showAreaPop() {
        if (mAreaPopupView == null) {
            mAreaPopupView = LabelTagPopupView(this, mAreaList, "选择播种区")
            mAreaPopupView!!.setOnItemSelectedListener(object : LabelTagPopupView.OnItemSelectedListener {
                // searchType is not used; only the checked flags of the labels matter.
                override fun onItemSelected(labels: ArrayList<CommonTagFlowBean>, searchType: String) {
                    mSearchBean.areas.clear()
                    if (!CommonUtil.isEmptyList(labels)) {
                        for (item in labels) {
                            if (item.isChecked) {
                                mSearchBean.areas.add(item.tag)
                            }
                        }
                    }
                    // Redraws the count and the read-only tag strip from the new selection.
                    initArea()
                }
            })
        }
        mAreaPopupView!!.show()
    }

    private fun initSku() {
        showChooseInfo(mTvSkuChooseNum, mTvSkuChooseDes, mSearchBean.skuIds)
    }

    private fun initCategory() {
        showChooseInfo(mTvCategoryChooseNum, mTvCategoryChooseDes, mSearchBean.categories)
    }

    /**
     * Areas pass no description view because they are shown as tags instead of joined text.
     */
    private fun initArea() {
        showChooseInfo(mTvChooseAreaNum, null, mSearchBean.areas)
        // With no areas, the description placeholder is shown and the tag strip is hidden, and the
        // reverse otherwise.
        if (mSearchBean.areas.isEmpty()) {
            mTvChooseAreaDes.visibility = View.VISIBLE
            mTflArea.visibility = View.GONE
        } else {
            mTvChooseAreaDes.visibility = View.GONE
            mTflArea.visibility = View.VISIBLE
            // Builds a fresh, all-checked tag list from the filter rather than reusing mAreaList,
            // so the strip shows only selected areas.
            val flowList = ArrayList<CommonTagFlowBean>()
            for (item in mSearchBean.areas) {
                flowList.add(CommonTagFlowBean(item, true))
            }
            mAreaAdapter?.setDate(flowList)
            mAreaAdapter?.notifyDataChanged()
        }

    }

    private fun initComplete() {
        // isComplete maps to the tags as 0 = both checked, 1 = only "已配齐", 2 = only "未配齐". For
        // example, isComplete 2 gives false/true. Any other value leaves both unchecked.
        mCompleteList.add(CommonTagFlowBean("已配齐", mSearchBean.isComplete == 0 || mSearchBean.isComplete == 1))
        mCompleteList.add(CommonTagFlowBean("未配齐", mSearchBean.isComplete == 0 || mSearchBean.isComplete == 2))
        mCompleteAdapter = CommonTagFlowAdapter(this, mTflCompleteStatus)
        mTflCompleteStatus.adapter = mCompleteAdapter
        mCompleteAdapter?.setOnTagClickListener(object : CommonTagFlowAdapter.OnCommonTagClickListener {
            override fun onTagClick(pos: Int, mTagModel: CommonTagFlowBean?) {
                // Reads both entries' checked flags after a click. If both end up unchecked, no
                // branch matches and isComplete keeps its previous value.
                if (mCompleteList[0].isChecked && mCompleteList[1].isChecked) {
                    mSearchBean.isComplete = 0
                } else if (mCompleteList[0].isChecked) {
                    mSearchBean.isComplete = 1
                } else if (mCompleteList[1].isChecked) {
                    mSearchBean.isComplete = 2
                }
            }
        })
        mCompleteAdapter?.setDate(mCompleteList)
        mCompleteAdapter?.notifyDataChanged()
    }

    private fun confirm() {
        val intent = Intent()
        // The caller reads the edited filter back under the same "extra_data" key used to pass it
        // in.
        intent.putExtra("extra_data", mSearchBean)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun reset() {
        // Each group is cleared and redrawn only when it has a selection, so empty groups are not
        // repainted.
        if (mSearchBean.skuIds.isNotEmpty()) {
            mSearchBean.skuIds.clear()
            initSku()
        }
        if (mSearchBean.categories.isNotEmpty()) {
            mSearchBean.categories.clear()
            initCategory()
        }
        if (mSearchBean.areas.isNotEmpty()) {
            mSearchBean.areas.clear()
            initArea()
        }

        // initDefault resets the filter's remaining fields. The status tags are then shown as
        // "未配齐" only.
        mSearchBean.initDefault()
        mCompleteList[0].isChecked = false
        mCompleteList[1].isChecked = true
        mCompleteAdapter?.notifyDataChanged()

        // Clears the popup check marks and discards both popups, so the next open starts from an
        // empty selection.
        for (item in mCategoryList) {
            item.isChecked = false
        }
        for (item in mAreaList) {
            item.isChecked = false
        }
        mCategoryPopView = null
        mAreaPopupView = null
    }

    /**
     * Shows "已选N个" in blue when anything is selected, or in the light black color otherwise. When
     * a description view is given, the items are joined with "|"; for example, ["A","B"] becomes
     * "A|B".
     */
    private fun showChooseInfo(numText: TextView, desText: TextView?, list: MutableList<String>) {
        numText.text = "已选${list.size}个"
        numText.setTextColor(resources.getColor(
                if (list.isNotEmpty()) R.color.blue_text
                else R.color.black_light))
        if (desText != null) {
            val sb = StringBuilder()
            for (item in list) {
                sb.append(item).append("|")
            }
            var des = sb.toString()
            // Trims the separator added after the last item. An empty list leaves the description
            // blank.
            if (des.endsWith("|")) {
                des = des.substring(0, des.length - 1)
            }
            desText.text = des
        }
    }
}
