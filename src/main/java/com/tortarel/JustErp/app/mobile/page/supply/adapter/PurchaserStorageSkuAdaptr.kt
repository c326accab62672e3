/*
 * RecyclerView adapter that shows one row per StorageDetailBean, each with an editable unit cost
 * price. onCreateViewHolder inflates item_purchase_sku, and onBindViewHolder fills the row through
 * ViewHolder.bindData. It then enables or locks the price field from the item's status fields and
 * attaches a fresh TextWatcher. The watcher clamps what is typed, writes the new price back into
 * the same bean held in the caller's list, refreshes the amount text and reports the old and new
 * line totals to the optional listener.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.bean.StorageDetailBean
import com.tortarel.JustErp.common.util.StringUtil

import java.text.NumberFormat

/**
 * Keeps a reference to the list passed in, so price edits change the caller's beans directly.
 */
class PurchaserStorageSkuAdaptr(mContext: Context, mData: ArrayList<StorageDetailBean>) : RecyclerView.Adapter<PurchaserStorageSkuAdaptr.ViewHolder>() {
    var _mData: ArrayList<StorageDetailBean>? = null
    var _mContext: Context? = null
    /**
     * When null, edits are still stored in the bean and shown in the row, but no one is told about
     * them.
     */
    var mOnItemEditClickListen: onItemEditClickListen? = null
    /**
     * Set in init to show 0 to 2 decimal places, for example 3.0 shows as "3" and 2.456 as "2.46".
     */
    var numberFormat = NumberFormat.getNumberInstance()

    interface onItemEditClickListen {
        // oldPic and newPic are line totals, unit price times qty, not unit prices.
        fun onEditClick(oldPic: Double, newPic: Double, position: Int)
    }

    init {
        numberFormat.maximumFractionDigits = 2
        numberFormat.minimumFractionDigits = 0
        this._mContext = mContext
        this._mData = mData
    }

    fun setOnItemEditClickListen(mOnItemEditClickListen: onItemEditClickListen?) {
        this.mOnItemEditClickListen = mOnItemEditClickListen
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(_mContext).inflate(R.layout.item_purchase_sku, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return _mData?.size ?: 0
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = _mData?.get(position)
        if (data != null) {
            // Drop the watcher of an earlier bind so it no longer acts on another item
            holder.priceWatcher?.let { holder.edit_sku_price?.removeTextChangedListener(it) }
            // bindData calls setText on the price field while no watcher is attached, so filling
            // the row does not fire a price change.
            holder.bindData(data)
            // With an empty or null presend_status, the field is editable when f_status is null or
            // WaitConfirm and locked when it is Confirmed. A Confirmed presend_status always locks
            // it. Any other combination leaves the field as the view already had it.
            if (data.presend_status == null || data.presend_status == "") {
                if (data.f_status == null || data.f_status == "WaitConfirm") {
                    holder.edit_sku_price?.setBackgroundResource(R.drawable.line_gray_box_c)
                    holder.edit_sku_price?.isEnabled = true
                } else if (data.f_status == "Confirmed") {
                    holder.edit_sku_price?.setBackgroundResource(R.drawable.line_gray_box_g)
                    holder.edit_sku_price?.isEnabled = false
                }
            } else if (data.presend_status == "Confirmed") {
                holder.edit_sku_price?.isEnabled = false
                holder.edit_sku_price?.setBackgroundResource(R.drawable.line_gray_box_g)
            }
            // A new watcher is built on each bind, so it holds this bind's bean and position.
            holder.priceWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    var price: String = s.toString().trim()
                    // Keep at most 8 integer digits and 4 decimal places
                    if (price.isNotEmpty()) {
                        // A lone "." is cleared from the field and counts as price 0. The watcher
                        // is detached around setText so its own change does not call it again.
                        if (price.length == 1 && price == ".") {
                            holder.edit_sku_price?.removeTextChangedListener(this)
                            holder.edit_sku_price?.setText("")
                            holder.edit_sku_price?.addTextChangedListener(this)
                            price = "0"
                        } else if (price.contains(".")) {
                            // With at most 8 digits before the dot, extra decimals are cut to 4.
                            // For example, "12.345678" has 6 decimals, so 2 are dropped, giving
                            // "12.3456".
                            if (price.indexOf(".") < 8) {
                                var afterStr: String = price.substring(price.indexOf(".") + 1, price.length)
                                if (afterStr.length > 4) {
                                    price = price.substring(0, price.length - (afterStr.length - 4))
                                    holder.edit_sku_price?.removeTextChangedListener(this)
                                    holder.edit_sku_price?.setText(price)
                                    holder.edit_sku_price?.addTextChangedListener(this)
                                    // Moves the cursor to the end after the text is rewritten.
                                    holder.edit_sku_price?.setSelection(price.length)
                                }
                            } else {
                                // With the dot at index 8 or later, only the first 8 characters
                                // stay. For example, "123456789.5" becomes "12345678", and the dot
                                // and fraction are lost.
                                price = price.substring(0, 8)
                                holder.edit_sku_price?.removeTextChangedListener(this)
                                holder.edit_sku_price?.setText(price)
                                holder.edit_sku_price?.addTextChangedListener(this)
                                holder.edit_sku_price?.setSelection(price.length)
                            }
                        } else {
                            // Plain integers longer than 8 digits are cut, so "1234567890" becomes
                            // "12345678".
                            if (price.length > 8) {
                                price = price.substring(0, 8)
                                holder.edit_sku_price?.removeTextChangedListener(this)
                                holder.edit_sku_price?.setText(price)
                                holder.edit_sku_price?.addTextChangedListener(this)
                                holder.edit_sku_price?.setSelection(price.length)
                            }
                        }
                    } else {
                        // An empty field counts as 0 for the totals but is left empty on screen.
                        price = "0"
                    }

                    if (data.cost_price == "" || data.cost_price == null) {
                        data.cost_price = "0.0"
                    }
                    val oldPrice: Double = data.cost_price.toDouble() * data.qty
                    val newPrice: Double = price.toDouble() * data.qty
                    mOnItemEditClickListen?.onEditClick(oldPrice, newPrice, position)
                    holder.tv_money?.text = "金额：" + numberFormat.format(newPrice)
                    data.cost_price = price
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            // Added only after bindData and the status setup, so just user edits reach it.
            holder.edit_sku_price?.addTextChangedListener(holder.priceWatcher)
        } else {
            // A null entry in the list stops binding with this exception.
            throw NullPointerException("null cannot be cast to non-null type com.tortarel.JustErp.app.mobile.page.supply.bean.StorageDetailBean")
        }
    }

    /**
     * Declared inner so it can reach the adapter's _mContext and numberFormat.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img_sku: ImageView? = itemView.findViewById(R.id.img_sku)
        var tv_sku_name: TextView? = itemView.findViewById(R.id.tv_sku_name)
        var tv_color: TextView? = itemView.findViewById(R.id.tv_color)
        var tv_sku: TextView? = itemView.findViewById(R.id.tv_sku)
        var tv_spu: TextView? = itemView.findViewById(R.id.tv_spu)
        var tv_count: TextView? = itemView.findViewById(R.id.tv_count)
        var edit_sku_price: EditText? = itemView.findViewById(R.id.edit_sku_price)
        var tv_money: TextView? = itemView.findViewById(R.id.tv_money)
        /**
         * Kept per holder so the next bind of this recycled view can detach it.
         */
        var priceWatcher: TextWatcher? = null

        fun bindData(data: StorageDetailBean) {
            // Loads data.pic with a cross-fade and shows default_logo when loading fails.
            Glide.with(_mContext!!).load(data.pic)
                    .apply(RequestOptions()
                            .error(R.drawable.default_logo))
                    .transition(DrawableTransitionOptions().crossFade())
                    .into(img_sku!!)
            tv_sku_name?.text = data.name
            // Shows both values joined by " / " when at least one is present. Each side goes
            // through StringUtil.nullToEmpty.
            if (TextUtils.isEmpty(data.i_id) && TextUtils.isEmpty(data.properties_value)) {
                tv_color?.text = ""
            } else {
                tv_color?.text = StringUtil.nullToEmpty(data.i_id) + " / " + StringUtil.nullToEmpty(data.properties_value)
            }
            tv_sku?.text = data.sku_id
            if (TextUtils.isEmpty(data.supplier_sku_id) && TextUtils.isEmpty(data.supplier_i_id)) {
                tv_spu?.text = ""
            } else {
                tv_spu?.text = StringUtil.nullToEmpty(data.supplier_sku_id) + " / " + StringUtil.nullToEmpty(data.supplier_i_id)
            }
            tv_count?.text = "数量：" + data.qty
            edit_sku_price?.setText(data.cost_price.toString())
            // On bind, the amount shows the stored cost_amount. After an edit, the watcher shows
            // price times qty instead.
            tv_money?.text = "金额：" + numberFormat.format(data.cost_amount)
        }
    }

}
