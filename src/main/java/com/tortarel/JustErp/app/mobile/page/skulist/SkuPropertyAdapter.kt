/*
 * Generic list adapter for the picker screens. Each row uses the platform single-text layout. A
 * ViewHolder styles that text once, when the row view is created, and showItem then writes the
 * item's toString into it. addData rebuilds the list from a copy and notifies the view.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.lib.utils.adapter.AbsBaseAdapter

open class SkuPropertyAdapter<T>(context: Context, data: List<T>) :
    AbsBaseAdapter<T>(context, data) {

    override fun getLayoutId(position: Int): Int {
        return android.R.layout.simple_list_item_1
    }

    override fun createViewHolder(resId: Int, parent: ViewGroup?): AbsViewHolder {
        val convertView =
            LayoutInflater.from(context).inflate(resId, parent, false)
        return ViewHolder(convertView, resId)
    }

    override fun showItem(position: Int, holder: AbsViewHolder) {
        (holder as? ViewHolder)?.let {
            it.text?.text = getData()[position].toString()
        }
    }

    /**
     * Works on a copy of the data. With 3 existing items and 2 new ones the result is 5, or 2 when
     * isClear is true. Null data always leaves an empty list.
     */
    fun addData(data: List<T>?, isClear: Boolean = false) {
        val listData = getData().toMutableList()
        if (data == null || isClear) listData.clear()
        data?.let { if (it.isNotEmpty()) listData.addAll(it) }
        setData(listData)
        notifyDataSetChanged()
    }

    protected class ViewHolder(view: View, resId: Int) : AbsViewHolder(view, resId) {
        var text: TextView? = null

        init {
            // text1 is the TextView in simple_list_item_1. Padding, text style and the white
            // background are set once here, not on every bind.
            text = view.findViewById(android.R.id.text1)
            text?.apply {
                context.resources.getDimensionPixelOffset(R.dimen.dp_10).run {
                    setPadding(this, 0, this, 0)
                }
                setTextAppearance(context, R.style.goodslink)
                context.resources.getColor(R.color.white).run {
                    setBackgroundColor(this)
                }
            }
        }
    }

}
