/*
 * Lists SKUs with unpicked quantity, showing each SKU's id with its name and its unpicked
 * quantity. setData replaces the whole list and rebinds every row; until it is called the list
 * shows no rows.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.model.UnpickSkuInfo

class UnpickSkuListAdapter(context: Context) : RecyclerView.Adapter<UnpickSkuListAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var skuId: TextView? = null
        var skuName: TextView? = null
        var skuQty: TextView? = null
        fun bindView(bean: UnpickSkuInfo?) {
            if (skuId != null) {
                skuId!!.text = bean?.SkuId
            }
            if (skuName != null) {
                // Builds the id followed by the name in parentheses, so SkuId A1 and SkuName Pen
                // give A1(Pen); a null bean gives null(null).
                skuName!!.text = (if (bean != null) bean.SkuId else null).toString() + "(" + (if (bean != null) bean.SkuName else null) + ')'
            }
            if (skuQty != null) {
                skuQty!!.text = bean?.UnPickQty
            }
        }

        init {
            // The casts assume that adapter_unpicksku_layout has sku_name and sku_qty as
            // TextViews, and a missing view fails here when the holder is created.
            skuName = itemView.findViewById<View>(R.id.sku_name) as TextView
            skuQty = itemView.findViewById<View>(R.id.sku_qty) as TextView
        }
    }

    private var mData: List<UnpickSkuInfo>? = null
    private var mInflater: LayoutInflater
    private var mCtx: Context
    fun setData(list: List<UnpickSkuInfo>) {
        mData = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.adapter_unpicksku_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // With no data set yet the count is zero, so onBindViewHolder is not reached with a null
        // list.
        return if (mData != null) mData!!.size else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is always within the list because getItemCount reads the same mData.
        holder.bindView(mData?.get(position))
    }

    init {
        mInflater = LayoutInflater.from(context)
        mCtx = context
    }
}
