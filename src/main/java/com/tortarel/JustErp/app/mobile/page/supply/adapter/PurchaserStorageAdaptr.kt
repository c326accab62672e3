/*
 * RecyclerView adapter that shows each StorageBean in the list as one row of
 * item_purchase_storage, with its number, confirmation status, date, quantity and amount.
 * onCreateViewHolder inflates a row, the ViewHolder finds its child views once, and
 * onBindViewHolder hands the item to bintData. A click on a row reaches the listener only if
 * setOnItemClick was called before that row was bound.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.bean.StorageBean

import java.text.NumberFormat

class PurchaserStorageAdaptr(mContext: Context, mData: ArrayList<StorageBean>) : RecyclerView.Adapter<PurchaserStorageAdaptr.ViewHolder>() {

    var _mContext: Context? = mContext

    var _mData: ArrayList<StorageBean>? = mData;

    /**
     * Uses the device's default locale, so grouping and decimal marks follow it.
     */
    var numberFormat = NumberFormat.getNumberInstance();
    init {
        // With at most four and at least zero decimals, 3.14159 becomes "3.1416" and 12.50 becomes
        // "12.5".
        numberFormat.maximumFractionDigits=4
        numberFormat.minimumFractionDigits=0
    }

    var mOnItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(_mContext).inflate(
            R.layout.item_purchase_storage, parent,
            false
        )
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onClick(position: Int, view: View)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called.
        return if (_mData == null) 0 else _mData!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Runs only for positions below getItemCount, so _mData is non-null here.
        val item: StorageBean = _mData?.get(position) as StorageBean;
        holder.bintData(item);
        if (mOnItemClickListener != null) {
            // Passes the position captured at bind time, not the holder's current adapter
            // position.
            holder.rl_content?.setOnClickListener(View.OnClickListener { mOnItemClickListener?.onClick(position, it); })
        }
    }

    fun setOnItemClick(onItemClick: OnItemClickListener) {
        mOnItemClickListener = onItemClick
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var rl_content: RelativeLayout? = null
        var item_purchase_title: TextView? = null
        var item_purchase_no: TextView? = null
        var item_purchase_status: TextView? = null
        var item_purchase_date: TextView? = null
        var item_purchase_num: TextView? = null
        var item_purchase_money: TextView? = null

        init {
            rl_content = itemView.findViewById(R.id.rl_content);
            item_purchase_title = itemView.findViewById(R.id.item_purchase_title);
            item_purchase_no = itemView.findViewById(R.id.item_purchase_no);
            item_purchase_status = itemView.findViewById(R.id.item_purchase_status);
            item_purchase_date = itemView.findViewById(R.id.item_purchase_date);
            item_purchase_num = itemView.findViewById(R.id.item_purchase_num);
            item_purchase_money = itemView.findViewById(R.id.item_purchase_money);
        }

        fun bintData(data:StorageBean){
            item_purchase_no?.text = "${data.io_id}"
            // A null or empty status shows green "未确认" and "Confirmed" shows blue "已确认". Any other
            // value leaves the previous text and colour, which may come from an earlier row on a
            // reused view.
            if(data.presend_status==null||data.presend_status==""){
                item_purchase_status?.text = "未确认"
                item_purchase_status?.setTextColor(Color.parseColor("#6DBE7B"))
            }else if (data.presend_status=="Confirmed") {
                item_purchase_status?.text = "已确认"
                item_purchase_status?.setTextColor(Color.parseColor("#00AAEE"))
            }
            item_purchase_date?.text = data.io_date
            item_purchase_num?.text = "${data.sum_qty}"
            // Prefixes the formatted amount with ￥, so 1234.5 shows as "￥1,234.5" in a locale with
            // comma grouping.
            item_purchase_money?.text = "￥${numberFormat.format(data.sum_amount)}"
        }
    }
}
