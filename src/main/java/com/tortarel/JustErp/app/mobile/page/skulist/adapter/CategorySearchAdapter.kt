/*
 * Shows category search results, each with a check mark, allows at most one selected result and
 * reports every change of selection to an OnActionListener. Loading a non-null result list always
 * drops the selection and tells the listener it is now null.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.skulist.model.SkuCategoryBean

/**
 * @description：分类名搜索结果adapter
 */
class CategorySearchAdapter : RecyclerView.Adapter<CategorySearchAdapter.ItemHolder>() {

    private val mDataList = ArrayList<SkuCategoryBean>()

    private var mListener: OnActionListener? = null

    private var mSelectCategory: SkuCategoryBean? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_search, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val bean = mDataList[position]
        holder.bindView(bean)
    }

    override fun getItemCount() = mDataList.size

    fun refreshData(data: ArrayList<SkuCategoryBean>?) {
        // A null list is ignored, and the current selection stays.
        if (data == null) return
        mSelectCategory = null
        mDataList.clear()
        mDataList.addAll(data)
        notifyDataSetChanged()

        mSelectCategory = null
        // The listener hears of the cleared selection only after the new rows are bound.
        mListener?.onSearchSelectChange(null)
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
        fun onSearchSelectChange(bean: SkuCategoryBean?)

    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivSelect: ImageView = itemView.findViewById(R.id.iv_check_sku)
        private val tvName: TextView = itemView.findViewById(R.id.tv_category)


        fun bindView(bean: SkuCategoryBean) {
            tvName.text = bean.name

            // The check mark is matched by cid, so a result with the same cid as the selection
            // shows checked.
            ivSelect.isSelected = mSelectCategory?.cid == bean.cid

            ivSelect.setOnClickListener {
                // Tapping the selected result again (compared with ==) clears it, and any other
                // result replaces it; all rows are then rebound to move the check mark.
                mSelectCategory = if (mSelectCategory == bean) {
                    null
                } else {
                    bean
                }
                mListener?.onSearchSelectChange(mSelectCategory)
                notifyDataSetChanged()
            }
            // A tap anywhere on the row toggles the selection just like the check mark.
            itemView.setOnClickListener { ivSelect.performClick() }
        }
    }

}
