/*
 * Shows a checklist of stock-list fields the user can switch on or off, and saves the choices as
 * JSON in shared preferences. initData reads the saved model, adds one row per fixed field, then
 * loadCustomData asks the server for enabled warehouses and appends a row for each custom one. The
 * adapter is refreshed whether that request succeeds or fails. onPause maps each row back to the
 * model by its id and writes the result to the same preference key.
 */
package com.tortarel.JustErp.app.mobile.page.stock

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.stock.adpater.StockListSettingAdapter
import com.tortarel.JustErp.app.mobile.page.stock.model.StockListSettingModel
import com.tortarel.JustErp.app.mobile.page.stock.model.WarehouseInfo
import com.tortarel.JustErp.lib.logic.MainBaseActivity
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * 库存信息可查看字段设置
 */
class StockListSettingActivity : MainBaseActivity() {

    /**
     * These ids are the row ids that onPause matches on, so each must be unique and below
     * TYPE_CUSTOM_WAREHOUSE.
     */
    companion object {
        private const val TYPE_ABLE = 1                 //可用数
        private const val TYPE_LOCK = 2                 //订单占有
        private const val TYPE_IN_QTY = 3               //进货仓库存
        private const val TYPE_DEFECTIVE_QTY = 4        //次品库存
        private const val TYPE_AMOUNT = 5               //库存金额
        private const val TYPE_QTY = 6                  //主仓库存
        private const val TYPE_PURCHASE_QTY = 7         //采购在途
        private const val TYPE_RETURN_QTY = 8           //销退仓库存
        private const val TYPE_MIN_QTY = 9              //安全库存下限

        private const val TYPE_RETURN_IN_WAY = 10           //销退在途
        private const val TYPE_WAIT_DELIVER = 11            //仓库待发数

        /**
         * Example: a warehouse with WhId 5 gets row id 1005, which is also its key in
         * customWarehouseStatus.
         */
        const val TYPE_CUSTOM_WAREHOUSE = 1000          //自定义wms仓库用1000加上WhId表示
    }

    private lateinit var mRvContext: RecyclerView
    /**
     * This list is shared with the adapter: rows are appended here and then passed to refreshData.
     */
    private val mList = mutableListOf<StockListSettingAdapter.DataNode>()
    private var mAdapter = StockListSettingAdapter(this, mList)
    private lateinit var mConfig: StockListSettingModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_list_setting)
        initView()
        initData()
    }

    private fun initView() {
        initTitleLayout("库存可查看字段设置")

        mRvContext = findViewById(R.id.rv_setting)

        mRvContext.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvContext.adapter = mAdapter
    }

    private fun initData() {

        // When the parse yields null, a default model is used, so the rows below start from its
        // default flags.
        mConfig =
            JSON.parseObject(
                JustSP.get().getString("key_stock_list_setting_show"),
                StockListSettingModel::class.java
            ) ?: StockListSettingModel()

        // The order of these calls sets the display order, which does not follow the numeric ids;
        // for example, TYPE_PURCHASE_QTY (7) is listed third.
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_ABLE,
                "可用数",
                mConfig.isShowAble
            )
        )
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_LOCK,
                "订单占有",
                mConfig.isShowLock
            )
        )
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_PURCHASE_QTY,
                "采购在途",
                mConfig.isShowPurchaseQty
            )
        )
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_DEFECTIVE_QTY,
                "次品库存",
                mConfig.isShowDefectiveQty
            )
        )
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_AMOUNT,
                "库存金额",
                mConfig.isShowAmount
            )
        )
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_QTY,
                "主仓实际库存",
                mConfig.isShowQty
            )
        )
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_MIN_QTY,
                "安全库存下限",
                mConfig.isShowMinQty
            )
        )
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_IN_QTY,
                "进货仓库存",
                mConfig.isShowInQty
            )
        )
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_RETURN_QTY,
                "销退仓库存",
                mConfig.isShowReturnQty
            )
        )
        // The return-in-way row exists only when the WMS config flag is set. Without it, onPause
        // never sets isShowReturnInWay, and the saved value falls back to the new model's default.
        if (WmsConfig.getInstance().config.IsLoadSaleRefundQty) {
            mList.add(
                StockListSettingAdapter.DataNode(
                    TYPE_RETURN_IN_WAY,
                    "销退在途",
                    mConfig.isShowReturnInWay
                )
            )
        }
        mList.add(
            StockListSettingAdapter.DataNode(
                TYPE_WAIT_DELIVER,
                "仓库待发数",
                mConfig.isWaitDeliver
            )
        )
        // Called after the fixed rows so that custom warehouses are appended below them.
        loadCustomData()
    }

    private fun loadCustomData() {
        JustRequestUtil.post(
            this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses",
            object : RequestCallBack<MutableList<WarehouseInfo>>() {
                override fun onSuccess(data: MutableList<WarehouseInfo>?, msg: String?) {
                    data?.forEach {
                        // Only warehouses whose WhType starts with "customize" get a row.
                        if (it.WhType.startsWith("customize")) {
                            mList.add(
                                StockListSettingAdapter.DataNode(
                                    TYPE_CUSTOM_WAREHOUSE + it.WhId,
                                    it.Name,
                                    mConfig.customWarehouseStatus[TYPE_CUSTOM_WAREHOUSE + it.WhId]
                                            ?: false
                                )
                            )
                        }
                    }
                    // The adapter is refreshed once, after all custom rows have been added.
                    mAdapter.refreshData(mList)
                }

                override fun onFailure(code: Int, msg: String) {
                    // On failure only the fixed rows are shown. Saved custom statuses are still
                    // kept, because onPause copies the old map first.
                    mAdapter.refreshData(mList)
                }
            })
    }

    /**
     * A fresh model is built from the adapter rows. Saved statuses for warehouses not
     * currently listed, or not yet loaded when the page pauses, are carried over.
     */
    override fun onPause() {
        super.onPause()
        val model = StockListSettingModel()
        model.customWarehouseStatus.putAll(mConfig.customWarehouseStatus)
        // Rows are read from the adapter's data, so the checked states written back are the ones
        // it holds.
        mAdapter.data.forEach {
            when (it.id) {
                TYPE_ABLE -> {
                    model.isShowAble = it.checked
                }
                TYPE_LOCK -> {
                    model.isShowLock = it.checked
                }
                TYPE_PURCHASE_QTY -> {
                    model.isShowPurchaseQty = it.checked
                }
                TYPE_DEFECTIVE_QTY -> {
                    model.isShowDefectiveQty = it.checked
                }
                TYPE_AMOUNT -> {
                    model.isShowAmount = it.checked
                }
                TYPE_QTY -> {
                    model.isShowQty = it.checked
                }
                TYPE_MIN_QTY -> {
                    model.isShowMinQty = it.checked
                }
                TYPE_IN_QTY -> {
                    model.isShowInQty = it.checked
                }
                TYPE_RETURN_QTY -> {
                    model.isShowReturnQty = it.checked
                }
                TYPE_RETURN_IN_WAY -> {
                    model.isShowReturnInWay = it.checked
                }
                TYPE_WAIT_DELIVER -> {
                    model.isWaitDeliver = it.checked
                }
                else -> {
                    // Any id of 1000 or more is stored in the map by id; for example, row 1005
                    // checked gives key 1005 with the value true.
                    if (it.id >= TYPE_CUSTOM_WAREHOUSE) {
                        model.customWarehouseStatus[it.id] = it.checked
                    }
                }
            }
        }
        // The whole stored JSON is replaced on each pause.
        JustSP.get().putString("key_stock_list_setting_show", JSON.toJSONString(model))
    }
}
