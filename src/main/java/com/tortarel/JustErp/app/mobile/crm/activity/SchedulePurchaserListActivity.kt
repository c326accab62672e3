/*
 * A screen that lets the user pick a purchase order for a purchaser and supplier pair and returns
 * the chosen po_id to the caller as the activity result. onCreate reads the ids, builds the list
 * and loads page 1. Pull-to-refresh and load-more both change the shared mPage and then call the
 * same loader. The response handler either replaces the list for page 1 or appends to it, then
 * decides whether more pages can be loaded.
 */
package com.tortarel.JustErp.app.mobile.crm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.crm.model.SchedulePurchaserRespBean
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ScheduleReqBean
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SchedulePurchaserListActivity : MobileBaseActivity(), View.OnClickListener, OnRefreshLoadMoreListener {
    @Autowired
    @JvmField
    var purchaserCoId: String? = null
    @Autowired
    @JvmField
    var supplierCoId: String? = null
    @Autowired
    @JvmField
    var supplierId: Int = 0

    private lateinit var titleTxt: TextView
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Holds every page loaded so far, and the adapter is refilled from it after each response.
     */
    private var mList = ArrayList<SchedulePurchaserRespBean>()
    /**
     * Page 1 with 50 rows per page; the refresh and load-more callbacks change currentPage, and
     * loadPurchaseList reads this object when it builds the request.
     */
    private val mPage = BaseReqBean.PageBean(1, 50)
    private lateinit var mAdapter: BaseRecyclerAdapter<SchedulePurchaserRespBean>
    private lateinit var mSrlRefresh: SmartRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sechedule_purchase_list)
        handleIntent()
        initView()
        loadPurchaseList()
    }

    private fun handleIntent() {
        // When the intent lacks this extra, the ids are read straight from the extras; otherwise
        // the fields keep their current values.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            purchaserCoId = intent.getStringExtra("PurchaserCoId")
            supplierCoId = intent.getStringExtra("SupplierCoId")
            // Defaults to 0 when the extra is missing.
            supplierId = intent.getIntExtra("SupplierId", 0)
        }
    }

    private fun initView() {
        titleTxt = findViewById(R.id.top_title)
        titleTxt.text = "选择采购单"
        mRecyclerView = findViewById(R.id.rcv_date)
        mSrlRefresh = findViewById(R.id.srl_refresh)
        mSrlRefresh.setOnRefreshLoadMoreListener(this)

        findViewById<View>(R.id.top_back_btn).setOnClickListener(this)

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseRecyclerAdapter<SchedulePurchaserRespBean>(this, R.layout.item_schedule_purchase_sample_list) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: SchedulePurchaserRespBean) {
                holder.setText(R.id.item_po_id, item.po_id.toString())
                holder.setText(R.id.item_seller, item.seller)
                holder.setText(R.id.item_created, item.created)
                holder.setText(R.id.item_remark, item.remark)

                // Tapping a row puts its po_id into a result Intent with RESULT_OK and closes the
                // screen.
                holder.itemView.setOnClickListener {
                    Intent().run {
                        putExtra("po_id", item.po_id)
                        setResult(Activity.RESULT_OK, this)
                        finish()
                    }
                }
            }
        }
        mRecyclerView.adapter = mAdapter
    }

    private fun loadPurchaseList() {
        JustRequestUtil.postWebapiList(
                this,
                "/webapi/WmsApi/Purchase/GetSupplierPurchases",
                BaseReqBean(ScheduleReqBean(purchaserCoId, supplierCoId, supplierId), mPage),
                object : DataListListener<SchedulePurchaserRespBean>() {
                    override fun onSuccess(eventId: Int, response: BaseListResponse<SchedulePurchaserRespBean>) {
                        // An unsuccessful response or one without data shows the server message,
                        // or a fixed fallback text when the message is empty.
                        if (!response.isSuccess() || !response.hasData()) {
                            DialogJst.showError(this@SchedulePurchaserListActivity, if (StringUtil.isEmpty(response.msg)) "暂无采购单信息" else response.msg, 4)
                        } else {
                            // Page 1 clears earlier rows so a refresh replaces the list; any later
                            // page is appended.
                            when (mPage.currentPage) {
                                1 -> {
                                    mList.clear()
                                    mSrlRefresh.finishRefresh()
                                }
                                else -> {
                                    mSrlRefresh.finishLoadMore()
                                }
                            }
                            // A short page means the last one: with pageSize 50, a reply of 50
                            // rows keeps load-more on, while 37 rows turns it off.
                            mSrlRefresh.setEnableLoadMore(
                                    when {
                                        response.data.size < mPage.pageSize -> false
                                        else -> true
                                    })
                            mList.addAll(response.data)
                            // Passes the whole accumulated list, not only the new page.
                            mAdapter.clearAndAddList(mList)
                        }
                    }

                    override fun onFailure(eventId: Int, response: BaseListResponse<SchedulePurchaserRespBean>?) {
                    }
                })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_back_btn -> {
                finish()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // currentPage must be reset before the call because loadPurchaseList sends mPage as it
        // stands.
        mPage.apply {
            currentPage = 1
            loadPurchaseList()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPage.apply {
            // Moves to the next page before requesting it, so the page-1 check in the response
            // handler appends instead of clearing.
            currentPage += 1
            loadPurchaseList()
        }
    }
}
