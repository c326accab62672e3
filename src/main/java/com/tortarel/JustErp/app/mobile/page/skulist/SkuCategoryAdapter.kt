/*
 * Category list adapter that shows each item's name instead of its toString. It reuses the base
 * adapter's row layout and styled holder.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import android.content.Context

import com.tortarel.JustErp.app.mobile.page.skulist.model.SkuCategoryResponse

class SkuCategoryAdapter(context: Context, data: List<SkuCategoryResponse>) :
    SkuPropertyAdapter<SkuCategoryResponse>(context, data) {

    override fun showItem(position: Int, holder: AbsViewHolder) {
        (holder as? ViewHolder)?.let {
            it.text?.text = getData()[position].name
        }
    }

}
