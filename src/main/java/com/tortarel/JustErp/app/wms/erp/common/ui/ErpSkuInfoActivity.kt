/*
 * Shows a list of SKU items to pick from and returns the tapped item's sku id to the caller as an
 * activity result. onCreate runs initView before initData because initData may push rows into the
 * adapter at once. Rows come from one of three sources: a JSON array left in JustSP temporary data
 * when the hasData extra is true, a server lookup by bin, or a pack lookup for any other scanned
 * code. Both server replies go through parseSkuList. The empty layout is shown when there is no
 * code to look up, or when a lookup fails or returns nothing.
 */
package com.tortarel.JustErp.app.wms.erp.common.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.common.adapter.ErpSkuInfoAdapter
import com.tortarel.JustErp.app.wms.erp.common.model.SkuInfoItem
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.utils.CommonUtil

/**
 * 选择商品
 * hasData为true的时候，从JustSP的临时数据获取源数据（jsonarray）
 */
class ErpSkuInfoActivity : ErpBaseActivity(),
    ErpSkuInfoAdapter.OnItemClickListener {
    /**
     * Scanned code from the "bin" extra. loadData decides whether it is a bin or a pack code.
     */
    var bin: String? = null
    /**
     * Used only for the bin lookup, where a non-empty value is added to the URL as the fromCoId
     * query parameter.
     */
    var mFromCoId: String? = null
    var titleTxt: TextView? = null
    var adapter: ErpSkuInfoAdapter? = null
    /**
     * This same instance is given to the adapter, and each load clears and refills it in place.
     */
    var mData = ArrayList<SkuInfoItem>()
    var hasData: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_sku_info)
        initView()
        initData()
    }

    private fun initView() {
        titleTxt = findViewById(R.id.top_title)
        findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ErpSkuInfoAdapter(mBaseContext)
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        adapter?.setOnItemClickListener(this)
    }

    private fun initData() {
        titleTxt?.text = "选择商品"
        bin = intent.getStringExtra("bin")
        mFromCoId = intent.getStringExtra("fromCoId")
        // hasData为true的时候，从JustSP的临时数据获取源数据（jsonarray）
        hasData = intent.getBooleanExtra("hasData", false)
        var array: List<SkuInfoItem>? = null
        if (hasData) {
            try {
                array = JSON.parseArray<SkuInfoItem>(
                    JustSP.get().tempData,
                    SkuInfoItem::class.java
                )
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // The temporary data is cleared even when parsing fails, so it can be used only once.
            JustSP.get().cleanTempData()
        }
        // If hasData is true but the parsed array is null or empty, the code falls through to the
        // bin checks. A non-empty bin is then still looked up over the network.
        if (hasData && !CommonUtil.isEmptyList(array)) {
            mData!!.clear()
            mData!!.addAll(array!!)
            adapter?.refreshData(mData)
        } else if (TextUtils.isEmpty(bin)) {
            findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
        } else {
            loadData(bin!!)
        }
    }

    /**
     * The position is not used. The sku id goes out under both "skuId" and "skuid", so a caller
     * reading either key gets the same value.
     */
    override fun onClick(
        position: Int,
        data: SkuInfoItem?,
    ) {
        val intent = Intent()
        intent.putExtra("skuId", data?.skuId)
        intent.putExtra("skuid", data?.skuId)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Each element is cast to JSONObject, so an element that is not an object throws. For sku id
     * and properties the camelCase key is read first and the snake_case key second. For example,
     * {"sku_id":"A1"} gives skuId "A1".
     */
    fun parseSkuList(array: JSONArray): ArrayList<SkuInfoItem> {
        val list = ArrayList<SkuInfoItem>()
        for (obj in array) {
            val json = obj as JSONObject
            val data = SkuInfoItem()
            val iId = StringUtil.getString(json, "i_id", "")
            val pic = StringUtil.getString(json, "pic", "")
            val itemName = StringUtil.getString(json, "name", "")
            var skuId = StringUtil.getString(json, "skuId", "")
            if (StringUtil.isEmpty(skuId)) {
                skuId = StringUtil.getString(json, "sku_id", "")
            }
            var propertiesValue = StringUtil.getString(json, "propertiesValue", "")
            if (StringUtil.isEmpty(propertiesValue)) {
                propertiesValue = StringUtil.getString(json, "properties_value", "")
            }
            // Unlike the other fields, qty is read without a default value.
            val qty = StringUtil.getString(json, "qty")
            data.name = itemName
            data.skuId = skuId
            data.propertiesValue = propertiesValue
            data.pic = pic
            data.iid = iId
            data.qty = qty
            list.add(data)
        }
        return list
    }

    // 获取sku列表
    private fun loadData(bin: String) {
        // The result of Utility.isBin picks the route: bin codes go to GetSkuByBin, and all other
        // codes are treated as pack codes.
        val isBin = Utility.isBin(bin)
        if (isBin) {
            val list = ArrayList<Any>()
            list.add(bin)
            // With fromCoId "12" the URL is "/app/wms/Combine.aspx?fromCoId=12". With an empty
            // value the URL has no query string. The bin is the only argument sent.
            WMSHttpUtil.postObject("/app/wms/Combine.aspx" + (if (StringUtil.isEmpty(mFromCoId)) "" else "?fromCoId=" + mFromCoId),
                "GetSkuByBin", list, this, object : Handler() {
                    override fun handleMessage(msg: Message) {
                        val info = msg.obj as AjaxInfo
                        if (info.IsSuccess) {
                            // A successful reply must carry a JSONObject with a "skuList" array. A
                            // missing array is treated the same as an empty one.
                            val array = (info.Obj as JSONObject).getJSONArray("skuList")
                            if (array == null || array.size == 0) {
                                // 空布局
                                findViewById<View>(R.id.layout_empty).visibility =
                                    View.VISIBLE
                            } else {
                                // 隐藏空布局
                                findViewById<View>(R.id.layout_empty).visibility = View.GONE
                                if (mData == null) mData = ArrayList()
                                mData!!.clear()
                                mData!!.addAll(parseSkuList(array))
                                adapter?.refreshData(mData)
                            }
                        } else {
                            findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
                            DebugLog.e(info.ErrorMsg)
                        }
                    }
                })
        } else {
            // If formatPackId yields an empty id, an error is reported and the method returns
            // without touching the list or the empty layout.
            val packId = formatPackId(bin)
            if (StringUtil.isEmpty(packId)) {
                setErrorInfo("箱号扫描错误")
                return
            }
            CommonRequest.getPackInfo(
                packId,
                this,
                Handler(Handler.Callback { msg ->
                    val info = msg.obj as AjaxInfo
                    if (info.IsSuccess) {
                        // Pack replies list their items under "pack_items", which parseSkuList
                        // reads with the same key fallbacks.
                        val array = (info.Obj as JSONObject)
                            .getJSONArray("pack_items")
                        if (array == null || array.size == 0) {
                            // 空布局
                            findViewById<View>(R.id.layout_empty).visibility =
                                View.VISIBLE
                        } else {
                            // 隐藏空布局
                            findViewById<View>(R.id.layout_empty).visibility = View.GONE
                            if (mData == null) mData = ArrayList()
                            mData!!.clear()
                            mData!!.addAll(parseSkuList(array))
                            adapter?.refreshData(mData)
                        }
                    } else {
                        findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
                        DebugLog.e(info.ErrorMsg)
                    }
                    // Returning true tells the Handler that the message has been handled.
                    true
                }))
        }
    }
}
