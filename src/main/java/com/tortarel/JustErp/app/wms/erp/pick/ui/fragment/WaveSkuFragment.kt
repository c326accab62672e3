/*
 * Shows the SKUs of one pick wave in a pull-to-refresh list. The factory puts the wave id in the
 * fragment arguments; init reads it once, and each LoadWaveSkus request sends it. A successful
 * reply replaces the shared list and pushes it into the adapter, while a failure shows an error
 * dialog; both outcomes stop the refresh animation. Load-more is switched off, so pulling down is
 * the only way to reload after the first load.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseFragment
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.WaveSkuModel
import com.tortarel.JustErp.app.wms.model.RuquestParameten
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class WaveSkuFragment : ErpBaseFragment(), OnRefreshLoadMoreListener {

    companion object {
        /**
         * The id goes into the arguments Bundle rather than a field, so it is still there when
         * Android recreates the fragment.
         */
        fun newInstance(waveId: String): WaveSkuFragment {
            val args = Bundle()
            args.putString("waveId", waveId)
            val fragment = WaveSkuFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mRootView: View
    private var mWaveId: String? = null

    /**
     * Backing list shared by the request callback and the adapter; each successful response
     * replaces its contents wholesale and never appends.
     */
    private val mData = mutableListOf<WaveSkuModel.WaveSkuInfosEntity>()
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRv: RecyclerView
    private var mAdapter: BaseRecyclerAdapter<WaveSkuModel.WaveSkuInfosEntity>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(R.layout.fragment_wave_sku_layout, container, false)
        // init must run after mRootView is assigned, because every findViewById inside it looks up
        // views through that root.
        init()
        return mRootView
    }

    private fun init() {
        mWaveId = arguments?.getString("waveId")

        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mRefreshLayout.setEnableRefresh(true)
        // Paging is disabled, which matches the empty onLoadMore below.
        mRefreshLayout.setEnableLoadMore(false)
        mRv = mRootView.findViewById(R.id.wave_sku_rv)
        mRv.layoutManager = LinearLayoutManager(activity)
        mRv.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray_line), 1))

        // The adapter is created before loadData, so a response that arrives quickly has a list to
        // fill.
        initAdapter()
        loadData()
    }

    /**
     * 获取波次SKU信息
     */
    private fun loadData() {
        val params = mutableListOf<Any>()
        val requestParameten = RuquestParameten()
        requestParameten.WaveId = mWaveId
        requestParameten.SortType = "BinPriority"
        // The request object is serialized to one JSON string and sent as the only entry of
        // params.
        params.add(JSONObject.toJSONString(requestParameten))
        JustRequestUtil.post(
            activity,
            "/app/wms/wave/pickwave.aspx",
            "LoadWaveSkus",
            params,
            object : RequestCallBack<WaveSkuModel>() {
                override fun onSuccess(data: WaveSkuModel?, msg: String?) {
                    // Both the refresh and load-more states are finished here and in onFailure, so
                    // the spinner stops whatever the outcome.
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                    // If the reply or its list is null, mData keeps the previous rows and the
                    // adapter is simply refilled with them.
                    data?.waveSkuInfos?.let {
                        mData.clear()
                        mData.addAll(data.waveSkuInfos)
                    }
                    mAdapter?.clearAndAddList(mData)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                    DialogJst.showError(activity, msg, 3)
                }

            }
        )
    }

    private fun initAdapter() {

        mAdapter = object : BaseRecyclerAdapter<WaveSkuModel.WaveSkuInfosEntity>(
            activity, R.layout.adapter_wave_sku_layout
        ) {

            override fun bindData(
                holder: RecyclerViewHolder,
                position: Int,
                item: WaveSkuModel.WaveSkuInfosEntity
            ) {
                holder.setImageByUrl(R.id.iv_pic, item.url)
                // The formatted text is parsed as HTML, so markup in the string resource can style
                // the SKU id and total quantity separately.
                val txtBatch = String.format(mContext.resources.getString(R.string.batch_txt), item.skuId, item.qty.toString())
                holder.setText(R.id.tv_sku_id_qty, Html.fromHtml(txtBatch))
                val txtSkuIid = String.format(mContext.resources.getString(R.string.sku_iid_txt), item.iId, "(${item.name})/${item.properties}")
                holder.setText(R.id.tv_sku_info, Html.fromHtml(txtSkuIid))
                // The config is read on every bind: with PackActivated off the row shows bindBin,
                // otherwise bin.
                holder.setText(
                    R.id.tv_bin,
                    if (!WmsConfig.getInstance().config.PackActivated) item.bindBin else item.bin
                )
                holder.setText(R.id.tv_picked_qty, "已拣数：${item.pickedQty}")
                // The unpicked count is qty minus pickedQty via DecimalUtil.subtract; for example,
                // qty 10 and pickedQty 4 display 6.
                val unPickQty =
                    String.format(mContext.resources.getString(R.string.unpick_txt),"未拣数：", DecimalUtil.subtract(item.qty, item.pickedQty).toString())
                holder.setText(R.id.tv_qty, Html.fromHtml(unPickQty))
            }
        }

        mRv.adapter = mAdapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reloads the same wave with the same BinPriority sort and replaces the whole list.
        loadData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }
}
