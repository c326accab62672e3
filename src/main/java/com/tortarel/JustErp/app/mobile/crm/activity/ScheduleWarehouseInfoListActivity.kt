/*
 * Shows the warehouse parties that a purchase web API returns for a purchaser and supplier pair,
 * and hands the row the user taps back to the calling screen. onCreate runs handleIntent, initView
 * and loadWhList in that order, because the request is built from the ids and the response
 * callback writes into the adapter. The response is copied into mList, entries whose wmsCoId
 * matches selectWmsCoId are flagged so their rows look selected, and the adapter is refilled.
 * Tapping a row returns that item under "warehouseInfo" with RESULT_OK and closes the page.
 */
package com.tortarel.JustErp.app.mobile.crm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.crm.model.WarehouseInfoOfPurchaser
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ScheduleReqBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse
import java.io.Serializable

class ScheduleWarehouseInfoListActivity : MobileBaseActivity(), View.OnClickListener {


    @JvmField
    @Autowired(name = "PurchaserCoId")
    var purchaserCoId: String? = null

    @JvmField
    @Autowired(name = "SupplierCoId")
    var supplierCoId: String? = null

    @JvmField
    @Autowired(name = "SupplierId")
    var supplierId: Int = 0

    @JvmField
    @Autowired(name = "SelectWmsCoId")
    var selectWmsCoId: String? = null//之前已经勾选过得wmsCoId


    private lateinit var titleTxt: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: BaseRecyclerAdapter<WarehouseInfoOfPurchaser>
    /**
     * Holds the rows of the last successful load; it is cleared before each refill, so rows are
     * never appended twice.
     */
    private val mList = ArrayList<WarehouseInfoOfPurchaser>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wms_co_list)

        handleIntent()

        initView()

        loadWhList()
    }

    private fun handleIntent() {
        // Without this extra, every field is read straight from the intent extras and overwrites
        // any injected value; a missing SupplierId becomes 0.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            purchaserCoId = intent.getStringExtra("PurchaserCoId")
            supplierCoId = intent.getStringExtra("SupplierCoId")
            supplierId = intent.getIntExtra("SupplierId", 0)
            selectWmsCoId = intent.getStringExtra("SelectWmsCoId")
        }
    }

    private fun initView() {
        titleTxt = findViewById(R.id.top_title)
        titleTxt.text = "选择送货仓储方"
        mRecyclerView = findViewById(R.id.rcv_date)

        findViewById<View>(R.id.top_back_btn).setOnClickListener(this)

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(
                NormalItemDecoration(ContextCompat.getColor(this, R.color.gray))
        )
        mAdapter = object : BaseRecyclerAdapter<WarehouseInfoOfPurchaser>(this, R.layout.item_co_check_list) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: WarehouseInfoOfPurchaser) {
                // The row's selected look comes only from isLocalSelect, which loadWhList sets.
                holder.itemView.isSelected = item.isLocalSelect
                holder.setText(R.id.tv_name, item.wmsCoName)
                holder.itemView.setOnClickListener {
                    val intent = Intent()
                    // The item is cast to Serializable for the extra; a model that is not
                    // Serializable would throw ClassCastException here.
                    intent.putExtra("warehouseInfo", item as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        mRecyclerView.adapter = mAdapter
    }

    private fun loadWhList() {
        JustRequestUtil.postWebapiList(
                this,
                "/webapi/WmsApi/Purchase/GetWarehouseInfoOfPurchaser",
                BaseReqBean(ScheduleReqBean(purchaserCoId, supplierCoId, supplierId)),
                object : DataListListener<WarehouseInfoOfPurchaser>() {
                    override fun onSuccess(eventId: Int, response: BaseListResponse<WarehouseInfoOfPurchaser>) {
                        if(response.isSuccess && response.hasData()){
                            // A successful reply with an empty list shows the fallback error and
                            // leaves the rows already shown untouched.
                            if (CommonUtil.isEmptyList(response.data)) {
                                DialogJst.showError(
                                        this@ScheduleWarehouseInfoListActivity,
                                        "暂无仓储方信息", 1)
                                return
                            }

                            mList.clear()
                            mList.addAll(response.data)
                            // Matching ignores case: with selectWmsCoId "abc", an entry with
                            // wmsCoId "ABC" is flagged. Every match is flagged, not only the
                            // first, and the flag is only ever set to true here.
                            for (purchaser in mList) {
                                if (StringUtil.equalsIgnoreCase(purchaser.wmsCoId, selectWmsCoId)) {
                                    purchaser.isLocalSelect = true
                                }
                            }
                            mAdapter.clearAndAddList(mList)
                        }else{
                            // A failed or data-less reply shows the server's msg when it is not
                            // empty, and otherwise the fixed fallback text.
                            DialogJst.showError(
                                    this@ScheduleWarehouseInfoListActivity,
                                    if(!StringUtil.isEmpty(response.msg)) response.msg else "暂无仓储方信息",
                                    4
                            )
                        }
                    }

                    override fun onFailure(eventId: Int, response: BaseListResponse<WarehouseInfoOfPurchaser>?) {
                        // The response may be null here; a null or empty msg falls back to the
                        // fixed text.
                        DialogJst.showError(
                                this@ScheduleWarehouseInfoListActivity,
                                if (StringUtil.isEmpty(response?.msg)) "暂无仓储方信息" else response?.msg,
                                4
                        )
                    }
                }
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_back_btn -> finish()
        }
    }
}
