/*
 * Lists the SKUs bound to one bin, whose code comes in the "bin" intent extra. onCreate inflates
 * the layout and runs init to set up the recycler and adapter before loadData requests the bound
 * items, because the request callback writes into mAdapter. A successful response replaces the
 * rows, an empty or null one shows a toast, and a failure shows an error dialog.
 */
package com.tortarel.JustErp.app.wms.erp.search.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.search.model.BindSkuModel
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class BinBindSkuListActivity : ErpBaseActivity() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: BaseRecyclerAdapter<BindSkuModel> //禁止使用未初始化赋值为null
    /**
     * Backing list for the adapter, cleared and refilled on each successful load.
     */
    private var mData: MutableList<BindSkuModel> = ArrayList()
    private var mBin = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_binbind_skulist_layout)
        init()
        loadData()
    }

    private fun init() {
        title = "已绑商品"
        mBin = intent.getStringExtra("bin")
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter =
            object :
                BaseRecyclerAdapter<BindSkuModel>(this, R.layout.adapter_binbindsku_item_layout) {
                // Fills one row with name, barcode, SKU id, style number, color and spec, and
                // image, each text prefixed with its Chinese label.
                override fun bindData(
                    holder: RecyclerViewHolder?,
                    position: Int,
                    item: BindSkuModel?
                ) {
                    holder?.setText(R.id.sku_name, "${item?.name}")
                    holder?.setText(R.id.tv_69sku_id, "国标码：${item?.sku_code}")
                    holder?.setText(R.id.tv_sku_id, "商品编码：${item?.sku_id}")
                    holder?.setText(R.id.tv_sku_iid, "商品款号：${item?.i_id}")
                    holder?.setText(R.id.tv_sku_style, "颜色规格：${item?.properties_value}")
                    holder?.setImageByUrl(R.id.sku_image, item?.pic)
                }
            }
        mRecyclerView.adapter = mAdapter
    }

    private fun loadData() {
        // The request body is one JSON string holding the bin and two flags, wrapped in the
        // parameter list.
        val parmsList = ArrayList<Any?>()
        val requestParms = JSONObject()
        requestParms["bin"] = mBin
        requestParms["isFullData"] = true
        requestParms["isPDASearch"] = true
        parmsList.add(requestParms.toJSONString())
        JustRequestUtil.post(
            this,
            "/app/wms/Combine.aspx",
            "SearchBinBindItemSku",
            parmsList,
            object : RequestCallBack<Any>() {
                override fun onSuccess(t: Any?, msg: String?) {
                    try {
                        if (t == null) {
                            this@BinBindSkuListActivity.showToast("暂无绑定商品");
                        } else {
                            // The result is turned into text, parsed as a JSON array, written out
                            // again and then parsed as a list of BindSkuModel.
                            var jsonData = t.toString()
                            var data = JSON.parseArray(JSON.parseArray(jsonData).toString(), BindSkuModel::class.java)
                            if(data == null || data.isEmpty()) {
                                this@BinBindSkuListActivity.showToast("暂无绑定商品");
                            } else {
                                if (mData == null)
                                    mData = ArrayList()
                                mData.clear()
                                if (data != null && !data.isEmpty())
                                    mData.addAll(data)
                                // Hands the refreshed list to the adapter, replacing the rows it
                                // showed before.
                                mAdapter.clearAndAddList(mData)
                            }
                        }
                    }
                    catch (e: Throwable) {

                    }

                }

                override fun onFailure(code: Int, msg: String?) {
                    // Shows the server message in a dialog at level 3 on the base activity.
                    DialogJst.showError(mBaseActivity, msg, 3)
                }

            })
    }

}
