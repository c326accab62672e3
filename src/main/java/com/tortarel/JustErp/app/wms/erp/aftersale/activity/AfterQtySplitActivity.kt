/*
 * Lets the user split a total quantity, passed in as the "return" extra, across the return,
 * defective and enabled custom-type warehouses, and sends the split back as JSON under "qty_data".
 * onCreate reads the total and any earlier split into mWhQtyData, then asks the server for enabled
 * warehouses. Rows are built only when that answer is a non-empty list. Each row's text watcher
 * clamps its entry with getMaxLimit and stores it through updateQty, so mWhQtyData both limits the
 * other rows and becomes the result that onConfirm checks and returns.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.WhQtyItem
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.CommonUtil

class AfterQtySplitActivity : ErpBaseActivity(), View.OnClickListener {

    /**
     * Per-type quantities, matched by type ignoring case: starts as the split passed in, gains an
     * entry for each custom type the user edits, and is what getMaxLimit sums and onConfirm
     * returns.
     */
    private var mWhQtyData: MutableList<WhQtyItem> = ArrayList()
    private lateinit var mContainer: LinearLayout
    /**
     * EditText of the first row built, which gets focus and selection once the rows are laid out.
     */
    private var mReturnEt: EditText? = null

    /**
     * Upper bound for the sum of all quantities, read from the "return" extra; a missing extra
     * gives 0, so every field is then clamped to 0.
     */
    private var mTotalCount: Int = 0

    private lateinit var mConfirmBtn: View
    private lateinit var mCancelBtn: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_qty_split_layout)
        title = "请输入数量"
        mContainer = findViewById(R.id.m_container)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)

        mTotalCount = intent.getIntExtra("return", 0)
        val data = intent.getStringExtra("qty_data")
        if (StringUtil.isNotEmpty(data)) {
            try {
                // If parsing throws, the list stays empty and every custom row starts at 0 with no
                // return or defective row.
                mWhQtyData = JSON.parseArray(data, WhQtyItem::class.java)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        loadWhList()
    }

    private fun loadWhList() {
        // Rows appear only from onSuccess with a non-empty list; on failure or an empty answer no
        // rows are added.
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", object : RequestCallBack<List<WhInfoWarehouse>>() {
            override fun onFailure(code: Int, msg: String) {

            }

            override fun onSuccess(whs: List<WhInfoWarehouse>?, msg: String?) {
                if (whs != null && !CommonUtil.isEmptyList(whs)) {
                    dealWithCustomWh(whs)
                }
            }

        })
    }

    /**
     * 处理自增仓
     */
    private fun dealWithCustomWh(list: List<WhInfoWarehouse>?) {
        // Only warehouses whose WhType is customize_1, customize_2 or customize_3, compared
        // ignoring case, get a row.
        val customList: MutableList<WhInfoWarehouse> = ArrayList()
        if (list != null) {
            for (item in list) {
                if (StringUtil.isNotEmpty(item.WhType) &&
                    (StringUtil.equalsIgnoreCase(item.WhType, "customize_1")
                            || StringUtil.equalsIgnoreCase(item.WhType, "customize_2")
                            || StringUtil.equalsIgnoreCase(item.WhType, "customize_3"))
                ) {
                    customList.add(item)
                }
            }
        }

        val cacheList: MutableList<WhQtyItem> = ArrayList()
        for (item in customList) {
            cacheList.add(WhQtyItem(item.WhType, item.Name, 0))
        }
        // Custom rows start at 0 and take the quantity of the earlier split's entry with the same
        // type; with duplicate types the last one wins.
        for (item in cacheList) {
            for (data in mWhQtyData) {
                if (StringUtil.equalsIgnoreCase(item.wh_type, data.wh_type)) {
                    item.qty = data.qty
                }
            }
        }

        // Return and defective rows come from mWhQtyData, not from the server list: return goes to
        // the front and defective to index 1, or 0 when the list is empty. With custom rows A, B
        // and data [return, defective] this gives [return, defective, A, B]; with data [defective,
        // return] it gives [return, A, defective, B].
        for (item in mWhQtyData) {
            if (StringUtil.equalsIgnoreCase(item.wh_type, "return")) {
                cacheList.add(0, WhQtyItem(item.wh_type, "销退仓", item.qty))
            }
            if (StringUtil.equalsIgnoreCase(item.wh_type, "defective")) {
                cacheList.add(minOf(1, cacheList.size), WhQtyItem(item.wh_type, "次品仓", item.qty))
            }

        }

        // Clears rows left by any earlier call before adding the new ones.
        mContainer.removeAllViews()
        for (item in cacheList) {
            val view = layoutInflater.inflate(R.layout.adapter_aftersale_qty_layout, null)
            mContainer.addView(view)
            val qtyTv = view.findViewById<TextView>(R.id.qty_tv)
            val qtyET = view.findViewById<EditText>(R.id.qty_edit)
            // Keeps only the first row's field, which is the return row whenever the data has a
            // return entry.
            if (mReturnEt == null) {
                mReturnEt = qtyET
            }
            qtyTv.text = item.name + ": "
            qtyET.setText(item.qty.toString())
            // On focus the whole number is selected, so typing replaces it instead of appending to
            // it.
            qtyET.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                qtyET.setSelection(qtyET.text.toString().length)
                if (hasFocus) qtyET.selectAll()
            }
            qtyET.addTextChangedListener(object : TextWatcher {

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The limit is read live from mWhQtyData on every change, so it reflects what
                    // the other rows currently hold.
                    val currentMax = getMaxLimit(item.wh_type)
                    val qty = StringUtil.toInt(qtyET.text.toString().trim())
                    val isEmpty = StringUtil.isEmpty(qtyET.text.toString().trim())

                    // An emptied field is reset to "0"; the listener is detached around each
                    // setText so the rewrite does not re-enter onTextChanged.
                    if (isEmpty) {
                        qtyET.removeTextChangedListener(this)
                        qtyET.setText("0")
                        qtyET.setSelection(qtyET.text.toString().length)
                        qtyET.addTextChangedListener(this)
                        return
                    }

                    // Input over the limit is cut back to the text before the edit point, or to
                    // "0" if nothing precedes it: with a limit of 5, typing 2 after "3" gives
                    // "32", which is cut back to "3".
                    if (qty > currentMax) {
                        qtyET.removeTextChangedListener(this)
                        val s1 = s.toString().substring(0, start)
                        if (StringUtil.isEmpty(s1)) {
                            qtyET.setText("0")
                        } else {
                            qtyET.setText(s.toString().substring(0, start))
                        }
                        qtyET.addTextChangedListener(this)
                    } else {
                        // Valid input is rewritten as its parsed int, so "07" becomes "7".
                        qtyET.removeTextChangedListener(this)
                        qtyET.setText(StringUtil.toInt(qtyET.text.toString().trim()).toString())
                        qtyET.addTextChangedListener(this)
                    }
                    qtyET.setSelection(qtyET.text.toString().length)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    qtyET.setSelection(qtyET.text.toString().length)
                    // A type with no entry in mWhQtyData gets one here, so updateQty can store
                    // the edit for the limits and the result.
                    if (mWhQtyData.none { StringUtil.equalsIgnoreCase(it.wh_type, item.wh_type) }) {
                        mWhQtyData.add(WhQtyItem(item.wh_type, item.name, 0))
                    }
                    // The value stored is the field text after onTextChanged has clamped it.
                    updateQty(item.wh_type, StringUtil.toInt(qtyET.text.toString().trim()))
                }
            })
        }

        // Posted so focus and selection are applied after the rows are attached and laid out.
        mReturnEt?.post {
            mReturnEt?.requestFocus()
            mReturnEt?.setSelection(mReturnEt?.text.toString().length)
            mReturnEt?.selectAll()
        }
    }

    /**
     * Returns mTotalCount minus the sum of every other type in mWhQtyData, types with no visible
     * row included, never below 0: total 10 with others at 7 gives 3; others at 12 give 0.
     */
    private fun getMaxLimit(whType: String): Int {
        var current = 0
        var max = 0
        for (item in mWhQtyData) {
            if (StringUtil.equalsIgnoreCase(whType, item.wh_type)) continue
            current += item.qty
        }
        max = mTotalCount
        val qty = max - current
        if (qty > 0) return qty
        return 0
    }

    /**
     * Sets the quantity of every entry of that type; a type with no entry is ignored, which is why
     * afterTextChanged adds one first.
     */
    private fun updateQty(whType: String?, qty: Int) {
        for (item in mWhQtyData) {
            if (StringUtil.equalsIgnoreCase(item.wh_type, whType)) {
                item.qty = qty
            }
        }
    }

    /**
     * Cancel is the only other view using this listener, so it closes the screen without setting a
     * result.
     */
    override fun onClick(v: View) {
        if (v === mConfirmBtn) {
            onConfirm()
        } else {
            finish()
        }
    }

    /**
     * Rechecks the sum against mTotalCount and, when it fits, returns all of mWhQtyData, entries
     * at 0 included, as a JSON array under "qty_data".
     */
    private fun onConfirm() {
        var total = 0
        for (item in mWhQtyData) {
            total += item.qty
        }
        if (total > mTotalCount) {
            DialogJst.showError(this, "数量超出可分配数，请重新分配数量")
            return
        }
        val intent = Intent()
        intent.putExtra("qty_data", JSON.toJSONString(mWhQtyData))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
