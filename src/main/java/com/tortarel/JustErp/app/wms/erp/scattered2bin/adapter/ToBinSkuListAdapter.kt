/*
 * Shows the items of a wave that still need to be put onto bins in a RecyclerView. Each row shows
 * the image, the SKU id with its bin, the properties, the name, the remaining quantity and an
 * optional batch line. updateData replaces the whole list. Each row's button sends its bean to
 * OnActionListener, but only while some quantity remains. The expiration preference is read once,
 * in the activity constructor, so a change to it is only picked up by a new adapter.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.ToBinSkuListBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader

import java.math.BigDecimal

class ToBinSkuListAdapter() : RecyclerView.Adapter<ToBinSkuListAdapter.ItemViewHolder>() {

    /**
     * The adapter's own list: updateData copies the caller's items into it, so later changes to
     * the caller's list don't reach the rows until updateData is called again.
     */
    var mData: ArrayList<ToBinSkuListBean> = ArrayList()
    var mListener: OnActionListener? = null
    /**
     * Null when the adapter is built with the no-argument constructor.
     */
    var mContext: ErpBaseActivity? = null
    /**
     * Set only in the activity constructor, from the shared preference key; it stays false
     * otherwise, so the batch line then leaves out the expiration date.
     */
    var isShowExpirationDate = false

    constructor(context: ErpBaseActivity) : this() {
        mContext = context
        isShowExpirationDate = JustSP.get().getBoolean("key_expiration_date", false)
    }

    fun setOnActionListener(listener: OnActionListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_to_bin_sku_list, parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * A null list is ignored and the current rows stay; an empty list clears them.
     * notifyDataSetChanged redraws every row because no per-item difference is computed.
     */
    fun updateData(data: List<ToBinSkuListBean>?) {
        data?.let {
            mData.clear()
            mData.addAll(it)
            notifyDataSetChanged()
        }
    }

    inner class ItemViewHolder : RecyclerView.ViewHolder {

        private var ivSkuIcon: ImageView = itemView.findViewById(R.id.iv_sku_icon)
        private var tvSkuBin: TextView = itemView.findViewById<TextView>(R.id.tv_sku_bin)
        private var tvProperties: TextView
        private var tvName: TextView
        private var tvQty: TextView
        private var tvBtn: TextView
        private var tvProductBatch: TextView

        constructor(itemView: View) : super(itemView) {
            tvProperties = itemView.findViewById(R.id.tv_properties)
            tvName = itemView.findViewById(R.id.tv_name)
            tvQty = itemView.findViewById(R.id.tv_qty)
            tvBtn = itemView.findViewById(R.id.tv_on_shelves)
            tvProductBatch = itemView.findViewById(R.id.tv_product_batch)
        }

        fun bindData(bean: ToBinSkuListBean?) {
            bean ?: return
            SkuImageLoader.
            gotoShowImgActUrl(mContext, SkuImageLoader.getImageUrl(bean.Pic), ivSkuIcon, true)
            // The SKU id is wrapped in a coloured font, with the bin in parentheses after it.
            tvSkuBin.text = Html.fromHtml("<font color='#0c9af8'>${bean.SkuId}</font>(${bean.Bin})")
            tvProperties.text = bean.PropertiesValue
            tvName.text = bean.Name

            // The remaining quantity is Qty minus PickedQty; a negative value means more was
            // picked than required.
            val sub: BigDecimal = DecimalUtil.subtract(bean.Qty, bean.PickedQty)
            val srcString = StringBuilder()
            // Example: Qty 5 and PickedQty 3 give "2"; Qty 3 and PickedQty 5 give a red "超 2",
            // which is the absolute overshoot with a prefix.
            if (DecimalUtil.greaterAndEqualZero(sub)) {
                srcString.append(DecimalUtil.getShowBigDecimal(sub))
            } else {
                srcString.append("<font color='#FF3600'>")
                srcString.append("超 ").append(DecimalUtil.getShowBigDecimal(sub.abs()))
                srcString.append("</font>")
            }
            tvQty.text = Html.fromHtml(srcString.toString())
            // The button appears only when sub is above zero. At exactly zero (Qty 4, PickedQty 4)
            // it is hidden but keeps its space. Both branches set visibility because holders are
            // reused across rows.
            if (DecimalUtil.smallerAndEqualZero(sub)) {
                tvBtn.visibility = View.INVISIBLE
            } else {
                tvBtn.visibility = View.VISIBLE
                // The listener is reattached on every bind, so a click reports the bean now in
                // this row. mListener is read at click time, so a listener set after binding still
                // gets the click.
                tvBtn.setOnClickListener { mListener?.onBtnClick(bean) }
            }

            // The batch line needs both config switches on and a non-empty BatchId; otherwise it
            // is removed from the layout.
            if (WmsConfig.getInstance().config.EnableProducedBatch
                && WmsConfig.getInstance().config.EnableProducedBatchByBin
                && !StringUtil.isEmpty(bean.BatchId)
            ) {
                // The text reads "BatchId / produced date", plus " / expiration date" when the
                // preference is on.
                val batchBuilder = StringBuilder()
                batchBuilder.append(bean.BatchId)
                batchBuilder.append(" / ")
                batchBuilder.append(mContext?.formatProductionBatch(bean.ProducedDate, true, ""))
                if (isShowExpirationDate) {
                    batchBuilder.append(" / ")
                    batchBuilder.append(mContext?.formatProductionBatch(bean.ExpirationDate, false, ""))
                }
                tvProductBatch.text = batchBuilder
                tvProductBatch.visibility = View.VISIBLE
            } else {
                tvProductBatch.visibility = View.GONE
            }
        }

    }

    /**
     * Implemented by the screen, to act on a row whose remaining quantity is above zero.
     */
    interface OnActionListener {
        fun onBtnClick(skuListBean: ToBinSkuListBean)
    }
}
