/*
 * Shows a paged, pull-to-refresh list of inbound purchase storage records for one company, loaded
 * from a WMS endpoint. onCreate wires the views, reads the company from the launching intent and
 * then calls loadData. loadData builds a JSON query from pageIndex, pageSize and the optional
 * searchModel and posts it, and its handler callback fills the shared list that
 * PurchaserStorageAdaptr displays. Refresh, load-more, a returned search and a returned detail
 * screen all reach loadData after adjusting pageIndex, so pageIndex and searchModel are the state
 * every request reads.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaserStorageAdaptr
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseSearchModel
import com.tortarel.JustErp.app.mobile.page.supply.bean.StorageBean
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.qiniu.util.StringUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.util.LinkedList

/**
 * 采购入库单
 */
class PurchaserStorageActivity : MobileBaseActivity(), View.OnClickListener, OnRefreshLoadMoreListener, PurchaserStorageAdaptr.OnItemClickListener {
    var mAdapter: PurchaserStorageAdaptr? = null
    /**
     * 1-based page number sent with every request; page 1 replaces the list contents, while higher
     * pages append to it.
     */
    var pageIndex = 1
    var pageSize = 10
    /**
     * Handed to the adapter by reference in initData, so the callback changes it in place and then
     * notifies the adapter rather than replacing it.
     */
    var list: ArrayList<StorageBean> = ArrayList()
    var position: Int = 0
    val TAG = "PurchaserStorageActivity"
    var searchImg: ImageView? = null
    /**
     * Filters returned by PurchaseSearchActivity; while null, loadData sends only the paging
     * fields.
     */
    var searchModel: PurchaseSearchModel? = null
    /**
     * Parsed from the launching intent, then sent as the first argument of each request and passed
     * on to the detail screen.
     */
    var companyid = 0
    var name: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchaser_storage)
        // initData issues the first request, so the refresh listener and list layout are set up
        // before it runs.
        initView()
        initData()
    }

    private fun initView() {
        searchImg =
            findViewById(R.id.top_home_btn)
        // The shared top bar button is reused as the search entry, given a search icon and made
        // visible.
        searchImg?.setImageResource(R.drawable.search_96)
        searchImg?.visibility = View.VISIBLE
        searchImg?.setOnClickListener(this)
        val refreshLayout: SmartRefreshLayout =
            findViewById(R.id.refreshLayout)
        // Pull-down and pull-up both come back to this activity through onRefresh and onLoadMore.
        refreshLayout.setOnRefreshLoadMoreListener(this)
        val rvList: RecyclerView =
            findViewById(R.id.rvList)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvList.layoutManager = layoutManager
    }

    private fun initData() {
        // The intent must carry companyid as a numeric string; a missing extra or non-numeric text
        // throws here before anything loads.
        companyid = intent.getStringExtra("companyid")!!.toInt()
        name = intent.getStringExtra("name")
        initTitleLayout(name)
        mAdapter = PurchaserStorageAdaptr(this, list)
        mAdapter?.setOnItemClick(this)
        val rvList: RecyclerView = findViewById(R.id.rvList)
        rvList.adapter = mAdapter
        loadData()
    }

    override fun onClick(v: View?) {
        if (v == searchImg) {
            val intent = Intent()
            // Request code 101 routes the search result to onActivityResult; the current
            // searchModel, possibly null, goes along so the search screen receives the filters in
            // effect.
            intent.putExtra("typeRoute", 1)
            intent.putExtra("searchModel", searchModel)
            intent.putExtra("showSupplier", false)
            intent.setClass(this, PurchaseSearchActivity::class.java)
            startActivityForResult(intent, 101)
            this@PurchaserStorageActivity.overridePendingTransition(
                R.anim.anim_from_right,
                R.anim.anim_to_left
            )
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advances before loading; if that request fails, the callback steps back, e.g. page 2
        // fails and returns to 1, so the next load-more asks for page 2 again.
        pageIndex++
        loadData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Back to the first page, whose successful response clears the list before adding rows.
        pageIndex = 1
        loadData()
    }

    override fun onClick(position: Int, view: View) {
        this.position = position
        val intent = Intent()
        intent.setClass(this, PurchaserStorageDetailActivity::class.java)
        // The tapped row's io_id identifies the record; with request code 100, a RESULT_OK return
        // reloads from page 1.
        intent.putExtra("ioId", list[position].io_id )
        intent.putExtra("companyid", companyid)
        startActivityForResult(intent, 100)
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
    }


    private fun loadData() {
        // Argument order is fixed for the call: companyid first, then the query serialized as a
        // JSON string.
        val args: MutableList<Any> = LinkedList<Any>()
        args.add(companyid)
        val `object` = JSONObject()
        `object`["pageSize"] = pageSize
        `object`["pageIndex"] = pageIndex
        // Each filter is added only when non-empty, so blank search fields never narrow the query.
        if (searchModel != null) {
            if (!StringUtils.isNullOrEmpty(searchModel!!.ioid)) `object`["ioId"] =
                searchModel!!.ioid
            if (!StringUtils.isNullOrEmpty(searchModel!!.po_id)) `object`["oId"] =
                searchModel!!.po_id!!
            if (!StringUtils.isNullOrEmpty(searchModel!!.sku_id)) `object`["skuId"] =
                searchModel!!.sku_id!!
            if (!StringUtils.isNullOrEmpty(searchModel!!.i_id)) `object`["iId"] =
                searchModel!!.i_id!!
            if (!StringUtils.isNullOrEmpty(searchModel!!.supplier_id)) `object`["supplierIid"] =
                searchModel!!.supplier_id
            if (!StringUtils.isNullOrEmpty(searchModel!!.supplier_sku_id)) `object`["supplierSkuId"] =
                searchModel!!.supplier_sku_id!!
            if (!StringUtils.isNullOrEmpty(searchModel!!.po_date_start)) `object`["dateStart"] =
                searchModel!!.po_date_start
                ?: null
            if (!StringUtils.isNullOrEmpty(searchModel!!.po_date_end)) `object`["dateEnd"] =
                searchModel!!.po_date_end
                ?: null
            // Only the two known status labels map to a presendStatus value (Confirmed or
            // WaitConfirm); any other label sends no status filter.
            if (!StringUtils.isNullOrEmpty(searchModel!!.statuStr)) {
                if (searchModel?.statuStr.equals("已确认")) {
                    `object`["presendStatus"] = "Confirmed"
                } else if (searchModel?.statuStr.equals("未确认")) {
                    `object`["presendStatus"] = "WaitConfirm"
                }
            }
        }

        args.add(`object`.toJSONString())
        // The response arrives as an AjaxInfo in the Handler message, handled on the looper of the
        // thread that created the Handler.
        WMSHttpUtil.postObject(
            "/mobile/service/o2o/supplier.aspx", "GetPurchaseInSupplier", args,
            this, object : Handler() {
                override fun handleMessage(msg: Message) {
                    try {
                        val info = msg.obj as AjaxInfo

                        if (info.IsSuccess) {
                            // Obj is expected to be a JSONArray; it is re-serialized and parsed
                            // into StorageBean rows.
                            val jRst = info.Obj as JSONArray
                            // Only the first page clears old rows, so load-more results accumulate
                            // after earlier pages.
                            if (pageIndex == 1)
                                list.clear()
                            this@PurchaserStorageActivity.list.addAll(
                                JSONObject.parseArray(jRst.toJSONString(), StorageBean::class.java)
                            )
                        } else {
                            DebugLog.e(TAG, info.ErrorMsg)
                            this@PurchaserStorageActivity.list.clear()
                            // Rolls the page back with a floor of 1; a failed refresh at page 1
                            // drops to 0 and is clamped back to 1.
                            pageIndex--
                            pageIndex = if (pageIndex <= 0) 1 else pageIndex
                        }
                    } catch (ex: Exception) {
                        DebugLog.e(TAG, ex.message)
                        // Any exception, such as an unexpected Obj type, rolls pageIndex back the
                        // same way but leaves the list as it was.
                        pageIndex--
                        pageIndex = if (pageIndex <= 0) 1 else pageIndex
                    } finally {
                        val refreshLayout: SmartRefreshLayout =
                            findViewById(R.id.refreshLayout)
                        // Both finish calls run in finally whatever the outcome, so neither
                        // indicator is left spinning after a failure.
                        refreshLayout.finishLoadMore()
                        refreshLayout.finishRefresh()
                        if (mAdapter != null) {
                            mAdapter!!.notifyDataSetChanged()
                        }
                        // The empty placeholder follows the list size after every response,
                        // including failures.
                        if (list.size <= 0) {
                            findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.layout_empty).visibility = View.GONE
                        }
                    }
                }
            }
        )
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers a reload; cancelling either screen leaves the list and filters
        // untouched.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                100->{
                    pageIndex = 1
                    loadData()
                }

                101 -> {
                    pageIndex = 1
                    // The returned model replaces the old filters entirely, and the list reloads
                    // from page 1 with them.
                    searchModel = data?.getSerializableExtra("searchModel") as PurchaseSearchModel
                    loadData()
                }
            }
        }
    }
}
