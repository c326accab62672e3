/*
 * Feeds a list of icon-and-title items to a RecyclerView for a popup and reports each tap by
 * position to a single registered listener. setData replaces the whole backing list and redraws
 * it. When choiceMode equals 1, the adapter also tracks one selected item by id: a tap stores that
 * id in mSelectedId and redraws every row, so only rows whose id matches show as selected. Setting
 * selectedId before binding preselects an item.
 */
package com.tortarel.JustErp.common.ui.commonpop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.common.ui.R

class CommonPopItemAdapter @JvmOverloads constructor(
    private val mCtx: Context,
    private val choiceMode: Long
) : RecyclerView.Adapter<CommonPopItemAdapter.ItemHolder>() {
    /**
     * Adapter-owned copy: setData clears and refills it, so later changes to the caller's list are
     * not seen.
     */
    private var mData = ArrayList<CommonPopItemBean>()
    /**
     * Used only in choice mode 1. Starting at 0, it matches any item whose id is still the bean's
     * default of 0.
     */
    private var mSelectedId = 0
    private var onItemClickListener: onItemClickedListener? = null

    fun setOnItemClickedListener(listener: onItemClickedListener) {
        onItemClickListener = listener
    }

    var selectedId: Int
        get() = mSelectedId
        set(mSelectedId) { this.mSelectedId = mSelectedId }

    fun setData(list: List<CommonPopItemBean>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(mCtx).inflate(R.layout.pop_common_item_layout, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bindData(position, mData[position])
    }

    override fun getItemCount() = mData.size
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        private val iconIV: ImageView = itemView.findViewById(R.id.item_iv)
        private val titleTV: TextView = itemView.findViewById(R.id.item_tv)
        fun bindData(position: Int, data: CommonPopItemBean) {
            // A zero or negative resource id means no icon. The view is set to GONE, so it takes
            // no layout space.
            if (data.iconResId > 0) {
                iconIV.visibility = View.VISIBLE
                iconIV.setImageResource(data.iconResId)
            } else {
                iconIV.visibility = View.GONE
            }
            titleTV.text = data.getTitle()
            // The selected state and the selector background are applied only in choice mode 1.
            // Other modes keep the layout's own background.
            if (choiceMode == 1L) {
                itemView.isSelected = mSelectedId == data.id
                itemView.setBackgroundResource(R.drawable.selector_common_pop_item_bg)
            }
            // The listener runs before the selection changes, so inside the callback selectedId
            // still holds the previous choice.
            itemView.setOnClickListener {
                if (onItemClickListener != null) {
                    onItemClickListener?.onItemClick(position)
                }
                if (choiceMode == 1L) {
                    mSelectedId = data.id
                    itemView.isSelected = true
                    // A full redraw re-binds the previously selected row so it loses its selected
                    // state.
                    notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Implemented by callers that need to know which adapter position was tapped.
     */
    interface onItemClickedListener {
        fun onItemClick(position: Int)
    }
}
