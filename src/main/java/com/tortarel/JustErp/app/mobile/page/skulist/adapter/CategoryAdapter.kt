/*
 * Lists the categories of one level: rows with child categories offer a way to drill down, while
 * leaf rows carry a check mark for one selection shared by the whole adapter. Drill-down and
 * selection changes go to an OnActionListener. The selection is kept through refreshData, so
 * moving between levels does not lose it.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.skulist.model.SkuCategoryBean

/**
 * @description：分类下钻目录adapter
 */
class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.ItemHolder>() {

    private val mDataList = ArrayList<SkuCategoryBean>()

    private var mListener: OnActionListener? = null

    /**
     * The one chosen leaf, or null; it is kept when the list is replaced.
     */
    private var mSelectCategory: SkuCategoryBean? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_select, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val bean = mDataList[position]
        holder.bindView(bean)
    }

    override fun getItemCount() = mDataList.size

    fun refreshData(data: ArrayList<SkuCategoryBean>?) {
        // A null list leaves the current rows untouched.
        if (data == null) return
        mDataList.clear()
        mDataList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Clears the selection without calling onSelectChange.
     */
    fun deleteSelect() {
        mSelectCategory = null
        notifyDataSetChanged()
    }

    fun getSelectData(): SkuCategoryBean? {
        return mSelectCategory
    }

    fun setListener(listener: OnActionListener) {
        mListener = listener
    }

    interface OnActionListener {
        /**
         * 点击勾选结果回调
         */
        fun onSelectChange(bean: SkuCategoryBean?)

        /**
         * 点击下一级目录回调
         */
        fun onNextLevel(bean: SkuCategoryBean)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivSelect: ImageView = itemView.findViewById(R.id.iv_check_sku)
        private val tvName: TextView = itemView.findViewById(R.id.tv_category)

        private val llNextLevel: LinearLayout = itemView.findViewById(R.id.ll_next_level)

        fun bindView(bean: SkuCategoryBean) {
            tvName.text = bean.name
            if (bean.hasChildCategories) {
                ivSelect.visibility = View.GONE
                llNextLevel.visibility = View.VISIBLE
            } else {
                ivSelect.visibility = View.VISIBLE
                llNextLevel.visibility = View.GONE

                // The check mark is matched by cid, so after a level is reloaded, a bean with the
                // same cid as the selection still shows checked.
                ivSelect.isSelected = mSelectCategory?.cid == bean.cid
            }
            ivSelect.setOnClickListener {
                // Tapping the selected bean again (compared with ==) clears the selection, and
                // tapping another replaces it; every row is then rebound so the old check mark
                // goes away.
                mSelectCategory = if (mSelectCategory == bean) {
                    null
                } else {
                    bean
                }
                mListener?.onSelectChange(mSelectCategory)
                notifyDataSetChanged()
            }
            llNextLevel.setOnClickListener { mListener?.onNextLevel(bean) }
            itemView.setOnClickListener {
                // On a leaf row, a tap anywhere acts like tapping the check mark, while parent
                // rows ignore it.
                if (bean.hasChildCategories) return@setOnClickListener
                ivSelect.performClick()
            }
        }
    }

}
