/*
 * Shows purchase SKU rows for a counting step, lets the user select them and submits the selection
 * for confirmation. The presenter loads pages using the shared mSearchBean and mPage and answers
 * through onDataLoad. Submissions are answered through onSubmitCheckLoad. Search criteria are
 * edited in P2DPurchaseListCheckSearchActivity and come back in onActivityResult, which replaces
 * mSearchBean and reloads from page 1. The adapter reports selection totals back through
 * onSelectChanged.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.adapter.P2DPurchaseListCheckAdapter
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchaseListCheckReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseListBean
import com.tortarel.JustErp.app.mobile.page.supply.presenters.P2DPurchaseListCheckPresenter
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.RoleUtil
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.gartanix.SelectConditionListView

import java.io.Serializable
import java.util.ArrayList

/**
 * This activity is the presenter's view, the adapter's listener, the click handler for every
 * button and the refresh/load-more listener, and it registers itself for each role in initView and
 * initData.
 */
class P2DPurchaseListCheckActivity : MobileBaseActivity(), P2DPurchaseListCheckPresenter.P2DPurchaseCheckView, P2DPurchaseListCheckAdapter.OnItemClickListener,
        View.OnClickListener, OnRefreshLoadMoreListener {

    private lateinit var mIvSearch: ImageView//查询功能
    private lateinit var mRvP2d: RecyclerView//列表
    private lateinit var mIvConditionArrow: ImageView//展开条件
    private lateinit var mIvSelectAll: ImageView//全选
    /**
     * False means the condition list is collapsed to a single line; onClick toggles it together
     * with the arrow rotation.
     */
    private var isExpand: Boolean = false//是否展开标志位
    private lateinit var mTvTotalQty: TextView
    private lateinit var mCbtReset: CpButton//重置
    private lateinit var mCbSure: CpButton//确认清点
    private lateinit var mSrlRefresh: SmartRefreshLayout
    private lateinit var mPresenter: P2DPurchaseListCheckPresenter
    private lateinit var mSclvConditionSelect: SelectConditionListView
    private lateinit var mTvExpendAll: TextView//一键展开/收缩
    private lateinit var mLlTotalPrice: LinearLayout
    private lateinit var mTvTotalPrice: TextView

    private val CODE_SEARCH: Int = 1000
    /**
     * Built during construction, before onCreate, with this activity passed for both arguments; it
     * calls back into onSelectChanged when the selection changes.
     */
    private var mAdapter: P2DPurchaseListCheckAdapter = P2DPurchaseListCheckAdapter(this, this)
    private var mSearchBean: P2DPurchaseListCheckReqBean = P2DPurchaseListCheckReqBean()
    /**
     * Mutated in place: refresh and a new search reset currentPage to 1, load-more increments it,
     * and a failed load rolls it back.
     */
    private val mPage: BaseReqBean.PageBean = BaseReqBean.PageBean(1, 200)
    /**
     * Read from shared preferences so the expand/shrink choice made in onClick survives across
     * launches of this screen.
     */
    private var isShrink: Boolean = JustSP.get().getBoolean("key_p2d_check_one_key_expend")//Sku是否收缩

    /**
     * Evaluated once when the activity is created; it decides whether the total price row is
     * visible and whether the adapter shows prices.
     */
    private val isHasPriceRole = RoleUtil.isHasSkuAction("查看成本价")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_purchase_list_check)
        initView()
        initData()
    }

    private fun initView() {
        initTitleLayout("快销清点")
        mIvSearch = findViewById(R.id.top_right_btn2)
        mIvConditionArrow = findViewById(R.id.iv_selected_conditions_arrow)
        mSclvConditionSelect = findViewById(R.id.sclv_select_conditions)
        mRvP2d = findViewById(R.id.rv_p2d)
        mIvSelectAll = findViewById(R.id.iv_select_all)
        mTvTotalQty = findViewById(R.id.tv_total_qty)
        mCbtReset = findViewById(R.id.cb_reset)
        mCbSure = findViewById(R.id.cb_check)
        mSrlRefresh = findViewById(R.id.srl_refresh)
        mTvExpendAll = findViewById(R.id.tv_one_key_expend)
        mLlTotalPrice = findViewById(R.id.ll_total_price)
        mTvTotalPrice = findViewById(R.id.tv_total_price)

        mRvP2d.layoutManager = LinearLayoutManager(this)
        mRvP2d.adapter = mAdapter
        mIvSearch.visibility = View.VISIBLE
        mIvSearch.setImageDrawable(resources.getDrawable(R.drawable.ic_white_search))
        mIvSearch.setOnClickListener(this)
        mIvConditionArrow.setOnClickListener(this)
        mIvSelectAll.setOnClickListener(this)
        mCbtReset.setOnClickListener(this)
        mCbSure.setOnClickListener(this)
        mTvExpendAll.setOnClickListener(this)
        mSrlRefresh.setOnRefreshLoadMoreListener(this)

        mSclvConditionSelect.setSingleLine(true)
        mSclvConditionSelect.setExpandView(mIvConditionArrow)

        mLlTotalPrice.visibility = if (isHasPriceRole) View.VISIBLE else View.GONE//展示总成本价
    }

    private fun initData() {
        // The label names the opposite action, so when SKUs are shrunk it offers to expand them.
        mTvExpendAll.text = getString(if (isShrink) R.string.on_key_expend else R.string.on_key_shrink)
        // Defaults must be set before loadData and updateCondition read the search bean's fields.
        mSearchBean.initDefault()
        mPresenter = P2DPurchaseListCheckPresenter(this)
        mPresenter.loadData(mSearchBean, mPage)
        // Shows a zero total until the adapter reports a selection.
        mTvTotalPrice.text = CurrencyUtil.getCurrencyFormat("0")

        mAdapter.setShrink(isShrink)//控制Sku展开与收缩
        mAdapter.setHasPriceRole(isHasPriceRole)//有价格权限
        updateCondition()
        bindPrintSearvice()
    }


    override fun onClick(v: View?) {
        if (v === mIvSearch) {
            val intent = Intent(this, P2DPurchaseListCheckSearchActivity::class.java)
            intent.putExtra("extra_data", mSearchBean as Serializable)
            startActivityForResult(intent, CODE_SEARCH)
        } else if (v === mIvConditionArrow) {
            // The arrow rotates according to the old state, then the flag flips; an expanded
            // condition list is shown multi-line.
            if (isExpand) {
                Animator.rotate(mIvConditionArrow, 0f, 180f)
            } else {
                Animator.rotate(mIvConditionArrow, 180f, 0f)
            }
            isExpand = !isExpand
            mSclvConditionSelect.setSingleLine(!isExpand)
        } else if (v === mIvSelectAll) {
            //全选操作
            mAdapter.selectAll()
        } else if (v === mCbtReset) {//重置操作
            // The count is reset only after the user confirms; cancelling leaves the data
            // untouched.
            DialogJst.sendConfrimMessage(this, "【重置】操作则将页面所有商品的“本次清点数”置为0，请确认", object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    mAdapter.reset()
                }

                override fun onCancel() {

                }
            })
        } else if (v === mCbSure) {
            // Sends the selected rows with the current search criteria; the outcome arrives in
            // onSubmitCheckLoad.
            mPresenter.submitCheck(mAdapter.getSelectData(), mSearchBean)
        } else if (v === mTvExpendAll) {
            // The new state is saved first, then the label and the adapter are updated to match
            // it.
            isShrink = !isShrink
            JustSP.get().putBoolean("key_p2d_check_one_key_expend", isShrink)
            mTvExpendAll.text = getString(if (isShrink) R.string.on_key_expend else R.string.on_key_shrink)
            mAdapter.shrinkChanged(isShrink)
        }
    }

    override fun getActivity(): MobileBaseActivity {
        return this
    }

    override fun onDataLoad(status: Int, datas: List<P2DPurchaseListBean.P2DSkuInfo>?) {
        // Page 1 can only come from a refresh or a new search, so this stops whichever indicator
        // the request started.
        if (mPage.currentPage == 1) {
            mSrlRefresh.finishRefresh()
        } else {
            mSrlRefresh.finishLoadMore()
        }
        if (status == 0) {
            // The first page replaces the list, even when it is empty, so old rows are cleared;
            // later pages are appended.
            if (mPage.currentPage == 1) {
                if (CommonUtil.isEmptyList(datas)) {
                    showToast("暂无快销清点数据")
                }
                mAdapter.refreshData(datas)
            } else {
                mAdapter.appendData(datas)
            }
            // Load-more stays enabled only when a full page came back; a page shorter than
            // pageSize means no further rows.
            mSrlRefresh.setEnableLoadMore(datas!!.size >= mPage.pageSize)
        } else {
            // This undoes the increment from onLoadMore so the next load-more retries the same
            // page; page 1 is never decremented.
            if (mPage.currentPage > 1) {
                mPage.currentPage--
            }
        }
    }

    override fun onSubmitCheckLoad(status: Int, datas: List<P2DPurchaseListBean.P2DSkuInfo>?) {
        // On success the adapter merges the returned rows; on failure the list is left as it was.
        if (status == 0 && datas != null) {
            showToast("清点确认成功")
            mAdapter.updateCheckData(datas)
        }
    }

    override fun getContext(): Context {
        return this
    }


    override fun showError(con: Any?, level: Int) {
        DialogJst.showError(mBaseActivity, con, level)
    }

    /**
     * Called by the adapter: num fills the quantity total, and the icon shows whether every row is
     * selected.
     */
    override fun onSelectChanged(num: Int, totalPrice: String, isAllSelect: Boolean) {
        mTvTotalQty.text = num.toString()
        mTvTotalPrice.text = CurrencyUtil.getCurrencyFormat(totalPrice)
        mIvSelectAll.setImageResource(if (isAllSelect) R.drawable.ico_statusok else R.drawable.ico_status_cancel)
    }

    /**
     * 页面结果返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or data-less results leave the current search unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        if (requestCode == CODE_SEARCH) {
            val searchData = data.getSerializableExtra("extra_data")
            // Only a result of the expected type replaces the criteria, then the list reloads from
            // page 1.
            if (searchData is P2DPurchaseListCheckReqBean) {
                this.mSearchBean = searchData
                updateCondition()
                mPage.currentPage = 1
                mPresenter.loadData(mSearchBean, mPage)
            }
        }
    }


    //更新搜索条件
    private fun updateCondition() {
        val data = ArrayList<String>()
        // The date range is always the first condition; the SKU id, the iId and each local
        // supplier name follow only when present.
        data.add("${mSearchBean.startTime} - ${mSearchBean.showEndTime()}")
        if (StringUtil.isNotEmpty(mSearchBean.skuId)) {
            data.add(mSearchBean.skuId)
        }
        if (StringUtil.isNotEmpty(mSearchBean.iId)) {
            data.add(mSearchBean.iId)
        }

        for (supplierNameL in mSearchBean.localSupplierNames) {
            data.add(supplierNameL)
        }

        mSclvConditionSelect.setConditionTextList(data)
    }

    /**
     * Pull-to-refresh reruns the current search from the first page.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        updateCondition()
        mPage.currentPage = 1
        mPresenter.loadData(mSearchBean, mPage)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request; onDataLoad steps it back if the load fails.
        mPage.currentPage++
        mPresenter.loadData(mSearchBean, mPage)
    }
}
