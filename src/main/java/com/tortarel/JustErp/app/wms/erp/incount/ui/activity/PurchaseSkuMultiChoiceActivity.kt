/*
 * Shows a searchable list of purchase SKUs handed over through shared preferences and returns the
 * chosen SKU ids to the calling activity. onCreate inflates the layout, then initView wires the
 * views and picks single- or multi-choice mode, then initData loads the list, attaches the search
 * watcher and binds the adapter. In single-choice mode, tapping a row returns that row's sku_id at
 * once. In multi-choice mode, rows toggle their selected flag, the select-all view tracks whether
 * every item is selected, and confirm returns the selected ids joined by commas. mData always
 * holds the full list, while the adapter shows the current search result.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseSku
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.FloatTextWatcher

class PurchaseSkuMultiChoiceActivity: ErpBaseActivity(), View.OnClickListener  {
    private val mData = ArrayList<PurchaseSku>()
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var searchEdit: EditText
    private lateinit var mBottomBar: View
    private lateinit var mConfirmBtn: View
    private lateinit var mCheckBtn: View
    private lateinit var mCheckView: View
    lateinit var mAdapter: BaseRecyclerAdapter<PurchaseSku>
    var isMultiChoice = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_sku)
        initView()
        initData()
    }

    private fun initView(){
        // The mode must be set here, before the bottom bar visibility below and before any row
        // binding reads it; multi-choice is off whenever isProBatchOrPackBatch() returns true.
        isMultiChoice = !isProBatchOrPackBatch()
        title = "采购商品列表"
        mRecyclerView = findViewById(R.id.rv)
        mRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        searchEdit = findViewById(R.id.ed_search)
        mBottomBar = findViewById(R.id.layout_bottom)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCheckView = findViewById(R.id.check_view)
        mCheckBtn = findViewById(R.id.checkbox_btn)

        mConfirmBtn.setOnClickListener(this)
        mCheckBtn.setOnClickListener(this)

        mBottomBar.visibility = if(isMultiChoice) View.VISIBLE else View.GONE
    }

    private fun initData(){
        // The payload is removed right after being read, so it is used once and a later read of
        // the key finds nothing.
        val purchaseStr = JustSP.get().getString("key_temp_data_transter")
        JustSP.get().removeJustSetting("key_temp_data_transter")
        if(StringUtil.isNotEmpty(purchaseStr)){
            val list = JSONObject.parseArray<PurchaseSku>(purchaseStr,PurchaseSku::class.java)
            mData.addAll(list)
        }
        searchEdit.addTextChangedListener(object : FloatTextWatcher(100, 0) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if(mData.isEmpty()){
                    return
                }
                var result = ArrayList<PurchaseSku>()
                for (item in mData) {
                    // Matching is a case-sensitive substring test on either name or sku_id, so
                    // typing "A1" keeps an item whose sku_id is "XA12".
                    if ((item.name != null && item.name.contains(s.toString())) || (item.sku_id != null && item.sku_id.contains(s.toString()))
                    ) {
                        result.add(item)
                    }
                }
                // An empty query shows the full list again instead of the filtered result.
                if(s.toString().equals("",true)){
                    result = mData
                }
                mAdapter.clearAndAddList(result)
            }
        })
        // The adapter is assigned after the watcher is registered; this works because the watcher
        // only runs once the text changes, by which time mAdapter is set.
        mAdapter = object :BaseRecyclerAdapter<PurchaseSku>(this,R.layout.adapter_purchase_sku_item){
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: PurchaseSku) {
                holder.setText(R.id.tv_name,item.name)
                holder.setText(R.id.tv_sku,item.sku_id)
                holder.setText(R.id.tv_spec,item.properties_value)
                holder.setText(R.id.tv_qty,item.qty)
                holder.setText(R.id.tv_in_count_qty,item.ioQty)
                holder.setVisibility(R.id.check_box,if(isMultiChoice) View.VISIBLE else View.GONE )
                holder.setSelected(R.id.check_box,item.isSelected)
                holder.setImageByUrl(R.id.iv_sku,item.pic)
                holder.setVisibility(R.id.ll_in_count_qty,if(StringUtil.isEmpty(item.ioQty)) View.GONE else View.VISIBLE)
                holder.itemView.setOnClickListener {
                    if (isMultiChoice) {
                        // position indexes the adapter's current list, which may be a search
                        // result, not mData.
                        mAdapter.getmData()[position].isSelected = !mAdapter.getmData()[position].isSelected
                        notifyDataSetChanged()
                        checkSelected()
                    } else {
                        val intent = Intent()
                        intent.putExtra("skuid",mAdapter.getmData()[position].sku_id)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
        mRecyclerView.adapter = mAdapter
        mAdapter.clearAndAddList(mData)
    }

    fun checkSelected() {
        // all() returns true on an empty list, so the select-all view appears selected when there
        // are no items.
        mCheckView.isSelected = mData.all { it.isSelected }
    }


    override fun onClick(v: View?) {
        if(v == mCheckBtn){
            // The toggle is applied to every item in mData, including rows hidden by the current
            // search.
            mCheckView.isSelected = !mCheckView.isSelected
            mData.forEach {
                it.isSelected =  mCheckView.isSelected
            }
            mAdapter.notifyDataSetChanged()
        }else if(v == mConfirmBtn){
            // Selected ids are joined with a trailing comma, which is then cut off: "A" and "B"
            // give "A,B,", then "A,B". If nothing is selected, the result is an empty string.
            var ids = ""
            mData.forEach {
               if(it.isSelected){
                   ids += "${it.sku_id},"
               }
            }
            if(ids.endsWith(",")){
                ids = ids.substring(0,ids.length -1)
            }
            val intent = Intent()
            intent.putExtra("skuid",ids)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
