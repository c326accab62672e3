/*
 * Lets the user pick an allocation document from a paged, searchable list and returns its IoId
 * under "io_id" with RESULT_OK. The search text is sent as skuId, skuCode or lid, depending on
 * mSearchType, which the drop-down menu sets. Pressing enter, pulling to refresh and the first
 * load all reset PageIndex to 1, while load-more increments it. loadData posts a ReqBean as JSON
 * to "GetInoutItemSkuByPage". Its callback replaces mData on page 1 and appends on later pages,
 * then renderData stops the refresh animations and pushes mData to the adapter.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.allocate.adapter.AllocateListAdapter
import com.tortarel.JustErp.app.wms.erp.allocate.model.AllocateBean
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.util.ArrayList
import java.util.LinkedList

class AlloctListActivity : ErpBaseActivity(), View.OnClickListener, OnRefreshLoadMoreListener {

    companion object {
        /**
         * These ids are also the ids of the menu items, so onSearchTypeChanged can store a picked
         * item's id directly in mSearchType.
         */
        private const val TYPE_SKU = 1
        private const val TYPE_SKU_69 = 2
        private const val TYPE_EXP = 3

        private const val PageSize: Int = 10
    }

    private var mSearchType = TYPE_SKU//1，按商品编码，2，按69码，3按物流单号
    /**
     * One-based page counter shared by every load path; the callbacks read it after the request
     * returns.
     */
    private var PageIndex = 1
    private lateinit var mSearchEdit: EditText
    private lateinit var mSkulistScan: ImageView
    private lateinit var mSearchtypeTV: TextView
    private lateinit var mSearchTypeBtn: View
    private lateinit var mRecyclerView: RecyclerView
    private var mMenuPop: CommonMenuPop? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alloct_list_layout)
        initView()
        initData()
    }

    private fun initView() {
        setTitle("选择调拨单")
        mSearchEdit = findViewById(R.id.search_keywords_text)
        mSkulistScan = findViewById(R.id.skulist_scan)
        mSearchtypeTV = findViewById(R.id.tv_keytype)
        mSearchTypeBtn = findViewById(R.id.layout_keytype_select)
        mSearchTypeBtn.setOnClickListener(this)
        // mRefreshLayout is lateinit and declared further down; it is assigned here, before
        // initData triggers the first load that uses it.
        mRefreshLayout = findViewById(R.id.swipeLayout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mRefreshLayout.setEnableLoadMore(true)
        mRefreshLayout.setEnableRefresh(true)
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The listener returns true for every action, so the editor action is consumed whether or
        // not it was an enter key.
        mSearchEdit.setOnEditorActionListener({ v, actionId, event ->
            if (isKeyEnterNew(actionId, event)) {
                PageIndex = 1
                loadData()
            }
            true
        })
    }

    private fun initData() {
        // The adapter must be attached before onRefresh below starts the first load, because
        // renderData pushes data into it.
        mAdapter = AllocateListAdapter(this)
        mRecyclerView.adapter = mAdapter
        mAdapter?.setOnItemClickListener {
            val data = Intent()
            data.putExtra("io_id", it.IoId);
            setResult(RESULT_OK, data);
            finish();
        }

        // Calling onRefresh directly starts the first load at page 1; the layout argument is not
        // used.
        onRefresh(mRefreshLayout)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before the request. The callbacks undo it when the page fails or comes back
        // empty: if page 3 is empty, PageIndex returns to 2, so the next load-more asks for page 3
        // again.
        PageIndex++
        loadData()
    }

    private var mData: MutableList<AllocateBean>? = null
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private var mAdapter: AllocateListAdapter? = null
    override fun onRefresh(refreshLayout: RefreshLayout) {
        PageIndex = 1
        loadData()
    }

    /**
     * Request body. Fields that loadData does not set keep their defaults. For example, a 69-code
     * search for "ABC" on page 2 sends skuCode "ABC", skuId "", lid "", pageIndex 2 and pageSize
     * 10.
     */
    class ReqBean() {
        var skuId: String? = ""
        var skuCode: String? = ""//69码
        var lid: String = ""
        var pageIndex: Int = 1;
        var pageSize: Int = 10
    }

    private fun loadData() {
        val reqBean = ReqBean().apply {
            this.pageIndex = PageIndex
            this.pageSize = PageSize
        }
        // Only one field receives the trimmed text, chosen by the current search type.
        if (mSearchType == TYPE_SKU) {
            reqBean.skuId = mSearchEdit.text.toString().trim();
        } else if (mSearchType == TYPE_SKU_69) {
            reqBean.skuCode = mSearchEdit.text.toString().trim();
        } else if (mSearchType == TYPE_EXP) {
            reqBean.lid = mSearchEdit.text.toString().trim();
        }

        val params = LinkedList<Any>()
        params.add(JSONObject.toJSONString(reqBean))

        JustRequestUtil.post(this, "/app/wms/allocate/allocate.aspx", "GetInoutItemSkuByPage", params, object : RequestCallBack<Any>() {
            override fun onSuccess(t: Any?, msg: String?) {
                // The payload is parsed into a JSON array first, then converted into AllocateBean
                // items.
                val jsonArray = com.alibaba.fastjson.JSON.parseArray(t.toString())
                val list = com.alibaba.fastjson.JSON.parseArray(jsonArray?.toString(), AllocateBean::class.java)

                if (mData == null) {
                    mData = ArrayList()
                }
                // Page 1 replaces the list and clears the adapter's open state; later pages append
                // to it.
                if (PageIndex == 1) {
                    mData?.clear()
                    mAdapter?.clearOpenStatus()
                }
                if (PageIndex > 1 && (null == list || list.isEmpty())) {
                    PageIndex--
                }
                if (list != null) {
                    mData?.addAll(list)
                }
                renderData()
            }

            override fun onFailure(code: Int, msg: String?) {
                // Rolls back the load-more increment so that a retry asks for the same page.
                if (PageIndex > 1) {
                    PageIndex--
                }
                // Both animations are stopped, whichever one started this load.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                showToast(msg)
            }

        })
    }


    override fun onClick(v: View?) {
        if (v === mSearchTypeBtn) {
            showMenuPop(v)
        }
    }

    private fun renderData() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mAdapter?.setData(mData)
        // The notice appears whenever the accumulated list is empty, including after a refresh
        // that returns nothing.
        if (mData == null || mData!!.isEmpty()) {
            showToast("暂无数据，请稍候再试")
        }
    }


    private fun showMenuPop(anchor: View?) {
        val list = ArrayList<CommonPopItemBean>()
        list.add(CommonPopItemBean(TYPE_SKU, "商品编码"))
        list.add(CommonPopItemBean(TYPE_SKU_69, "国标码"))

        // The popup is created once and reused; its items and listener are replaced each time it
        // opens.
        if (mMenuPop == null) {
            mMenuPop = CommonMenuPop(this, 1L, 1)
        }
        mMenuPop?.setData(list)
        mMenuPop?.setOnPopItemClickedListener(object : CommonMenuPop.onPopItemClickListener {
            override fun onPopItemClick(position: Int, id: Int, item: CommonPopItemBean) {
                // Looks the item up by position in the same list that was just given to the popup.
                onSearchTypeChanged(list[position])
            }
        })
        mMenuPop?.showAsDropDown(anchor!!)
    }

    private fun onSearchTypeChanged(postPopItemBean: CommonPopItemBean) {
        // Only the state and the label change; results reload on the next enter, refresh or
        // load-more.
        mSearchType = postPopItemBean.id
        mSearchtypeTV.text = postPopItemBean.getTitle()
    }

}
