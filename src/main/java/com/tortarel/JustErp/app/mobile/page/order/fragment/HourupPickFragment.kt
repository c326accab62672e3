/*
 * Loads the pick details of a single inout order, shows each item with its per-bin pick quantities
 * and batch details, and lets the user redistribute quantities per bin before posting a check-out.
 * Control runs from onCreateView through initView and initAdapter into loadData, whose response
 * fills mData and mIoData and then calls refreshUI. Tapping an item's lack button runs
 * loadBinInfo, which merges fresh bin stock, carries over earlier entries and opens the dispatch
 * dialog; the dialog writes its result back into that item's binQtys. submit later reads the same
 * mData items, so dialog edits change what is posted. A successful submit reloads the order and
 * posts an OrderChangeEvent.
 */
package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.dialog.HourupDispatchQtyDialog
import com.tortarel.JustErp.app.mobile.page.order.dialog.HourupDispatchQtyDialog.OnQtyDispatchListener
import com.tortarel.JustErp.app.mobile.page.order.model.BinQtyList
import com.tortarel.JustErp.app.mobile.page.order.model.HourupPickIOItem
import com.tortarel.JustErp.app.mobile.page.order.model.HourupPickItem
import com.tortarel.JustErp.app.mobile.page.order.model.HourupPickItem.BinQtysEntity
import com.tortarel.JustErp.app.mobile.page.order.model.HourupPickResult
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderChangeEvent
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.DisplayUtil
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.net.URLDecoder
import java.util.ArrayList
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as both the pull-to-refresh listener and the click listener for the confirm button;
 * load-more is switched off, so onRefresh is the only listener path that reloads.
 */
class HourupPickFragment : HourupBaseFragment(), OnRefreshLoadMoreListener, View.OnClickListener {
    /**
     * URL-decoded order id taken from the arguments; stays empty when the argument is missing, and
     * loadData then sends an empty ioIds array.
     */
    private var mIoId: String = ""
    /**
     * Item rows of the current order; cleared and refilled on each successful load, edited in
     * place by the dispatch dialog, and read by submit.
     */
    private var mData: MutableList<HourupPickItem> = mutableListOf()
    var mAdapter: BaseRecyclerAdapter<HourupPickItem>? = null
    private lateinit var mRootView: View
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mOrderRv: RecyclerView
    private lateinit var mConfirmBtn: View
    /**
     * First entry of the server's o2oInoutsPickInfo list, or null when that list is empty; its
     * needPick flag controls whether the confirm button and each row's lack button are shown.
     */
    var mIoData: HourupPickIOItem? = null

    companion object {
        /**
         * Stores the id under "io_id", the key initView reads back.
         */
        fun newInstance(ioId: String): HourupPickFragment {
            val args = Bundle()
            args.putString("io_id", ioId)
            val fragment = HourupPickFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.fragment_hourup_order_pick, container, false)
        // Registration is paired with the unregister in onDestroyView, so it follows the view
        // lifecycle; the empty @Subscribe handler at the end gives the class the subscriber method
        // that EventBus requires for registration.
        EventBus.getDefault().register(this)
        initView()
        return mRootView
    }

    private fun initView() {
        mIoId = arguments?.getString("io_id") ?: ""
        // The one-argument URLDecoder.decode uses the platform default encoding; an empty id is
        // left as an empty string rather than decoded.
        mIoId = if (!StringUtil.isEmpty(mIoId)) URLDecoder.decode(mIoId) else ""

        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout)
        // onLoadMore is a no-op, so load-more stays disabled and only pull-to-refresh calls back
        // into loadData.
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mOrderRv = mRootView.findViewById(R.id.sku_list)
        mConfirmBtn = mRootView.findViewById(R.id.confirm_btn)
        mConfirmBtn.setOnClickListener(this)
        initAdapter()
    }

    private fun initAdapter() {
        val layoutManager = LinearLayoutManager(activity)
        mOrderRv.layoutManager = layoutManager
        // Adds a decoration in the line colour and, when attached to an activity, a second
        // transparent one sized at 8dp converted to pixels.
        mOrderRv.addItemDecoration(
            NormalItemDecoration(
                resources.getColor(R.color.line_color),
                1
            )
        )
        if (activity != null) {
            mOrderRv.addItemDecoration(
                NormalItemDecoration(
                    ContextCompat.getColor(requireActivity(), R.color.transparent),
                    DisplayUtil.dip2px(activity, 8f)
                )
            )
        }

        mAdapter = object : BaseRecyclerAdapter<HourupPickItem>(
            activity,
            R.layout.adapter_hourup_pick_item_layout
        ) {
            override fun bindData(
                holder: RecyclerViewHolder,
                position: Int,
                item: HourupPickItem
            ) {
                // A new nested adapter is built on every bind. It lists the item's bins with their
                // pickQty, which are the values the dispatch dialog edits.
                val binAdatper = object : BaseRecyclerAdapter<BinQtysEntity>(
                    activity,
                    R.layout.adapter_hourup_bin_batch_waitpick
                ) {
                    override fun bindData(
                        holder: RecyclerViewHolder,
                        position: Int,
                        binItem: BinQtysEntity
                    ) {
                        holder.setText(R.id.bin_tv, binItem.bin)
                        holder.setText(R.id.bin_stock_tv, "${binItem.pickQty}")
                        holder.setText(R.id.batch_id_tv, "生产批次：${binItem.batchId}")
                        // Each batch line (batch id, produced date, expiration date) is hidden
                        // when its field is empty, so rows without batch data show only bin and
                        // quantity.
                        holder.setVisibility(
                            R.id.batch_id_tv,
                            if (StringUtil.isEmpty(binItem.batchId)) View.GONE else View.VISIBLE
                        )
                        holder.setText(R.id.batch_produce_date, "生产日期：${binItem.producedDate}")
                        holder.setVisibility(
                            R.id.batch_produce_date,
                            if (StringUtil.isEmpty(binItem.producedDate)) View.GONE else View.VISIBLE
                        )
                        holder.setText(R.id.batch_expiration_date, "有效期至：${binItem.expirationDate}")
                        holder.setVisibility(
                            R.id.batch_expiration_date,
                            if (!StringUtil.isEmpty(binItem.expirationDate)) View.VISIBLE else View.GONE
                        )
                    }
                }
                // Nested scrolling is turned off so the inner bin list grows inside the outer row
                // instead of scrolling on its own.
                val binInfo: RecyclerView = holder.getView(R.id.bin_info)!!
                binInfo.layoutManager = LinearLayoutManager(activity)
                binInfo.isNestedScrollingEnabled = (false)
                // Reads item.binQtys, which showDispatchQty replaces. Calling notifyDataSetChanged
                // afterwards re-binds this row, so the inner list shows the new pick quantities.
                binAdatper.clearAndAddList(item.binQtys)
                binInfo.adapter = (binAdatper)

                holder.setText(R.id.name_tv, item.skuName)
                holder.setText(R.id.skuid_tv, "商品编码：" + StringUtil.getSafeString(item.skuId))
                holder.setText(R.id.skucode_tv, "国标码：" + StringUtil.getSafeString(item.skuCode))
                holder.setText(R.id.properties_value_tv, StringUtil.getSafeString(item.properties))
                holder.setVisibility(
                    R.id.properties_value_tv,
                    if (StringUtil.isEmpty(item.properties)) View.GONE else View.VISIBLE
                )
                val image: ImageView? = holder.getView(R.id.product_image)
                ImageLoaderManager.loadCornorImage(activity, item.url, image)

                val binInfoSb = StringBuilder()
                val binQtys = item.binQtys
                if (binQtys != null) {
                    for (i in 0 until binQtys.size) {
                        binInfoSb.append("<font color='#0c9af8'>")
                            .append(binQtys[i].bin)
                            .append("</font>")
                            .append(" | ")
                            .append("库存：<font color='#FC8629'>")
                            .append(binQtys[i].qty)
                            .append("</font>")
                        if (i < binQtys.size - 1) {
                            binInfoSb.append("<br>")
                        }
                    }
                }

                // The lack quantity and its tag appear only when getLackQty() is above zero.
                holder.setText(R.id.lack_qty, "${item.getLackQty()}")
                holder.setViewsVisibility(
                    if (item.getLackQty() > 0) View.VISIBLE else View.GONE,
                    R.id.lack_qty,
                    R.id.lack_qty_tag
                )

                holder.setText(R.id.wait_pick_qty, "${item.qty}")
                // Quantities above one are drawn in red. For example, qty 2 is red and qty 1 uses
                // the default text colour.
                holder.setViewsTextColor(
                    resources.getColor(if (item.qty > 1) R.color.red_text else R.color.color_1D2129),
                    R.id.wait_pick_qty, R.id.wait_pick_qty_tag
                )

                // Opens the bin stock lookup for this item, which ends in the dispatch dialog.
                holder.setOnClickListener(R.id.lack_btn, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        loadBinInfo(item)
                    }

                })

                // Shown only when the order still needs picking and the item has an empty
                // combineSkuId.
                holder.setVisibility(
                    R.id.lack_btn,
                    if (mIoData != null && mIoData!!.needPick && StringUtil.isEmpty(item.combineSkuId)) View.VISIBLE else View.GONE
                )
            }

        }

        // The adapter starts with the current, initially empty, mData; loadData fills it
        // asynchronously.
        mOrderRv.adapter = (mAdapter)
        mAdapter?.clearAndAddList(mData)

        loadData()
    }

    private fun loadData() {
        val params = JSONObject()
        val idsArr = JSONArray()
        // With an empty id the request goes out with an empty ioIds array.
        if (StringUtil.isNotEmpty(mIoId)) {
            idsArr.add(mIoId)
        }
        params.put("ioIds", idsArr)
        params.put("coId", coId)
        params.put("wmsCoId", wmsCoId)
        params.put("ownerCoId", ownerCoId)
        params.put("version", "v2")

        JustRequestUtil.postWebapi(
            activity,
            "/webapi/WmsApi/O2OSendOut/LoadInoutPickInfo",
            params,
            object : DataListener<HourupPickResult?>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<HourupPickResult?>
                ) {
                    // Both refresh indicators are stopped first on success and on failure, so the
                    // spinner ends whatever the result.
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                    if (response.isSuccess && response.hasData()) {
                        if (mData == null) {
                            mData = ArrayList()
                        }
                        mData.clear()
                        val data = response.data
                        if (data != null) {
                            var items = data.o2oInoutsPickInfo
                            if (items != null) {
                                // Only the first returned order is used, even when several ids
                                // could be sent.
                                mIoData = if (items.isNotEmpty()) items[0] else null
                                if (mIoData != null) {
                                    var pickItems = mIoData!!.inoutPickInfo
                                    if (pickItems != null) {
                                        for (item in pickItems!!) {
                                            // Sets the local waiting quantity to ordered minus
                                            // lacking. For example, qty 5 with lack 2 gives
                                            // localWaitPick 3.
                                            item.localWaitPick = item.qty - item.getLackQty()
                                        }
                                    }
                                }
                                if (mIoData != null) {
                                    mData.addAll(mIoData!!.inoutPickInfo)
                                }
                            }
                        }

                        // Called only on the success branch; an error keeps the previous list on
                        // screen.
                        refreshUI()

                    } else {
                        DialogJst.showError(
                            activity,
                            if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg,
                            2
                        )
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<HourupPickResult?>
                ) {
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                    DialogJst.showError(
                        activity,
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg,
                        3
                    )
                }

            })
    }

    private fun refreshUI() {
        // Replaces the adapter's contents with mData and redraws all rows.
        mAdapter?.clearAndAddList(mData)
        mAdapter?.notifyDataSetChanged()
        // Pull-to-refresh stays enabled only while the list is empty. Once items are shown, the
        // user cannot pull to reload, and the list is only reloaded by a successful submit.
        mRefreshLayout.setEnableRefresh(mData.isEmpty())
        // The confirm button follows needPick of the loaded order and is hidden when no order came
        // back.
        mConfirmBtn.visibility = if (mIoData != null && mIoData!!.needPick) View.VISIBLE else View.GONE
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        //no need load more
    }

    override fun onClick(v: View?) {
        // The only view wired to this listener is the confirm button, set up in initView.
        if (v == mConfirmBtn) {
            submit()
        }
    }

    private fun submit() {
        // Nothing is sent for an empty list; the user gets a toast instead.
        if (mData.isNotEmpty()) {
            val params = JSONObject()
            params.put("ioId", mIoId)
            params.put("coId", coId)
            params.put("wmsCoId", wmsCoId)
            params.put("ownerCoId", ownerCoId)

            // stockOutQtys lists only items with a positive lack quantity. For example, items
            // lacking 0 and 2 produce a single entry with qty 2.
            val outQty = JSONArray()
            for (item in mData) {
                if (item.getLackQty() > 0) {
                    val obj = JSONObject()
                    obj.put("skuId", item.skuId)
                    obj.put("qty", item.getLackQty())
                    outQty.add(obj)
                }
            }
            params.put("stockOutQtys", outQty)

            // Batch detail is sent only when EnableProducedBatch is on: one entry per bin of every
            // item, keyed by the item's ioiId and carrying the pickQty set in the dialog.
            if (WmsConfig.getInstance().config.EnableProducedBatch) {
                val batchArr = JSONArray()
                for (item in mData) {
                    val ioiId = item.ioiId
                    val qtyDispatchs = item.binQtys
                    if (qtyDispatchs != null) {
                        for (dispatch in qtyDispatchs) {
                            val obj = JSONObject()
                            obj.put("ioIId", ioiId)
                            obj.put("batchId", dispatch.batchId)
                            obj.put("producedDate", dispatch.producedDate)
                            obj.put("qty", dispatch.pickQty)
                            batchArr.add(obj)
                        }
                    }
                }
                params.put("checkOutQtys", batchArr)
            }

            JustRequestUtil.postWebapi(
                activity,
                "/webapi/WmsApi/O2OSendOut/PickCheckOut",
                params,
                object : DataListener<Boolean?>() {
                    override fun onSuccess(
                        eventId: Int,
                        response: BaseResponse<Boolean?>
                    ) {
                        // On success the order is reloaded and an OrderChangeEvent is posted; this
                        // fragment's own handler for that event does nothing.
                        if (response.isSuccess && response.hasData()) {
                            playEnd("出库成功")
                            loadData()
                            //发送订单变更事件。
                            EventBus.getDefault().post(OrderChangeEvent())
                        } else {
                            DialogJst.showError(
                                activity,
                                if (StringUtil.isEmpty(response.msg)) "出库失败，请稍候再试" else response.msg,
                                2
                            )
                        }
                    }

                    override fun onFailure(
                        eventId: Int,
                        response: BaseResponse<Boolean?>
                    ) {
                        DialogJst.showError(
                            activity,
                            if (StringUtil.isEmpty(response.msg)) "出库失败，请稍候再试" else response.msg,
                            3
                        )
                    }

                })

        } else {
            showToast("暂无需要出库的商品")
        }
    }

    /**
     * Asks the server for current bin stock of this SKU and batch. Failure, or a response without
     * data, falls back to the bins that came with the order; a toast appears when neither source
     * has any bins.
     */
    fun loadBinInfo(skuItem: HourupPickItem) {
        val obj = JSONObject()
        obj.put("skuId", skuItem.skuId)
        obj.put("batchId", skuItem.batchId)
        obj.put("producedDate", skuItem.producedDate)
        obj.put("expirationDate", skuItem.expirationDate)
        obj.put("isLimitProducedBatch", skuItem.isLimitProducedBatch)

        JustRequestUtil.postWebapi(
            activity,
            "/webapi/WmsApi/O2OSendOut/LoadO2OInoutStockInfo",
            obj,
            object : DataListener<BinQtyList?>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<BinQtyList?>) {
                    if (response.isSuccess && response.hasData() && !response.data.isNullOrEmpty()) {
                        // Duplicate bin entries are merged before display, so the dialog shows
                        // each tag only once.
                        var targetList = mutableListOf<BinQtysEntity>()
                        if (response.data != null) {
                            targetList = mergeBinInfos(response.data!!)
                        }
                        //重新加载库存信息时，需要把之前输入的出库数量带过来。
                        if (skuItem.binQtys != null && skuItem.binQtys!!.isNotEmpty() && targetList.isNotEmpty()) {
                            // Nested match: every fresh entry that BinQtysEntity.equals considers
                            // the same as a cached entry takes that entry's pickQty. If several
                            // cached entries match, the last one wins.
                            for (curItem in targetList) {
                                for (cacheItem in skuItem.binQtys!!) {
                                    if (BinQtysEntity.equals(curItem, cacheItem)) {
                                        curItem.pickQty = cacheItem.pickQty
                                    }
                                }
                            }
                        }
                        if (response.data != null && response.data!!.isNotEmpty()) {
                            showDispatchQty(skuItem, targetList)
                        } else {
                            showToast("暂无仓位库存信息")
                        }
                    } else {
                        //没查询到当前商品的仓位库存信息，直接使用订单中返回的仓位库存信息进行操作.
                        if (skuItem.binQtys != null && skuItem.binQtys!!.isNotEmpty()) {
                            // The order's own bin list is passed as is, so any quantities entered
                            // earlier are kept.
                            showDispatchQty(skuItem, skuItem.binQtys!!)
                        } else {
                            showToast("暂无仓位库存信息")
                        }
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<BinQtyList?>) {
                    //查询出错，直接使用订单中返回的仓位库存信息进行操作.
                    if (skuItem.binQtys != null && skuItem.binQtys!!.isNotEmpty()) {
                        showDispatchQty(skuItem, skuItem.binQtys!!)
                    } else {
                        showToast("暂无仓位库存信息")
                    }
                }
            })
    }

    /**
     * Sums qty per getTag() and keeps the first entity seen for each tag, in first-seen order.
     * That entity's qty is overwritten with the total. For example, A(3), B(1), A(2) becomes [A
     * qty 5, B qty 1]. The input entities are changed in place.
     */
    fun mergeBinInfos(binInfos: MutableList<BinQtysEntity>): MutableList<BinQtysEntity> {
        val binsQtyMap: MutableMap<String, Int> = LinkedHashMap()
        for (item in binInfos) {
            // A tag seen for the first time starts from 0.
            val sumQty = binsQtyMap[item.getTag()] ?: 0
            binsQtyMap[item.getTag()] = sumQty + item.qty
        }

        val targetList: MutableList<BinQtysEntity> = mutableListOf()
        binsQtyMap.forEach { (tag, sumQty) ->
            for (curItem in binInfos) {
                if (StringUtil.equals(curItem.getTag(), tag)) {
                    curItem.qty = sumQty
                    targetList.add(curItem)
                    // Stops at the first entity with the tag, so later duplicates are dropped from
                    // the result.
                    break
                }
            }
        }
        return targetList
    }

    fun showDispatchQty(item: HourupPickItem, list: List<BinQtysEntity>) {
        val dialog =
            HourupDispatchQtyDialog(requireActivity(), item, list.toMutableList(), object : OnQtyDispatchListener {
                override fun onQtyDispatch(binInfos: List<BinQtysEntity>) {
                    // Replaces the item's bins with the dialog's result and redraws, so both the
                    // nested list and submit use the new quantities.
                    item.binQtys = binInfos
                    mAdapter?.notifyDataSetChanged()
                }

            })
        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in onCreateView.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread but currently does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeMenuEvent(event: OrderChangeEvent) {
    }
}
