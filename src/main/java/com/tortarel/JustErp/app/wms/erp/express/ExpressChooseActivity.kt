/*
 * Lets the user pick a courier company from a server-loaded list and returns the choice as an
 * activity result. initData sets up the RecyclerView, a text filter and the adapter, then calls
 * loadExpressInfo, which fills mData and the adapter from the response, optionally with a leading
 * placeholder row. The filter always reads mData, not the adapter's current rows, so clearing the
 * search box restores the full list. Tapping a row finishes with RESULT_OK and, unless the row's
 * key is empty, the courier's name and code.
 */
package com.tortarel.JustErp.app.wms.erp.express

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider
import com.tortarel.JustErp.app.wms.erp.express.model.ExpressInfo
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

open class ExpressChooseActivity : ErpBaseActivity() {
    private lateinit var mAdapter: BaseRecyclerAdapter<ExpressInfo>
    /**
     * Full unfiltered list; replaced as a whole on each successful load and only read by the
     * search filter.
     */
    private val mData = ArrayList<ExpressInfo>()

    /**
     * When true, a placeholder row with an empty key is put first in the list; null is treated as
     * false by the check in loadExpressInfo.
     */
    @JvmField
    @Autowired(name = "includeEmpty")
    var includeEmpty: Boolean? = false
    /**
     * Label for the placeholder row; null falls back to the default prompt text.
     */
    @JvmField
    @Autowired(name = "emptyText")
    var mEmptyText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticity_express_choose_layout)

        initData()
    }

    private fun initData() {
        setTitle("快递公司")

        // Without that extra, both options are read straight from the Intent, overwriting earlier
        // values; a missing includeEmpty becomes false and a missing emptyText null.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            includeEmpty = intent.getBooleanExtra("includeEmpty", false)
            mEmptyText = intent.getStringExtra("emptyText")
        }
        findViewById<RecyclerView>(R.id.mExpressRV).layoutManager =
            LinearLayoutManager(this@ExpressChooseActivity)
        findViewById<RecyclerView>(R.id.mExpressRV).addItemDecoration(
            RecycleViewDivider(
                this@ExpressChooseActivity,
                LinearLayoutManager.VERTICAL,
                1,
                R.color.gray
            )
        )
        findViewById<EditText>(R.id.mEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Case-sensitive substring match on each row's value; e.g. typing "顺" keeps every
            // company whose name contains it, and the placeholder row stays only if its own text
            // matches.
            override fun afterTextChanged(s: Editable) {
                val str = s.toString()
                if (StringUtil.isEmpty(str)) {
                    mAdapter.clearAndAddList(mData)
                } else {
                    // A fresh list is built so mData is never narrowed by filtering.
                    val tempList = ArrayList<ExpressInfo>()

                    for (item in mData) {
                        if (item.value.contains(str)) {
                            tempList.add(item)
                        }
                    }

                    mAdapter.clearAndAddList(
                        tempList
                    )
                }
            }
        })
        mAdapter = object : BaseRecyclerAdapter<ExpressInfo>(
            this@ExpressChooseActivity,
            R.layout.adapter_expressinfo_item_layout
        ) {
            public override fun bindData(holder: RecyclerViewHolder, position: Int, item: ExpressInfo) {
                holder.setText(R.id.menu_item_name, item.value)
                holder.itemView.setOnClickListener {
                    val intent = Intent()
                    // The placeholder row has key "", so choosing it returns RESULT_OK with
                    // neither express_name nor express_code.
                    if (!StringUtil.isEmpty(item.key)) {
                        intent.putExtra("express_name", item.value)
                        intent.putExtra("express_code", item.key)
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
        findViewById<RecyclerView>(R.id.mExpressRV).adapter = mAdapter
        loadExpressInfo()
    }

    private fun loadExpressInfo() {
        // Sends no parameters; the response is expected to be a JSON array of key/value company
        // entries.
        JustRequestUtil.post(
            this,
            "/app/wms/print/changeExpress.aspx",
            "LoadLogisticsCompaniesV2",
            java.util.ArrayList<Any>(),
            object : RequestCallBack<Any?>() {
                public override fun onSuccess(o: Any?, msg: String?) {
                    try {
                        val data = o.toString()
                        // An empty response shows an error and returns early, leaving the current
                        // list unchanged.
                        if (StringUtil.isEmpty(data)) {
                            DialogJst.showError(mBaseActivity, "该账户下无快递电子面单", 4)
                            return
                        }

                        // If parsing yields null, nothing is updated and no message is shown.
                        val list = JSON.parseArray(data, ExpressInfo::class.java);
                        if (list != null) {
                            if (includeEmpty == true) {
                                // Index 0 puts the placeholder before every company.
                                list.add(
                                    0,
                                    ExpressInfo().apply {
                                        value = mEmptyText ?: "请选择"
                                        key = ""
                                    }
                                )
                            }

                            // mData and the adapter get the same new list; any text already in the
                            // search box is not re-applied, so all rows are shown.
                            mData.clear()
                            mData.addAll(list)
                            mAdapter.clearAndAddList(list)
                        }
                    } catch (e: Exception) {
                        // Parse or other errors are shown in a dialog and logged, and the previous
                        // list stays.
                        DialogJst.showError(mBaseActivity, e, 4);
                        e.printStackTrace()
                    }
                }

                public override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(mBaseActivity, msg, 0)
                }
            }
        )
    }

    override fun pageName(): String {
        return "选择快递公司"
    }
}
