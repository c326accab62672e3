/*
 * Holds three fixed sort choices for purchase search and shows them as single-choice tags in a
 * FlowLayout. sortAdapter restores the checked flags from a saved sort string. SortAdapter changes
 * those same flags when a tag is tapped, and sortWhere turns the checked ones back into a
 * comma-separated string. The list is the only state, and all three work on it.
 */
package com.tortarel.JustErp.app.mobile.page.supply.presenters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderSearchItemBean
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter

class SubSearchSortPresent : PurchaseSearchPresent() {
    /**
     * Each entry holds the display name, the tag sent as the sort value and a checked flag. The
     * list index is the adapter position.
     */
    private val purchaseSortWhere = listOf(
            OrderSearchItemBean("采购单号正序", "po_id_asc", false),
            OrderSearchItemBean("供应商名称", "seller", false),
            OrderSearchItemBean("采购时间正序", "po_date_asc", false)
    )

    fun sortAdapter(sort: String?): TagAdapter<*> {
        if (!sort.isNullOrEmpty()) {
            for (bean in purchaseSortWhere) {
                val tag = bean.tag
                // Matching is by substring, so a sort of "po_id_asc" checks only the first entry.
                // A null or empty sort leaves the flags unchanged.
                bean.mIsChecked = sort.contains(tag)
            }
        }
        return SortAdapter()
    }


    fun sortWhere(): String {
        // Example: with only "seller" checked, the buffer holds "seller,", and the trailing comma
        // is then dropped to give "seller". With nothing checked, the result is "".
        val buffer = StringBuffer("")
        for (bean in purchaseSortWhere) {
            if (bean.mIsChecked) {
                buffer.append(bean.tag + ",")
            }
        }
        if (TextUtils.isEmpty(buffer.toString())) return ""
        return if (buffer.toString().endsWith(",")) {
            buffer.deleteCharAt(buffer.length - 1).toString()
        } else {
            buffer.toString()
        }
    }

    inner class SortAdapter : TagAdapter<OrderSearchItemBean>(purchaseSortWhere) {

        override fun getView(parent: FlowLayout?, position: Int, t: OrderSearchItemBean?): View {
            val checkTv = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.view_taglayout_tv, parent, false) as CheckBox
            getItem(position)?.let {
                checkTv.text = it.mName ?: ""
                checkTv.isChecked = it.mIsChecked
                // Any check change on a tag, whether checked or unchecked, runs singleSelected for
                // its position.
                checkTv.setOnCheckedChangeListener { buttonView, isChecked ->
                    singleSelected(position)
                }
            }
            return checkTv
        }

        fun singleSelected(position: Int) {
            purchaseSortWhere.forEachIndexed { index, orderSearchItemBean ->
                orderSearchItemBean.mIsChecked = index == position && !orderSearchItemBean.mIsChecked
            }
            // Redraws every tag so the others show their cleared flags.
            notifyDataChanged()
        }
    }
}
