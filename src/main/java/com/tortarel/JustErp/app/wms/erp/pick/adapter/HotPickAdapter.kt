/*
 * Binds pick-list rows from PickListResp.DataBean items and forwards pick taps, long presses and
 * taps on the extra-bin area to an optional OnItemActionListener. A row is drawn as finished,
 * green with the pick button hidden and no long press or extra bins, once picked plus stocked-out
 * quantity covers the ordered quantity. Otherwise it may list up to three other bins from the
 * item's packinfo when WmsConfig allows changing bins.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class HotPickAdapter(var mCtx: Context) : BaseRecyclerAdapter<PickListResp.DataBean>(
    mCtx, R.layout.adapter_hotpick_layout
) {
    private var onItemActionListener: OnItemActionListener? = null
    fun setOnItemActionListener(listner: OnItemActionListener) {
        onItemActionListener = listner
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: PickListResp.DataBean) {
        holder.setText(R.id.skuid_tv, item.sku_id)
        // A non-empty otherBin replaces the item's bin here, and the stock quantity below follows
        // the same choice, showing otherQty instead of bin_qty.
        holder.setText(R.id.bin_tv, if (StringUtil.isEmpty(item.otherBin)) item.bin else item.otherBin)
        holder.setText(R.id.skuname_tv, item.sku_name)
        // Shows the quantity still to pick: qty 10 with stockout_qty 2 shows 8.
        holder.setText(R.id.qty_tv, (item.qty - item.stockout_qty).toString())
        holder.setText(R.id.picked_qty_tv, item.picked_qty.toString())
        holder.setText(R.id.color_tv, item.properties_value)
        holder.setText(R.id.stock_qty_tv, (if (StringUtil.isEmpty(item.otherBin)) item.bin_qty else item.otherQty).toString())
        val imageView = holder.getView<ImageView>(R.id.sku_image)
        SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(item.pic), imageView, true)
        // With qty 10, picked 6 and stockout 4, 10 <= 10, so the row is finished. Rows are
        // recycled, so each view state set in one branch is reset in the other.
        if (item.qty <= item.picked_qty + item.stockout_qty) {
            holder.setBackgroundColor(R.id.bg_view, mCtx.resources.getColor(R.color.fluorescent_green))
            holder.setVisibility(R.id.pick_btn, View.INVISIBLE)
            holder.itemView.setOnLongClickListener(null)
            holder.setVisibility(R.id.bin_stock_layout, View.GONE)
            holder.setText(R.id.other_bin_tv, "")
        } else {
            holder.setBackgroundColor(R.id.bg_view, mCtx.resources.getColor(R.color.white))
            holder.setVisibility(R.id.pick_btn, View.VISIBLE)
            val builder = StringBuilder()
            var count = 0
            if (item.packinfo != null) {
                for (bean in item.packinfo!!) {
                    // Only the first three packinfo bins that differ, ignoring case, from the
                    // row's shown bin are listed, formatted like "B2:5  B3:1  ".
                    if (count < 3) {
                        if (!bean.bin.equals(
                                if (StringUtil.isNotEmpty(item.otherBin)) item.otherBin else item.bin,
                                ignoreCase = true
                            )
                        ) {
                            builder.append(bean.bin)
                            builder.append(":").append(bean.qty).append("  ")
                            count++
                        }
                    }
                }
            }
            if (!StringUtil.isEmpty(builder.toString()) && WmsConfig.getInstance().getConfig().IsOpenPdaChangeBin) {
                holder.setVisibility(R.id.bin_stock_layout, View.VISIBLE)
                holder.setText(R.id.other_bin_tv, builder.toString())
            } else {
                holder.setVisibility(R.id.bin_stock_layout, View.GONE)
                holder.setText(R.id.other_bin_tv, "")
            }
            holder.setOnClickListener(R.id.bin_stock_layout) {
                ToastUtil.getInstance().showToast("更多仓位")
                if (onItemActionListener != null) {
                    onItemActionListener!!.onBinMore(item.bin, item.sku_id, item)
                }
            }
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    if (onItemActionListener != null) {
                        onItemActionListener!!.onItemLongClick(item)
                    }
                    return true
                }
            })
        }
        // Set in both branches; on a finished row the button is invisible and so receives no taps.
        holder.setOnClickListener(R.id.pick_btn, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (onItemActionListener != null) {
                    onItemActionListener!!.onAdapterPick(item)
                }
            }
        })
    }

    /**
     * Row action callbacks; onBinMore is passed the item's own bin, not otherBin.
     */
    interface OnItemActionListener {
        fun onAdapterPick(sku: PickListResp.DataBean)
        fun onItemLongClick(sku: PickListResp.DataBean)
        fun onBinMore(bin: String, skuId: String, sku: PickListResp.DataBean)
    }
}
