/*
 * Adapter for a list of AgvWaveInfo rows that shows each wave_id and passes the clicked row's
 * AgvWaveInfo to the given listener. The adapter owns mDatas: setData copies new items into it and
 * clearData empties it. Both refresh the whole list.
 */
package com.tortarel.JustErp.app.wms.erp.agv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.agv.model.AgvWaveInfo

class AgvWaveListAdapter(var onItemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<AgvWaveListAdapter.ViewHolder>() {

    /**
     * Nullable but starts empty; getItemCount reports 0 if it is null.
     */
    var mDatas: ArrayList<AgvWaveInfo>? = ArrayList<AgvWaveInfo>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.item_name)
        fun bindView(position: Int) {
            if (mDatas == null) {
                return
            }
            try {
                // The wave id is shown with a leading space.
                tvName.text = " ${mDatas!![position].wave_id}"
                // The listener is set again on each bind and reads the row at the position bound
                // then.
                itemView.setOnClickListener {
                    onItemClickListener.onItemClick(
                        mDatas!![position]
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    fun setData(datas: ArrayList<AgvWaveInfo>) {
        // Copies the caller's items into the existing list rather than keeping the caller's list.
        mDatas?.clear()
        mDatas?.addAll(datas)
        notifyDataSetChanged()
    }

    fun clearData() {
        mDatas?.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position)
    }

    override fun getItemCount(): Int {
        return mDatas?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_agv_wave_listitem_layout,
            parent, false
        )
        return ViewHolder(v)
    }

    interface OnItemClickListener {
        fun onItemClick(info: AgvWaveInfo)
    }
}
