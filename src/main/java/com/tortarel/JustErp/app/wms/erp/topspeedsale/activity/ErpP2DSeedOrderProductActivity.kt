/*
 * Lets the user pick order products for seeding. It fetches a category tree from
 * LoadBindManagerCategory and turns it into a filter tree for P2DOrderProductSearchView. The tree
 * is built once per seed status, with counts rolled up and an entry with a null name prepended at
 * each level by findFirst, findSecond and findArea. Choosing a filter stores it in mSearchBean,
 * shows it as text and reloads page 1 of LoadBindManagerSku, which is paged by the shared mPage.
 * Row taps, the select-all icon and the count label stay in step, and confirming returns the
 * selected sku ids, the filter's areas and the filter itself.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.OrderProductFilterBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.OrderProductResultBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request.P2DOrderProductReqBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.P2DOrderProductBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.P2DOrderProductRespBean
import com.tortarel.JustErp.app.wms.erp.topspeedsale.view.P2DOrderProductSearchView
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 精订单播种选择商品
 */
class ErpP2DSeedOrderProductActivity : ErpBaseActivity(), View.OnClickListener, OnRefreshLoadMoreListener {

    /**
     * Shared by the filter listener, refresh and load more: pages start at 1 and hold up to 200
     * rows, and that size also decides whether load more stays enabled.
     */
    private val mPage = BaseReqBean.PageBean(1, 200)

    private lateinit var mIvFilterExpend: ImageView
    private lateinit var mTvFilter: TextView

    private lateinit var mRvProduct: RecyclerView
    private lateinit var mSrlRefresh: SmartRefreshLayout

    private lateinit var mVSearch: P2DOrderProductSearchView
    /**
     * Current filter; loadProductData and getSelectData dereference it with !!, so initData makes
     * sure it is set before any load can run.
     */
    private var mSearchBean: P2DOrderProductReqBean? = null

    private lateinit var mAdapter: BaseRecyclerAdapter<P2DOrderProductBean>

    private var mFilterSearchBean: OrderProductFilterBean? = null

    private lateinit var mTvSelectQty: TextView
    private lateinit var mIvSelectAll: ImageView
    /**
     * Mirrors the select-all icon and is written only through setSelectAll; selectAll with no
     * argument flips it.
     */
    private var isSelectAll: Boolean = false
    private lateinit var mCbSure: CpButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_seed_order_product)
        initView()
        initData()
    }

    private fun initView() {
        mIvFilterExpend = findViewById(R.id.iv_expend)
        mTvFilter = findViewById(R.id.tv_filter_value)
        mRvProduct = findViewById(R.id.rv_p2d_product)
        mSrlRefresh = findViewById(R.id.srl_refresh)

        mVSearch = findViewById(R.id.v_search)

        mTvSelectQty = findViewById(R.id.tv_select_qty)
        mIvSelectAll = findViewById(R.id.iv_select_all)
        mCbSure = findViewById(R.id.cb_sure)

        mIvFilterExpend.setOnClickListener(this)
        mIvSelectAll.setOnClickListener(this)
        mCbSure.setOnClickListener(this)
        mSrlRefresh.setOnRefreshLoadMoreListener(this)

        // Runs when the search view hands back a filter; the two flags decide whether the category
        // names take part in the summary text, but the bean is stored whole either way.
        mVSearch.setFilterListener { bean, isFirstVisible, isSecondVisible ->
            // 保存筛选条件
            mSearchBean = bean

            val searchBuild = StringBuilder()
                .append(bean.seedSataus)

            if (isFirstVisible) {
                searchBuild.append("/").append(bean.mainCategory)
            }

            if (isSecondVisible) {
                searchBuild.append("/").append(bean.secondCategory)
            }

            // Areas are joined with "、" after a single "/", so status "待播种" with areas [A, B] and
            // no visible categories reads "待播种/A、B"; an empty area list adds nothing.
            for (index in bean.areas.indices) {
                if (index == 0) {
                    searchBuild.append("/")
                }
                searchBuild.append(bean.areas[index])

                // 最后一个条件不添加符号
                if (index != bean.areas.size - 1) {
                    searchBuild.append("、")
                }
            }

            val searchStr = searchBuild.toString()
                .replace("※", "") // 替换※符号

            mTvFilter.text = searchStr

            // 刷新商品
            mPage.currentPage = 1
            // Any new filter restarts paging, since later pages of the old filter no longer fit.
            loadProductData()
        }
    }

    private fun initData() {
        initTitleLayout("选择订单商品")

        // The caller can pass back the filter this screen returned earlier under the same key, so
        // the last choice is restored; otherwise a fresh bean is built and init() is called on it.
        mSearchBean = intent.getSerializableExtra(KEY_ORDER_PRODUCT_FILTER) as P2DOrderProductReqBean?
        if (mSearchBean == null) {
            mSearchBean = P2DOrderProductReqBean()
            mSearchBean!!.init()
        }

        // 商品适配器初始化
        mAdapter = object : BaseRecyclerAdapter<P2DOrderProductBean>(this, R.layout.item_p2d_seed_order_product) {
            // Selection lives on the item (localIsSelect), not in the holder, so recycled rows
            // redraw their own state.
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: P2DOrderProductBean) {
                holder.setText(R.id.tv_sku_name, item.name)
                holder.setText(R.id.tv_sku_id, item.skuId)
                holder.setText(R.id.tv_qty, item.qty.toString())

                ImageLoaderManager.loadImage(
                        this@ErpP2DSeedOrderProductActivity,
                        item.pic,
                        holder.getView(R.id.iv_sku_icon) as ImageView)

                (holder.getView(R.id.iv_sku_select) as ImageView)
                        .setImageResource(if (item.localIsSelect) R.drawable.ico_statusok else R.drawable.ico_status_cancel)

                // Flips only this row's flag and icon, then onSelectChanged recounts the whole
                // list to update the label and the select-all icon.
                holder.itemView.setOnClickListener {
                    item.localIsSelect = !item.localIsSelect
                    (holder.getView(R.id.iv_sku_select) as ImageView)
                            .setImageResource(if (item.localIsSelect) R.drawable.ico_statusok else R.drawable.ico_status_cancel)
                    onSelectChanged()
                }
            }
        }

        // 商品列表初始化
        mRvProduct.layoutManager = LinearLayoutManager(this)
        mRvProduct.adapter = mAdapter

        // 加载搜索数据
        loadSearchData()
    }

    /**
     * 加载搜素数据
     */
    private fun loadSearchData() {
        // Called on start and again each time the filter icon is tapped. On success the view gets
        // the built tree and opens on the current filter; a successful response with no data is
        // routed to onFailure and shows the server message or a default one.
        JustRequestUtil.postWebapi(this,
                "/webapi/WmsApi/PDAP2DSkuSn/LoadBindManagerCategory",
                object : DataListener<P2DOrderProductRespBean>() {
                    override fun onSuccess(eventId: Int, response: BaseResponse<P2DOrderProductRespBean>) {
                        if (response.isSuccess && response.hasData() && response.data.data != null) {
                            mVSearch.setData(transformData(response.data))
                            mVSearch.show(mSearchBean)
                        } else {
                            onFailure(eventId, response)
                        }
                    }

                    override fun onFailure(eventId: Int, response: BaseResponse<P2DOrderProductRespBean>) {
                        DialogJst.showError(this@ErpP2DSeedOrderProductActivity,
                                if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3)
                    }
                })
    }

    /**
     * 转换成筛选条件数据
     */
    private fun transformData(resp: P2DOrderProductRespBean): OrderProductFilterBean {
        // Builds three separate trees, one per status: null (all), 待播种 and 已播种. Category and area
        // beans are made anew for each status, so their counts never mix.
        val data = OrderProductFilterBean()

        val statusBean1 = OrderProductFilterBean.StatusBean(null)
        val statusBean2 = OrderProductFilterBean.StatusBean("待播种")
        val statusBean3 = OrderProductFilterBean.StatusBean("已播种")

        data.statusList.add(statusBean1)
        data.statusList.add(statusBean2)
        data.statusList.add(statusBean3)

        for (statusBean in data.statusList) {
            for (firstBean in resp.data) {

                val firstCategory = OrderProductFilterBean.FirstCategoryBean(firstBean.categoryName)
                for (secondBean in firstBean.secondCategory) {
                    val secondCategory = OrderProductFilterBean.SecondCategoryBean(secondBean.categoryName)

                    for (areaBean in secondBean.areas) {
                        val areaCategory = OrderProductFilterBean.AreaBean(areaBean.area)

                        // 过滤数据
                        val numQty = when (statusBean.status) {
                            "待播种" -> areaBean.noSeedCount
                            "已播种" -> areaBean.seedCount
                            else -> areaBean.noSeedCount + areaBean.seedCount
                        }

                        // Counts follow the status: an area with noSeedCount 3 and seedCount 2
                        // shows 5 under all, 3 under 待播种 and 2 under 已播种. Zero-count areas are
                        // dropped, and so are second and first categories whose summed qty stays
                        // 0.
                        if (numQty > 0) {
                            areaCategory.qty = numQty
                            secondCategory.areas.add(areaCategory)
                            secondCategory.qty += numQty
                        }
                    }

                    // 过滤数据
                    if (secondCategory.qty > 0) {
                        firstCategory.secondCategories.add(secondCategory)
                        firstCategory.qty += secondCategory.qty
                    }
                }

                // 过滤数据
                if (firstCategory.qty > 0) {
                    statusBean.firstCategories.add(firstCategory)
                    statusBean.qty += firstCategory.qty
                }
            }
        }

        // 在首位加入全部汇总
        for (statusBean in data.statusList) {
            // The all-entry goes to index 0 of each status, so the search view sees it first.
            statusBean.firstCategories.add(0, findFirst(statusBean))
        }

        return data
    }

    /**
     * 汇总全部一级分类
     */
    private fun findFirst(statusBean: OrderProductFilterBean.StatusBean): OrderProductFilterBean.FirstCategoryBean {
        // Builds the all-first-category for a status by merging every first category's seconds and
        // areas by name with StringUtil.equals. As a side effect it prepends an all-second to
        // every first category, and through findSecond an all-area to every second category.
        val firstCategory = OrderProductFilterBean.FirstCategoryBean(null)
        // The "all" second category, with its "all" area, is there even when no first category is
        // under it. It is summed here while secondCategories is still empty, so it starts at 0.
        firstCategory.secondCategories.add(findSecond(firstCategory))

        for (firstBean in statusBean.firstCategories) {
            firstCategory.qty += firstBean.qty
            // Must run before the loop below, so the new all-second of this first category is
            // merged too and its area totals reach the all-first's all-second.
            firstBean.secondCategories.add(0, findSecond(firstBean))

            for (secondBean in firstBean.secondCategories) {
                // Looks for a second category of the same name already collected; a new name is
                // appended, so the order is that of first appearance.
                var secondCategory = firstCategory.secondCategories.firstOrNull {
                    StringUtil.equals(secondBean.category, it.category)
                }
                if (secondCategory == null) {
                    secondCategory = OrderProductFilterBean.SecondCategoryBean(secondBean.category)
                    firstCategory.secondCategories.add(secondCategory)
                }

                secondCategory.qty += secondBean.qty

                for (areaBean in secondBean.areas) {
                    var areaCategory = secondCategory.areas.firstOrNull {
                        StringUtil.equals(areaBean.area, it.area)
                    }

                    if (areaCategory == null) {
                        areaCategory = OrderProductFilterBean.AreaBean(areaBean.area)
                        secondCategory.areas.add(areaCategory)
                    }

                    areaCategory.qty += areaBean.qty
                }
            }
        }

        return firstCategory
    }

    /**
     * 汇总全部二级分类
     */
    private fun findSecond(firstCategory: OrderProductFilterBean.FirstCategoryBean): OrderProductFilterBean.SecondCategoryBean {
        // Sums a first category's seconds into one entry with a null name. For seconds S1 (A:3,
        // B:2) and S2 (A:4) the result has qty 9 and areas A:7 and B:2. Along the way S1 gets an
        // all-area of 5 and S2 one of 4.
        val secondCategory = OrderProductFilterBean.SecondCategoryBean(null)
        // The "all" area is there even when no second category is under it.
        secondCategory.areas.add(OrderProductFilterBean.AreaBean(null))

        for (secondBean in firstCategory.secondCategories) {
            secondCategory.qty += secondBean.qty
            // Inserted before the area loop so each second's new all-area is also merged into this
            // entry.
            secondBean.areas.add(0, findArea(secondBean))

            for (areaBean in secondBean.areas) {
                var areaCategory = secondCategory.areas.firstOrNull {
                    StringUtil.equals(areaBean.area, it.area)
                }

                if (areaCategory == null) {
                    areaCategory = OrderProductFilterBean.AreaBean(areaBean.area)
                    secondCategory.areas.add(areaCategory)
                }

                areaCategory.qty += areaBean.qty
            }
        }

        return secondCategory
    }

    /**
     * 汇总全部区域
     */
    private fun findArea(secondCategory: OrderProductFilterBean.SecondCategoryBean): OrderProductFilterBean.AreaBean {
        // Plain sum of a second category's area counts; it is called before the all-area is
        // inserted at index 0, so that entry is not counted twice.
        val areaCategory = OrderProductFilterBean.AreaBean(null)

        for (areaBean in secondCategory.areas) {
            areaCategory.qty += areaBean.qty
        }

        return areaCategory
    }

    /**
     * 加载订单商品列表
     */
    private fun loadProductData() {
        // Sends the current filter's request together with mPage. The list callbacks read
        // mPage.currentPage to tell a refresh from a load more.
        JustRequestUtil.postWebapiList(this,
                "/webapi/WmsApi/PDAP2DSkuSn/LoadBindManagerSku",
                BaseReqBean(mSearchBean!!.buildRequest(), mPage),
                object : DataListListener<P2DOrderProductBean>() {
                    override fun onSuccess(eventId: Int, response: BaseListResponse<P2DOrderProductBean>) {
                        if (response.isSuccess && response.hasData()) {
                            // Page 1 replaces the list and clears every selection, so the count
                            // restarts at 0.
                            if (mPage.currentPage == 1) {
                                mSrlRefresh.finishRefresh()
                                mAdapter.clearAndAddList(response.data)

                                // 全不选
                                selectAll(false)
                            } else {
                                mSrlRefresh.finishLoadMore()
                                mAdapter.appendList(response.data)
                            }

                            // A page shorter than 200 rows is taken as the last one and turns load
                            // more off.
                            mSrlRefresh.setEnableLoadMore(response.data.size >= mPage.pageSize)

                            // 初始化全选
                            if (response.data.isNotEmpty()) {
                                // After rows arrive the select-all icon is set to off, since new
                                // rows may not be selected.
                                setSelectAll(false)
                            }
                        } else {
                            onFailure(eventId, response)
                        }
                    }

                    override fun onFailure(eventId: Int, response: BaseListResponse<P2DOrderProductBean>) {
                        if (mPage.currentPage == 1) {
                            mSrlRefresh.finishRefresh()
                        } else {
                            mSrlRefresh.finishLoadMore()
                        }
                        // Undoes the increment from onLoadMore, so the next load more asks for the
                        // same page again; page 1 is left as is.
                        if (mPage.currentPage > 1) mPage.currentPage--
                        DialogJst.showError(this@ErpP2DSeedOrderProductActivity,
                                if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3)
                    }
                })
    }

    override fun onBackPressed() {
        // When the search view reports that it cannot go back, the press is consumed and the
        // screen stays open.
        if (!mVSearch.canBack()) {
            return
        }

        super.onBackPressed()
    }

    override fun onClick(v: View) {
        if (v == mIvFilterExpend) {
            // 展开筛选搜索
            if (mFilterSearchBean == null) {
                // Tapping the filter icon reloads the category tree from the server and then opens
                // the search view on the current filter.
                loadSearchData()
            } else {
                mVSearch.show(mSearchBean)
            }
        } else if (v == mIvSelectAll) {
            // 全选
            selectAll()
        } else if (v == mCbSure) {
            // 确定
            val intent = Intent()
            val result = this.getSelectData()
            // Extras are added only when something is selected; with no selection the caller still
            // gets RESULT_OK but no product or filter extras.
            if (result.skuList.isNotEmpty()) {
                intent.putExtra(KEY_ORDER_PRODUCT_BEAN, this.getSelectData())
                intent.putExtra(KEY_ORDER_PRODUCT_FILTER, mSearchBean)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()

            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPage.currentPage = 1
        loadProductData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Moves to the next page before the request; onFailure steps back if it fails.
        mPage.currentPage++
        loadProductData()
    }

    /**
     * 选择变化
     */
    fun onSelectChanged() {
        // Counts selected rows and checks whether any row is unselected; on an empty list the icon
        // would read as all selected with a count of 0.
        var qty = 0
        var isAllSelect = true

        for (bean in getAdapterData()) {
            if (bean.localIsSelect) {
                qty++
            } else {
                isAllSelect = false
            }
        }

        mTvSelectQty.text = qty.toString()
        setSelectAll(isAllSelect)
    }

    /**
     * 全选
     */
    private fun selectAll(isSelect: Boolean = !isSelectAll) {
        // Sets every row's flag and redraws the list, then shows either the full row count or 0
        // without walking the rows again.
        setSelectAll(isSelect)
        getAdapterData().forEach { it.localIsSelect = isSelect }
        mAdapter.notifyDataSetChanged()

        mTvSelectQty.text = if (isSelect) getAdapterData().size.toString() else "0"
    }

    /**
     * 设置全选UI
     */
    private fun setSelectAll(isAllSelect: Boolean) {
        isSelectAll = isAllSelect
        mIvSelectAll.setImageResource(if (isSelectAll) R.drawable.ico_statusok else R.drawable.ico_status_cancel)
    }

    /**
     * 获取选择的商品
     */
    private fun getSelectData(): OrderProductResultBean {
        val data = OrderProductResultBean()
        for (bean in this.getAdapterData()) {
            if (bean.localIsSelect) {
                data.skuList.add(bean.skuId)
            }
        }
        // The areas come from the current filter, not from the selected rows, so they are the same
        // whatever rows are picked.
        data.areas.addAll(mSearchBean!!.buildRequest().areas)
        return data
    }

    /**
     * 获取订单商品数据
     */
    private fun getAdapterData(): List<P2DOrderProductBean> {
        // Never returns null, so callers can loop over it before any data has loaded.
        return if (mAdapter.getmData() == null) ArrayList() else mAdapter.getmData()
    }

    companion object {
        /**
         * KEY_ORDER_PRODUCT_FILTER is read in initData and written on confirm, so the same filter
         * can travel out to the caller and back in.
         */
        const val KEY_ORDER_PRODUCT_BEAN = "orderProductBean" // 订单商品
        const val KEY_ORDER_PRODUCT_FILTER = "orderProductFilter" // 订单商品筛选条件
    }
}
