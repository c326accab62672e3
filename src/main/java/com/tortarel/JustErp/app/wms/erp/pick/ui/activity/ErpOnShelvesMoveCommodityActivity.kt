/*
 * Runs one move-picking task screen: it loads the current item of a wave with LoadMovePickItem,
 * lays the screen out by the item's MoveType (MoveOut, Replace or MoveIn), checks scanned codes
 * and the bin, then posts MovePickAndReturnNext, whose reply is the next item and goes back
 * through updateView. pickObject is the shared state: updateView reads it to set moveType,
 * IsSeriesNumber and MustSnScanPick, and the editor listeners and replacelnData read those fields.
 * The end and next buttons set isFinished or isSkip before replacelnData, so the flags travel in
 * that request. Every server reply either renders the next item, shows an error, or closes the
 * page on a failed or unparsable reply.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.logic.util.Utility

/**
 * Listens for clicks on both task buttons itself; the four scan fields get their own editor-action
 * lambdas in initView.
 */
class ErpOnShelvesMoveCommodityActivity : ErpBaseActivity(), View.OnClickListener {
    override fun pageName() = "移货批次-拣货"

    /**
     * Read from the intent extra "isDesc" and sent as IsReverse when the first item is loaded.
     */
    var isDesc = false
    /**
     * Read from the intent extra "waveId"; stays 0 if the extra is absent, and is used in the
     * title, both requests and the page event map.
     */
    var mWaveId = 0 // 任务id
    /**
     * Current item from the server; null until the first load succeeds, and replaced by each
     * MovePickAndReturnNext reply.
     */
    var pickObject: JSONObject? = null
    /**
     * Set from the item's MoveType in updateView; while it is empty, the when blocks in the goods
     * listener match no branch.
     */
    var moveType = ""
    /**
     * Set only by the end button; sent as isFinished, and makes a finished task read as terminated
     * rather than completed.
     */
    var isFinished = false
    /**
     * Set by the next button and cleared only after a successful MovePickAndReturnNext reply, so a
     * failed request leaves it true.
     */
    var isSkip = false
    /**
     * Both flags are copied from the item in updateView and combined with
     * _WMSSetting.GetSeriesNumberSku in the scan listeners.
     */
    var IsSeriesNumber = false
    var MustSnScanPick = false


    /**
     * Listeners are attached before the first item arrives; until then pickObject is null and
     * every code check compares against empty strings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_on_shelves_move_commodity)
        initView()
        initData()
        loadData()
    }

    fun initView() {
        addEditChangTextListener(findViewById(R.id.goods_code_edit))
        addEditChangTextListener(findViewById(R.id.goods_out_code_edit))
        addEditChangTextListener(findViewById(R.id.goods_in_code_edit))
        addEditChangTextListener(findViewById(R.id.bin_edit))

        // The copy icons appear only when WmsDefaultPickSku is on; copyEditTxt fills a field from
        // its hint.
        if (WmsConfig.getInstance().getConfig().WmsDefaultPickSku){
            isViewVISIBLE(findViewById(R.id.img_copy1),findViewById(R.id.img_copy2),findViewById(R.id.img_copy3),findViewById(R.id.img_copy4))
        }
        findViewById<Button>(R.id.end_btn).setOnClickListener(this)
        findViewById<Button>(R.id.next_btn).setOnClickListener(this)
        // Goods field used in MoveOut and MoveIn; codes are checked against the outgoing item
        // (verifySku type 1).
        findViewById<EditText>(R.id.goods_code_edit).setOnEditorActionListener { _, i, keyEvent ->
            if (isKeyEnter(i, keyEvent)) {
                val skuId = Utility.formatSkuId(findViewById<EditText>(R.id.goods_code_edit))
                if (TextUtils.isEmpty(skuId)) {
                    ToastUtil.getInstance().showToast("商品编码不能为空!");
                    return@setOnEditorActionListener true
                }

                // With serial numbers active, two separate rules apply before the scan is
                // accepted.
                if (_SkuSnActivated) {
                    // When serial-number SKUs are on, the item is serial and a serial scan is
                    // mandatory, a scan that matches the plain sku_id, sku_code or another code is
                    // refused, so only a non-plain code gets through.
                    if (_WMSSetting.GetSeriesNumberSku && IsSeriesNumber && MustSnScanPick) {
                        if (verifySku(1, skuId)) {
                            DialogJst.showError(mBaseActivity, "该商品唯一码或序列号错误。", 3);
                            findViewById<EditText>(R.id.goods_code_edit).setText("");
                            setFocus(findViewById<EditText>(R.id.goods_code_edit));
                            return@setOnEditorActionListener true;
                        }
                    }
                    // Otherwise a plain code or a code that isSkuSN accepts for num_sku_id is
                    // allowed; if the item is serial but a serial scan is not mandatory, neither
                    // rule runs and any non-empty input passes.
                    if (!_WMSSetting.GetSeriesNumberSku || !IsSeriesNumber){
                        if (!verifySku(1, skuId) && !isSkuSN(skuId,StringUtil.getString(pickObject,"num_sku_id",""))) {
                            DialogJst.showError(mBaseActivity, "输入的商品编码或唯一码错误。",3);
                            findViewById<EditText>(R.id.goods_code_edit).setText("");
                            setFocus(findViewById<EditText>(R.id.goods_code_edit));
                            return@setOnEditorActionListener true;
                        }
                    }
                    // MoveOut submits right away; MoveIn moves on to the bin field before
                    // submitting.
                    when (moveType) {
                        "MoveOut" -> {
                            replacelnData()
                        }
                        "Replace" -> {
                            setFocus(findViewById<EditText>(R.id.goods_out_code_edit));
                        }
                        "MoveIn" -> {
                            setFocus(findViewById<EditText>(R.id.bin_edit));
                        }
                    }
                } else {
                    // Without serial numbers only the item's sku_id, sku_code or its other codes
                    // are accepted, compared case-insensitively.
                    if (verifySku(1, skuId)) {
                        when (moveType) {
                            "MoveOut" -> {
                                replacelnData()
                            }
                            "Replace" -> {
                                setFocus(findViewById<EditText>(R.id.goods_out_code_edit));
                            }
                            "MoveIn" -> {
                                setFocus(findViewById<EditText>(R.id.bin_edit));
                            }
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, "输入的商品编码错误。",3);
                        findViewById<EditText>(R.id.goods_code_edit).setText("");
                        setFocus(findViewById<EditText>(R.id.goods_code_edit));
                    }
                }
            }
            // Returning true consumes every editor action, not only Enter, so the default IME
            // handling never runs for this field.
            true
        }

        // Outgoing-item field of a Replace step; checked against the same fields as the goods
        // field (type 1).
        findViewById<EditText>(R.id.goods_out_code_edit).setOnEditorActionListener { _, i, keyEvent ->
            if (isKeyEnter(i, keyEvent)) {
                val skuId = Utility.formatSkuId(findViewById<EditText>(R.id.goods_out_code_edit))
                if (TextUtils.isEmpty(skuId)) {
                    ToastUtil.getInstance().showToast("商品编码不能为空!");
                    return@setOnEditorActionListener true
                }
                if (_SkuSnActivated) {
                    if (_WMSSetting.GetSeriesNumberSku && IsSeriesNumber && MustSnScanPick) {
                        if (verifySku(1, skuId)) {
                            DialogJst.showError(mBaseActivity, "该商品唯一码或序列号错误。", 3);
                            findViewById<EditText>(R.id.goods_out_code_edit).setText("");
                            setFocus(findViewById<EditText>(R.id.goods_out_code_edit));
                            return@setOnEditorActionListener true;
                        }
                    }

                    if (!_WMSSetting.GetSeriesNumberSku || !IsSeriesNumber){
                        if (!verifySku(1, skuId) && !isSkuSN(skuId,StringUtil.getString(pickObject,"num_sku_id",""))) {
                            DialogJst.showError(mBaseActivity, "输入的商品编码或唯一码错误。",3);
                            findViewById<EditText>(R.id.goods_out_code_edit).setText("");
                            setFocus(findViewById<EditText>(R.id.goods_out_code_edit));
                            return@setOnEditorActionListener true;
                        }
                    }
                    // A passing scan moves on to the incoming-item field; nothing is submitted
                    // yet.
                    setFocus(findViewById<EditText>(R.id.goods_in_code_edit));
                } else {
                    if (verifySku(1, skuId)) {
                        setFocus(findViewById<EditText>(R.id.goods_in_code_edit));
                    } else {
                        DialogJst.showError(mBaseActivity, "输入的商品编码错误。",3);
                        findViewById<EditText>(R.id.goods_out_code_edit).setText("");
                        setFocus(findViewById<EditText>(R.id.goods_out_code_edit));
                    }
                }
            }
            true
        }

        // Incoming-item field of a Replace step; checked against the replaceIn_ fields (type 2)
        // and, for serials, against replaceIn_num_sku_id.
        findViewById<EditText>(R.id.goods_in_code_edit).setOnEditorActionListener { _, i, keyEvent ->
            if (isKeyEnter(i, keyEvent)) {
                val skuId = Utility.formatSkuId(findViewById<EditText>(R.id.goods_in_code_edit))
                if (TextUtils.isEmpty(skuId)) {
                    ToastUtil.getInstance().showToast("商品编码不能为空!");
                    return@setOnEditorActionListener true
                }
                if (_SkuSnActivated) {
                    if (_WMSSetting.GetSeriesNumberSku && IsSeriesNumber && MustSnScanPick) {
                        if (verifySku(2, skuId)) {
                            DialogJst.showError(mBaseActivity, "该商品唯一码或序列号错误。", 3);
                            findViewById<EditText>(R.id.goods_in_code_edit).setText("");
                            setFocus(findViewById<EditText>(R.id.goods_in_code_edit));
                            return@setOnEditorActionListener true;
                        }
                    }
                    if (!_WMSSetting.GetSeriesNumberSku || !IsSeriesNumber){
                        if (!verifySku(2, skuId) &&!isSkuSN(skuId,StringUtil.getString(pickObject,"replaceIn_num_sku_id",""))) {
                            DialogJst.showError(mBaseActivity, "输入的商品编码或唯一码错误。",3);
                            findViewById<EditText>(R.id.goods_in_code_edit).setText("");
                            setFocus(findViewById<EditText>(R.id.goods_in_code_edit));
                            return@setOnEditorActionListener true;
                        }
                    }
                    // A passing scan moves on to the bin field, which submits the step.
                    setFocus(findViewById<EditText>(R.id.bin_edit));
                } else {
                    if (verifySku(2, skuId)) {
                        setFocus(findViewById<EditText>(R.id.bin_edit));
                    } else {
                        DialogJst.showError(mBaseActivity,"输入的商品编码错误。",3);
                        findViewById<EditText>(R.id.goods_in_code_edit).setText("");
                        setFocus(findViewById<EditText>(R.id.goods_in_code_edit));
                    }
                }
            }
            true
        }

        // Final step of Replace and MoveIn: the bin must equal the item's bin ignoring case, so
        // "a-01" matches "A-01".
        findViewById<EditText>(R.id.bin_edit).setOnEditorActionListener { _, i, keyEvent ->
            if (isKeyEnter(i, keyEvent)) {
                val bin: String = findViewById<EditText>(R.id.bin_edit).getText().toString().trim()
                if (TextUtils.isEmpty(bin)) {
                    ToastUtil.getInstance().showToast("仓位不能为空!");
                    return@setOnEditorActionListener true
                }
                if (StringUtil.getString(pickObject, "bin", "").equals(bin, true)) {
                    replacelnData()
                } else {
                    DialogJst.showError(mBaseActivity, "输入的仓位错误。", 3);
                    findViewById<EditText>(R.id.bin_edit).setText("");
                    setFocus(findViewById<EditText>(R.id.bin_edit));
                }
            }
            true
        }
    }

    /**
     * Adds the wave id to the event data built by the base page.
     */
    override fun pageExt(): MutableMap<String, Any> {
        val eventMap: MutableMap<String, Any> = super.pageExt()
        eventMap["wave_id"] = mWaveId
        return eventMap
    }

    /**
     * Both buttons confirm first; the handler given to the confirm dialog sets the flag and then
     * submits the current item.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            findViewById<Button>(R.id.end_btn).id -> {
                DialogJst.sendConfrimMessage(mBaseActivity as Activity?, "结束任务？", object : Handler() {
                    override fun handleMessage(msg: Message) {
                        // The flag is set before replacelnData so that the request carries it.
                        isFinished = true
                        replacelnData()
                    }
                })
            }
            findViewById<Button>(R.id.next_btn).id -> {
                DialogJst.sendConfrimMessage(mBaseActivity as Activity?, "当前商品未完成，确定进入下一商品？", object : Handler() {
                    override fun handleMessage(msg: Message) {
                        isSkip = true
                        replacelnData()
                    }
                })
            }
        }
    }

    /**
     * Reads the wave id and sort direction, then builds the title; for wave 123 the title is
     * "移货123(" followed by the company name and ")".
     */
    fun initData() {
        val bundle = intent.extras
        if (bundle.containsKey("isDesc"))
            isDesc = bundle.getBoolean("isDesc")
        if (bundle.containsKey("waveId"))
            mWaveId = bundle.getInt("waveId") // 业务编号

        val title = String.format("移货%d(%s)", mWaveId, mSp.userCoName)
        this.title = title
    }

    /**
     * The request body is the JSON text of WaveId and IsReverse, passed as the single element of a
     * list.
     */
    fun loadData() {
        val data = JSONObject()
        data["WaveId"] = mWaveId
        data["IsReverse"] = isDesc
        val list = java.util.ArrayList<Any>()
        list.add(data.toJSONString())
        WMSHttpUtil.postObject("/app/wms/wave/pickwave.aspx", "LoadMovePickItem", list, this, object : Handler() {
            override fun handleMessage(msg: Message?) {
                try {
                    // A reply object that is not an AjaxInfo throws here and is handled by the
                    // catch below, which closes the page.
                    val data = msg?.obj as AjaxInfo
                    if (data.IsSuccess) {
                        // 读取到数据
                        pickObject = data.Obj as JSONObject?
                        if (pickObject == null) { // 服务通没有返回数据
                            setErrorInfo("616：服务器未返回数据，请重新选择批次或检查网络")
                            return
                        }

                        updateView(pickObject!!)
                    } else {
                        // Messages prefixed with "needShow" (8 characters) are shown without the
                        // prefix, so "needShowX" becomes "X", and the page stays open; any other
                        // error closes the page once the dialog is dismissed.
                        if (!TextUtils.isEmpty(data.ErrorMsg) && data.ErrorMsg.startsWith("needShow")) {
                            DialogJst.showError(mBaseActivity, data.ErrorMsg.substring(8), 3);
                            return
                        }
                        DialogJst.showError(mBaseActivity, data.ErrorMsg, 3, object : Handler() {
                            override fun handleMessage(msg: Message) {
                                super.handleMessage(msg)
                                finish()
                            }
                        })
                    }
                } catch (e: Exception) {
                    // Any exception in handling, including one raised inside updateView, shows the
                    // error and then closes the page.
                    DialogJst.showError(mBaseActivity, e, 3, object : Handler() {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            finish()
                        }
                    })
                }

            }
        })
    }

    /**
     * Both callers pass pickObject itself, so jsonObject and pickObject are the same item here.
     */
    fun updateView(jsonObject: JSONObject) {
        // A finished task disables and clears the four inputs, plays a tip and shows a label, then
        // returns before anything is rendered.
        if (pickObject!!.getBoolean("is_finished")) {
            var lableInfo = "任务$mWaveId 已完成"
            var waveStatus = pickObject!!.getString("wave_status")
            // The label says terminated when the user ended the task or wave_status equals "break"
            // in any case.
            if (isFinished || (!TextUtils.isEmpty(waveStatus) && waveStatus.equals("break", true)))
                lableInfo = "任务$mWaveId 已终止"

            setFocusFalse(findViewById(R.id.goods_code_edit),findViewById(R.id.goods_out_code_edit),findViewById(R.id.goods_in_code_edit),findViewById(R.id.bin_edit))
            SoundUtil.getInstance().playTip()
            showToast(lableInfo)
            return
        } else if (jsonObject.containsKey("error")) {
            val getError = StringUtil.getString(jsonObject, "error", "")
            if (!TextUtils.isEmpty(getError)) {
                SoundUtil.getInstance().playTip()
                if (getError.contains("停止拣货")) {
                    DialogJst.showError(mBaseActivity, getError, 3, object : Handler() {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            finish()
                        }
                    })
                    return
                } else {
                    DialogJst.showError(mBaseActivity, getError, 1)
                }
            }
        }

        // Fields common to every move type: image, bin, bin total, item text, wave bin and
        // quantity.
        gotoShowImgAct(jsonObject.getString("sku_id"), findViewById<ImageView>(R.id.sku_img), true)
        findViewById<TextView>(R.id.binText).setText(jsonObject.getString("bin"))
        // Shown as "/" plus the total, e.g. "/12"; an absent total leaves just "/".
        findViewById<TextView>(R.id.binQty).setText("/" + StringUtil.getString(jsonObject, "TotalBinQty", ""))
        var out_info = StringBuilder()
        // Item text is sku_id, a line break, i_id, then "/" and the properties only when present,
        // e.g. "S1\r\nI1/Red".
        out_info.append(jsonObject.getString("sku_id")).append("\r\n")
        out_info.append(StringUtil.getString(jsonObject, "i_id", ""))
        if (!TextUtils.isEmpty(jsonObject.getString("properties_value"))) {
            out_info.append("/" + jsonObject.getString("properties_value"))
        }
        findViewById<TextView>(R.id.sku_out_info).setText(out_info.toString())

        findViewById<TextView>(R.id.counter_num).setText(StringUtil.getString(jsonObject, "wave_bin", ""))
        findViewById<TextView>(R.id.sku_inventory).setText(StringUtil.getString(jsonObject, "qty", ""))

        // These three values decide the layout below and the rules the scan listeners apply.
        moveType = jsonObject.getString("MoveType")
        IsSeriesNumber = jsonObject.getBoolean("IsSeriesNumber")
        MustSnScanPick = jsonObject.getBoolean("MustSnScanPick")
        if (moveType == "MoveOut") {
            // Each spoken prompt plays once for the life of the page, since OneStep, TwoStep and
            // ThreeStep are only ever set to false.
            if (OneStep) {
                speak("移出商品")
                OneStep = false
            }
            // MoveOut shows only the goods row; the expected sku_id is the hint, which the copy
            // icon can paste.
            isViewVISIBLE(findViewById(R.id.rl_goods))
            isViewGone(findViewById(R.id.rl_out_goods), findViewById(R.id.rl_in_goods),
                    findViewById(R.id.rl_bin), findViewById(R.id.ll_in_goods))

            findViewById<EditText>(R.id.goods_code_edit).setHint(jsonObject.getString("sku_id"))
            setFocus(findViewById<EditText>(R.id.goods_code_edit))
        } else if (moveType == "Replace") {
            if (TwoStep) {
                speak("开始移货，开始操作对调")
                TwoStep = false
            }
            isViewVISIBLE(findViewById(R.id.rl_out_goods), findViewById(R.id.rl_in_goods), findViewById(R.id.rl_bin), findViewById(R.id.ll_in_goods))
            isViewGone(findViewById(R.id.rl_goods))
            findViewById<EditText>(R.id.goods_out_code_edit).setHint(jsonObject.getString("sku_id"))
            findViewById<EditText>(R.id.goods_in_code_edit).setHint(jsonObject.getString("replaceIn_sku_id"))
            gotoShowImgAct(jsonObject.getString("replaceIn_sku_id"), findViewById<ImageView>(R.id.sku_in_img), true)
            out_info = StringBuilder()
            out_info.append(jsonObject.getString("replaceIn_sku_id")).append("\r\n")
            out_info.append(StringUtil.getString(jsonObject, "replaceIn_i_id", ""))
            if (!TextUtils.isEmpty(jsonObject.getString("replaceIn_properties_value"))) {
                out_info.append("/" + jsonObject.getString("replaceIn_properties_value"))
            }
            findViewById<TextView>(R.id.sku_in_info).setText(out_info.toString())
            findViewById<TextView>(R.id.sku_in_inventory).setText(StringUtil.getString(jsonObject, "replaceIn_qty", ""))
            findViewById<EditText>(R.id.goods_out_code_edit).setHint(jsonObject.getString("sku_id"))
            findViewById<EditText>(R.id.goods_in_code_edit).setHint(jsonObject.getString("replaceIn_sku_id"))
            findViewById<EditText>(R.id.bin_edit).setHint(jsonObject.getString("bin"))
            setFocus(findViewById<EditText>(R.id.goods_out_code_edit))

        } else if (moveType == "MoveIn") {
            if (ThreeStep) {
                speak("移入商品，开始操作移入")
                ThreeStep = false
            }
            isViewVISIBLE(findViewById(R.id.rl_goods), findViewById(R.id.rl_bin))
            isViewGone(findViewById(R.id.rl_out_goods), findViewById(R.id.rl_in_goods), findViewById(R.id.ll_in_goods))
            findViewById<EditText>(R.id.goods_code_edit).setHint(jsonObject.getString("sku_id"))
            findViewById<EditText>(R.id.bin_edit).setHint(jsonObject.getString("bin"))
            setFocus(findViewById<EditText>(R.id.goods_code_edit))
        }
    }

    /**
     * Builds the submit request from the current item plus the user's flags; called after a
     * MoveOut scan, after a matching bin, and by both buttons.
     */
    fun replacelnData() {
        val data = JSONObject()
        data["waveId"] = mWaveId
        // Safe calls mean a null pickObject sends null for each of these fields instead of
        // throwing.
        data["bin"] = pickObject?.getString("bin")
        data["qty"] = pickObject?.getString("qty")
        data["isCalcNext"] = true
        data["skuId"] = pickObject?.getString("sku_id")
        data["moveType"] = moveType
        data["isSkip"] = isSkip
        data["isFinished"] = isFinished
        data["waveBin"] = pickObject?.getString("wave_bin")
        // combineSkuId is added only when the item carries a non-empty combine_sku_id.
        if (pickObject?.containsKey("combine_sku_id") == true && !StringUtil.isEmpty(pickObject?.getString("combine_sku_id"))) {
            data["combineSkuId"] = pickObject?.getString("sku_id")
        }
        // Batch, production date and supplier are sent only when batches are tracked per bin.
        if (_WMSSetting.EnableProducedBatchByBin) {
            data["is_limit_producedbatch"] = pickObject?.getBoolean("is_limit_producedbatch")
            data["batch_id"] = pickObject?.getString("batch_id")
            data["produced_date"] = pickObject?.getString("produced_date")
            data["supplier_id"] = pickObject?.getString("supplier_id")
        }
        // MoveOut and MoveIn both read the goods field; with serial numbers off, no skusn key is
        // sent at all.
        if (moveType == "MoveOut" || moveType == "MoveIn") {
            if (_WMSSetting.SkuSnActivated) {
                // Text that is not the item's sku_id or sku_code is treated as a serial unless it
                // is one of the other codes; the text is read raw here, while the listeners passed
                // it through formatSkuId.
                val skuid = findViewById<EditText>(R.id.goods_code_edit).getText().toString().trim()
                if (!skuid.equals(StringUtil.getString(pickObject, "sku_id", ""), true) &&
                        !skuid.equals(StringUtil.getString(pickObject, "sku_code", ""), true)) {
                    //判断此时skuid是否是商品子商品码
                    val soArray = getOtherSkuidsCodeArray()
                    // Upper-cased because the code list is stored upper-cased; an empty field
                    // (from the end or next button) matches no code and also sends an empty skusn.
                    if (!soArray.contains(skuid.toUpperCase())) {
                        //预期唯一码 如果不等于编码或商家编号或其他 就上传唯一码
                        data["skusn"] = skuid
                    } else {
                        //商品的子编码需要按编码扣减
                        data["skusn"] = ""
                    }
                } else {
                    //上传主编码，不用上传唯一码
                    data["skusn"] = ""
                }
            }
        } else if (moveType == "Replace") {
            // Replace sends two serials, one for the outgoing item from the out field and one for
            // the incoming item from the in field, using the same rule.
            if (_WMSSetting.SkuSnActivated) {
                val skuid = findViewById<EditText>(R.id.goods_out_code_edit).getText().toString().trim()
                //不等于原始商品skuid，1、sku码  2、商家编码  其余均为唯一码
                if (!skuid.equals(StringUtil.getString(pickObject, "sku_id", ""), true) && !skuid.equals(StringUtil.getString(pickObject, "sku_code", ""), true)) {
                    //判断此时skuid是否是商品子商品码
                    val soArray = getOtherSkuidsCodeArray()
                    if (!soArray.contains(skuid.toUpperCase())) {
                        //预期唯一码 如果不等于编码或商家编号或其他 就上传唯一码
                        data["skusn"] = skuid
                    } else {
                        //商品的子编码需要按编码扣减
                        data["skusn"] = ""
                    }
                } else {
                    //上传主编码，不用上传唯一码
                    data["skusn"] = ""
                }

                // Incoming code is checked against replaceIn_sku_id, replaceIn_sku_code and the
                // replaceIn_other_skuids list.
                val ReplaceInSkuId = findViewById<EditText>(R.id.goods_in_code_edit).getText().toString().trim()
                //不等于原始商品skuid，1、sku码  2、商家编码  其余均为唯一码
                if (!ReplaceInSkuId.equals(StringUtil.getString(pickObject, "replaceIn_sku_id", ""), true) && !ReplaceInSkuId.equals(StringUtil.getString(pickObject, "replaceIn_sku_code", ""), true)) {
                    //判断此时skuid是否是商品子商品码
                    val soArray = getInOtherSkuidsCodeArray()
                    if (!soArray.contains(ReplaceInSkuId.toUpperCase())) {
                        //预期唯一码 如果不等于编码或商家编号或其他 就上传唯一码
                        data["replaceInSkuSn"] = ReplaceInSkuId
                    } else {
                        //商品的子编码需要按编码扣减
                        data["replaceInSkuSn"] = ""
                    }
                } else {
                    //上传主编码，不用上传扩展码
                    data["replaceInSkuSn"] = ""
                }
            }
            // The incoming item's identity, bin and quantity are sent for every Replace step,
            // whether or not serial numbers are active.
            data["replaceInSkuId"] = pickObject?.getString("replaceIn_sku_id")
            if (pickObject?.containsKey("replaceIn_combine_sku_id") == true && !StringUtil.isEmpty(pickObject?.getString("replaceIn_combine_sku_id"))) {
                data["replaceInCombineSkuId"] = pickObject?.getString("replaceIn_sku_id")
            }
            data["replaceInIid"] = pickObject?.getString("replaceIn_i_id")
            data["replaceInBin"] = pickObject?.getString("replaceIn_bin")
            if (_WMSSetting.EnableProducedBatchByBin) {
                data["replaceInBatchId"] = pickObject?.getString("replaceIn_batch_id")
                data["replaceInProductDate"] = pickObject?.getString("replaceIn_produced_date")
                data["replaceInSupplierId"] = pickObject?.getString("replaceIn_supplier_id")
            }
            data["replaceInQty"] = pickObject?.getString("replaceIn_qty")
        }

        val list = java.util.ArrayList<Any>()
        list.add(data.toJSONString())
        // A successful reply carries the next item to show; errors follow the same rules as the
        // first load.
        WMSHttpUtil.postObject("/app/wms/wave/pickwave.aspx", "MovePickAndReturnNext", list, this, object : Handler() {
            override fun handleMessage(msg: Message?) {
                try {
                    val data = msg?.obj as AjaxInfo
                    if (data.IsSuccess) {
                        // 读取到数据
                        isSkip = false
                        findViewById<EditText>(R.id.goods_code_edit).setText("")
                        findViewById<EditText>(R.id.goods_out_code_edit).setText("")
                        findViewById<EditText>(R.id.goods_in_code_edit).setText("")
                        findViewById<EditText>(R.id.bin_edit).setText("")
                        pickObject = data.Obj as JSONObject?

                        if (pickObject == null) { // 服务通没有返回数据
                            setErrorInfo("616：服务器未返回数据，请重新选择批次或检查网络")
                            return
                        }
                        // The end sound plays before the next item is rendered, including when
                        // that item reports the task finished.
                        playEnd()
                        updateView(pickObject!!)
                    } else {
                        if (!TextUtils.isEmpty(data.ErrorMsg) && data.ErrorMsg.startsWith("needShow")) {
                            DialogJst.showError(mBaseActivity, data.ErrorMsg.substring(8), 3);
                            return
                        }

                        DialogJst.showError(mBaseActivity, data.ErrorMsg, 3, object : Handler() {
                            override fun handleMessage(msg: Message) {
                                super.handleMessage(msg)
                                finish()
                            }
                        })
                    }
                } catch (e: Exception) {
                    DialogJst.showError(mBaseActivity, e, 3, object : Handler() {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            finish()
                        }
                    })
                }
            }
        })
    }

    /**
     * Returns the item's other_skuids upper-cased for case-blind lookup; an absent key gives an
     * empty array, and any parse error discards a partly built result and also gives an empty
     * array.
     */
    fun getOtherSkuidsCodeArray(): JSONArray {
        var other_skuids = JSONArray()
        if (pickObject?.containsKey("other_skuids") == true) {
            try {
                val sku_ids = pickObject!!.getJSONArray("other_skuids")
                for (i in 0 until sku_ids.size) {
                    val skuid = sku_ids.getString(i)
                    other_skuids.add(skuid.toUpperCase())
                }
            } catch (ex: Exception) {
                other_skuids = JSONArray()
            }
        }

        return other_skuids
    }

    /**
     * Same as the outgoing version, but reads replaceIn_other_skuids for the incoming item of a
     * Replace step.
     */
    fun getInOtherSkuidsCodeArray(): JSONArray {
        var other_skuids = JSONArray()
        if (pickObject?.containsKey("replaceIn_other_skuids") == true) {
            try {
                val sku_ids = pickObject!!.getJSONArray("replaceIn_other_skuids")
                for (i in 0 until sku_ids.size) {
                    val skuid = sku_ids.getString(i)
                    other_skuids.add(skuid.toUpperCase())
                }
            } catch (ex: Exception) {
                other_skuids = JSONArray()
            }
        }

        return other_skuids
    }

    /**
     * Type 1 checks the outgoing item and type 2 the incoming one, each by id, code, then other
     * codes; any other type returns false. With sku_id "ab", input "AB" passes; with other_skuids
     * ["x1"], input "x1" passes as "X1".
     */
    fun verifySku(type: Int, inputValue: String): Boolean {
        if (type == 1) {
            if (!(StringUtil.getString(pickObject, "sku_id", "").equals(inputValue, true)
                            || StringUtil.getString(pickObject, "sku_code", "").equals(inputValue, true))) {
                var other_skuids: JSONArray = getOtherSkuidsCodeArray()
                if (!other_skuids.contains(inputValue.toUpperCase())) {
                    return false
                }
            }
        } else if (type == 2) {
            if (!(StringUtil.getString(pickObject, "replaceIn_sku_id", "").equals(inputValue, true)
                            || StringUtil.getString(pickObject, "replaceIn_sku_code", "").equals(inputValue, true))) {
                var other_skuids: JSONArray = getInOtherSkuidsCodeArray()
                if (!other_skuids.contains(inputValue.toUpperCase())) {
                    return false
                }
            }
        } else {
            return false
        }
        return true
    }

    /**
     * One-shot flags for the spoken MoveOut, Replace and MoveIn prompts.
     */
    var OneStep = true
    var TwoStep = true
    var ThreeStep = true

    fun isViewVISIBLE(vararg views: View) {
        views.forEach { it.visibility = View.VISIBLE }
    }

    fun isViewGone(vararg views: View) {
        views.forEach { it.visibility = View.GONE }
    }

    /**
     * Each field loses focus and is cleared, then the goods field gets the end marker text, so
     * only that field shows it.
     */
    fun setFocusFalse(vararg views: EditText) {
        views.forEach {
            setFocus(it, false)
            it.setText("")
        }
        findViewById<EditText>(R.id.goods_code_edit).setText("--已经结束--")
    }

    //点击复制到商品编码输入框
    fun copyEditTxt(view: View) {
        // Hides the soft keyboard before filling the field so that it does not stay open.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(view.windowToken, 0) //强制隐藏键盘
        }
        // Finds the EditText in the icon's parent whose tag is "edit_" plus the icon's tag, e.g.
        // icon tag "x" finds "edit_x", fills it with its hint, then calls triggerEnter.
        val getEdit = (view.parent as View).findViewWithTag<EditText>("edit_"+view.tag.toString())
        getEdit.setText(getEdit.hint.toString())
        triggerEnter()
    }

}
