/*
 * Lists the labels of one print batch, 200 per page, through P2DPurchasePrintListPresenter, with a
 * filter panel seeded from the batch list kept in JustSP's temp data. Refresh, load more and the
 * filter all change the one shared mPage before asking the presenter to load. The presenter
 * answers through onDataLoad, which reads mPage.currentPage to choose between closing the refresh
 * or load-more indicator and between replacing or appending rows. A failed load of a later page
 * lowers currentPage again. Back presses and activity results go first to the filter panel.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.adapter.P2DPurchasePrintListAdapter
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchasePrintListReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintListRespBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintWaveBean
import com.tortarel.JustErp.app.mobile.page.supply.presenters.P2DPurchasePrintListPresenter
import com.tortarel.JustErp.app.mobile.page.supply.view.P2DPrintWaveSearchView
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 快销采购-打印批次明细: the labels of one print batch (route /mobile/P2DPurchaser/printList?batchId=),
 * opened from the reprint dialog, which leaves its batch list in the temp data for the filter panel.
 */
class P2DPurchasePrintListActivity : MobileBaseActivity(), P2DPurchasePrintListPresenter.P2DPurchasePrintListView,
    View.OnClickListener, OnRefreshLoadMoreListener {

    private lateinit var mIvSearch: ImageView//筛选
    private lateinit var mRvPrint: RecyclerView//列表
    private lateinit var mSrlRefresh: SmartRefreshLayout
    private lateinit var mVSearch: P2DPrintWaveSearchView//筛选面板
    private lateinit var mPresenter: P2DPurchasePrintListPresenter

    /**
     * Created while the activity is constructed and attached to the RecyclerView in initView;
     * refreshData and appendData update it.
     */
    private var mAdapter: P2DPurchasePrintListAdapter = P2DPurchasePrintListAdapter(this)
    /**
     * batchId is set from the intent in initData; a filter result replaces the whole bean.
     */
    private var mReqBean: P2DPurchasePrintListReqBean = P2DPurchasePrintListReqBean()
    /**
     * The same instance is passed on every load, so its currentPage when onDataLoad runs decides
     * replace versus append.
     */
    private val mPage: BaseReqBean.PageBean = BaseReqBean.PageBean(1, 200)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_purchase_print_list)
        initView()
        initData()
    }

    private fun initView() {
        initTitleLayout("打印明细")
        mIvSearch = findViewById(R.id.top_right_btn1)
        mRvPrint = findViewById(R.id.rv_print_list)
        mSrlRefresh = findViewById(R.id.srl_refresh)
        mVSearch = findViewById(R.id.v_search)

        mRvPrint.layoutManager = LinearLayoutManager(this)
        mRvPrint.adapter = mAdapter
        mIvSearch.visibility = View.VISIBLE
        mIvSearch.setImageDrawable(resources.getDrawable(R.drawable.ic_white_search))
        mIvSearch.setOnClickListener(this)
        mSrlRefresh.setOnRefreshLoadMoreListener(this)

        // Applying a filter goes back to page 1, so its results replace the list instead of being
        // appended.
        mVSearch.setFilterListener { bean ->
            mReqBean = bean
            mPage.currentPage = 1
            mPresenter.loadData(mReqBean, mPage)
        }
    }

    private fun initData() {
        // getStringExtra gives null when the opener passed no batchId.
        mReqBean.batchId = intent.getStringExtra("batchId")
        //打印批次列表
        val data = JustSP.get().getTempData()
        // The panel gets its batch list only when temp data is present; otherwise it is left
        // without data.
        if (StringUtil.isNotEmpty(data)) {
            mVSearch.setData(JSON.parseArray(data, P2DPurchasePrintWaveBean::class.java))
        }
        // The presenter is lateinit and is created only here, after initView has registered the
        // callbacks that use it.
        mPresenter = P2DPurchasePrintListPresenter(this)
        mPresenter.loadData(mReqBean, mPage)
    }

    override fun onClick(v: View?) {
        if (v === mIvSearch) {
            mVSearch.show(mReqBean)
        }
    }

    override fun getActivity(): MobileBaseActivity = this

    override fun getContext(): Context = this

    override fun showError(message: Any?, level: Int) {
        DialogJst.showError(mBaseActivity, message, level)
    }

    /**
     * The indicator is closed before the status is checked, so it stops spinning on failure too.
     */
    override fun onDataLoad(status: Int, list: List<P2DPurchasePrintListRespBean>?) {
        if (mPage.currentPage == 1) {
            mSrlRefresh.finishRefresh()
        } else {
            mSrlRefresh.finishLoadMore()
        }
        if (status == 0) {
            if (mPage.currentPage == 1) {
                mAdapter.refreshData(list)
            } else {
                mAdapter.appendData(list)
            }
            // list!! relies on the presenter sending a list whenever status is 0. Load more stays
            // on only after a full page: 200 rows keeps it on, 150 turns it off.
            mSrlRefresh.setEnableLoadMore(list!!.size >= mPage.pageSize)
        } else if (mPage.currentPage > 1) {
            // Undoes the increment from onLoadMore. For example, if page 3 fails, currentPage goes
            // back to 2 and the next pull asks for 3 again. A failed page 1 keeps the rows already
            // shown.
            mPage.currentPage--
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are also forwarded to the filter panel through onActivityResult_2.
        mVSearch.onActivityResult_2(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // While the panel's canBack returns false, the back press is swallowed and the activity
        // stays open.
        if (!mVSearch.canBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Going back to page 1 makes onDataLoad close the refresh indicator and replace the rows.
        mPage.currentPage = 1
        mPresenter.loadData(mReqBean, mPage)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number goes up before the request; onDataLoad lowers it again if the page
        // fails.
        mPage.currentPage++
        mPresenter.loadData(mReqBean, mPage)
    }
}
