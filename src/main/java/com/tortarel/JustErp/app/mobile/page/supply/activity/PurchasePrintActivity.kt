/*
 * Shows the SKU list passed in by the caller, lets the user tick rows and edit print quantities,
 * and sends the ticked rows to a server that returns printer commands. initView reads the purchase
 * order id and the list from the intent, and initData binds that list to a RecyclerView whose row
 * handlers write checkbox and quantity changes straight into each PrintSkuInfo. The buttons call
 * printSkuInfo, which builds a JSON request from the selected rows. printSkuInfo then takes one of
 * two server paths, chosen by the saved print type, and hands the resulting commands to print or
 * printItems.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.other.model.PrintSkuInfo
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import java.util.ArrayList

/**
 * Handles the select-all checkbox and both print buttons through the single onClick below.
 */
class PurchasePrintActivity : MobileBaseActivity(), View.OnClickListener {

    /**
     * Selection and quantity are stored on the bound PrintSkuInfo items, and printSkuInfo reads
     * the items back from this adapter.
     */
    var mAdapter: BaseRecyclerAdapter<PrintSkuInfo>? = null
    private var dataList: List<PrintSkuInfo> = ArrayList()
    /**
     * Sent as po_id in every request, and also as poId when the purchase barcode template is used.
     */
    private var poId: String = ""


    /**
     * initView must run before initData, because the adapter is filled from the dataList that
     * initView loads from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_print_layout)
        bindPrintSearvice()
        initView()
        initData()
    }

    private fun initView() {
        initTitleLayout("选择打印的商品")
        poId = intent.getStringExtra("po_id")
        dataList =  intent.getParcelableArrayListExtra("data")
        findViewById<RecyclerView>(R.id.mRecycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRecycleView).addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray)))
        findViewById<CheckBox>(R.id.mCheckAllBtn).setOnClickListener(this)
        findViewById<Button>(R.id.mPrintBtn).setOnClickListener(this)
        findViewById<Button>(R.id.mPrintWithPucharseBtn).setOnClickListener(this)
    }

    /**
     * A single instance is shared by all rows. It writes only into whichever item is set here, so
     * typing edits just the row that currently has focus.
     */
    inner class qtyWather : TextWatcher {
        var item: PrintSkuInfo? = null

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        /**
         * The raw text is stored as typed and is only converted with StringUtil.toInt when the
         * list is rebound or printed.
         */
        override fun afterTextChanged(s: Editable) {
            item?.qty = s.toString()
        }
    }

    val watcher = qtyWather()

    private fun initData() {
        mAdapter = object : BaseRecyclerAdapter<PrintSkuInfo>(this, R.layout.adapter_print_sku_list_layout) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: PrintSkuInfo) {
                val edit_qty: EditText = holder.getView<EditText>(R.id.sku_qty)
                // The shared watcher is detached before the text is set. Otherwise this
                // programmatic setText would overwrite the qty of watcher.item, which may belong
                // to another row.
                edit_qty.removeTextChangedListener(watcher)
                holder.setText(R.id.sku_qty, item.qty)
                // The focus listener reads this tag to find which item the watcher should edit.
                edit_qty.tag = item
                holder.setText(R.id.sku_name, item.name)
                holder.setText(R.id.sku_id, item.skuId)
                holder.setText(R.id.sku_style, item.spec)
                holder.setChecked(R.id.check_box, item.isSelected)
                // The click runs after the checkbox toggles, so isChecked already holds the new
                // state that is copied into the item.
                holder.setOnClickListener(R.id.check_box) {
                    item.isSelected = holder.getView<CheckBox>(R.id.check_box).isChecked
                    mAdapter?.notifyItemChanged(position)
                }
                val image = holder.getView<ImageView>(R.id.sku_image)
                // The image is reloaded only when the view's tag differs from this skuId. A row
                // rebound for the same SKU, for example after notifyItemChanged, keeps its current
                // image.
                if (!TextUtils.equals(image.tag?.toString(), item.skuId)) {
                    SkuImageLoader.gotoShowImgAct(this@PurchasePrintActivity, item.skuId, image, true);
                    image.tag = item.skuId
                }
                // Quantity never drops below 1. For example, "3" becomes "2", while "1" (or text
                // that StringUtil.toInt turns into 1 or less) is left unchanged.
                holder.setOnClickListener(R.id.qty_minus) {
                    var value = StringUtil.toInt(item.qty)
                    if (value > 1) {
                        value--
                        item.qty = "" + value
                    }
                    mAdapter?.notifyItemChanged(position)
                }
                holder.setOnClickListener(R.id.qty_plus) {
                    item.qty = "" + (StringUtil.toInt(item.qty) + 1)
                    mAdapter?.notifyItemChanged(position)
                }
                // Dims the minus button once the quantity can no longer be lowered, matching the
                // floor in the handler above.
                if (StringUtil.toInt(item.qty) <= 1) {
                    holder.getView<View>(R.id.qty_minus).alpha = 0.4f
                } else {
                    holder.getView<View>(R.id.qty_minus).alpha = 1f
                }
                edit_qty.addTextChangedListener(watcher)
                // Gaining focus points the shared watcher at this row's tagged item. Losing focus
                // clears it and detaches it, so later text changes go nowhere.
                edit_qty.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        watcher.item = v.tag as PrintSkuInfo
                        edit_qty.addTextChangedListener(watcher)
                    } else {
                        watcher.item = null
                        edit_qty.removeTextChangedListener(watcher)
                    }
                }
            }


        }
        findViewById<RecyclerView>(R.id.mRecycleView).adapter = mAdapter
        // Fills the adapter with the list read from the intent.
        mAdapter?.clearAndAddList(dataList)
    }

    /**
     * Identifies the source by comparing v with each view looked up by id.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.mPrintBtn)) {
            printSkuInfo()
        } else if (v == findViewById<Button>(R.id.mPrintWithPucharseBtn)) {
            printSkuInfo(true)
        } else if (v == findViewById<CheckBox>(R.id.mCheckAllBtn)) {
            // Copies the select-all checkbox state into every item of dataList, then redraws all
            // rows so their checkboxes match.
            dataList.forEach {
                it.isSelected = findViewById<CheckBox>(R.id.mCheckAllBtn).isChecked
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * When incllude is true, the purchase barcode template settings are used and poId is added to
     * the command request.
     */
    private fun printSkuInfo(incllude: Boolean = false) {
        val req = JSONObject()
        req["po_id"] = poId
        req["co_id"] = "0"
        var array = JSONArray()
        // Rows that are not selected are skipped. Each selected row becomes one JSON object whose
        // qty is sent as an integer.
        mAdapter?.getmData()?.forEach {
            if (!it.isSelected) {
                return@forEach
            }
            var info = JSONObject()
            info["sku_id"] = it.sku_id
            info["skuId"] = it.skuId
            info["name"] = it.name
            info["spec"] = it.spec
            info["qty"] = StringUtil.toInt(it.qty)
            info["supplier_i_id"] = it.supplier_i_id
            info["supplier_name"] = it.supplier_name
            info["i_id"] = it.i_id
            array.add(info)
        }
        // With nothing selected, an error dialog is shown and no request is sent.
        if (array.size < 1) {
            DialogJst.showError(this, "请先选择要打印的商品！！！", 3)
            return
        }
        req["JsonData"] = array
        // The request body is passed as a list holding one JSON string.
        val lst = java.util.LinkedList<Any>()
        lst.add(req.toJSONString())
        // Print type "2" asks the print endpoint for device commands using the saved template,
        // brand and model settings. Any other type asks the purchase service for print strings.
        if (TextUtils.equals("2", JustSP.get().printType)) {
            var skuPrintModel: String
            var skuBrandId = ""
            var skuTemplateId = ""
            if (incllude) {
                skuPrintModel = JustSP.get().getString(QrSettingBean.getKeyModelId("采购单条码"))
                skuTemplateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("采购单条码"))
                skuBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("采购单条码"))
                // If any of the three settings is empty, the user sees a toast and is sent to the
                // print settings screen, and printing stops.
                if (StringUtil.isEmpty(skuTemplateId) || StringUtil.isEmpty(skuBrandId) || StringUtil.isEmpty(skuPrintModel)) {
                    ToastUtil.getInstance().showToast("请配置采购标签打印模板")
                    RouterUtil.gotoPrintSetting(this)
                    return
                }
            } else {
                skuPrintModel = JustSP.get().getString(QrSettingBean.getKeyModelId("商品条码"))
                skuTemplateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("商品条码"))
                skuBrandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"))
                if (StringUtil.isEmpty(skuTemplateId) || StringUtil.isEmpty(skuBrandId) || StringUtil.isEmpty(skuPrintModel)) {
                    ToastUtil.getInstance().showToast("请配置商品打印模版")
                    RouterUtil.gotoPrintSetting(this)
                    return
                }
            }
            val dataCmd = JSONObject()
            // The template and brand ids are sent as integers, while the model id stays a string.
            dataCmd["ptId"] = StringUtil.toInt(skuTemplateId)
            dataCmd["factoryId"] = StringUtil.toInt(skuBrandId)
            dataCmd["deviceId"] = skuPrintModel
            dataCmd["copies"] = 1
            dataCmd["stype"] = "商品条码"
            dataCmd["skuIds"] = array
            if (incllude) {
                dataCmd["poId"] = poId
            }
            // The plain request is replaced, so this path sends only dataCmd, which carries the
            // same selected rows under skuIds.
            lst.clear()
            lst.add(dataCmd.toJSONString())
            JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx", "GetPdaPrintCmd", lst, object : RequestCallBack<Any>() {
                override fun onSuccess(data: Any, msg: String?) {
                    // An empty result means there are no commands, so only the server message is
                    // shown.
                    if (StringUtil.isEmpty(data.toString())) {
                        showToast(msg)
                        return
                    }
                    var dataArray = JSON.parseArray(data.toString())
                    var printLst = ArrayList<String>()
                    // Each element's PrintCmd is collected in order and is decoded first when
                    // StringUtil.isBase64 says it is Base64.
                    for (index in 0 until dataArray.count()) {
                        val item = dataArray.get(index) as JSONObject
                        var cmd = item.getString("PrintCmd")
                        if (StringUtil.isBase64(cmd)) {
                            cmd = StringUtil.decodeBase64(cmd)
                        }
                        printLst.add(cmd)
                    }
                    print(printLst)
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(this@PurchasePrintActivity, msg, 3)
                }
            })
        } else {
            // The reply comes back as a Message whose obj is an AjaxInfo, handled on the Handler
            // created here.
            WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPrintString", lst, this, Handler(Handler.Callback { msg ->
                try {
                    val resv = msg.obj as AjaxInfo
                    if (resv.IsSuccess) {
                        val resultObj = resv.Obj as JSONObject
                        // This local shadows the field of the same name and may be null when the
                        // response has no data array.
                        val dataList: JSONArray? = resultObj.getJSONArray("data")
                        // Type "1" turns the array into a list of strings for print. Any other
                        // type passes the raw array, possibly null, to printItems.
                        when (JustSP.get().printType) {
                            "1", "2" -> {
                                if (dataList != null) {
                                    val printlst = ArrayList<String>()
                                    for (i in 0 until dataList.count()) {
                                        printlst.add(dataList.getString(i))
                                    }
                                    print(printlst);
                                }
                            }
                            else -> {
                                printItems(dataList)
                            }
                        }
                    } else {
                        DialogJst.showError(this, resv.ErrorMsg, 3)
                    }
                } catch (ex: Exception) {
                    // Any exception while reading the reply, such as a failed cast of obj or Obj,
                    // is shown as an error dialog instead of being thrown.
                    DialogJst.showError(this, ex, 4)
                }
                // Returning true marks the message as handled.
                true
            }))
        }
    }

}
