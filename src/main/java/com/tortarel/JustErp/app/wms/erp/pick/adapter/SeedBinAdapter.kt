/*
 * Shows one row per seed bin from a pick list, with the bin number, its quantity and, while the
 * bin is short, the missing amount, and colours the bin number green or red. Long presses on a row
 * go to a listener set through setOnItemLongClickListner, which may stay null.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter

import android.content.Context
import android.view.View
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp.DataBean.BindInfoBean
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class SeedBinAdapter(var mCtx: Context) : BaseRecyclerAdapter<PickListResp.DataBean.BindInfoBean>(mCtx, R.layout.adapter_seedbin_layout) {
    private var onItemLongClickListner: OnItemLongClickListner? = null

    fun setOnItemLongClickListner(listner: OnItemLongClickListner?) {
        onItemLongClickListner = listner
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: BindInfoBean) {
        // The displayed bin number is bin_id plus one, so bin_id 0 shows as 1.
        holder.setText(R.id.binid_tv, (item.bin_id + 1).toString())
        holder.setText(R.id.seed_tv, item.qty.toString())
        // The shortfall is qty minus picked_qty, so qty 5 with picked_qty 3 shows 2.
        holder.setText(R.id.lack_tv, (item.qty - item.picked_qty).toString())
        // Only exact equality counts as complete and hides the shortfall views; every other pair
        // takes the red branch.
        if (item.qty == item.picked_qty) {
            holder.setBackgroundColor(R.id.binid_tv, mCtx.resources.getColor(R.color.green_text))
            holder.setVisibility(R.id.lack_tag, View.GONE)
            holder.setVisibility(R.id.lack_tv, View.GONE)
        } else {
            holder.setBackgroundColor(R.id.binid_tv, mCtx.resources.getColor(R.color.red))
            holder.setVisibility(R.id.lack_tag, View.VISIBLE)
            holder.setVisibility(R.id.lack_tv, View.VISIBLE)
        }

        // The listener field is read when the press happens, so a listener set after binding still
        // receives it, and returning true consumes the long press.
        holder.itemView.setOnLongClickListener { v ->
            onItemLongClickListner?.onLongClick(item)
            true
        }
    }

    interface OnItemLongClickListner {
        fun onLongClick(bindInfo: BindInfoBean)
    }
}
