/*
 * Runs an Android stock-count screen for one SKU at a time in a chosen warehouse. Entering or
 * scanning a code runs autoLoadSkuInfo, which looks the SKU up and, if the SKU has several codes,
 * first sends the user to a code list (request 105) and then runs the lookup again. A successful
 * lookup stores the SKU id, its batch flag and its shelf life, and loadData fills mJsonArray with
 * bin rows for the adapter. Typed counts come back through onTextChange, extra batch rows come
 * from request 200, and confirm posts every counted row. The request codes 100, 105 and 200 link
 * each launcher to its branch in onActivityResult.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.app.wms.erp.inventorycount.adapter.ErpInventoryCountDstAdapter
import com.tortarel.JustErp.app.wms.erp.inventorycount.adapter.ErpInventoryCountDstAdapter.OnTextChangeListener
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.SkuInfoEntity
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan

/**
 * Implements OnTextChangeListener so the adapter can write each typed count back into mJsonArray
 * by row position.
 */
class ErpInventoryCountDstActivity : ErpBaseActivity(), OnTextChangeListener {
    /**
     * Cached warehouse choices, each held as {text, id, index}; GetWarehouse fills the cache only
     * while it is empty, and reset empties it, so the next tap on the warehouse label fetches it
     * again.
     */
    private val mWaveList = JSONArray()
    private var mEtSku: EditText? = null
    private var mSkuImg: ImageView? = null
    private var mBtnReset: Button? = null
    private var mTvWhType: TextView? = null
    private var mBtnConfirm: Button? = null
    private var mBtnAddBatch: Button? = null
    /**
     * The same list instance is handed to every adapter, so changing it here and then calling
     * notifyDataSetChanged updates the view.
     */
    private var mJsonArray: MutableList<SkuInfoEntity> = ArrayList()
    private var mAdapter: ErpInventoryCountDstAdapter? = null
    /**
     * Warehouse id sent with both GetSkuBin and StockTakeByPro; it stays 1 until a different
     * warehouse is picked through request 100.
     */
    private var mWhId = 1
    /**
     * Empty means no SKU is loaded; reset empties it, and the add-batch button refuses to open the
     * batch screen while it is empty.
     */
    private var mSkuId = ""
    private var isEnableProductionBatch = false
    private var mShelfLife = 0
    private var fromSkuId: String? = null

    /**
     * Set after the user picks from the code list (request 105), so the next lookup skips the
     * list; it is cleared as soon as a lookup goes ahead.
     */
    private var isChooseSkuCode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_inventory_count_dst)
        handleIntent()
        initView()
        initData()
    }

    private fun handleIntent() {
        val intent = intent
        // Optional SKU code from the caller; initData types it into the field and fires the enter
        // action.
        fromSkuId = intent.getStringExtra("skuId")
    }

    private fun initView() {
        title = "商品盘点"
        mEtSku = findViewById<View>(R.id.et_sku) as EditText
        mSkuImg = findViewById<View>(R.id.sku_img) as ImageView
        mBtnReset = findViewById<View>(R.id.btn_reset) as Button
        mTvWhType = findViewById<View>(R.id.tv_wh_type) as TextView
        mBtnConfirm = findViewById<View>(R.id.btn_confirm) as Button
        mBtnAddBatch = findViewById<View>(R.id.btn_add_batch) as Button
        // The listener returns true for every action, so the field consumes all editor actions;
        // only the ones isKeyEnter accepts start a lookup.
        mEtSku!!.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (isKeyEnter(actionId, event)) {
                autoLoadSkuInfo(mEtSku!!.text.toString().trim())
            }
            true
        }
        mTvWhType!!.setOnClickListener(btnClick)
        mBtnReset!!.setOnClickListener(btnClick)
        mBtnConfirm!!.setOnClickListener(btnClick)
        mBtnAddBatch!!.setOnClickListener(btnClick)
    }

    private fun initData() {
        val rvBatch = findViewById<RecyclerView>(R.id.rv_batch)
        rvBatch.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        addEditChangTextListener(mEtSku)
        setFocus(mEtSku)
        // Fires the editor action on the listener set in initView, so initView must run before
        // initData for a passed-in SKU to load.
        if (!StringUtil.isEmpty(fromSkuId)) {
            mEtSku!!.setText(fromSkuId)
            mEtSku!!.onEditorAction(KeyEvent.KEYCODE_ENTER)
        }
    }

    /**
     * srcScanSkuId is the trimmed text from an enter key and is empty for calls made from activity
     * results; the formatted field text is always sent alongside it.
     */
    private fun autoLoadSkuInfo(srcScanSkuId: String = "") {
        val scanResult = StringUtil.formatInput(mEtSku!!.text.toString())
        CommonRequest.getSkuInfo(
            this, Scan.Stock, srcScanSkuId, scanResult
        ) { info: AjaxInfo ->
            if (info.IsSuccess) {
                val skuInfo = info.Obj as SkuInfo
                // More than one code and no prior choice: the code list goes to the picker through
                // JustSP temp data rather than the intent, and the field is cleared while the
                // picker is open.
                if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size > 1 && !isChooseSkuCode) {
                    val activity = Intent()
                    val bundle = Bundle()
                    bundle.putString("skuCodeItems", "1")
                    activity.putExtras(bundle)
                    activity.setClass(
                        this@ErpInventoryCountDstActivity,
                        ErpSkuListActivity::class.java
                    )
                    JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString())
                    startActivityForResult(activity, 105)

                    setFocusAndSetText(mEtSku!!, "")

                } else {
                    isChooseSkuCode = false
                    showSkuInfo(skuInfo)

                    // These values must be set before loadData, which sends mSkuId, and before the
                    // add-batch button, which checks the flag and passes the shelf life.
                    isEnableProductionBatch = skuInfo.IsEnableProductionBatch
                    mSkuId = skuInfo.SkuId
                    mShelfLife = skuInfo.ShelfLife
                    loadData()
                }
            } else {
                DialogJst.showError(mBaseActivity, info.ErrorMsg, 3)
                DebugLog.e(info.ErrorMsg)
            }
        }
    }

    private fun loadData() {
        // Positional arguments for GetSkuBin: the SKU id first, then the warehouse id.
        val ids = ArrayList<Any>()
        ids.add(mSkuId)
        ids.add(mWhId)
        WMSHttpUtil.postObject(
            "/app/wms/Pack/ItemCount.aspx?isByProducedDate=true&&isAllowReturnValue=true",
            "GetSkuBin",
            ids,
            this,
            Handler { msg2: Message? ->
                val info = msg2?.obj as AjaxInfo
                if (info.IsSuccess) {
                    val list = JSON.parseArray(
                        info.Obj.toString(),
                        SkuInfoEntity::class.java
                    )
                    // Each successful load builds a fresh adapter over the same mJsonArray and
                    // binds the text listener to it again.
                    mAdapter =
                        ErpInventoryCountDstAdapter(
                            mJsonArray,
                            mBaseContext,
                            isEnableProductionBatch
                        )
                    val rvBatch = findViewById<RecyclerView>(R.id.rv_batch)
                    rvBatch.adapter = mAdapter
                    mAdapter!!.setOnTextChangeListener(this@ErpInventoryCountDstActivity)
                    // Clear then addAll replaces every row, so counts typed for the previous SKU
                    // are dropped.
                    mJsonArray.clear()
                    mJsonArray.addAll(list)
                    mAdapter!!.notifyDataSetChanged()
                    setFocusAndSetText(mEtSku!!, "")
                } else {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3)
                    DebugLog.e(info.ErrorMsg)
                }
                true
            })
    }

    /**
     * Builds one item for each row whose typed Qty is non-empty; qty is the server's quantity
     * before the count and Qty is the typed count. For example, with three rows and only the
     * second typed as "5", one item is sent with SkuBeforeQty set to that row's qty and Qty set to
     * "5".
     */
    private fun confirm() {
        val items = JSONArray()
        val json = JSONObject()
        val ids = ArrayList<Any>()
        var i = 0
        while (i < mJsonArray.size) {
            val info = mJsonArray[i]
            if (StringUtil.isEmpty(info.Qty?.toString())) {
                i++
                continue
            }
            val item = JSONObject()
            item["PackId"] = info.pack_id
            item["SkuId"] = info.sku_id
            item["SkuBeforeQty"] = info.qty
            item["Qty"] = info.Qty
            item["BatchId"] = info.batch_id
            item["Created"] = info.created
            item["SupplierId"] = info.supplier_id
            item["Bin"] = info.bin
            // Expiration is sent only when the same setting that controls the duplicate check in
            // request 200 is on.
            if (JustSP.get().getBoolean("key_expiration_date", false)) {
                item["expiration_date"] = info.expiration_date
            }
            items.add(item)
            i++
        }
        // If no row has a typed count, an error is shown and nothing is posted.
        if (items.size == 0) {
            DialogJst.showError(mBaseActivity, "盘点数据不能为空", 3)
            return
        }
        json["WhId"] = mWhId
        json["Items"] = items
        // The whole payload is serialized into one JSON string and sent as the single argument.
        ids.add(json.toJSONString())
        WMSHttpUtil.postObject(
            "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true",
            "StockTakeByPro",
            ids,
            this,
            object : Handler() {
                override fun handleMessage(msg: Message?) {
                    val info = msg?.obj as AjaxInfo
                    if (info.IsSuccess) {
                        // On success, reset clears the SKU, the rows and the warehouse cache but
                        // keeps mWhId.
                        reset()
                        showToast("盘点成功")
                    } else {
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3)
                    }
                }
            })
    }

    /**
     * The picker receives the choices as menuJson and returns the chosen position as the "index"
     * extra, which is handled under request 100.
     */
    private fun setWareType(waveList: JSONArray) {
        val activity = Intent()
        val bundle = Bundle()
        bundle.putString("title", "盘点仓库")
        bundle.putString("menuJson", waveList.toJSONString())
        activity.setClass(this@ErpInventoryCountDstActivity, ErpResultListActivity::class.java)
        activity.putExtras(bundle)
        startActivityForResult(activity, 100)
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == 100) {
                // index is a position in mWaveList, so the list must still hold the entries that
                // were shown to the user.
                val index = StringUtil.toInt(data.getStringExtra("index"))
                val jObj = mWaveList.getJSONObject(index)
                val id = jObj.getIntValue("id")
                // Choosing the warehouse that is already active changes nothing; a different one
                // updates the label, switches mWhId and clears the screen.
                if (mWhId != id) {
                    val text = jObj.getString("text")
                    mTvWhType!!.text = "当前：$text"
                    mWhId = id
                    reset()
                }
            } else if (requestCode == 7) {
                // The returned text is put into the field and the lookup runs with an empty
                // srcScanSkuId.
                val skuScanId = data.getStringExtra("text")
                mEtSku!!.setText(skuScanId)
                autoLoadSkuInfo()
            } else if (requestCode == 200) {
                // A new batch row for the current SKU has an empty pack_id and no Qty until the
                // user types one.
                val info = SkuInfoEntity()
                info.sku_id = (mSkuId)
                info.batch_id = data.getStringExtra("batch_id")
                info.created = data.getStringExtra("created")
                info.supplier_id = (data.getIntExtra("supplier_id", 0))
                info.supplier_name = data.getStringExtra("supplier_name")
                info.pack_id = ("")
                // Expiration dates are only compared when the expiration setting is on
                var ignoreExpiration = true
                if (JustSP.get().getBoolean("key_expiration_date", false)) {
                    info.expiration_date = data.getStringExtra("expiration_date")
                    ignoreExpiration = false
                }
                // A row counts as a duplicate when the SKU, the batch id, the batch date of
                // created, the expiration date (only when the setting is on) and the supplier all
                // match, with text compared case-insensitively. For example, an existing row with
                // batch "b1", the same created date and supplier 3 blocks a new "B1" row without
                // any message.
                var hasBatch = false
                for (li in mJsonArray) {
                    if (StringUtil.equalsIgnoreCase(
                            info.sku_id,
                            li.sku_id
                        ) && StringUtil.equalsIgnoreCase(info.batch_id, li.batch_id)
                        && StringUtil.equalsIgnoreCase(
                            StringUtil.getBatchDate(info.created),
                            StringUtil.getBatchDate(li.created)
                        ) && (ignoreExpiration || StringUtil.equalsIgnoreCase(
                            StringUtil.getBatchDate(info.expiration_date),
                            StringUtil.getBatchDate(li.expiration_date)
                        ))
                        && info.supplier_id == li.supplier_id
                    ) {
                        hasBatch = true
                        break
                    }
                }
                if (!hasBatch) {
                    mJsonArray.add(info)
                    mAdapter?.notifyDataSetChanged()
                }
            } else if (requestCode == 105) {
                // An empty pick is ignored; otherwise the flag makes the repeat lookup skip the
                // code list.
                val skuId = data.getStringExtra("skuid")
                if (!StringUtil.isEmpty(skuId)) {
                    isChooseSkuCode = true
                    mEtSku!!.setText(skuId)
                    autoLoadSkuInfo()
                }
            }
        }
    }

    /**
     * Routes a click by comparing view ids, so all four views must be bound in initView before any
     * click arrives.
     */
    var btnClick = View.OnClickListener { view: View ->
        val id = view.id
        if (id == mTvWhType!!.id) {
            if (mWaveList.size > 0) {
                setWareType(mWaveList)
            } else {
                WMSHttpUtil.postObject(
                    "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true",
                    "GetWarehouse",
                    null,
                    this@ErpInventoryCountDstActivity,
                    Handler { msg: Message ->
                        try {
                            val info = msg.obj as AjaxInfo
                            if (info.IsSuccess) {
                                // The response maps warehouse names to ids; each key becomes an
                                // item's text, its value becomes the id, and the running counter
                                // becomes the index.
                                val obj = info.Obj as JSONObject
                                val set = obj.keys
                                var i = 0
                                for (s in set) {
                                    val id1 = obj.getString(s)
                                    val item = JSONObject()
                                    item["text"] = s
                                    item["id"] = id1
                                    item["index"] = i
                                    mWaveList.add(item)
                                    i++
                                }
                                setWareType(mWaveList)
                            }
                        } catch (e: Exception) {
                            // Any failure while reading the response, such as a failed cast, is
                            // shown as an error dialog.
                            DialogJst.showError(mBaseActivity, e, 3)
                        }
                        true
                    })
            }
        } else if (id == mBtnConfirm!!.id) {
            confirm()
        } else if (id == mBtnReset!!.id) {
            reset()
        } else if (id == mBtnAddBatch!!.id) {
        // A batch can be added only after a SKU is loaded and only if that SKU uses production
        // batches.
        if (StringUtil.isEmpty(mSkuId)) {
            DialogJst.showError(mBaseActivity, "请先扫描商品编码", 3)
            return@OnClickListener
        }
        if (!isEnableProductionBatch) {
            DialogJst.showError(mBaseActivity, "商品未开启生产批次", 3)
            return@OnClickListener
        }
        val activity = Intent()
        val bundle = Bundle()
        activity.setClass(this@ErpInventoryCountDstActivity, ErpBatchInfoActivity::class.java)

        bundle.putInt("ShelfLife", mShelfLife)
        // The result comes back as request 200, which adds the batch row in onActivityResult.
        bundle.putBoolean("isGJ", false)
        bundle.putString("skuId", mSkuId)
        activity.putExtras(bundle)
        activity.putExtra("isCheckEnableEdit", true)
        startActivityForResult(activity, 200)
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
    }
    }

    /**
     * Clears the SKU, the rows, the warehouse cache and the SKU display; mWhId, its label, the
     * batch flag and the shelf life are kept.
     */
    private fun reset() {
        mSkuId = ""
        setFocusAndSetText(mEtSku!!, "")
        mWaveList.clear()
        mJsonArray.clear()
        mAdapter?.notifyDataSetChanged()
        cleanSkuInfo()
    }

    /**
     * Reads both snake_case and PascalCase keys. With sku "A1" and qty 12, showStock gives "A1
     * *12" with "*12" in red, then the i_id / properties line, then the name. The view's tag keeps
     * the bare SKU id, and the image loads only when skuInfoText exists.
     */
    override fun showSkuInfo(skuJson: JSONObject, showStock: Boolean) {
        cleanSkuInfo()
        val skuId =
            StringUtil.getString(skuJson, if (!skuJson.containsKey("sku_id")) "SkuId" else "sku_id", "")
        val iId = if (skuJson.containsKey("i_id")) StringUtil.getString(
            skuJson,
            "i_id",
            ""
        ) else StringUtil.getString(skuJson, "IId", "")
        val name = if (skuJson.containsKey("name")) StringUtil.getString(
            skuJson,
            "name",
            ""
        ) else StringUtil.getString(skuJson, "Name", "")
        val pv = if (skuJson.containsKey("properties_value")) StringUtil.getString(
            skuJson,
            "properties_value",
            ""
        ) else StringUtil.getString(skuJson, "PropertiesValue", "")
        val stock = skuJson.getIntValue("qty")
        val iid_pv = String.format("%s / %s", iId, pv)
        if (skuIdText != null) {
            val msb = SpannableStringBuilder()
            msb.append(SpannableString(skuId))
            if (showStock) {
                msb.append(SpannableString("  "))
                val span = SpannableString("*$stock")
                span.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.red)),
                    0,
                    span.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                msb.append(span)
            }
            msb.append("\n")
            msb.append(iid_pv)
            msb.append("\n")
            msb.append(name)
            skuIdText.text = msb
            skuIdText.tag = skuId
        }
        if (skuInfoText != null) {
            gotoShowImgAct(skuId, mSkuImg!!, false)
        }
    }

    /**
     * Stores the raw typed text as Qty for that row, which confirm later uses to decide whether
     * the row is sent.
     */
    override fun onTextChange(position: Int, skuId: String, str: String) {
        mJsonArray[position].Qty = str
    }
}
