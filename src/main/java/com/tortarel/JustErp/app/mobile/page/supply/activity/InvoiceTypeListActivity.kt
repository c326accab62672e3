/*
 * Lets the user pick one invoice type from a list and saves the choice to shared preferences when
 * the screen closes. onCreate loads any saved choice from JSON into mInvoiceTypeBean and fills the
 * list from InvoiceTypeBean.getInvoiceTypeList(). Tapping a row replaces mInvoiceTypeBean and
 * redraws every row so the check mark moves. The choice is written only in finish().
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.bean.InvoiceTypeBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.MainBaseActivity
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class InvoiceTypeListActivity : MainBaseActivity() {
    /**
     * Current selection. It stays null when nothing is stored and no row has been tapped, and then
     * finish() writes nothing.
     */
    private var mInvoiceTypeBean: InvoiceTypeBean? = null
    var mAdapter: BaseRecyclerAdapter<InvoiceTypeBean>? = null
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoicetype_layout)
        initTitleLayout("单据类型")
        val data = JustSP.get().getString("key_invoice_type")
        if (StringUtil.isNotEmpty(data)) {
            mInvoiceTypeBean = JSON.parseObject(data, InvoiceTypeBean::class.java)
        }
        mRecyclerView = findViewById(R.id.m_recyclerview)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseRecyclerAdapter<InvoiceTypeBean>(this, R.layout.adapter_invoicetype_item_layout) {
            override fun bindData(holder: RecyclerViewHolder?, position: Int, item: InvoiceTypeBean?) {
                holder?.setText(R.id.item_name, item?.name)
                // Rows are matched by code, not by object identity, so the bean parsed from
                // storage marks the list item with the same code.
                holder?.setVisibility(R.id.select_img, if (StringUtil.equals(item?.code, mInvoiceTypeBean?.code)) View.VISIBLE else View.GONE)
                holder?.itemView?.setOnClickListener { view ->
                    mInvoiceTypeBean = item
                    // A full refresh is needed because the previously selected row must also hide
                    // its mark.
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
        mRecyclerView.adapter = mAdapter
        mAdapter?.clearAndAddList(InvoiceTypeBean.getInvoiceTypeList())
    }

    override fun finish() {
        super.finish()
        if (mInvoiceTypeBean != null) {
            JustSP.get().putString("key_invoice_type", JSON.toJSONString(mInvoiceTypeBean))
        }
    }
}
