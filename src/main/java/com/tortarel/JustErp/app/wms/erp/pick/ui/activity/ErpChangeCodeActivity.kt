/*
 * Lets a picker swap the code on one pick line for one or more other codes and quantities, then
 * sends the swap to the server. The intent supplies the original bin, code, quantity to pick, wave
 * id and two flags. Each replacement row is built in steps: scan a bin (only when
 * _WMSSetting.PackActivated is set), scan a code, then enter a quantity. The row is then appended
 * to mChangeSkuInfoList or merged into a matching row. mQty holds the quantity still unassigned:
 * it drops on every add and is restored on every delete or edit. The confirm button posts all rows
 * to PickChangeSku and hands the server reply back to the caller.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuCreator
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.adapter.ErpChangeSkuInfoAdapter
import com.tortarel.JustErp.app.wms.model.ChangeSkuInfo
import com.tortarel.JustErp.app.wms.view.SVSwipeMenuListView
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.scwang.smartrefresh.layout.util.DensityUtil
import java.math.BigDecimal

/**
 * State lives in fields because the bin, code and quantity steps arrive through separate editor
 * callbacks and network replies. mChangeBin, mChangeSkuId, mIID, mName and mPropertiesValue hold
 * the one row under construction until the quantity step commits it.
 */
class ErpChangeCodeActivity : ErpBaseActivity(), View.OnClickListener {
    private var adb: AlertDialog.Builder? = null
    private var isOrderPick = false
    private var isPickSeed = false
    /**
     * Bound to mChangeSkuInfoList in initData; the list is changed in place and the adapter is
     * refreshed afterwards.
     */
    lateinit var mAdapter //改码列表
            : ErpChangeSkuInfoAdapter
    private lateinit var mBtnConfirm: Button //确认按钮
    private lateinit var mEtBin: EditText  //库位编码
    private lateinit var mEtQty: EditText  //数量
    private lateinit var mEtSkuId: EditText  //商品编码（条码）
    private lateinit var mInflater: LayoutInflater
    /**
     * Items from the last successful bin check. autoLoadSkuInfo dereferences it with !! when
     * PackActivated is set, so in that mode a bin check must have succeeded before a code is
     * scanned.
     */
    private var mItems: JSONArray? = null
    private lateinit var mLayoutBin: RelativeLayout    //是否显示库位编码
    private lateinit var mListLayout: SVSwipeMenuListView //改码的列表
    private lateinit var mScrollView: ScrollView
    private var mWaveId = 0

    /**
     * 应拣数量，初始化时从 intent 传入
     */
    private var mQty = BigDecimal.ZERO

    /**
     * 改码后的数量
     */
    private var mChangeQty = BigDecimal.ZERO
    private var mIID = ""
    private var mBin = ""
    private var mSkuId = ""
    private var mName = ""
    private var mPropertiesValue = ""
    private var mChangeBin = ""
    private var mChangeSkuId = ""
    /**
     * Rows are kept in the order they were added. Index 0 is the reference code for the
     * pick-and-seed check, and its code and quantity are returned on success.
     */
    @JvmField
    val mChangeSkuInfoList: MutableList<ChangeSkuInfo> = ArrayList()

    /**
     * Builds one swipe action per row; the menu listener in initData treats action index 0 as
     * delete.
     */
    private val creator = SwipeMenuCreator { menu ->
        val editItem = SwipeMenuItem(
            applicationContext
        )
        editItem.background = ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25))
        editItem.width = DensityUtil.dp2px(90f)
        editItem.title = "删 除"
        editItem.titleSize = 18
        editItem.titleColor = Color.WHITE
        menu.addMenuItem(editItem) // add to menu
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_code)
        // initView must run first because initData attaches listeners to the views it looks up.
        initView()
        initData()
    }

    private fun initView() {
        title = "改 码"
        mEtBin = findViewById(R.id.et_bin)
        mEtQty = findViewById(R.id.et_qty)
        mEtSkuId = findViewById(R.id.et_sku_id)
        mLayoutBin = findViewById(R.id.layout_bin)
        mListLayout = findViewById(R.id.lv_layout)
        mBtnConfirm = findViewById(R.id.btn_confirm)
        mScrollView = findViewById(R.id.scrollView)
        mBtnConfirm.setOnClickListener(this)
    }

    private fun initData() {
        mBin = intent.getStringExtra("bin")
        mSkuId = intent.getStringExtra("skuId")
        // The quantity arrives as a string extra and is converted with DecimalUtil; it becomes the
        // starting value of the remaining quantity.
        mQty = DecimalUtil.toBigDecimal(intent.getStringExtra("qty"))
        mWaveId = intent.getIntExtra("waveId", 0)
        isPickSeed = intent.getBooleanExtra("isPickSeed", false)
        isOrderPick = intent.getBooleanExtra("isOrderPick", false)

        mInflater = layoutInflater

        mListLayout.setScrollView(mScrollView)
        /* 创建菜单项 */
        mListLayout.setMenuCreator(creator)
        // Delete path: after the user confirms, the row's quantity is added back to mQty before
        // the row is removed, so the remaining total stays consistent.
        mListLayout.setOnMenuItemClickListener { position: Int, menu: SwipeMenu?, index: Int ->
            when (index) {
                0 -> {
                    DialogJst.sendConfrimMessage(
                        mBaseActivity as Activity,
                        "确认删除？",
                        object : Handler() {
                            override fun handleMessage(msg: Message) {
                                // position is captured when the swipe action is tapped and used
                                // only after confirmation.
                                mQty = mQty.add(mChangeSkuInfoList[position].changeQty)
                                mChangeSkuInfoList.removeAt(position)
                                mAdapter.notifyDataSetChanged()
                            }
                        })
                }
            }
            false
        }
        /*设置滑动方向*/
        mListLayout.setSwipeDirection(1)

        mAdapter = ErpChangeSkuInfoAdapter(mBaseContext, mChangeSkuInfoList)
        mListLayout.setAdapter(mAdapter)

        //扫描改码库位编码
        mEtBin.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                // The typed bin becomes the pending bin and is checked on the server. This
                // listener returns true for every action, so the event is always consumed.
                mChangeBin = StringUtil.formatInput(mEtBin.text.toString())
                checkBin()
            }
            true
        }
        //扫描改码商品编码（条码）
        mEtSkuId.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                // An empty code is rejected locally and no request is sent.
                if (StringUtil.isEmpty(mEtSkuId.text.toString())) {
                    ToastUtil.getInstance().showToast("请扫描正确的商品编码")
                    mEtSkuId.text.clear()
                    return@setOnEditorActionListener true
                }
                mChangeSkuId = mEtSkuId.text.toString()
                autoLoadSkuInfo(mChangeSkuId)
            }
            true
        }
        //改码数量输入

        setNumEditView(mEtQty, Handler(Handler.Callback { msg: Message? ->
            val mQtyStr = mEtQty.text.toString().trim()
            if (!StringUtil.isEmpty(mQtyStr) && StringUtil.isQtyIncludeMinus(mQtyStr)) {
                // The input is compared with the remaining quantity, not the original one, so
                // amounts already given to other rows count against the limit.
                if (BigDecimal(mQtyStr) > mQty) {
                    ToastUtil.getInstance().showToast("输入的数量不能大于应拣数$mQty")
                    mEtQty.text.clear()
                    return@Callback true
                } else {
                    mQty = mQty.subtract(BigDecimal(mQtyStr))
                    mChangeQty = mChangeQty.add(BigDecimal(mQtyStr))
                }
                // The matching key is the code alone, or the code plus the bin when PackActivated
                // is set. The first match wins.
                var isExist = false
                if (mChangeSkuInfoList.isNotEmpty()) {
                    for (i in mChangeSkuInfoList.indices) {
                        if (mChangeSkuInfoList[i].changeSkuId == mChangeSkuId) {
                            if (_WMSSetting.PackActivated) {
                                if (mChangeSkuInfoList[i].changeBin != mChangeBin) {
                                    continue
                                }
                            }
                            val info = mChangeSkuInfoList[i]
                            info.changeQty = info.changeQty.add(mChangeQty)
                            isExist = true
                            break
                        }
                    }
                }
                if (!isExist) {
                    val info = ChangeSkuInfo()
                    info.iId = mIID
                    info.name = mName
                    // Without PackActivated no bin was scanned, so new rows get a fixed label
                    // instead of a bin.
                    info.changeBin = if (!_WMSSetting.PackActivated) "未绑定仓位" else mChangeBin
                    info.changeQty = mChangeQty
                    info.changeSkuId = mChangeSkuId
                    info.propertiesValue = mPropertiesValue
                    mChangeSkuInfoList.add(info)
                }
                // After the list is refreshed, all pending fields and inputs are cleared so the
                // next row starts fresh. Focus returns to the first step of the current mode.
                mAdapter.changeListData(mChangeSkuInfoList)
                mIID = ""
                mName = ""
                mChangeBin = ""
                mChangeQty = BigDecimal.ZERO
                mChangeSkuId = ""
                mEtBin.setText("")
                mEtQty.setText("")
                mEtSkuId.setText("")
                mPropertiesValue = ""
                if (_WMSSetting.PackActivated) {
                    mLayoutBin.visibility = View.VISIBLE
                    setFocus(mEtBin)
                } else {
                    mLayoutBin.visibility = View.GONE
                    setFocus(mEtSkuId)
                }
                return@Callback true
            } else {
                ToastUtil.getInstance().showToast("请输入正确的数量")
                mEtQty.text.clear()
                return@Callback true
            }
        }))
        // Tapping a row's edit control opens the quantity dialog for that position.
        mAdapter.setOnUpdate { position: Int -> updateDialog(position) }

        // Sets the first step: the bin field when PackActivated is set; otherwise the bin row is
        // hidden and scanning starts at the code.
        if (_WMSSetting.PackActivated) {
            mLayoutBin.visibility = View.VISIBLE
            setFocus(mEtBin)
        } else {
            mLayoutBin.visibility = View.GONE
            setFocus(mEtSkuId)
        }
    }

    override fun onClick(v: View?) {
        if (v == mBtnConfirm) {
            changeCode()
        }
    }

    /**
     * Sends the pending bin to CheckBinNew and keeps the reply's items for later code checks. The
     * bin is rejected if any item has a non-empty combine_sku_id. On rejection or any failure, the
     * pending bin and its field are cleared so the user rescans.
     */
    private fun checkBin() {
        val list = ArrayList<Any>()
        list.add(mChangeBin)
        try {
            post(
                "/app/wms/OutCount/OutCount.aspx",
                "CheckBinNew",
                list,
                Handler(Handler.Callback { msg: Message ->
                    try {
                        val info = msg.obj as AjaxInfo

                        if (info.IsSuccess) {
                            val json = JSONObject.parseObject(info.SrcReturnValue)
                            mItems = json.getJSONArray("items")
                            var isPreCache = false
                            for (j in mItems!!.indices) {
                                val item = mItems!!.getJSONObject(j)
                                if (!TextUtil.isEmpty(item.getString("combine_sku_id"))) {
                                    isPreCache = true
                                    break
                                }
                            }
                            if (isPreCache) {
                                mChangeBin = ""
                                setFocusAndSetText(mEtBin, "")
                                setErrorInfo("不支持预包仓位")
                                return@Callback true
                            } else {
                                setFocus(mEtSkuId)
                            }
                        } else {
                            mChangeBin = ""
                            setFocusAndSetText(mEtBin, "")
                            setErrorInfo(info.ErrorMsg)
                        }
                    } catch (e: Exception) {
                        mChangeBin = ""
                        setFocusAndSetText(mEtBin, "")
                        setErrorInfo(e.message)
                    }
                    true
                }))
        } catch (e: Exception) {
            setErrorInfo(e.message)
            setFocusAndSetText(mEtBin, "")
        }
    }

    /**
     * 校验商品信息
     *
     * @param srcScanSkuId
     */
    private fun autoLoadSkuInfo(srcScanSkuId: String) {
        // srcScanSkuId and mChangeSkuId hold the same text here, since the caller sets one from
        // the other. The code resolved by the query replaces the scanned text.
        CommonRequest.getSkuInfo(
            this,
            Scan.OnlyQuery,
            srcScanSkuId,
            mChangeSkuId,
            object : CommonRequest.OnSkuLoadListener {
                override fun onSkuLoaded(ajaxInfo: AjaxInfo?) {
                    try {
                        if (ajaxInfo != null && ajaxInfo.IsSuccess) {
                            val skuInfo = ajaxInfo.Obj as SkuInfo
                            // Combination items are refused before any other check.
                            if (StringUtil.equals(skuInfo.sku_type, "combine")) {
                                setErrorInfo("暂不支持组合装")
                                setFocusAndSetText(mEtSkuId, "")
                                return
                            }
                            mChangeSkuId = skuInfo.SkuId
                            // For pick-and-seed batches all rows must share one code. The resolved
                            // code is compared with the first row's code.
                            if (isPickSeed && mChangeSkuInfoList.isNotEmpty() && mChangeSkuId != mChangeSkuInfoList[0].changeSkuId) {
                                ToastUtil.getInstance().showToast("边拣边播批次改码每次只能扫描一个商品编码")
                                mChangeSkuId = ""
                                setFocusAndSetText(mEtSkuId, "")
                                return
                            }

                            // The code must appear as a sku_id among the last bin check's items.
                            // For example, if the bin returned A and B, scanning C is refused and
                            // the pending code is cleared.
                            if (_WMSSetting.PackActivated) {
                                var isExist = false
                                for (i in mItems!!.indices) {
                                    val item = mItems!!.getJSONObject(i)
                                    if (item.getString("sku_id") == mChangeSkuId) {
                                        isExist = true
                                        break
                                    }
                                }
                                if (!isExist) {
                                    setErrorInfo("仓位" + mChangeBin + "不包含商品编码" + mChangeSkuId)
                                    mChangeSkuId = ""
                                    setFocusAndSetText(mEtSkuId, "")
                                    return
                                }
                            }
                            // These values are only stored here. The row itself is created in the
                            // quantity step that focus moves to next.
                            mIID = skuInfo.getIId()
                            mName = skuInfo.getName()
                            mPropertiesValue = skuInfo.PropertiesValue
                            setFocus(mEtQty)
                        } else {
                            setFocusAndSetText(mEtSkuId, "")
                            setErrorInfo(ajaxInfo?.ErrorMsg)
                        }
                    } catch (e: java.lang.Exception) {
                        setFocusAndSetText(mEtSkuId, "")
                        setErrorInfo(e.message)
                    }
                }
            })
    }

    /**
     * 改 码
     */
    private fun changeCode() {
        // The payload is a single JSON string holding the original bin, code, wave, order_pick
        // flag, the original quantity and the rows, which fastjson serialises.
        if (mChangeSkuInfoList.isEmpty()) {
            showToast("请扫描商品信息")
            return
        }

        val list = ArrayList<Any>()

        val `object` = JSONObject()
        `object`["bin"] = mBin
        `object`["skuId"] = mSkuId
        `object`["waveId"] = mWaveId
        `object`["order_pick"] = this.isOrderPick
        // The quantity is read again from the intent because mQty has been reduced by every row.
        `object`["qty"] = DecimalUtil.toBigDecimal(intent.getStringExtra("qty"))
        `object`["changeSkuInfo"] = mChangeSkuInfoList
        list.add(`object`.toJSONString())
        try {
            post(
                "/app/wms/wave/pickwave.aspx",
                "PickChangeSku",
                list,
                Handler(Handler.Callback { msg: Message ->
                    try {
                        val info = msg.obj as AjaxInfo
                        if (info.IsSuccess) {
                            // The result extras are added to the activity's own intent and
                            // returned with result code 600. skuId and qty come from row 0 only.
                            playEnd()
                            val json = info.Obj as JSONObject
                            intent.putExtra("rvDate", json.toJSONString())
                            intent.putExtra("skuId", mChangeSkuInfoList[0].changeSkuId)
                            intent.putExtra("qty", mChangeSkuInfoList[0].changeQty)
                            setResult(600, intent)
                            finish()
                        } else {
                            // On failure the rows stay in the list so the user can confirm again.
                            // Only the pending quantity is reset, and focus goes back to the bin
                            // field.
                            mChangeQty = BigDecimal.ZERO
                            setFocusAndSetText(mEtBin, "")
                            DebugLog.e(info.ErrorMsg)
                            setErrorInfo(info.ErrorMsg)
                        }
                    } catch (e: Exception) {
                        mChangeQty = BigDecimal.ZERO
                        setFocusAndSetText(mEtBin, "")
                        setErrorInfo(e.message)
                    }
                    true
                }))
        } catch (e: Exception) {
            setErrorInfo(e.message)
            setFocusAndSetText(mEtBin, "")
        }
    }

    /**
     * 修改数量对话框
     *
     * @param position
     */
    private fun updateDialog(position: Int) {
        // qtyTotal is the most this row may hold: what is still unassigned plus what the row
        // already has. Example with mQty 10 and a row of 3: qtyTotal is 13. Entering 5 gives a
        // difference of 2, so mQty becomes 8 and the row 5. Entering 0 removes the row and mQty
        // becomes 13. An empty field sets the row to 1 and mQty to 10+3−1 = 12.
        val info = mChangeSkuInfoList[position]
        var qtyTotal = mQty.add(info.changeQty)
        val inflater = mInflater.inflate(R.layout.dialog_update_sku_qty, null)
        val iv_add = inflater.findViewById<View>(R.id.iv_add) as ImageView
        val iv_reduce = inflater.findViewById<View>(R.id.iv_reduce) as ImageView
        val etQty = inflater.findViewById<View>(R.id.et_qty) as EditText
        etQty.setText(info.changeQty.toString())
        adb = AlertDialog.Builder(this)
        adb!!.setTitle("修改商品数量")
        adb!!.setView(inflater)
        // The dialog is cancelled before the input is checked, so a rejected value simply discards
        // the edit.
        adb!!.setPositiveButton("确认") { dialog, which ->
            hideInputSoft(etQty)
            dialog.cancel()
            adb = null
            try {
                val s = etQty.text.toString()
                if (StringUtil.isEmpty(s)) {
                    mQty = mQty.add(info.changeQty).subtract(BigDecimal.ONE)
                    info.changeQty = BigDecimal.ONE
                } else if (DecimalUtil.equalToZero(BigDecimal(s))) {
                    mQty = mQty.add(info.changeQty)
                    mChangeSkuInfoList.removeAt(position)
                } else {
                    if (DecimalUtil.greaterThan(BigDecimal(s), qtyTotal)) {
                        showToast("修改商品数量不能大于应拣数$qtyTotal")
                        return@setPositiveButton
                    } else {
                        val decimal = BigDecimal(s)
                        val decimal1 = decimal.subtract(info.changeQty)
                        mQty = mQty.subtract(decimal1)
                        info.changeQty = BigDecimal(s)
                    }
                }
                mAdapter.changeListData(mChangeSkuInfoList)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                showToast("请输入正确的数量")
            }
        }
        adb!!.setNegativeButton("取消") { dialog, which ->
            hideInputSoft(etQty)
            dialog.cancel()
        }
        // Not cancelable, so the dialog closes only through its two buttons.
        adb!!.setCancelable(false)
        adb!!.show()
        // The plus button adds 1 and refuses to go above qtyTotal; an empty field becomes 1.
        iv_add.setOnClickListener {
            val s = etQty.text.toString()
            var qty1 = if (StringUtil.isEmpty(s)) {
                BigDecimal.ONE
            } else {
                DecimalUtil.add(
                    *arrayOf<Any>(
                        BigDecimal(s).add(
                            BigDecimal.ONE
                        )
                    )
                )
            }
            if (DecimalUtil.greaterThan(qty1, qtyTotal)) {
                showToast("修改商品数量不能大于应拣数$qtyTotal")
                return@setOnClickListener
            }
            etQty.setText(qty1.toString())
        }
        // The minus button subtracts 1 and stops at 0 with a toast; an empty field becomes 1.
        // Values are only written to the field, and nothing changes until the user confirms.
        iv_reduce.setOnClickListener {
            val s = etQty.text.toString()
            val qty1 = if (StringUtil.isEmpty(s)) {
                BigDecimal.ONE
            } else {
                val bigDecimal = BigDecimal(s).subtract(BigDecimal.ONE)
                if (bigDecimal.compareTo(BigDecimal.ZERO) < 0) {
                    showToast("商品数量不能为负数")
                    BigDecimal.ZERO
                } else {

                    bigDecimal
                }
            }
            etQty.setText(qty1.toString())
        }
    }
}
