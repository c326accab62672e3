/*
 * Shows a pull-to-refresh list of hot-sale picking batches, lets the user filter it by batch type,
 * and either creates a batch or opens picking for an existing one. The presenter loads data on
 * refresh and calls back updateList, which stores the full list in mData, rebuilds the type names
 * in mWaveType and then shows either every item or only the selected type. Tapping the type row
 * opens a picker with request code 100, and its result filters the list. Tapping an item whose
 * WaveId is "0" asks to create a wave through the presenter, and its createWave callback opens the
 * offline picking route with request code 200; tapping an item that already has a wave opens that
 * route directly. Coming back from any screen without result data reloads the list.
 */
package com.tortarel.JustErp.app.wms.erp.hotsale.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.hotsale.model.CreateIntelligentWaveRequest
import com.tortarel.JustErp.app.wms.erp.hotsale.model.HotSaleWaveInfo
import com.tortarel.JustErp.app.wms.erp.hotsale.model.SkuInfos
import com.tortarel.JustErp.app.wms.erp.hotsale.presenter.HotSaleWaveListPresenter
import com.tortarel.JustErp.app.wms.erp.hotsale.view.ErpHotSaleWaveListView
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * The activity is its own refresh listener, click listener and presenter view, so the presenter is
 * built with this and every callback lands here.
 */
class ErpHotSaleListActivity : ErpBaseActivity(), OnRefreshLoadMoreListener, View.OnClickListener, ErpHotSaleWaveListView {

    /**
     * Must be assigned before initData, because initData ends in loadData, which calls the
     * presenter.
     */
    lateinit var mPresenter: HotSaleWaveListPresenter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: BaseRecyclerAdapter<HotSaleWaveInfo>
    /**
     * Distinct WaveTypeDisPlay values of the last loaded list, with the "all types" entry first;
     * this is what the type picker offers.
     */
    private var mWaveType = arrayListOf<String>()
    private lateinit var mTvWaveType: TextView
    private lateinit var mLayoutPickType: RelativeLayout
    /**
     * Last full list from the presenter; filtering always starts from this list, never from what
     * the adapter currently shows.
     */
    private var mData = arrayListOf<HotSaleWaveInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_sale_list_layout)
        // Created before initView and initData so the refresh triggered at the end of initData has
        // a presenter to call.
        mPresenter = HotSaleWaveListPresenter(this)
        initView()
        initData()
    }

    private fun initView() {
        setTitle("选择批次【拣货】")
        mTvWaveType = findViewById(R.id.tv_wave_type)
        mRefreshLayout = findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecyclerView.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray)))
        mLayoutPickType = findViewById(R.id.layout_pick_type)
        mLayoutPickType.setOnClickListener(this)
    }

    private fun initData() {
        // Each row shows the wave type, up to three SKU rows plus a total for the rest, and order
        // counts whose wording and colours depend on whether the item already has a wave.
        mAdapter = object : BaseRecyclerAdapter<HotSaleWaveInfo>(this, R.layout.adapter_hot_sale_list_item) {

            override fun bindData(holder: RecyclerViewHolder, position: Int, item: HotSaleWaveInfo) {
                holder.setText(R.id.tv_wave_type_display,item.WaveTypeDisPlay)
                // SKU rows, counts and colours are only set when the item has at least one SKU.
                if(item.SkuInfos != null && item.SkuInfos!!.isNotEmpty()){
                    // For one to three SKUs each is shown in list order, and unused rows are
                    // INVISIBLE rather than GONE, so the row keeps the same height.
                    if(item.SkuInfos?.size == 1) {
                        holder.setText(R.id.tv_sku_id_1, item.SkuInfos?.get(0)?.SkuId)
                        holder.setText(R.id.tv_sku_name_1, item.SkuInfos?.get(0)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_1, item.SkuInfos?.get(0)?.Qty.toString())
                        holder.setVisibility(R.id.layout_sku_1,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_2,View.INVISIBLE)
                        holder.setVisibility(R.id.layout_sku_3,View.INVISIBLE)
                        holder.setVisibility(R.id.layout_sku_other,View.INVISIBLE)
                    }
                    if(item.SkuInfos?.size == 2){
                        holder.setText(R.id.tv_sku_id_1, item.SkuInfos?.get(0)?.SkuId)
                        holder.setText(R.id.tv_sku_name_1, item.SkuInfos?.get(0)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_1, item.SkuInfos?.get(0)?.Qty.toString())
                        holder.setText(R.id.tv_sku_id_2, item.SkuInfos?.get(1)?.SkuId)
                        holder.setText(R.id.tv_sku_name_2, item.SkuInfos?.get(1)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_2, item.SkuInfos?.get(1)?.Qty.toString())
                        holder.setVisibility(R.id.layout_sku_1,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_2,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_3,View.INVISIBLE)
                        holder.setVisibility(R.id.layout_sku_other,View.INVISIBLE)
                    }
                    if(item.SkuInfos?.size == 3){
                        holder.setText(R.id.tv_sku_id_1, item.SkuInfos?.get(0)?.SkuId)
                        holder.setText(R.id.tv_sku_name_1, item.SkuInfos?.get(0)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_1, item.SkuInfos?.get(0)?.Qty.toString())
                        holder.setText(R.id.tv_sku_id_2, item.SkuInfos?.get(1)?.SkuId)
                        holder.setText(R.id.tv_sku_name_2, item.SkuInfos?.get(1)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_2, item.SkuInfos?.get(1)?.Qty.toString())
                        holder.setText(R.id.tv_sku_id_3, item.SkuInfos?.get(2)?.SkuId)
                        holder.setText(R.id.tv_sku_name_3, item.SkuInfos?.get(2)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_3, item.SkuInfos?.get(2)?.Qty.toString())
                        holder.setVisibility(R.id.layout_sku_1,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_2,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_3,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_other,View.INVISIBLE)
                    }
                    // With more than three SKUs the list is sorted by quantity in place, highest
                    // first, and stored back on the item. The top three are shown and the rest are
                    // summed, e.g. quantities 1,5,2,3 become 5,3,2 with an other total of 1.
                    if(item.SkuInfos?.size!! > 3){
                        item.SkuInfos = sortBySkuQty(item.SkuInfos!!)
                        holder.setText(R.id.tv_sku_id_1, item.SkuInfos?.get(0)?.SkuId)
                        holder.setText(R.id.tv_sku_name_1, item.SkuInfos?.get(0)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_1, item.SkuInfos?.get(0)?.Qty.toString())
                        holder.setText(R.id.tv_sku_id_2, item.SkuInfos?.get(1)?.SkuId)
                        holder.setText(R.id.tv_sku_name_2, item.SkuInfos?.get(1)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_2, item.SkuInfos?.get(1)?.Qty.toString())
                        holder.setText(R.id.tv_sku_id_3, item.SkuInfos?.get(2)?.SkuId)
                        holder.setText(R.id.tv_sku_name_3, item.SkuInfos?.get(2)?.SkuName)
                        holder.setText(R.id.tv_sku_qty_3, item.SkuInfos?.get(2)?.Qty.toString())
                        holder.setText(R.id.tv_sku_qty_other, getAllOtherSkuQty(item.SkuInfos!!).toString())
                        holder.setVisibility(R.id.layout_sku_1,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_2,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_3,View.VISIBLE)
                        holder.setVisibility(R.id.layout_sku_other,View.VISIBLE)
                    }
                    // WaveId "0" marks an item that has no wave yet; clicking it offers to create
                    // one.
                    if (item.WaveId.equals("0")) {
                        // With no orders yet the row is gray, and ReservedNub is shown under the
                        // order label while the reserved field is cleared.
                        if (item.OrderNub == 0) {
                            if (item.ReservedNub > 0)
                                holder.setText(R.id.tv_order_nub, "待成批" + item.ReservedNub + "单")
                            else
                                holder.setText(R.id.tv_order_nub, "")
                            holder.setText(R.id.tv_reserved_nub, "")
                            if (item.ForecastNub > 0)
                                holder.setText(R.id.tv_forecast_nub, "未付款" + item.ForecastNub + "单")
                            else
                                holder.setText(R.id.tv_forecast_nub, "")
                            (holder.getView(R.id.layout_hot_sale_list_item) as RelativeLayout).setBackgroundResource(R.color.gray)
                            (holder.getView<View>(R.id.line_view_one)).setBackgroundResource(R.color.white)
                        } else {
                            if (item.OrderNub > 0)
                                holder.setText(R.id.tv_order_nub, "待成批" + item.OrderNub + "单")
                            else
                                holder.setText(R.id.tv_order_nub, "")
                            if (item.ReservedNub > 0)
                                holder.setText(R.id.tv_reserved_nub, "待补货" + item.ReservedNub + "单")
                            else
                                holder.setText(R.id.tv_reserved_nub, "")
                            if (item.ForecastNub > 0)
                                holder.setText(R.id.tv_forecast_nub, "未付款" + item.ForecastNub + "单")
                            else
                                holder.setText(R.id.tv_forecast_nub, "")
                            (holder.getView(R.id.layout_hot_sale_list_item) as RelativeLayout).setBackgroundResource(R.color.white)
                            (holder.getView<View>(R.id.line_view_one)).setBackgroundResource(R.color.gray_light)
                        }
                    } else {
                        // An existing wave shows "id:count单" and clears the other two counts, e.g.
                        // WaveId "12" with 4 orders gives "12:4单".
                        holder.setText(R.id.tv_order_nub, item.WaveId + ":" + item.OrderNub + "单")
                        holder.setText(R.id.tv_reserved_nub, "")
                        holder.setText(R.id.tv_forecast_nub, "")
                        (holder.getView(R.id.layout_hot_sale_list_item) as RelativeLayout).setBackgroundResource(R.color.white)
                        (holder.getView<View>(R.id.line_view_one)).setBackgroundResource(R.color.gray_light)
                    }
                }

                // Clicks do nothing when OrderNub is 0. Otherwise a wave-less item opens the
                // create dialog, and an item with a non-empty WaveId opens picking.
                holder.itemView.setOnClickListener {
                    if (item.OrderNub > 0 && item.WaveId.equals("0")) {
                        showDialog(item)
                    } else if (item.OrderNub > 0) {
                        if (!item.WaveId.isNullOrEmpty()) {
                            // Builds the query "?skip=false&waveId=N", with N taken from WaveId
                            // through StringUtil.toInt.
                            val fromSkip = "?skip=" + false + "&waveId=" + StringUtil.toInt(item.WaveId)
                            RouterUtil.startActivityForResult(this@ErpHotSaleListActivity, "/wms/pickOffline$fromSkip", 200)
                        }
                    }
                }
            }
        }
        mRecyclerView.adapter = mAdapter

        // Seeds the picker list before the first load; updateList clears and rebuilds it every
        // time data arrives.
        mWaveType.add("所有类型");
        loadData()
    }

    /**
     * Only the pick-type row has a click action; any other view is ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            mLayoutPickType -> {
                goToChooseType()
            }
            else -> {
            }

        }
    }

    /**
     * SkuInfos must be non-null here, because the !! on indices throws otherwise.
     */
    private fun showDialog(item: HotSaleWaveInfo) {
        val s = StringBuilder()
        for (i in item.SkuInfos?.indices!!) {
            s.append(item.SkuInfos!![i].SkuId + "*" + item.SkuInfos!![i].Qty + ",")
        }
        // Example: SKUs A×2 and B×1, 3 orders and display "X-Y" give "A*2,B*1,共3单是否生成X批次";
        // substringBefore keeps the whole display text when it has no "-".
        val msg = s.toString() + "共" + item.OrderNub + "单是否生成" + item.WaveTypeDisPlay?.substringBefore("-") + "批次"
        DialogJst.sendConfrimMessage(this@ErpHotSaleListActivity, "生成批次", msg, object : DialogJst.OnActionListener {
            override fun onConfirm() {
                // On confirm the item's WaveType, FilterId and Skus are sent as strings, and the
                // item's WaveId is passed along to the presenter.
                val request = CreateIntelligentWaveRequest()
                request.waveType = item.WaveType.toString()
                request.filterId = item.FilterId.toString()
                request.skus = item.Skus.toString()
                mPresenter.createWave(mBaseActivity, request, item.WaveId.toString())
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Passes the current type list to the picker; the chosen type comes back in onActivityResult
     * under the same "waveType" key with request code 100.
     */
    private fun goToChooseType() {
        val bundle = Bundle();
        bundle.putStringArrayList("waveType", mWaveType);
        RouterUtil.startActivityForResult(this, "/wms/hotSaleType", bundle, 100)
    }

    /**
     * The first load goes through the same path as a pull-to-refresh.
     */
    private fun loadData() {
        onRefresh(mRefreshLayout)
    }


    override fun onRefresh(refreshLayout: RefreshLayout?) {
        mPresenter.onRefresh(mBaseActivity)
    }

    /**
     * There is no paging, so load-more only stops its indicator.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mRefreshLayout.finishLoadMore()
    }

    /**
     * Both indicators are stopped before the list is rebuilt, whatever success is.
     */
    override fun updateList(success: Boolean, msg: String, data: ArrayList<HotSaleWaveInfo>) {
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
        mWaveType.clear()
        mWaveType.add("所有类型");
        // Keeps first-seen order without duplicates, e.g. types A,B,A give ["所有类型", A, B].
        for (i in data.indices) {
            var isEq = false
            for (j in mWaveType.indices) {
                if (data[i].WaveTypeDisPlay.toString() == mWaveType[j]) {
                    isEq = true
                }
            }
            if (!isEq)
                mWaveType.add(data[i].WaveTypeDisPlay.toString())
        }
        mData = data
        // Applies the currently selected type to the new data, so a refresh does not reset the
        // filter.
        if (mTvWaveType.text == "所有类型") {
            mAdapter.clearAndAddList(data)
        } else {
            sortList(mTvWaveType.text.toString())
        }
    }

    /**
     * Opens picking for the wave id the presenter returns, with request code 200 like a tap on an
     * existing wave.
     */
    override fun createWave(success: Boolean, msg: String?, waveId: String?) {
        val fromSkip = "?skip=" + false + "&waveId=" + StringUtil.toInt(waveId)
        RouterUtil.startActivityForResult(this, "/wms/pickOffline$fromSkip", 200)
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * Stops both indicators so a failed load does not leave the spinner running, then shows the
     * error dialog.
     */
    override fun showError(message: Any?, level: Int) {
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
        DialogJst.showError(this, message, level)
    }

    /**
     * Any non-null result with a request code other than 100 is ignored; a null result from any
     * screen reloads from the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            if (requestCode == 100) {
                val waveType = data.getStringExtra("waveType")
                mTvWaveType.text = waveType
                if (waveType == "所有类型") {
                    // Choosing "all types" reloads from the presenter rather than reusing mData.
                    mPresenter.onRefresh(mBaseActivity)
                } else {
                    // Any other type is filtered locally from mData without a reload.
                    sortList(waveType!!)
                }
            }
        } else {
            mPresenter.onRefresh(mBaseActivity)
        }
    }

    /**
     * Despite the name, this filters: it keeps only items whose WaveTypeDisPlay equals type, in
     * their original order, and replaces the adapter contents with them.
     */
    private fun sortList(type:String){
        val data = arrayListOf<HotSaleWaveInfo>()
        for(i in mData.indices){
            if(mData[i].WaveTypeDisPlay.equals(type)){
                data.add(mData[i])
            }
        }
        mAdapter.clearAndAddList(data)
    }

    /**
     * Bubble sort by Qty, highest first, done in place by swapping the SkuId, SkuName and Qty
     * values rather than the list entries. The same list is returned. Callers pass more than three
     * entries.
     */
    fun sortBySkuQty(mSkuInfoList: ArrayList<SkuInfos>): ArrayList<SkuInfos> {
        //将list按照数量降序排序。
        for (i in mSkuInfoList.indices) {
            for (j in 0 until mSkuInfoList.size) {
                // j + 1 stays in range because the loop breaks once j reaches size − 2, after that
                // last pair has been compared.
                if (mSkuInfoList[j].Qty < mSkuInfoList[j + 1].Qty) {
                    val temp = SkuInfos()
                    temp.SkuId = mSkuInfoList[j].SkuId
                    temp.SkuName = mSkuInfoList[j].SkuName
                    temp.Qty = mSkuInfoList[j].Qty
                    mSkuInfoList[j].SkuId = mSkuInfoList[j + 1].SkuId
                    mSkuInfoList[j].SkuName = mSkuInfoList[j + 1].SkuName
                    mSkuInfoList[j].Qty = mSkuInfoList[j + 1].Qty
                    mSkuInfoList[j + 1].SkuId = temp.SkuId
                    mSkuInfoList[j + 1].SkuName = temp.SkuName
                    mSkuInfoList[j + 1].Qty = temp.Qty
                }
                if (j == mSkuInfoList.size - 2) {
                    break
                }
            }
        }
        return mSkuInfoList
    }

    /**
     * Expects at least three entries, already sorted highest first; the result is the total of
     * every entry after the first three, e.g. 5,3,2,1 gives 11 − 10 = 1.
     */
    fun getAllOtherSkuQty(mSkuInfoList:ArrayList<SkuInfos>): Int {
        var sum = 0
        for(i in mSkuInfoList.indices){
            sum += mSkuInfoList[i].Qty
        }
        //总数减去前三名总数
        return sum - mSkuInfoList[0].Qty - mSkuInfoList[1].Qty - mSkuInfoList[2].Qty
    }

}
