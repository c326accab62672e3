/*
 * Shows a list of SkuInfoItem rows in a RecyclerView, one item_skuinfo layout per row, and reports
 * taps on a row to a listener. The owner hands over the list through refreshData, and getItemCount
 * reads that same list, so a null list shows no rows. Each bind fills five text views from the
 * item, loads its picture into the image view and sets a click handler that passes the position
 * and item to the listener set by setOnItemClickListener.
 */
package com.tortarel.JustErp.app.wms.erp.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.common.model.SkuInfoItem
import com.tortarel.JustErp.lib.utils.ImageLoaderManager

class ErpSkuInfoAdapter(var mContext: Context) :
    RecyclerView.Adapter<ErpSkuInfoAdapter.ViewHolder>() {
    /**
     * Holds the caller's list itself, not a copy. Changing that list without calling refreshData
     * leaves the rows out of step with the data.
     */
    var mData: ArrayList<SkuInfoItem>? = null
    /**
     * Optional. While it is null, a tap on a row does nothing.
     */
    var mListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.item_skuinfo, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * 刷新源数据list
     */
    fun refreshData(list: ArrayList<SkuInfoItem>) {
        mData = list
        // Nothing is diffed, so every visible row is bound again.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (mData == null) 0 else mData!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val json = mData?.get(position)
        // Any exception from binding or image loading is printed and swallowed, so the row may
        // stay partly filled but the list keeps working.
        try {
            holder.bindData(json)
            ImageLoaderManager.loadImage(mContext, json?.pic, holder.img_sku)
            holder.ll_view.setOnClickListener {
                // The listener is read when the tap happens, not at bind time, so a listener set
                // after binding still gets the tap.
                if (mListener != null) {
                    mListener!!.onClick(position, json)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onClick(
            position: Int,
            json: SkuInfoItem?,
        )
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tv_i_Id: TextView = itemView.findViewById(R.id.tv_i_Id)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_sku: TextView = itemView.findViewById(R.id.tv_sku)
        var tv_style: TextView = itemView.findViewById(R.id.tv_style)
        var tv_qty: TextView = itemView.findViewById(R.id.tv_qty)
        var img_sku: ImageView = itemView.findViewById(R.id.img_sku)
        var ll_view: LinearLayout = itemView.findViewById(R.id.ll_view)

        /**
         * A null item sets every field's text to null, which leaves the row blank.
         */
        fun bindData(data: SkuInfoItem?) {
            tv_i_Id.text = data?.iid
            tv_name.text = data?.name
            tv_sku.text = data?.skuId
            tv_style.text = data?.propertiesValue
            tv_qty.text = data?.qty
        }
    }
}
