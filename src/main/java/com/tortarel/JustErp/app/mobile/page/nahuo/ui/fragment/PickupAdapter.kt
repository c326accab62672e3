/*
 * Binds each PickupItem to a recycler row: image, selection state, identifiers, counts and prices.
 * It then colours the scanned quantity and attaches per-row listeners. Those listeners change the
 * item and fragment.mSkuQtyCache or open dialogs, then call back into the fragment, so a rebind
 * shows the new values.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class PickupAdapter internal constructor(
    private val fragment: PickupFragment,
    activity: FragmentActivity,
    layoutId: Int
) : BaseRecyclerAdapter<PickupItem>(
    activity, layoutId
) {

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: PickupItem) {
        holder.setImageByUrl(R.id.iv_sku, item.pic)
        holder.setSelected(R.id.cb_check_sku, item.isSelected)
        holder.setText(R.id.tv_sku_id, item.skuId)
        holder.setText(R.id.tv_sku_name, item.name)
        holder.setText(R.id.tv_iid, item.iId)
        holder.setText(R.id.tv_qty, item.snCount.toString())
        holder.setText(R.id.tv_properties_value, item.propertiesValue)
        // The unit price is formatted by DecimalUtil, while the total on price_tv below is
        // concatenated as it stands.
        holder.setText(R.id.cost_amout_tv, "单价：￥" + DecimalUtil.getShowBigDecimal(item.skuCostPrice))
        holder.setVisibility(R.id.cost_amout_tv, View.VISIBLE)

        holder.setText(
            R.id.price_tv,
            "${item.skuCount}件\n" + "共计：￥" + item.skuTotalPrice
        )

        holder.setText(R.id.scan_qty, item.scanSkuQty.toString())

        // Red when more are scanned than skuCount, green when the two are equal, and grey
        // otherwise. For skuCount 5, a scan of 6 is red, 5 is green and 4 is grey.
        holder.setTextColor(
            R.id.scan_qty,
            if (item.scanSkuQty > item.skuCount) {
                fragment.resources.getColor(R.color.red_text)
            } else if (item.scanSkuQty == item.skuCount) {
                fragment.resources.getColor(R.color.green_text)
            } else {
                fragment.resources.getColor(R.color.color_868D9C)
            }
        )

        // New listener objects are created on every bind, so each one captures the item now shown
        // at this position.
        holder.setOnClickListener(R.id.change_price, ChangePriceClickListener(fragment, item))
        holder.setOnClickListener(R.id.btn_min, MinusClickListener(item, fragment))
        holder.setOnClickListener(R.id.btn_plus, PlusClickListener(item, fragment))
        holder.setOnClickListener(R.id.scan_qty, ScanQtyClickListener(fragment, item))
    }
}
