/*
 * Shows one inbound stock order's lines to a supplier, lets them confirm or unconfirm it, and
 * keeps the order's totals on screen. onCreate wires the views, reads companyid and ioId from the
 * intent, binds an adapter over the shared list and then posts GetPurchaseInItemSupplier. On
 * success, the first row fills the header and decides the button mode (isAffirm), all rows go into
 * list, and statisticsPic sums them. The button posts each row's sku_id and cost_price to
 * SupplierConfirm, and price edits in the adapter come back through onEditClick to adjust sumPic.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaserStorageSkuAdaptr
import com.tortarel.JustErp.app.mobile.page.supply.bean.StorageDetailBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.StorageSubmitData
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import java.text.NumberFormat
import java.util.LinkedList

class PurchaserStorageDetailActivity: MobileBaseActivity(), PurchaserStorageSkuAdaptr.onItemEditClickListen, View.OnClickListener {

    var list: ArrayList<StorageDetailBean> = ArrayList()
    var backView: View? = null
    var companyid:Int = 0
    var ioId: Int = 0
    var mAdapter: PurchaserStorageSkuAdaptr? = null
    /**
     * True when the supplier status is empty or null, so the button confirms; false when it is
     * "Confirmed", so the button unconfirms. Any other status leaves the previous value, which
     * starts as false.
     */
    var isAffirm: Boolean = false
    var numberFormat = NumberFormat.getNumberInstance()
    /**
     * Filled by statisticsPic after loading and then moved by onEditClick deltas; sumCount is only
     * set by statisticsPic.
     */
    var sumPic: Double = 0.0
    var sumCount: Int = 0
    var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchaser_storage_detail)
        initView()
        initData()
        loadData()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<TextView>(R.id.tv_affirm).setOnClickListener(this)
        backView = findViewById(R.id.top_back_btn)
        backView?.setOnClickListener(this)
    }

    private fun initData() {
        initTitleLayout("入库单详情")
        // With at most 2 and at least 0 fraction digits, 12.0 shows as "12", 12.5 as "12.5" and
        // 3.14159 as "3.14", with default-locale grouping.
        numberFormat.maximumFractionDigits = 2
        numberFormat.minimumFractionDigits = 0
        companyid = intent.getIntExtra("companyid", 0)
        // ioId arrives as a string extra and is parsed here, so a missing extra or a non-numeric
        // value throws before any request is made.
        ioId = intent.getStringExtra("ioId")!!.toInt()
        // The adapter shares this list instance, so loadData only needs addAll plus
        // notifyDataSetChanged to refresh it.
        mAdapter = PurchaserStorageSkuAdaptr(this, list)
        mAdapter?.setOnItemEditClickListen(this)
        findViewById<RecyclerView>(R.id.rvList)?.adapter = mAdapter
    }

    private fun loadData() {
        // Parameters are positional: company id first, then the inbound order id.
        val paramsList = LinkedList<Any>()
        paramsList.add(companyid)
        paramsList.add(ioId)
        JustRequestUtil.post(mBaseActivity, "/mobile/service/o2o/supplier.aspx", "GetPurchaseInItemSupplier", paramsList, object : RequestCallBack<ArrayList<StorageDetailBean>>() {
            override fun onFailure(code: Int, msg: String?) {
                DialogJst.showError(this@PurchaserStorageDetailActivity, msg, 4)
                findViewById<View>(R.id.layout_empty)?.visibility = View.VISIBLE
            }

            override fun onSuccess(datas: ArrayList<StorageDetailBean>?, msg: String?) {
                var size = datas?.size
                // Header and status come from the first row alone; bindView runs before addAll,
                // and statisticsPic runs after it because it reads list.
                if (size!! > 0){
                    bindView(datas!![0])
                    list.addAll(datas)
                    mAdapter?.notifyDataSetChanged()
                    statisticsPic()
                } else {
                    findViewById<View>(R.id.layout_empty)?.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun bindView(data: StorageDetailBean) {
        findViewById<TextView>(R.id.tv_io_id)?.text = "入库单号：" + data.io_id
        //状态为空或 null 时视为未确认
        when(data.presend_status) {
            "", null-> {
                val sup_str: SpannableString = SpannableString("供应商状态：未确认");
                // Offset 6 skips the six-character label "供应商状态：", so only the status word is
                // coloured.
                sup_str.setSpan(ForegroundColorSpan(Color.parseColor("#6DBE7B")),6, sup_str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_sup_status)?.text =sup_str
                findViewById<TextView>(R.id.tv_affirm).text = "确认"
                isAffirm = true
            }
            "Confirmed"-> {
                val sup_str: SpannableString = SpannableString("供应商状态：已确认");
                sup_str.setSpan(ForegroundColorSpan(Color.parseColor("#00AAEE")),6, sup_str.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_sup_status)?.text =sup_str
                findViewById<TextView>(R.id.tv_affirm).text = "反确认"
                isAffirm = false
            }
        }
        // Only "Confirmed" hides the button; "WaitConfirm" or null just shows the unaudited text,
        // and other values change nothing.
        when(data.f_status) {
            "WaitConfirm", null-> {
                val f_str: SpannableString = SpannableString("财审状态：未审核");
                // Offset 5 skips the five-character label "财审状态：".
                f_str.setSpan(ForegroundColorSpan(Color.parseColor("#6DBE7B")),5, f_str.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_property_status)?.text =f_str
            }
            "Confirmed"-> {
                val f_str: SpannableString = SpannableString("财审状态：已审核");
                f_str.setSpan(ForegroundColorSpan(Color.parseColor("#00AAEE")),5, f_str.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_property_status)?.text =f_str
                findViewById<TextView>(R.id.tv_affirm).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_o_id)?.text = "采购单号：" + StringUtil.nullToEmpty(data.o_id)
        findViewById<TextView>(R.id.tv_date)?.text = data.io_date
    }

    //统计总价
    fun statisticsPic() {
        // An empty list returns here, leaving both totals at zero and their labels untouched.
        if (list.size == 0)
            return
        for (d in list) {
            // Adds onto the current sums without clearing them first. For example, rows
            // (cost_amount 10.5, qty 2) and (4.0, 1) give a total of 14.5 and a count of 3.
            sumPic += d.cost_amount !!
            sumCount += d.qty !!
        }
        findViewById<TextView>(R.id.tv_sum_count).text = "总数量：" + sumCount
        findViewById<TextView>(R.id.tv_sum_pic).text = "总金额：" + numberFormat.format(sumPic)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.top_back_btn -> {
                onBackPressed()
            }
            R.id.tv_affirm -> {
                submitData()
            }
        }
    }

    fun submitData() {
        if (list.size == 0)
            return
        val maps = HashMap<String, String>()
        for (d in list) {
            // Items are keyed by sku_id, so rows with the same sku_id keep only the last row's
            // cost_price.
            maps[d.sku_id!!] = d.cost_price!!
        }
        val paramsList = LinkedList<Any>()
        val data = StorageSubmitData()
        data.ioId = ioId
        data.confirm = isAffirm
        data.items = maps
        paramsList.add(companyid)
        // The payload is the company id followed by the JSON form of StorageSubmitData.
        paramsList.add(Gson().toJson(data))
        JustRequestUtil.post(mBaseActivity, "/mobile/service/o2o/supplier.aspx", "SupplierConfirm", paramsList, object : RequestCallBack<Any>(){

            override fun onSuccess(data: Any?, msg: String?) {

                // Success is the response string "true". A confirm closes the page with RESULT_OK.
                // An unconfirm clears presend_status on every row and rebinds the first row, so
                // the header shows unconfirmed and isAffirm turns true again.
                if (data == "true") {
                    if (isAffirm) {
                        setResult(Activity.RESULT_OK)
                        finish()

                    } else {
                        for (i in list) {
                            i.presend_status = null
                        }
                        mAdapter?.notifyDataSetChanged()
                        bindView(list[0])
                    }
                }
                // The server message is shown on every success, including right after finish.
                DialogJst.showError(this@PurchaserStorageDetailActivity, msg, 4)
            }

            override fun onFailure(code: Int, msg: String?) {
                DialogJst.showError(this@PurchaserStorageDetailActivity, msg, 4)
            }
        })
    }

    override fun onBackPressed() {
        // The caller always gets RESULT_OK, whether or not anything was submitted.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onEditClick(oldPic: Double, newPic: Double, position: Int) {
        this.position = position
        // Applies only the price delta. For example, a sumPic of 14.5 with a row edited from 4 to
        // 6 becomes 16.5.
        sumPic = sumPic - oldPic + newPic
        findViewById<TextView>(R.id.tv_sum_pic).text = "总金额：" + numberFormat.format(sumPic)
    }
}
