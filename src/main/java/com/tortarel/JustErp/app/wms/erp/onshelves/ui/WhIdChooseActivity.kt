/*
 * Shows a list of warehouses or temporary storage positions and returns the row the user taps to
 * the caller. onCreate reads the launch extras, builds the pull-to-refresh list, then calls
 * loadWhList, which a refresh also reruns. Items come from the JSON passed in mDataJson, from a
 * server request chosen by mType, or from both, merged in the order mDateType sets. A tap puts the
 * row's WhInfo in the result under "wh_info", sets RESULT_OK and finishes.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.fastjson.JSON
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.CommonUtil
import java.io.Serializable

class WhIdChooseActivity : ErpBaseActivity() {
    /**
     * In loadWhList only 0 sends the default-packs request; every other value sends the warehouses
     * request.
     */
    @Autowired(name = "type")
    @JvmField
    var mType = 0  //1：选择仓库 ； 0或者其他： 选择暂存位,

    /**
     * URL-encoded JSON array of WhInfo; loadWhList runs it through Uri.decode before parsing.
     */
    @Autowired(name = "dataJson")
    @JvmField
    var mDataJson = ""

    /**
     * With 0 and a non-empty parsed list, loadWhList shows that list and sends no request.
     */
    @Autowired(name = "dataType")
    @JvmField
    var mDateType = 0 // 0：直接展示界面  1显示在mDataJson的前面  2显示在mDataJson的后面

    /**
     * Appended as a fromCoId query parameter only to the mType 0 request, and only when not empty.
     */
    @Autowired(name = "fromCoId")
    @JvmField
    var mFromCoId = ""

    /**
     * Set in initView; loadWhList and its callbacks use these, so initView must run first.
     */
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: BaseRecyclerAdapter<WhInfo>
    /**
     * handleIntent must come before initView because the title depends on mType, and initView must
     * come before loadWhList because the adapter and refresh layout are lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whid_choose_layout)
        handleIntent()
        initView()
        loadWhList()
    }

    private fun handleIntent() {
        // Only when the intent lacks this extra are type, dataJson and dataType re-read directly
        // from the extras; fromCoId is not read here.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            mType = getIntent().getIntExtra("type", 0)
            // A missing dataJson extra keeps the current value.
            mDataJson = getIntent().getStringExtra("dataJson") ?: mDataJson
            mDateType = getIntent().getIntExtra("dataType", 0)
        }
    }

    private fun initView() {
        title = if (mType == 1) "选择仓库" else "选择暂存位"
        mRefreshLayout = findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout
        mRefreshLayout.setEnableRefresh(true)
        // Each load replaces the whole list, so there is no paging.
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setOnRefreshListener {
            loadWhList()
        }
        mRecyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        mRecyclerView.addItemDecoration(
            NormalItemDecoration(
                ContextCompat.getColor(
                    this,
                    R.color.gray
                )
            )
        )
        mAdapter = object : BaseRecyclerAdapter<WhInfo>(this, R.layout.layout_erp_setting_item_wms) {
            override fun bindData(
                    holder: RecyclerViewHolder,
                    position: Int,
                    item: WhInfo
            ) {
                holder.setText(R.id.menu_item_name, item.name)
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent()
                        intent.putExtra("wh_info", item as Serializable)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                })
            }
        }
        mRecyclerView.setAdapter(mAdapter)
    }

    /**
     * Example: passed [A] and server [B, C] give [A, B, C] with mDateType 1 and [B, C, A] with 2;
     * with 0, just [A] is shown and no request is sent.
     */
    private fun loadWhList() {
        var dataList: List<WhInfo>? = null
        try {
            dataList = JSON.parseArray(Uri.decode(mDataJson), WhInfo::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        if (!CommonUtil.isEmptyList(dataList) && mDateType == 0) {
            mAdapter.clearAndAddList(dataList)
            mRefreshLayout.finishRefresh()
            return
        }
        if (mType == 0) {
            val params = if (StringUtil.isEmpty(mFromCoId)) "" else "?fromCoId=" + mFromCoId
            JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx" + params, "GetDefaultPacks", object : RequestCallBack<MutableList<WhInfo>>() {
                override fun onSuccess(list: MutableList<WhInfo>?, msg: String?) {
                    mRefreshLayout.finishRefresh()
                    // mDateType 0 reaches this point only when the passed list was empty, and any
                    // value other than 1 or 2 adds nothing from it.
                    if (!CommonUtil.isEmptyList(dataList)) {
                        if (mDateType == 1) {
                            // list?. skips the merge when the server list is null.
                            list?.addAll(0, dataList!!)
                        } else if (mDateType == 2) {
                            list?.addAll(dataList!!)
                        }
                    }
                    mAdapter.clearAndAddList(list)
                }

                // On failure only the spinner stops; the items shown before stay.
                override fun onFailure(code: Int, msg: String) {
                    mRefreshLayout.finishRefresh()
                }
            })
        } else {
            // Warehouse rows use another type, so they are copied into WhInfo to share the adapter
            // and the merge logic.
            JustRequestUtil.post(
                this,
                "/app/wms/ToPack/ToBin.aspx",
                "GetEanbledWarehouses",
                object : RequestCallBack<MutableList<WhInfoWarehouse>>() {
                    override fun onSuccess(list: MutableList<WhInfoWarehouse>?, msg: String?) {
                        mRefreshLayout.finishRefresh()
                        // A null list leaves the shown items unchanged; the spinner has already
                        // stopped.
                        if (list != null) {
                            val data = mutableListOf<WhInfo>()
                            for (i in list.indices) {
                                val whInfo = WhInfo()
                                whInfo.wh_id = list[i].WhId
                                whInfo.name = list[i].Name
                                whInfo.wh_type = list[i].WhType
                                data.add(whInfo)
                            }
                            if (!CommonUtil.isEmptyList(dataList)) {
                                if (mDateType == 1) {
                                    data.addAll(0, dataList!!)
                                } else if (mDateType == 2) {
                                    data.addAll(dataList!!)
                                }
                            }
                            mAdapter.clearAndAddList(data)
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        mRefreshLayout.finishRefresh()
                    }
                })
        }
    }
}
