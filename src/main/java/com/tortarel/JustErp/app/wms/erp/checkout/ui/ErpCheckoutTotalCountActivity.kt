/*
 * Runs a quantity-only checkout flow: an express number scanned into the first field is looked up
 * on the server, the returned order is parsed into mCheckOutOrder, and a quantity typed into the
 * second field is then submitted against that order. Control moves in a fixed order:
 * checkExpressNo posts, checkExpressNoResult parses and moves focus to the quantity field, and
 * submitCheckRequest posts and hands the reply to submitCheckResult. After a successful submit,
 * reset clears both fields and the order, so the next package needs a new scan. The gift switch
 * state is stored in preferences, and the count of successful checks lives only in this activity.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel
import com.tortarel.JustErp.lib.logic.model.erp.SrcInfoModel
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.address.utils.JsonUtil

/**
 * 验货-总量验货
 */
class ErpCheckoutTotalCountActivity : ErpBaseActivity(), View.OnClickListener {
    /**
     * Mirrors the gift switch and is persisted on every toggle; it only reaches the request when
     * _WMSSetting.GifeCheckout is also true.
     */
    private var isMustCheckGift: Boolean = false
    private lateinit var mGiftLayout: View
    private lateinit var mGiftSwitch: SwitchCompat
    private lateinit var mExpressNoEt: EditText
    private lateinit var mSkuCountEt: EditText
    private lateinit var mCheckedNoTV: TextView
    /**
     * Counts successful submissions since this activity was created; it is not saved, so it starts
     * again at 0 on a new instance.
     */
    private var mTotalCheckNo: Int = 0
    private lateinit var mSkuInfoBtn: TextView
    private lateinit var mGiveupBtn: TextView
    /**
     * Stays null until an express lookup succeeds, and reset sets it back to null;
     * submitCheckRequest and showItems refuse to run while it is null.
     */
    private var mCheckOutOrder: CheckoutOrderModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_check_totalcount)
        initView()
        initData()
    }

    private fun initView() {
        setTitle("验货按商品数量(" + JustSP.get().getUserName() + ")")
        mGiftLayout = findViewById(R.id.check_gift_layout)
        mGiftSwitch = findViewById<View>(R.id.checkGiftSlide) as SwitchCompat
        mExpressNoEt = findViewById<View>(R.id.checkout2_lid_edit) as EditText
        mSkuCountEt = findViewById<View>(R.id.checkout2_sku_id_edit) as EditText
        mCheckedNoTV = findViewById<View>(R.id.checkout2_order_info_number_text) as TextView
        mSkuInfoBtn = findViewById<View>(R.id.checkout2_sku_info_btn) as TextView
        mGiveupBtn = findViewById<View>(R.id.checkout2_oprerator_btn) as TextView
        // The switch is hidden but still read in initData; because submitCheckRequest ANDs it with
        // this setting, a hidden switch never sends true.
        if (!_WMSSetting.GifeCheckout) mGiftLayout.visibility = View.GONE
        mSkuInfoBtn.setOnClickListener(this)
        mGiveupBtn.setOnClickListener(this)

        // The listener returns true for every editor action, so each one is consumed, but only an
        // enter action starts the lookup.
        mExpressNoEt.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                checkExpressNo()
            }
            true
        }

        // An empty or non-integer quantity clears the field and shows a toast; anything else is
        // submitted, and submitCheckRequest still checks that an order is loaded.
        setNumEditView(mSkuCountEt, Handler { msg: Message? ->
            if (StringUtil.isEmpty(mSkuCountEt.text.toString().trim()) || !StringUtil.isInteger(mSkuCountEt.text.toString().trim())) {
                ToastUtil.getInstance().showToast("请输入正确的数量")
                mSkuCountEt.text.clear()
            } else {
                submitCheckRequest()
            }
            true
        })

        addEditChangTextListener(mExpressNoEt)
        addEditChangNumTextListener(mSkuCountEt)
        setFocus(mExpressNoEt)
    }

    private fun initData() {
        // The preference key is this class's simple name plus "_checkGiftSlide"; only a value
        // equal to "true", ignoring case, turns the switch on.
        val isCheck: String = mSp.getString("${ErpCheckoutTotalCountActivity::class.java.simpleName}_checkGiftSlide")
        isMustCheckGift = isCheck.equals("true", ignoreCase = true)
        mGiftSwitch.isChecked = isMustCheckGift
        mGiftSwitch.setOnCheckedChangeListener { _, isChecked ->
            isMustCheckGift = isChecked
            mSp.putString("${ErpCheckoutTotalCountActivity::class.java.simpleName}_checkGiftSlide", "$isMustCheckGift")
        }
    }

    /**
     * 校验快递单号是否正确
     */
    private fun checkExpressNo() {
        // An input that is empty after formatting stops here with a toast, before any request is
        // built.
        val checkStr = StringUtil.formatInput(mExpressNoEt.text.toString())
        if (TextUtils.isEmpty(checkStr)) {
            showToast("请扫描快递单号")
            return
        }

        //替换一些空格和符号
        val lid = StringUtil.replaceAllExceptMathLetter(checkStr)

        val parm = ArrayList<Any>()
        val obj = JSONObject()
        // Characters are stripped by replaceAllExceptMathLetter, and any spaces left are then
        // removed, so a scan such as "SF 123" is sent as "SF123".
        obj["lid"] = lid.replace(" ", "")
        obj["showDisplayPicker"] = _WMSSetting.ShowDisplayPicker
        parm.add(obj.toJSONString())
        setFocus(mExpressNoEt, false)
        try {
            // The catch below only handles exceptions thrown while posting; server-side failures
            // come back through checkExpressNoResult.
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderByLidNew", parm,
                Handler { msg ->
                    checkExpressNoResult(msg)
                    true
                })
        } catch (e: Exception) {
            setErrorInfo(e.message)
            setFocusAndSetText(mExpressNoEt, "")
        }
    }

    /**
     * On success, focus moves to the cleared quantity field for the next step; on failure or a bad
     * reply object, the express field is cleared so the user can scan again.
     */
    private fun checkExpressNoResult(msg: Message) {
        try {
            val info = msg.obj as AjaxInfo
            if (info.IsSuccess) {
                playEnd()
                val result = info.Obj as JSONObject
                parseCheckoutOrder(result)
                setFocusAndSetText(mSkuCountEt, "")
            } else {
                setFocusAndSetText(mExpressNoEt, "")
                setErrorInfo(info.ErrorMsg)
            }
        } catch (e: Exception) {
            setFocusAndSetText(mExpressNoEt, "")
            setErrorInfo(e.message)
        }
    }

    /**
     * 验货单详情
     */
    private fun parseCheckoutOrder(jsonObject: JSONObject?) {
        // An existing model is reused, and each scalar field is overwritten from the new JSON; a
        // missing key falls back to its default, for example 0 for ids and "None" for status.
        if (mCheckOutOrder == null) mCheckOutOrder = CheckoutOrderModel()

        mCheckOutOrder?.io_id = StringUtil.getLongValue(jsonObject, "io_id", 0)
        mCheckOutOrder?.o_id = StringUtil.getLongValue(jsonObject, "o_id", 0)

        mCheckOutOrder?.lc_id = StringUtil.getString(jsonObject, "lc_id", "")
        mCheckOutOrder?.l_id = StringUtil.getString(jsonObject, "l_id", "")
        mCheckOutOrder?.lc_name = StringUtil.getString(jsonObject, "lc_name", "")
        mCheckOutOrder?.bin_id = StringUtil.getIntValue(jsonObject, "bin_id", 0)
        mCheckOutOrder?.WaveRemark = StringUtil.getString(jsonObject, "WaveRemark", "")

        mCheckOutOrder?.PrintExpress = StringUtil.getBooleanValue(jsonObject, "PrintExpress", false)
        mCheckOutOrder?.is_checkout = StringUtil.getBooleanValue(jsonObject, "is_checkout", false)
        mCheckOutOrder?.status = StringUtil.getString(jsonObject, "status", "None")
        mCheckOutOrder?.Picker = StringUtil.getString(jsonObject, "Picker", "")
        mCheckOutOrder?.qty = StringUtil.getIntValue(jsonObject, "qty", 0)

        mCheckOutOrder?.Skusns = StringUtil.getJSONObject(jsonObject, "Skusns", null)
        // Entries from SrcSkuItems become items that carry only sku_id and srcInfoModels; they go
        // into the list first, and showItems skips them.
        val tmpList = ArrayList<CheckoutOrderItemModel>()
        if (jsonObject != null && jsonObject.containsKey("SrcSkuItems") && !StringUtil.isEmpty(jsonObject.getString("SrcSkuItems"))) {
            val infoMap = JsonUtil.parseKeyMapList(jsonObject.getString("SrcSkuItems"), SrcInfoModel::class.java)
            for ((key, value) in infoMap) {
                val skuId = key
                val infoModels = value
                val srcSkuItem = CheckoutOrderItemModel()
                srcSkuItem.sku_id = skuId
                srcSkuItem.srcInfoModels = infoModels
                tmpList.add(srcSkuItem)
            }
        }
        // Each element of Items becomes a full item model and is appended after the SrcSkuItems
        // entries, so the list is rebuilt from scratch on every parse.
        if (jsonObject != null && jsonObject.containsKey("Items")) {
            val items = jsonObject.getJSONArray("Items")
            if (items != null) {
                val cnt = items.size
                for (i in 0 until cnt) {
                    val json = items.getJSONObject(i)
                    val itemModel = CheckoutOrderItemModel()
                    itemModel.is_gift = StringUtil.getBooleanValue(json, "is_gift", false)
                    itemModel.sku_id = StringUtil.getString(json, "sku_id", "")
                    itemModel.qty = StringUtil.getIntValue(json, "qty", 0)
                    itemModel.checked_qty = StringUtil.getIntValue(json, "checked_qty", 0)
                    itemModel.num_sku_id = StringUtil.getString(json, "num_sku_id", "")
                    itemModel.sku_code = StringUtil.getString(json, "sku_code", "")
                    itemModel.name = StringUtil.getString(json, "name", "")
                    itemModel.properties_value = StringUtil.getString(json, "properties_value", "")
                    itemModel.combine_sku_id = StringUtil.getString(json, "combine_sku_id", "")
                    itemModel.producedDates = StringUtil.getString(json, "producedDates", "")
                    itemModel.batchIds = StringUtil.getString(json, "batchIds", "")
                    itemModel.batchIdAndProducedDates = StringUtil.getString(json, "batchIdAndProducedDates", "")
                    itemModel.limitBatchProduced = StringUtil.getBooleanValue(json, "limitBatchProduced", false)
                    itemModel.IsSeriesNumber = StringUtil.getBooleanValue(json, "IsSeriesNumber", false)
                    itemModel.other_skuids = json.getJSONArray("other_skuids")
                    // other_skuids is replaced with an empty array when it is missing, so later
                    // code never sees null here.
                    if (itemModel.other_skuids == null) itemModel.other_skuids = JSONArray()
                    tmpList.add(itemModel)
                }
            }
        }
        mCheckOutOrder?.Items = tmpList
    }

    /**
     * Without a loaded order, the user is sent back to the express field instead of posting.
     */
    private fun submitCheckRequest() {
        if (mCheckOutOrder == null) {
            showToast("请输入快递单号确定订单")
            setFocus(mExpressNoEt)
            return
        }
        val parm = ArrayList<Any>()
        val obj = JSONObject()
        obj["ioid"] = mCheckOutOrder?.io_id
        // Example: GifeCheckout true and switch on sends true; if either one is false, false is
        // sent.
        obj["isCheckGift"] = _WMSSetting.GifeCheckout && isMustCheckGift
        // The quantity is sent as the trimmed text, not as a number; the handler in initView has
        // already checked that it is an integer.
        obj["inputQty"] = mSkuCountEt.text.toString().trim()
        parm.add(obj.toJSONString())
        post("/app/wms/outcheck/CheckoutWave.aspx", "CheckOnlyQty", parm, Handler { msg ->
            submitCheckResult(msg)
            true
        })
    }

    /**
     * On success the counter is shown and everything is reset for the next package; on failure
     * only the quantity is cleared, so the loaded order is kept and the quantity can be retyped.
     */
    private fun submitCheckResult(msg: Message) {
        try {
            val info = msg.obj as AjaxInfo
            if (info.IsSuccess) {
                playEnd()
                mTotalCheckNo++
                mCheckedNoTV.text = mTotalCheckNo.toString()
                reset()
            } else {
                setFocusAndSetText(mSkuCountEt, "")
                setErrorInfo(info.ErrorMsg)
            }
        } catch (e: Exception) {
            setFocusAndSetText(mSkuCountEt, "")
            setErrorInfo(e.message)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            mSkuInfoBtn -> showItems()
            // Giving up drops the loaded order without sending anything.
            mGiveupBtn -> reset()
        }
    }

    /**
     * Only the express field gets focus through setFocusAndSetText; the quantity field is cleared
     * directly.
     */
    protected fun reset() {
        setFocusAndSetText(mExpressNoEt, "")
        mSkuCountEt.setText("")
        mCheckOutOrder = null
    }

    private fun showItems() {
        if (mCheckOutOrder == null) {
            showToast("请输入快递单号确定订单")
            setFocus(mExpressNoEt)
            return
        }
        // The id counter below advances only for rows that are shown, so ids are consecutive over
        // displayed rows and are not indexes into Items. Example: with Items [source entry, A, B],
        // A gets id 0 and B gets id 1.
        val srcList = mCheckOutOrder!!.Items
        var i = 0
        val array = JSONArray()
        for (item in srcList) {
            if (item.srcInfoModels != null && item.srcInfoModels.size > 0) {
                continue
            }
            val obj = JSONObject()
            var batchDesc = ""
            if (!StringUtil.isEmpty(item.batchIdAndProducedDates)) {
                // A batch and produced-date line is added only when present, and it is drawn in
                // red when limitBatchProduced is set.
                batchDesc = if (item.limitBatchProduced) {
                    String.format("<br/><b><font color='red'>%s</font></b>", item.batchIdAndProducedDates)
                } else {
                    String.format("<br/><b><font>%s</font></b>", item.batchIdAndProducedDates)
                }
            }
            // Example: a gift inside combine "C1" with sku "S1" and 2 of 5 checked renders as
            // "[赠][组]C1 S1  (2/5)  <br/>name:props" plus any batch line.
            obj["text"] = "${if (item.is_gift) "[赠]" else ""}${if (StringUtil.isEmpty(item.combine_sku_id)) "" else "[组]" + item.combine_sku_id + " "}" + item.sku_id + "  (" + item.checked_qty + "/" + item.qty + ")  <br/>" + item.name + ":" + item.properties_value + batchDesc
            obj["id"] = i
            obj["value"] = item.sku_id
            // Only rows whose checked quantity equals the ordered quantity get a background
            // colour.
            if (item.checked_qty == item.qty) obj["bgColor"] = "#c6fcbe"

            array.add(obj)
            i++
        }
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString("title", "商品信息")
        bundle.putBoolean("isFormCheckOut", true)
        // The rows are passed to ErpResultListActivity as one JSON string under "menuJson".
        bundle.putString("menuJson", array.toJSONString())
        intent.setClass(this, ErpResultListActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, 101)
    }

    override fun pageName(): String = "验货按商品数量"
}
