/*
 * List adapter that shows one row per object in a JSON array, each row displaying its skuSn value.
 * Rows are reused through a holder kept in the view tag.
 */
package com.tortarel.JustErp.app.wms.erp.incount.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.BaseActivity

//入库
internal class ErpSerialEnterAdapter(context: BaseActivity, data: JSONArray) : BaseAdapter() {
    var mContext: BaseActivity = context
    var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    var mData: JSONArray? = data


    override fun getCount(): Int {
        // A null array shows no rows.
        return mData?.size ?: 0
    }

    /**
     * Items and ids are not exposed; rows are built straight from mData by position.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, covertView: View?, parent: ViewGroup?): View? {
        // Each element must be a JSON object, or the cast throws.
        val item = mData?.get(position) as JSONObject
        lateinit var view: View
        lateinit var holder: ViewHolder

        // New rows are inflated and tagged with a holder; recycled rows reuse it, so view lookups
        // run once per row.
        if (covertView == null) {
            view = mInflater.inflate(R.layout.layout_erp_serial_enter_item, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = covertView
            holder = view.tag as ViewHolder
        }
        holder.bindData(item)
        return view
    }

    internal class ViewHolder(view: View) {

        var tvSn: TextView? = view.findViewById<TextView>(R.id.tv_sn)

        fun bindData(item: JSONObject) {
            tvSn?.text = item.get("skuSn").toString()
        }
    }
}
