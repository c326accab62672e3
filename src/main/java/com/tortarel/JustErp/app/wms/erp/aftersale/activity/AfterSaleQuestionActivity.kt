/*
 * Shows a searchable list of question types and returns the position of the chosen one. initData
 * reads the list as a JSON string array from JustSP temp data and then clears that store, so the
 * list must be saved there just before the screen opens. Typing filters the shown rows by
 * substring, and a tap returns, under "index", the item's position in the full unfiltered list.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class AfterSaleQuestionActivity : ErpBaseActivity() {

    /**
     * Full unfiltered list; filtering only changes what the adapter shows, so returned indexes
     * always refer to this list.
     */
    private var mData: ArrayList<String> = ArrayList()
    private var mAdapter: BaseRecyclerAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aftersale_question_layout)
        // initView must run first, because initData fills mAdapter and would show nothing while it
        // is still null.
        initView()
        initData()
    }

    private fun initView() {
        title = "选择问题类型"
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseRecyclerAdapter<String>(this, R.layout.adapter_question_layout) {
            override fun bindData(
                holder: RecyclerViewHolder?,
                p: Int,
                item: String?,
            ) {
                holder?.setText(R.id.question_tv, item)
                holder?.itemView?.setOnClickListener { selectedItem(item) }
            }
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray)))

        //回车搜索
        findViewById<EditText>(R.id.mSearchET).setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnterNew(actionId, event)) {
                // Enter filters with a case-sensitive contains, and an empty query matches every
                // item; the listener returns true, consuming every editor action.
                val searchText = findViewById<EditText>(R.id.mSearchET).text.toString().trim()
                val list: MutableList<String> = java.util.ArrayList()
                for (i in mData.indices) {
                    if (mData[i].contains(searchText)) {
                        list.add(mData[i])
                    }
                }
                mAdapter?.clearAndAddList(list)
            }
            true
        }

        //输入框变化查询
        findViewById<EditText>(R.id.mSearchET).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each text change refilters, so pressing Enter only repeats the filter already
                // applied.
                handleData()
            }
        })
        findViewById<ImageView>(R.id.mClearBtn).setOnClickListener {
            // Setting empty text already triggers handleData, which restores the full list; the
            // next line restores it once more.
            findViewById<EditText>(R.id.mSearchET).setText("")
            mAdapter?.clearAndAddList(mData)
        }
    }

    fun handleData() {
        val searchText = findViewById<EditText>(R.id.mSearchET).text.toString().trim()
        if (StringUtil.isEmpty(searchText)) {
            mAdapter?.clearAndAddList(mData)
            return
        }
        val list: MutableList<String?> = java.util.ArrayList()
        for (i in mData.indices) {
            if (mData[i].contains(searchText)) {
                list.add(mData[i])
            }
        }
        mAdapter?.clearAndAddList(list)
    }

    internal fun selectedItem(item: String?) {
        // Finds the first equal string in the full list; if none matches, index stays 0, so the
        // first question type is reported, and duplicates always report their first position.
        var index = 0
        for (i in mData.indices) {
            if (mData[i] == item) {
                index = i
                break
            }
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("index", index))
        finish()
    }

    private fun initData() {
        val data = JustSP.get().getTempData()
        if (StringUtil.isNotEmpty(data)) {
            // With empty stored data the list stays empty and no rows are shown.
            mData = ArrayList(JSON.parseArray(data, String::class.java))
        }
        mAdapter?.clearAndAddList(mData)
        // The temp store is cleared even when nothing was read from it.
        JustSP.get().saveTempData("") //清除缓存
    }
}
