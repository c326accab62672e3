/*
 * Keeps the trail of category levels drilled through, shows it as labels joined by arrows, and
 * reports taps on earlier levels to an OnActionListener. Only updateData changes the trail, while
 * back and item taps just hand a level to the listener.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.skulist.model.BreadcrumbBean

/**
 * 面包屑导航
 */
class BreadcrumbAdapter : RecyclerView.Adapter<BreadcrumbAdapter.ItemHolder>() {

    /**
     * Root level at index 0, current level last.
     */
    private val mDataList = ArrayList<BreadcrumbBean>()

    private var mListener: OnActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_breadcrumb, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bindView(position)
    }

    override fun getItemCount() = mDataList.size

    fun updateData(data: BreadcrumbBean) {
        // Levels are matched by id, so a level already in the trail trims everything after it; for
        // example, [A, B, C] with A clears subList(1, 3) and leaves [A], while an unknown level is
        // appended.
        val index = findBeanIndex(data)
        if (index >= 0) {
            mDataList.subList(index + 1, mDataList.size).clear()
        } else {
            mDataList.add(data)
        }
        notifyDataSetChanged()
    }

    /**
     * 回到上一级分类，没有上一级时返回 false
     */
    fun back(): Boolean {
        // Reports the level before the last one, and returns true even when no listener is set.
        return if (mDataList.size > 1) {
            mListener?.onBreadcrumbClick(mDataList[mDataList.size - 2])
            true
        } else false
    }

    fun setListener(listener: OnActionListener) {
        mListener = listener
    }

    private fun findBeanIndex(data: BreadcrumbBean): Int {
        for (i in 0 until mDataList.size) {
            // The first match wins, and -1 means the id is absent.
            if (mDataList[i].id == data.id) return i
        }
        return -1
    }

    interface OnActionListener {
        fun onBreadcrumbClick(bean: BreadcrumbBean)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivArrow: ImageView = itemView.findViewById(R.id.iv_arrow)
        private val tvCategory: TextView = itemView.findViewById(R.id.tv_category)

        fun bindView(position: Int) {
            if (position == 0) {
                ivArrow.visibility = View.GONE
            } else {
                ivArrow.visibility = View.VISIBLE
            }
            tvCategory.text = mDataList[position].value
            // Every level except the current last one is drawn selected, and tapping the last one
            // does nothing.
            tvCategory.isSelected = position != mDataList.size - 1
            itemView.setOnClickListener {
                if (position == mDataList.size - 1) return@setOnClickListener
                mListener?.onBreadcrumbClick(mDataList[position])
            }

        }
    }
}
