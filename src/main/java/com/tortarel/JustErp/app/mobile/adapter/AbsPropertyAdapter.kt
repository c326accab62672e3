/*
 * An abstract list adapter that shows a header row followed by goods links in one TextView per
 * row, using the platform's single-line item layout. Holders are built once with default link
 * styling, and showItem then restyles each row depending on whether it maps to the header index or
 * to a link.
 */
package com.tortarel.JustErp.app.mobile.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.lib.utils.adapter.AbsBaseAdapter
import kotlin.math.abs

/**
 * 说明：商品链接列表Adapter
 */
abstract class AbsPropertyAdapter(context: Context, private val goodsLinks: List<String>) : AbsBaseAdapter<String>(context, goodsLinks) {
    /**
     * Inflates without attaching to parent so the list can lay the row out itself, and wraps it in
     * a LinkViewHolder that looks up the TextView once.
     */
    override fun createViewHolder(resId: Int, parent: ViewGroup?): AbsBaseAdapter.AbsViewHolder {
        val itemView = LayoutInflater.from(context).inflate(resId, parent, false)
        return LinkViewHolder(itemView, resId)
    }

    override fun showItem(position: Int, holder: AbsBaseAdapter.AbsViewHolder) {
        if (holder is LinkViewHolder) {
            // Remaps the row index against the base adapter's count; when count equals
            // goodsLinks.size the index is unchanged, e.g. count 5, size 5, row 2 gives abs(5 - 2
            // - 5) = 2.
            val position = abs(count - position - goodsLinks.size)
            holder.mTVLink?.apply {
                // Index 0 shows the header string instead of goodsLinks[0]; both branches set
                // padding, text color, background and size so no styling from the other branch
                // carries over on this view.
                val mstrLink = if (position == 0) {
                    //第一个 所有 不需要padding
                    setPadding(0, 0, 0, 0)
                    setTextColor(context.resources.getColor(R.color.color_b))
                    setBackgroundColor(Color.TRANSPARENT)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    context.getString(R.string.goodsLinks)
                } else {
                    val padding = context.resources.getDimensionPixelOffset(R.dimen.dp_10)
                    setPadding(padding, 0, padding, 0)
                    setBackgroundColor(context.resources.getColor(R.color.white))
                    setTextColor(context.resources.getColor(R.color.orderinfo_contentColor))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    goodsLinks[position]
                }
                text = mstrLink
            }

        }
    }

    override fun getLayoutId(position: Int): Int = android.R.layout.simple_list_item_1

    /**
     * 说明：商品链接
     */
    private class LinkViewHolder(v: View, resId: Int) : AbsBaseAdapter.AbsViewHolder(v, resId) {
        /**
         * Nullable cast: if the layout has no text1 view, mTVLink is null and every apply block on
         * it is skipped.
         */
        var mTVLink: TextView? = v.findViewById<View?>(android.R.id.text1) as TextView?
        init {
            mTVLink?.apply {
                val padding = context.resources.getDimensionPixelOffset(R.dimen.dp_10)
                setPadding(padding, 0, padding, 0)
                setTextAppearance(context, R.style.goodslink)
                setBackgroundColor(context.resources.getColor(R.color.white))
            }
        }
    }
}
