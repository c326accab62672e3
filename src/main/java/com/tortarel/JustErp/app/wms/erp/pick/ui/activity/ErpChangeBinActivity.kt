/*
 * Lets the picker switch a wave to another bin. It loads the wave's bin records from the server,
 * shows the distinct bins as a table, narrows that table as the user types, and hands the records
 * of a chosen bin back to the caller. initData reads waveId and calls loadBinList. Its success
 * callback fills mChangeBinInfoList with one entry per record and mBinList with one entry per
 * distinct bin. The editor action listener checks the typed bin against those records; on a match
 * it stores them, returns RESULT_OK and finishes. A long press on a table cell fills the field and
 * fires the same action.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.model.ChangeBinInfo
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.bintable.BinItem
import com.tortarel.JustErp.lib.style.bintable.BinTableView
import com.nestia.biometriclib.BiometricSPUtils
import java.util.Locale

class ErpChangeBinActivity : ErpBaseActivity() {
    /**
     * Read from the "waveId" intent extra (default 0), sent to the server as wave_id, and put back
     * into the result intent.
     */
    private var mWaveId: Int? = 0
    private lateinit var mInflater: LayoutInflater
    private lateinit var mEtBin: EditText
    private lateinit var mLayoutBin: RelativeLayout
    private lateinit var mScrollView: ScrollView
    private lateinit var mTvBinList: TextView

    private lateinit var mBinTableView: BinTableView

    /**
     * Holds one entry per server record, so the same bin can appear several times with different
     * skuId values.
     */
    private var mChangeBinInfoList: MutableList<ChangeBinInfo> = ArrayList() // 原始拣货列表

    private var mChangeBinInfoIntentList: MutableList<ChangeBinInfo> = ArrayList() // 应拣货列表

    /**
     * Filled once by loadBinList with one BinItem per distinct bin; the text filter reads it but
     * never changes it.
     */
    private var mBinList: MutableList<BinItem> = ArrayList() // 待选仓位列表

    private var mConfirmedList: MutableList<BinItem> = ArrayList() // 已选仓位列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_bin)
        initView()
        initData()
    }

    private fun initView() {
        setTitle("切换仓位")
        mEtBin = findViewById(R.id.et_bin)
        mLayoutBin = findViewById(R.id.layout_bin)
        mScrollView = findViewById(R.id.scrollView)
        mTvBinList = findViewById(R.id.tv_bin)
        mBinTableView = findViewById(R.id.bin_table_view)
        mEtBin.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Rebuilds the visible list on every keystroke: empty text keeps every item,
                // otherwise an item stays if its bin contains the text ignoring case, e.g. "a1"
                // keeps "A1-01" and "BA12" but drops "B2".
                mConfirmedList.clear()
                for (item in mBinList) {
                    if (StringUtil.isEmpty(mEtBin.text.toString())
                        || !StringUtil.isEmpty(mEtBin.text.toString()) && !StringUtil.isEmpty(item.bin)
                        && item.bin.toString().uppercase(Locale.getDefault())
                            .contains(mEtBin.text.toString().uppercase(Locale.getDefault()))
                    ) {
                        mConfirmedList.add(item)
                    }
                }
                showTable(mConfirmedList)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        mEtBin.setOnEditorActionListener { textView: TextView?, actionId: Int, keyEvent: KeyEvent? ->
            if (isKeyEnter(actionId, keyEvent)) {
                if (StringUtil.isNotEmpty(mEtBin.text.toString().trim())) {
                    // With no loaded records, a non-empty entry does nothing and shows no message.
                    if (mChangeBinInfoList.size > 0) {
                        var isInList = false // 是否是有效应拣仓位
                        val tempChangeBinInfoList = JSONArray()
                        for (i in mChangeBinInfoList.indices) {
                            // Exact, case-sensitive match; every record for the bin is collected,
                            // so a bin holding three SKUs yields a three-element array.
                            if (mEtBin.text.toString() == mChangeBinInfoList[i].bin) {
                                tempChangeBinInfoList.add(mChangeBinInfoList[i])
                                isInList = true
                            }
                        }
                        if (isInList) {
                            // 返回结果
                            intent.putExtra("waveId", mWaveId)
                            // The matching records go into shared storage as a JSON array string
                            // under these keys; only waveId travels in the result intent.
                            BiometricSPUtils.put(
                                this@ErpChangeBinActivity,
                                "jst_temp_data",
                                "key_temp_data_transter",
                                tempChangeBinInfoList.toString()
                            )
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            showToast("该仓位" + mEtBin.text.toString().trim() + "不是该批次应拣仓位，请扫描或长按列表中显示的仓位")
                        }
                    }
                } else {
                    showToast("请扫描需要切换的仓位")
                }
            }
            // Returning true consumes every editor action, including ones that are not enter.
            true
        }
        mBinTableView.setOnLongClickListener { s: String ->
            mEtBin.setText(s)
            mEtBin.setSelection(s.length)
            // Passes KEYCODE_ENTER as the action id with no key event, so the confirm branch runs
            // only if isKeyEnter accepts that id.
            mEtBin.onEditorAction(KeyEvent.KEYCODE_ENTER)
        }
    }

    private fun initData() {
        mWaveId = intent.getIntExtra("waveId", 0)
        mInflater = getLayoutInflater()
        loadBinList()
    }

    /**
     * 显示可选仓位列表
     */
    private fun showTable(binList: List<BinItem>) {
        mBinTableView.setPadding(10)
        mBinTableView.setBinList(binList, 2)
    }

    /**
     * 设置仓位列表
     */
    private fun loadBinList() {
        val params: MutableList<Any?> = ArrayList()
        val waveMap = JSONObject()
        waveMap["wave_id"] = if (mWaveId != null) mWaveId else 0
        // The request carries a single parameter, the JSON string {"wave_id": n}.
        params.add(waveMap.toJSONString())

        //获取需要切换的仓位
        JustRequestUtil.post(
            this@ErpChangeBinActivity,
            "/app/wms/wave/pickwave.aspx",
            "ChangeSkuBin",
            params,
            null,
            true,
            object : RequestCallBack<Any?>() {
                public override fun onSuccess(response: Any?, msg: String?) {
                    try {
                        // Expects a JSON array of objects; a missing bin or skuId becomes "" and a
                        // missing noPickQty or PackItemQty becomes 0.
                        val jsonArray = JSON.parseArray(response.toString())
                        for (i in jsonArray.indices) {
                            val changeBinInfo = ChangeBinInfo()
                            val jsonObject = jsonArray[i] as JSONObject
                            changeBinInfo.bin = StringUtil.getString(jsonObject, "bin", "")
                            changeBinInfo.skuId = StringUtil.getString(jsonObject, "skuId", "")
                            changeBinInfo.noPickQty = StringUtil.getIntValue(jsonObject, "noPickQty", 0)
                            changeBinInfo.PackItemQty = StringUtil.getIntValue(jsonObject, "PackItemQty", 0)
                            var isAddBinList = false
                            // Searches only the records added so far, so a bin reaches the table
                            // the first time it appears. Bins A, A, B give three records but two
                            // table items.
                            for (j in mChangeBinInfoList.indices) {
                                if (mChangeBinInfoList[j].bin == changeBinInfo.bin) {
                                    isAddBinList = true
                                    break
                                }
                            }
                            if (!isAddBinList) {
                                val binItem = BinItem(changeBinInfo.bin, changeBinInfo.bin)
                                mBinList.add(binItem)
                            }
                            mChangeBinInfoList.add(changeBinInfo)
                        }
                        showTable(mBinList)
                        setFocus(mEtBin)
                    } catch (e: Exception) {
                        setFocusAndSetText(mEtBin, "")
                        setErrorInfo(e.message)
                    }
                }

                public override fun onFailure(code: Int, msg: String) {
                    // On a request failure the lists stay empty, so pressing enter later does
                    // nothing.
                    DialogJst.showError(this@ErpChangeBinActivity, msg, 4)
                }
            },
            true
        )
    }
}
