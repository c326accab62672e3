/*
 * Shows a paged, bin-grouped list of quick-sale seeding rows and lets the user change the seeded
 * count of a row. The filter lives in mSearchBean and the page in mPage. Typing, scanning or
 * returning from the search screen replaces the filter, resets the page to 1 and calls
 * loadSeedListData, whose callback replaces or appends adapter data. A scroll listener keeps a
 * floating header showing the bin of the top visible row. Row actions come back through
 * onSeedModify, which posts the count change and patches that one row from the server's reply.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.topspeedsale.adapter.P2DSeedListAdapter
import com.tortarel.JustErp.app.wms.erp.topspeedsale.dialog.P2DSeedDialog
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request.P2DSeedListReqBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request.P2DSeedReqBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.P2DSeedListSkuBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.P2DSeedRespBean
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.gartanix.SelectConditionListView

class ErpP2DSeedListActivity : ErpBaseActivity(), View.OnClickListener,
    P2DSeedListAdapter.OnActionListener, OnRefreshLoadMoreListener {

    /**
     * Request codes that onActivityResult uses to tell the search-screen result apart from the
     * scanner result.
     */
    private val REQUEST_P2D_SEARCH = 1000
    private val REQUEST_P2D_SCAN = 1001

    private lateinit var mIvSearch: ImageView
    private lateinit var mIvConditionArrow: ImageView
    private lateinit var mSclvConditionSelect: SelectConditionListView
    private lateinit var mRvP2d: RecyclerView
    private lateinit var mEtSearch: EditText
    private lateinit var mIvScan: ImageView
    private lateinit var mSrlRefresh: SmartRefreshLayout
    private lateinit var mVHeader: View
    private lateinit var mVSpace: View
    private lateinit var mTvSeedBin: TextView

    /**
     * The activity is passed twice; it implements the adapter's OnActionListener, so row actions
     * arrive in onSeedModify.
     */
    var mAdapter = P2DSeedListAdapter(this, this)

    /**
     * 标志当前界面的条件选中区域是否展开
     */
    private var isExpand = false

    /**
     * Current filter; its fields feed both the condition labels and the request body, and the
     * search screen replaces the whole object.
     */
    private var mSearchBean = P2DSeedListReqBean()
    /**
     * Shared paging state, starting at page 1 with 200 rows. Callers set currentPage before
     * loadSeedListData, and the response callbacks read it again to pick refresh versus load-more
     * handling.
     */
    private val mPage = BaseReqBean.PageBean(1, 200)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_seed)

        initView()
        initData()
    }

    private fun initView() {
        initTitleLayout("快销播种查询")
        mIvSearch = findViewById(R.id.top_right_setting)
        mIvConditionArrow = findViewById(R.id.iv_selected_conditions_arrow)
        mSclvConditionSelect = findViewById(R.id.sclv_select_conditions)
        mRvP2d = findViewById(R.id.rv_p2d_seed)
        mEtSearch = findViewById(R.id.tv_search_edit)
        mIvScan = findViewById(R.id.iv_search_scan)
        mSrlRefresh = findViewById(R.id.srl_refresh)
        mVSpace = findViewById(R.id.v_space)
        mTvSeedBin = findViewById(R.id.tv_seed_bin)
        mVHeader = findViewById(R.id.v_header)

        mVSpace.visibility = View.GONE

        mRvP2d.layoutManager = LinearLayoutManager(this)
        mRvP2d.adapter = mAdapter
        mIvSearch.visibility = View.VISIBLE
        mIvSearch.setImageResource(R.drawable.ic_white_search)
        mIvSearch.setOnClickListener(this)
        mIvScan.setOnClickListener(this)
        mIvConditionArrow.setOnClickListener(this)
        mSrlRefresh.setOnRefreshLoadMoreListener(this)
        // Starts single-line to match isExpand = false; the arrow click toggles both together.
        mSclvConditionSelect.setSingleLine(true)
        mSclvConditionSelect.setExpandView(mIvConditionArrow)
        // Enter formats the typed text into the filter, refreshes the labels and reloads from page
        // 1. Returning true consumes every editor action, including ones that are not Enter.
        mEtSearch.setOnEditorActionListener { v, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                mSearchBean.searchText = Utility.formatSkuId(mEtSearch)
                updateCondition()
                mPage.currentPage = 1
                loadSeedListData()
            }
            return@setOnEditorActionListener true
        }

        mRvP2d.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // 当前屏幕显示的第一个item的position
                val topPosition: Int = layoutManager.findFirstCompletelyVisibleItemPosition()

                // findFirstCompletelyVisibleItemPosition gives -1 for no items or 0 at the top,
                // and both hide the header, so it appears only after scrolling past the first row.
                if (topPosition <= 0) {
                    mVHeader.visibility = View.INVISIBLE
                } else {
                    mVHeader.visibility = View.VISIBLE
                }

                // 顶部可见项所属的播种位显示在悬浮头部
                val topView = layoutManager.findFirstVisibleItemPosition()
                // The bounds check guards against -1 and against a stale position after the data
                // shrank.
                if (topView >= 0 && topView < mAdapter.data.size) {
                    val wrapperItem = mAdapter.data[topView] as DataWrapperItem
                    // Type 0 items carry the bin id itself as a group heading, and type 1 items
                    // carry a SKU row with its own binId. Any other type yields null, which blanks
                    // the header text. Example: a type 1 top row with binId "A" sets the header to
                    // "A".
                    val binId : String? = when(wrapperItem.type){
                        0->{
                            wrapperItem.data as String
                        }
                        1->{
                            (wrapperItem.data as P2DSeedListSkuBean).binId
                        }
                        else->null
                    }

                    // Skips setting identical text, since this runs on every scroll step.
                    if (!StringUtil.equals(binId,mTvSeedBin.text)){
                        mTvSeedBin.text = binId
                    }
                } else {
                    mVHeader.visibility = View.INVISIBLE
                }
            }
        })
    }

    private fun initData() {
        // Fills default filter values before building the labels and loading the first page.
        mSearchBean.initDefault()
        updateCondition()
        loadSeedListData()
    }

    /**
     * Rebuilds the condition labels from the filter. The first label depends on isComplete (1, 0
     * or any other value), the search text follows if non-empty, and then comes one joined label
     * per non-empty list.
     */
    private fun updateCondition() {
        val conditions = ArrayList<String>()
        when (mSearchBean.isComplete) {
            1 -> conditions.add("已配齐")
            0 -> conditions.add("已配齐、未配齐")
            else -> conditions.add("未配齐")
        }
        if (StringUtil.isNotEmpty(mSearchBean.searchText)) {
            conditions.add(mSearchBean.searchText)
        }
        appendListStr(mSearchBean.skuIds, conditions)
        appendListStr(mSearchBean.categories, conditions)
        appendListStr(mSearchBean.areas, conditions)
        mSclvConditionSelect.setConditionTextList(conditions)
    }

    override fun onClick(v: View?) {
        if (mIvSearch == v) {
            val bundle = Bundle()
            // The search screen receives and returns the filter under the same "extra_data" key;
            // onActivityResult reads it back.
            bundle.putSerializable("extra_data", mSearchBean)
            RouterUtil.startActivityForResult(this, "/wms/P2D/seedSearch",bundle,REQUEST_P2D_SEARCH)
        } else if (mIvScan == v) {
            RouterUtil.gotoZxing(this,REQUEST_P2D_SCAN)
        } else if (mIvConditionArrow == v) {
            // The rotation direction depends on the state before the toggle. Expanded means the
            // condition list is no longer single-line.
            if (isExpand) {
                Animator.rotate(mIvConditionArrow, 0f, 180f)
            } else {
                Animator.rotate(mIvConditionArrow, 180f, 0f)
            }
            isExpand = !isExpand
            mSclvConditionSelect.setSingleLine(!isExpand)
        }
    }

    private fun loadSeedListData() {
        val req = BaseReqBean<P2DSeedListReqBean>(
            mSearchBean,
            mPage
        )

        JustRequestUtil.postWebapiList(
            this,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadBindManager",
            req,
            object : DataListListener<P2DSeedListSkuBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseListResponse<P2DSeedListSkuBean>?
                ) {
                    // Stops whichever indicator matches the request kind, on success and on a
                    // rejected response alike.
                    if (mPage.currentPage == 1) {
                        mSrlRefresh.finishRefresh()
                    } else {
                        mSrlRefresh.finishLoadMore()
                    }
                    // A successful response without data is routed to onFailure, which shows an
                    // error and rolls the page back.
                    if (response!!.isSuccess() && response.hasData()) {
                        if (mPage.currentPage == 1) {
                            // On page 1 the adapter data is replaced, even by an empty list, so
                            // old rows disappear. Later pages are appended.
                            if (CommonUtil.isEmptyList(response.data)) {
                                showToast("暂无快销播种数据")
                            }
                            mAdapter.refreshData(response.data)
                        } else {
                            mAdapter.appendData(response.data)
                        }
                        // Load-more stays enabled only when a full page came back. For example,
                        // 200 rows allow another page, while 150 rows disable it.
                        mSrlRefresh.setEnableLoadMore(response.data.size >= mPage.pageSize)
                    } else {
                        onFailure(eventId, response)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseListResponse<P2DSeedListSkuBean>?
                ) {
                    if (mPage.currentPage == 1) {
                        mSrlRefresh.finishRefresh()
                    } else {
                        mSrlRefresh.finishLoadMore()
                    }
                    DialogJst.showError(
                        this@ErpP2DSeedListActivity,
                        if (StringUtil.isEmpty(response!!.msg)) "数据异常，请稍后再试" else response.msg,
                        3
                    )
                    // Undoes the increment from onLoadMore so the next pull retries the same page;
                    // page 1 is never decremented.
                    if (mPage.currentPage > 1) {
                        mPage.currentPage--
                    }
                }
            })
    }

    /**
     * type tells seeding (P2DSeedDialog.TYPE_SEED) from modifying, and position is the adapter
     * index that gets redrawn afterwards. A null skuBean does nothing.
     */
    override fun onSeedModify(type: Int, skuBean: P2DSeedListSkuBean?, qty: Int, position: Int) {
        skuBean?.let {
            // The request combines the current filter with the row, the quantity and the action
            // type.
            val req: BaseReqBean<P2DSeedReqBean> = BaseReqBean<P2DSeedReqBean>(
                P2DSeedReqBean().buildRequest(mSearchBean,skuBean,qty,type)
            )

            JustRequestUtil.postWebapi(this, "/webapi/WmsApi/PDAP2DSkuSn/AddBindManagerCount",req
                ,object : DataListener<P2DSeedRespBean>(){
                    override fun onSuccess(
                        eventId: Int,
                        response: BaseResponse<P2DSeedRespBean>?
                    ) {
                        // On success it shows a toast and calls playEnd. On a rejected response it
                        // shows an error dialog only when the server sent a message. The refresh
                        // data below is applied either way.
                        if (response!!.isSuccess()) {
                            ToastUtil.getInstance().showToast(if (type == P2DSeedDialog.TYPE_SEED) "播种成功" else "修改成功")
                            playEnd()
                        } else if (StringUtil.isNotEmpty(response.msg)) {
                            DialogJst.showError(this@ErpP2DSeedListActivity, response.msg, 3)
                        }
                        if (response.hasData() && CommonUtil.isNotEmptyList(
                                response.data.refreshData
                            )
                        ){
                            // Only the first refreshData entry is used. It updates the row's
                            // quantities only if both SKU and bin match the tapped row, ignoring
                            // case; otherwise the row is left unchanged.
                            val refreshData = response.data.refreshData[0]
                            if (StringUtil.equalsIgnoreCase(skuBean.skuId,refreshData.skuId)
                                && StringUtil.equalsIgnoreCase(skuBean.binId,refreshData.binId)){
                                skuBean.totalQty = refreshData.totalQty
                                skuBean.seededQty = refreshData.seededQty
                                skuBean.waitSeedQty = refreshData.waitSeedQty
                                mAdapter.notifyItemChanged(position)
                            }

                        }
                    }

                    override fun onFailure(
                        eventId: Int,
                        response: BaseResponse<P2DSeedRespBean>?
                    ) {
                        // The row is not updated on a failure, and the message falls back to a
                        // default text when empty.
                        DialogJst.showError(
                            this@ErpP2DSeedListActivity,
                            if (StringUtil.isEmpty(response!!.msg)) "数据异常，请稍后再试" else response.msg,
                            3
                        )
                    }
                })
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh always restarts from page 1.
        mPage.currentPage = 1
        loadSeedListData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is incremented before the request, so loadSeedListData asks for the next page;
        // onFailure reverses this.
        mPage.currentPage++
        loadSeedListData()
    }

    /**
     * 根据多选的内容拼接相应的文字内容
     */
    private fun appendListStr(dataList: List<String>, conditionList: ArrayList<String>) {
        // Joins the items with "、" and drops the trailing separator. For example, ["A","B"] gives
        // "A、B". An empty list adds no label at all.
        val sb = StringBuilder()
        if (CommonUtil.isNotEmptyList(dataList)) {
            for (str in dataList) {
                sb.append(str)
                sb.append("、")
            }
        }
        if (sb.isNotEmpty()) {
            conditionList.add(sb.substring(0, sb.length - 1))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both branches do nothing when data is null, as when the screen was left without a
        // result.
        when(requestCode){
            REQUEST_P2D_SEARCH->{
                data?.let {
                    // The returned filter replaces the current one entirely before the labels are
                    // rebuilt and page 1 is reloaded.
                    mSearchBean = it.getSerializableExtra("extra_data") as P2DSeedListReqBean
                    updateCondition()
                    mPage.currentPage = 1
                    loadSeedListData()
                }
            }
            REQUEST_P2D_SCAN->{
                data?.let {
                    val txt = it.getStringExtra("text")
                    // The scanned text goes into the search field, and the Enter code is sent as
                    // the editor action. The field's listener then checks it with isKeyEnter, so a
                    // scan uses the same search path as typing.
                    mEtSearch.setText(txt)
                    mEtSearch.onEditorAction(KeyEvent.KEYCODE_ENTER)
                }
            }

        }

    }
}
