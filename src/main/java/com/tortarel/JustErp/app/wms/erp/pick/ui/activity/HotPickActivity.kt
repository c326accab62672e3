/*
 * Runs the hot-sale pick list for one wave on top of BaseListPickActivity, from which mWaveId,
 * mData, mPresenter and the pick and report helpers are inherited. onCreate builds the list view;
 * initData then creates the presenter and adapter and asks for the wave. onWaveLoad copies the
 * returned rows into mData and calls handlePickListData, which normalises each row's bin list
 * before updateData2UI and updatePickQty refresh the screen. Adapter callbacks send a tap to
 * gotoPick and its count dialog, a bin-more tap to the presenter's bin stock query, and a long
 * press to reportLackCount.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.adapter.HotPickAdapter
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ListPickPresenter
import com.tortarel.JustErp.app.wms.erp.pick.ui.dialog.HotPickCountDialog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/***
 * 爆款拣
 */
open class HotPickActivity : BaseListPickActivity() {
    private lateinit var mAdapter: HotPickAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotsale_pick_layout)
        initView()
        initData()
    }

    override fun pageExt(): MutableMap<String, Any> {
        val map = super.pageExt()
        // Adds the wave id to the map built by the parent so page data carries it.
        map["wave_id"] = mWaveId
        return map
    }

    override val pageTag get() = HOT_PICK

    private fun initView() {
        title = "拣货$mWaveId(${JustSP.get().userName})"
        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            addItemDecoration(
                NormalItemDecoration(
                    resources.getColor(
                        R.color.gray
                    )
                )
            )
        }
        findViewById<TextView>(R.id.mFinishBtn).setOnClickListener(this)
    }

    private fun initData() {
        // The presenter must exist before the adapter callbacks and loadWaveInfo can use it.
        mPresenter = ListPickPresenter(mWaveId.toLong(), this)
        mAdapter = HotPickAdapter(applicationContext).apply {
            setOnItemActionListener(object : HotPickAdapter.OnItemActionListener {
                override fun onAdapterPick(sku: PickListResp.DataBean) {
                    gotoPick(sku)
                }

                override fun onBinMore(bin: String, skuId: String, sku: PickListResp.DataBean) {
                    mPresenter.loadBinStock(ListPickPresenter.ACT_CLICK, bin, skuId, sku.pickRemark)
                }

                override fun onItemLongClick(sku: PickListResp.DataBean) {
                    reportLackCount(sku)
                }
            })
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        loadWaveInfo(false)
    }

    //去拣货
    private fun gotoPick(sku: PickListResp.DataBean) {
        // Available quantity shown in the count dialog defaults to the row's default-bin quantity.
        var binQty = sku.bin_qty
        // 换了货位则取所选货位的数量
        if (sku.isChangeBin) {
            // There is no break, so when several entries match the alternate bin (compared
            // case-insensitively), the last one's qty wins.
            sku.packinfo.forEach {
                if (it.bin.equals(sku.otherBin, true)) {
                    binQty = it.qty
                }
            }
        }
        // Remaining to pick is qty minus picked minus stock-out; for example, 10 ordered, 3 picked
        // and 2 out of stock leaves 5. The entered count is passed to pick together with mWaveId.
        HotPickCountDialog(this,
            binQty,
            sku.qty - sku.picked_qty - sku.stockout_qty,
            object : HotPickCountDialog.OnCountInputListener {
                override fun onCountInput(count: Int) {
                    pick(mWaveId, sku, count)
                }

            }).show()
    }

    override fun onWaveLoad(success: Boolean, msg: String?, resp: PickListResp?) {
        super.onWaveLoad(success, msg, resp)
        // Rows are replaced only when both the call and the response report success; otherwise
        // mData stays as it was and the message, or a default text, is toasted.
        if (success && resp != null && resp.success) {
            // The seed flag reaches the presenter before the new rows are processed.
            mPresenter.setPickseed(resp.pick_seed)
            mData.clear()
            mData.addAll(resp.data)
            updateWaveInfo(resp)
            handlePickListData()
        } else {
            showToast(if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg)
        }
    }

    /**
     * Makes sure each row's packinfo holds its default bin with the default quantity. For bin "A1"
     * with bin_qty 4 and packinfo [B2:3], the list becomes [A1:4, B2:3]; an existing A1 entry
     * keeps its position but gets qty 4. Bins are compared case-sensitively here, unlike in
     * gotoPick.
     */
    override fun handlePickListData() {
        var index: Int
        for (item in mData.indices) {
            // packinfo为空时补一个空列表
            if (mData[item].packinfo == null) {
                mData[item].packinfo = ArrayList()
            }
            index = -1
            for (i in mData[item].packinfo.indices) {
                if (mData[item].packinfo[i].bin == mData[item].bin) {
                    index = i
                    break
                }
            }
            if (index == -1) {
                // packinfo中没有默认货位，则插入到首位
                mData[item].packinfo.add(0, PickListResp.DataBean.PackinfoBean(mData[item].bin, mData[item].bin_qty))
            } else {
                // 已有默认货位，则用默认货位的数量覆盖
                mData[item].packinfo[index].bin = mData[item].bin
                mData[item].packinfo[index].qty = mData[item].bin_qty
            }
        }
        updateData2UI()
        updatePickQty()

    }

    override fun updateData2UI() {
        mAdapter.clearAndAddList(mData)
    }

    override fun pageName() = "爆款拣"

    /**
     * Left empty, so nothing on this screen is reset.
     */
    override fun reset() {
    }

}
