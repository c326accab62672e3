/*
 * Lets the user choose bin groups for picking or stocking, chosen by the "from" extra, where "Bin"
 * means picking. initData reads the saved comma list, and loadData fetches the groups for that bin
 * type. refreshData marks groups whose names were saved and puts an "all" row first. Tapping a row
 * toggles its isSelected, and tapping the "all" row sets every row to the new state. finish writes
 * the selected names back under the same key.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.BinGroupModel
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse

/**
 * 拣货 备货 储位分组选择
 */
class BinSelectActivity : ErpBaseActivity() {
    lateinit var mAdapter: BaseRecyclerAdapter<BinGroupModel>
    private lateinit var mBinRv: RecyclerView
    /**
     * Together with mFrom, this builds the storage key: type 3 with "Bin" gives
     * "3_buhuo2_pick_bin_group", and any other "from" value uses the pack key.
     */
    private var mType = 0
    private var mFrom =""
    /**
     * Holds the names saved on the last visit. They are used only to preselect rows after loading.
     */
    private var mLocalGroup: MutableList<String>? = ArrayList()
    private var mData:MutableList<BinGroupModel>? = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bin_select_layout)
        initView()
        initData()
    }

    private fun initView() {
        mBinRv = findViewById(R.id.bin_rv)
        mBinRv.layoutManager = LinearLayoutManager(this)
        mBinRv.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray)))
        mAdapter = object : BaseRecyclerAdapter<BinGroupModel>(this, R.layout.adapter_buhuo2_bin_select_layout) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: BinGroupModel) {
                holder.setText(R.id.tv_bin, item.name)
                // The "all" row never shows a check mark, but its isSelected still flips. Taps on
                // it therefore alternate between selecting all rows and clearing them.
                if (StringUtil.equals(item.tag, "all")) {//不显示选中 标准
                    holder.setVisibility(R.id.state_selected, View.GONE)
                } else {
                    holder.setVisibility(R.id.state_selected, if (item.isSelected) View.VISIBLE else View.GONE)
                }
                holder.itemView.setOnClickListener {
                    item.isSelected = !item.isSelected
                    if (StringUtil.equals(item.tag, "all")) {//全选
                        dealAllData(item.isSelected)
                    }
                    // All rows are redrawn because a tap on "all" changes every row.
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
        mBinRv.adapter = mAdapter
    }

    private fun initData() {
        mFrom = intent.getStringExtra("from")
        mType = intent.getIntExtra("type",0)
        title = "选择" + (if (StringUtil.equals(mFrom, "Bin")) "拣" else "备") + "货区域"
        val local =
            JustSP.get().getString(if (StringUtil.equals(mFrom, "Bin")) "${mType}_buhuo2_pick_bin_group" else "${mType}_buhuo2_pack_bin_group")
        // Splitting on commas turns "A,B" into [A, B], the format finish writes.
        val temp = ArrayList<String>(local!!.split(","))
        if (mLocalGroup == null) {
            mLocalGroup = ArrayList()
        }
        mLocalGroup!!.clear()
        mLocalGroup!!.addAll(temp)
        loadData()
    }

    // 全选
    private fun dealAllData(isSelect: Boolean) {
        // This includes the "all" row itself, so its state matches the other rows.
        for (bin in mData!!) {
            bin.isSelected = isSelect
        }
    }

    /**
     * The stored key is overwritten on exit once the list has loaded. It holds the selected names
     * without the "all" row, comma-joined with the trailing comma removed, e.g. "A,B". If the list
     * never loaded, the saved selection is kept.
     */
    override fun finish() {
        val builder = StringBuilder()
        for (bin in mData!!) {
            if (bin.isSelected && !StringUtil.equals(bin.tag, "all")) {
                builder.append(bin.name).append(",")
            }
        }
        if (mData != null && !mData!!.isEmpty()) {
            JustSP.get().putString(if (StringUtil.equals(mFrom, "Bin")) "${mType}_buhuo2_pick_bin_group" else "${mType}_buhuo2_pack_bin_group",
                StringUtil.removeLastComma(builder.toString())
            )
        }
        super.finish()
    }

    private fun loadData() {
        val jsonObj = JSONObject()
        jsonObj["binType"] = mFrom
        val api = "/webapi/WmsApi/Wave/GetBinGroups"
        JustRequestUtil.postWebapiList(
            this,
            api,
            jsonObj,
            object : DataListListener<BinGroupModel>() {
                override fun onSuccess(eventId: Int, response: BaseListResponse<BinGroupModel>) {
                    // A success with no data is ignored: no rows appear and no error is shown.
                    if (response.isSuccess() && response.hasData()) {
                        if (mData == null) {
                            mData = ArrayList()
                        }
                        // Clearing first means a reload replaces the rows instead of appending to
                        // them.
                        mData!!.clear()
                        mData!!.addAll(response.data)
                        refreshData()
                    }
                }

                override fun onFailure(eventId: Int, response: BaseListResponse<BinGroupModel>) {
                    DialogJst.showError(
                        this@BinSelectActivity,
                        if (StringUtil.isEmpty(response.msg)) "请求异常，请稍候再试" else response.msg,
                        1
                    )
                }
            })
    }

    private fun refreshData() {
        if (mData != null && !mData!!.isEmpty()) {
            for (data in mData!!) {
                // Preselection uses exact name matches against the saved list.
                data.isSelected = mLocalGroup!!.contains(data.name)
            }
            // The synthetic row is inserted into mData itself. That is why finish skips the "all"
            // tag and dealAllData sets it along with the real groups.
            mData!!.add(0, BinGroupModel("all", "全选"))
            mAdapter.clearAndAddList(mData)
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
