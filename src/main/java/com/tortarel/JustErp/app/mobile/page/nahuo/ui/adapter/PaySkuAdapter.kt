/*
 * Shows a flat list of wrappers as grouped rows: each wrapper carries a viewType, a data item, a
 * parentIdx and an snIdx. Header rows show one item's picture, ids, quantity, amount and check
 * box, sn rows show the entry of the item's skuSnList picked by snIdx, and footer rows offer
 * expand or collapse and revert. Clicks change the selected or expand flags on the shared item and
 * sn objects in place, then report to OnItemOperatorListener with wrapper.parentIdx. The adapter
 * never rebuilds rows itself; only refreshData replaces the list and redraws. The price change and
 * revert controls show only while payStatus equals "Creating", ignoring case.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PaySkuItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupPreviewNode
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupSnEntity
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PayItemWrapper
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ChangePriceDialog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class PaySkuAdapter(
    var mCtx: Activity,
    var payStatus: String,
    var mListener: OnItemOperatorListener,
) : RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * The private setter means the list is replaced only through refreshData. That keeps each swap
     * paired with a redraw. The caller's list is kept by reference.
     */
    var wrapperData: MutableList<PayItemWrapper> = mutableListOf()
        private set

    fun refreshData(wrapperData: MutableList<PayItemWrapper>) {
        // Redraws every row, because the adapter computes no per-row changes.
        this.wrapperData = wrapperData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = wrapperData.size

    /**
     * Each wrapper picks its own row kind, and onCreateViewHolder maps that value to a layout.
     */
    override fun getItemViewType(position: Int): Int = wrapperData[position].viewType

    /**
     * Unlike direct indexing, an out-of-range position such as -1 or size prints the stack trace
     * and returns null.
     */
    fun getItem(position: Int): PayItemWrapper? {
        return try {
            wrapperData[position]
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerViewHolder {
        // 1 = header, 3 = footer, anything else = sn row
        return if (1 == viewType) {
            val views = LayoutInflater.from(parent.context).inflate(R.layout.adapter_pay_item_header_layout, parent, false)
            HeaderViewHolder(mCtx, views)
        } else if (3 == viewType) {
            val views = LayoutInflater.from(parent.context).inflate(R.layout.adapter_pay_item_footer_layout, parent, false)
            FooterViewHolder(mCtx, views)
        } else {
            val views = LayoutInflater.from(parent.context).inflate(R.layout.adapter_pay_item_sn_layout, parent, false)
            SnItemViewHolder(mCtx, views)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerViewHolder,
        position: Int,
    ) {
        bindData(holder, position)
    }

    /**
     * Branches on the holder class rather than the viewType, so the holder built in
     * onCreateViewHolder decides how the row is bound.
     */
    fun bindData(holder: RecyclerViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            var wrapper = wrapperData[position]
            var item = wrapper.data
            holder.setImageByUrl(R.id.iv_sku, item.pic)
            // The check state comes from item.isSelected() rather than the selected field. The
            // click handler below starts from the same value.
            holder.setSelected(R.id.cb_check_sku, item.isSelected())
            holder.setText(R.id.tv_sku_id, item.skuId)
            holder.setText(R.id.tv_sku_name, item.name)
            holder.setText(R.id.tv_iid, item.iId)
            holder.setText(R.id.tv_qty, DecimalUtil.getShowBigDecimal(item.qty).toString())
            holder.setText(R.id.tv_properties_value, item.propertiesValue)

            //金额展示
            holder.setText(R.id.price_tv, DecimalUtil.getShowBigDecimal(item.amount).toString())
            holder.setVisibility(R.id.change_price, if (StringUtil.equalsIgnoreCase(payStatus, "Creating")) View.VISIBLE else View.GONE)
            holder.setOnClickListener(R.id.change_price, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The dialog opens pre-filled with averagePrice. On confirm, the entered price
                    // goes to the listener as a string, together with skuId and item.getSns().
                    ChangePriceDialog(mCtx, item.averagePrice.toString(), object : ChangePriceDialog.OnConfirmListener {
                        override fun onConfirm(realPrice: String) {
                            mListener.changePrice(item.skuId, realPrice, item.getSns())
                        }
                    })
                        .show()
                }
            })
            holder.setViewsOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The derived state is copied into the field before flipping, so the toggle
                    // starts from what the box shows. The new value then goes to every sn, so a
                    // header shown unchecked marks all of its sn rows selected.
                    item.selected = item.isSelected()
                    item.selected = !item.selected
                    for (sn in item.skuSnList) {
                        sn.selected = item.selected
                    }
                    // Only the model changes here; redrawing the affected rows is left to the
                    // listener.
                    mListener.onParentItemSelectedChange(wrapper.parentIdx, item)
                }
            }, R.id.cb_check_sku,
                R.id.sku_layout)
        } else if (holder is FooterViewHolder) {
            var wrapper = wrapperData[position]
            var item = wrapper.data
            holder.setVisibility(R.id.revert_layout, if (StringUtil.equalsIgnoreCase(payStatus, "Creating")) View.VISIBLE else View.GONE)
            // The label counts every entry in skuSnList, expanded or not, so five sns give the
            // label text followed by "(5)".
            holder.setText(R.id.more_btn, (if (item.expand) "收起" else "展开") + "(" + item.skuSnList.size + ")")
            holder.setOnClickListener(R.id.more_btn, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Flips the flag, then hands parentIdx to the listener so it can show or hide
                    // this item's sn rows.
                    item.expand = !item.expand
                    mListener.onExpand(wrapper.parentIdx, item)
                }
            })
            holder.setOnClickListener(R.id.revert_btn, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // If no sn of this item is selected, a toast is shown and revertSn is not
                    // called.
                    var items = getSelectedSnsByItem(item)
                    if (items.snList.isEmpty()) {
                        mListener.showToast("请选择标签")
                        return
                    }
                    mListener.revertSn(item.skuId, items.snList)
                }

            })
        } else {
            var wrapper = wrapperData[position]
            var item = wrapper.data
            // snIdx must be a valid index into this item's skuSnList, or binding throws.
            var sn = item.skuSnList[wrapper.snIdx]
            holder.setText(R.id.sn_tv, sn.skuSn)
            holder.setSelected(R.id.cb_check_sku, sn.selected)

            holder.setOnClickListener(R.id.item_layout, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Toggles only this sn. The header's own selected flag is not recomputed here.
                    sn.selected = !sn.selected
                    mListener.onSubItemSelectedChange(wrapper.parentIdx, item, wrapper.snIdx, sn)
                }
            })
        }
    }

    /**
     * Skips a null skuSnList and keeps the selected entries in list order. It returns a new
     * PickupPreviewNode holding them, which is empty when none are selected.
     */
    protected fun getSelectedSnsByItem(item: PickupItem): PickupPreviewNode {
        var snList = ArrayList<PickupSnEntity>()
        if (item.skuSnList != null) {
            snList.addAll(item.skuSnList.filter {
                it.selected
            })
        }
        var result = PickupPreviewNode()
        result.snEntities.addAll(snList)
        return result;
    }

    /**
     * These holders add nothing to RecyclerViewHolder; bindData tells the row kinds apart by class
     * alone.
     */
    inner class HeaderViewHolder(ctx: Context, itemView: View) : RecyclerViewHolder(ctx, itemView)
    inner class FooterViewHolder(ctx: Context, itemView: View) : RecyclerViewHolder(ctx, itemView)
    inner class SnItemViewHolder(ctx: Context, itemView: View) : RecyclerViewHolder(ctx, itemView)

    /**
     * Every position argument passed here is the wrapper's parentIdx, never the adapter position.
     */
    interface OnItemOperatorListener {
        fun showToast(msg: String)
        fun changePrice(skuId: String, price: String, list: List<String>)
        fun onParentItemSelectedChange(position: Int, item: PaySkuItem)
        fun onSubItemSelectedChange(position: Int, item: PaySkuItem, index: Int, subItem: PickupSnEntity)
        fun onExpand(position: Int, item: PaySkuItem)
        fun revertSn(skuId: String, list: List<String>)
    }

}
