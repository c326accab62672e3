/*
 * Shows the inout orders of one wave in a list filtered by four radio tabs, and reloads them on
 * pull-to-refresh. onCreateView inflates the layout and runs init, which wires the views, builds
 * the adapter and starts loadData. A successful response is kept in mData and posted on EventBus.
 * refreshUI then rewrites the tab counts and refills the shared mInouts buffer from mData for the
 * tab in mCheckId, and sortList reorders that buffer before the adapter receives it. Tab changes
 * and reloads both go through refreshUI, so the chosen tab stays selected across a refresh.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseFragment
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.WaveOrderInfo
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import org.greenrobot.eventbus.EventBus

class WaveOrderFragment:ErpBaseFragment(),RadioGroup.OnCheckedChangeListener, OnRefreshLoadMoreListener {


    companion object{
        /**
         * Stores the wave id under the "waveId" argument key, which init reads back; without it
         * mWaveId stays null and the request is built with a null data value.
         */
        fun newInstance(waveId:String):WaveOrderFragment{
            var bundle = Bundle()
            bundle.putString("waveId",waveId)
            var fragment = WaveOrderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mRootView: View
    private var mWaveId:String?=null

    private lateinit var mTabGroup: RadioGroup
    private lateinit var mTabAll: RadioButton
    private lateinit var mTabOuted: RadioButton
    private lateinit var mTabWait: RadioButton
    private lateinit var mTabCancel: RadioButton
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRv: RecyclerView
    private var mAdapter: BaseRecyclerAdapter<WaveOrderInfo.InoutsEntity>?=null

    private var mData: WaveOrderInfo?=null
    /**
     * Shared by refreshUI and sortList; it is cleared and refilled on every redraw rather than
     * replaced.
     */
    private val  mInouts = mutableListOf<WaveOrderInfo.InoutsEntity>();

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.fragment_wave_order_layout, container,false)
        init()
        return mRootView
    }

    private fun init() {
        mWaveId = arguments?.getString("waveId")
        mTabGroup = mRootView.findViewById(R.id.tab_group)
        mTabGroup.setOnCheckedChangeListener(this)
        mTabAll = mRootView.findViewById(R.id.tab_all)
        mTabCancel = mRootView.findViewById(R.id.tab_cancel)
        mTabOuted = mRootView.findViewById(R.id.tab_outed)
        mTabWait = mRootView.findViewById(R.id.tab_wait)
        //刷新控件
        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mRefreshLayout.setEnableRefresh(true)
        // Load more is disabled; the request carries no paging value and onLoadMore does nothing.
        mRefreshLayout.setEnableLoadMore(false)
        //列表控件
        mRv = mRootView.findViewById(R.id.wave_order_rv)
        mRv.setLayoutManager(LinearLayoutManager(activity))
        mRv.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray_line), 1))
        initAdapter()
        // If the response has not arrived by the time the default tab is checked below, refreshUI
        // returns early on a null mData and the list is filled later from onSuccess.
        loadData()
        //选中默认tab
        mTabGroup.check(R.id.tab_all)
    }

    private fun initAdapter() {
        // Skips building the adapter when the fragment has no activity, since requireActivity
        // would throw.
        if(activity == null) return
        mAdapter = object:BaseRecyclerAdapter<WaveOrderInfo.InoutsEntity>(requireActivity(), R.layout.adapter_waveinfo_order_layout){
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: WaveOrderInfo.InoutsEntity) {
                holder.setText(R.id.oid_tv," "+item.ioId)
                // An empty logistics company falls back to a fixed label, and a colon is appended
                // in both cases.
                holder.setText(R.id.express_tv,(if(StringUtil.isEmpty(item.logisticsCompany)) "快递单号" else item.logisticsCompany)+"：")
                holder.setText(R.id.lid_info,item.lId)
                holder.setText(R.id.print_info,item.printNo)
                // Colour follows the first match on the status text: the cancel text is checked
                // before the waiting text and anything else is green, so a status containing both
                // texts shows red.
                if(item.inoutStatus.contains("作废")){
                    holder.setTextColor(R.id.status_tv,resources.getColor(R.color.red_text))
                }else if(item.inoutStatus.contains("待出库")) {
                    holder.setTextColor(R.id.status_tv,resources.getColor(R.color.orange_text))
                }else {
                    holder.setTextColor(R.id.status_tv,resources.getColor(R.color.green_text))
                }
                holder.setText(R.id.status_tv,item.inoutStatus)
            }
        }
        mRv.setAdapter(mAdapter)
    }

    private fun loadData(){
        if(activity == null) return
        // The wave id is sent as the "data" field of the JSON body.
        JustRequestUtil.postWebapi(activity,"/webapi/WmsApi/WaveQuery/LoadWaveInoutsInfo",JSONObject().apply { put("data",mWaveId) },object: DataListener<WaveOrderInfo>(){
            override fun onSuccess(code: Int, response: BaseResponse<WaveOrderInfo>) {
                // Both refresh indicators are stopped before any other handling, so the header
                // stops spinning even when the reply is rejected.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                // A failed reply or one without data leaves the previous mData in place, so the
                // list keeps showing the last loaded wave.
                if (!response.isSuccess || !response.hasData()) {
                    if(activity!=null){
                        DialogJst.showError(requireActivity(), response.msg, 2)
                    }
                    return
                }
                mData = response.data
                // Publishes the whole wave info to any EventBus subscriber before the list is
                // redrawn.
                EventBus.getDefault().post(mData)
                refreshUI()
            }

            override fun onFailure(code: Int, response: BaseResponse<WaveOrderInfo>) {
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                if(activity==null)return
                DialogJst.showError(requireActivity(), response.msg, 2)
            }

        })
    }

    /**
     * Holds the selected tab so that a reload redraws with the same filter.
     */
    private var mCheckId:Int = R.id.tab_all

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        mCheckId = checkedId
        refreshUI()
    }

    private fun refreshUI(){
        if(mData == null)return
        // Only three tabs get counts, and the all tab label is left as it is; for example, a
        // confirmInoutQty of 3 puts 3 in brackets after the label.
        mTabOuted.setText("已出库("+mData?.confirmInoutQty+")")
        mTabWait.setText("待出库("+mData?.waitConfirmInoutQty+")")
        mTabCancel.setText("作废("+mData?.cancelInoutQty+")")
        mInouts.clear()
        when {
            mCheckId == R.id.tab_outed ->{
                //已出库
                if(mData?.confirmInouts!=null){
                    mInouts.addAll(mData?.confirmInouts!!)
                }
            }
            mCheckId == R.id.tab_wait ->{
                //待出库
                if(mData?.waitConfirmInouts!=null){
                    mInouts.addAll(mData?.waitConfirmInouts!!)
                }
            }
            mCheckId == R.id.tab_cancel ->{
                //作废
                if(mData?.cancelInouts!=null){
                    mInouts.addAll(mData?.cancelInouts!!)
                }
            }
            else ->{
                //全部
                if(mData?.confirmInouts!=null){
                    // The all tab concatenates confirmed, waiting and cancelled orders, in that
                    // order, before sorting.
                    mInouts.addAll(mData?.confirmInouts!!)
                }
                if(mData?.waitConfirmInouts!=null){
                    mInouts.addAll(mData?.waitConfirmInouts!!)
                }
                if(mData?.cancelInouts!=null){
                    mInouts.addAll(mData?.cancelInouts!!)
                }
            }
        }
        // Sorting after the buffer is filled gives every tab the same ordering rules.
        sortList()
        mAdapter?.clearAndAddList(mInouts)
    }

    private fun sortList(){
        var unPrintList = mutableListOf<WaveOrderInfo.InoutsEntity>()
        var printList = mutableListOf<WaveOrderInfo.InoutsEntity>()
        mInouts.forEach{
            // Entries whose printNo equals the printed marker, ignoring case, go to the end of the
            // list in the order they arrived.
            if(StringUtil.equalsIgnoreCase(it.printNo,"打印")){
                printList.add(it)
            }else{
                unPrintList.add(it)
            }
        }
        mInouts.clear()
        if(unPrintList.size>1){
            // Only the unprinted entries are sorted, ascending by printNo, and sortBy is stable,
            // so ties keep their order; for example, printNo values B, marker, A end up as A, B,
            // marker.
            unPrintList.sortBy { it.printNo }
        }
        mInouts.addAll(unPrintList)
        mInouts.addAll(printList)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reloads the whole wave, and the current tab is kept through mCheckId.
        loadData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }
}
