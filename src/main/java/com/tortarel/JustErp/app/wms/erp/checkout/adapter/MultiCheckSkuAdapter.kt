/*
 * Shows the items of a checkout order as RecyclerView rows, with image, SKU text, checked and
 * total quantities, and batch info. refreshData swaps in a whole list and redraws it.
 * onBindViewHolder hands each item to ItemViewHolder.bindData, which fills the views and wires
 * taps to the listener. Whether the checkout button shows depends on WmsConfig flags, the item's
 * quantities and mFrom.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader

/**
 * When mFrom is 1, rows show localCheckedQty and always hide the checkout button. Any other value
 * uses checked_qty and the config rules.
 */
class MultiCheckSkuAdapter(var mCtx: Context,var mFrom:Int) :
    RecyclerView.Adapter<MultiCheckSkuAdapter.ItemViewHolder>() {

    /**
     * Stays null until refreshData, so getItemCount reports 0. The caller's list is held by
     * reference, so later edits show only after another notify.
     */
    var mData: ArrayList<CheckoutOrderItemModel>? = null
    /**
     * Nullable, and every handler calls it with ?., so taps do nothing until setOnActionListener
     * is called.
     */
    var mListener: onActionListener? = null
    var mCheckedSkuMap: MutableSet<String> = HashSet()

    fun setOnActionListener(listener: onActionListener) {
        this.mListener = listener
    }

    fun refreshData(list: ArrayList<CheckoutOrderItemModel>) {
        mData = list
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageIV: ImageView = itemView.findViewById(R.id.sku_image)
        private val idTV: TextView = itemView.findViewById(R.id.sku_sn)
        private val checkedQtyTV: TextView = itemView.findViewById(R.id.checked_qty_tv)
        private val totalQtyTV: TextView = itemView.findViewById(R.id.total_qty_tv)
        private val styleTV: TextView = itemView.findViewById(R.id.sku_style)
        private val nameTV: TextView = itemView.findViewById(R.id.sku_name)
        private val checkOutBtn: View = itemView.findViewById(R.id.checkout_btn)
        private val batchInfoTV: TextView = itemView.findViewById(R.id.batch_info)

        /**
         * A null item returns early and leaves the recycled row's old content and handlers in
         * place.
         */
        fun bindData(position: Int, data: CheckoutOrderItemModel?) {
            if (data == null) {
                return
            }
            if (StringUtil.isEmpty(data.pic)) {
                SkuImageLoader.gotoShowImgAct(mCtx, data.sku_id, imageIV, false)
            } else {
                SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), imageIV, true)
            }

            checkedQtyTV.text = data.checked_qty.toString()
            totalQtyTV.text = data.qty.toString()
            // Rows with qty 0 or below are collapsed but still counted by getItemCount. The
            // explicit VISIBLE is needed because a recycled view may have been hidden for an
            // earlier item.
            if (data.qty <= 0) {
                itemView.visibility = View.GONE
                return
            } else {
                itemView.visibility = View.VISIBLE
            }
            // For example, a gift with combine_sku_id "C1" and sku_id "S1" shows "[赠]C1S1".
            val sb = StringBuilder().apply {
                append(if (data.is_gift) "[赠]" else "")
                if (!StringUtil.isEmpty(data.combine_sku_id)) {
                    append(data.combine_sku_id)
                }
            }

            idTV.text = sb.toString() + data.sku_id
            nameTV.text = data.name
            styleTV.text = data.properties_value
            // An empty string is still passed to fromHtml, which clears batch text left over from
            // a recycled row. When batch info exists, it becomes a line break plus bold text, red
            // if limitBatchProduced.
            var bathInfo = ""
            if (!StringUtil.isEmpty(data.batchIdAndProducedDates)) {
                bathInfo += if (data.limitBatchProduced) {
                    String.format(
                        "<br/><b><font color='red'>%s</font></b>",
                        data.batchIdAndProducedDates
                    )
                } else {
                    String.format(
                        "<br/><b><font>%s</font></b>",
                        data.batchIdAndProducedDates
                    )
                }
            }
            batchInfoTV.text = Html.fromHtml(bathInfo);
            // The force-scan flag overrides click-to-checkout. The button shows only when click
            // checkout is on and the item is not fully checked: 3 of 5 shows it, 5 of 5 hides it.
            if (WmsConfig.getInstance().config.IsForceScanSkuSnByCheckOut) {
                checkOutBtn.visibility = View.GONE
            } else if (WmsConfig.getInstance().config.IsPdaClickGoodCheckout) {
                if (data.checked_qty == data.qty) checkOutBtn.visibility =
                    View.GONE else checkOutBtn.visibility = View.VISIBLE
            } else {
                checkOutBtn.visibility = View.GONE
            }

            // Runs after the config rules, so mFrom 1 overrides whatever they chose.
            if (mFrom == 1) {
                checkOutBtn.visibility = View.GONE
                checkedQtyTV.text = data.localCheckedQty.toString()
            }

            // Handlers are set again on each bind so a recycled row reports its current position
            // and item.
            checkOutBtn.setOnClickListener {
                mListener?.onCheckOut(position, data)
            }
            itemView.setOnLongClickListener {
                mListener?.onLongClick(position, data)
                true
            }
            itemView.setOnClickListener {
                mListener?.onItemClick(position, data)
            }
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindData(position, mData?.get(position))
    }

    override fun getItemCount(): Int {
        return if (mData == null) 0 else mData!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot false lets RecyclerView attach the row itself while still taking layout
        // params from parent.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_multicheck_sku_item, parent, false)
        return ItemViewHolder(itemView)
    }

    interface onActionListener {
        fun onCheckOut(position: Int, checkoutOrderItemModel: CheckoutOrderItemModel?)
        fun onLongClick(position: Int, checkoutOrderItemModel: CheckoutOrderItemModel?)
        fun onItemClick(position: Int, checkoutOrderItemModel: CheckoutOrderItemModel?)
    }

}
