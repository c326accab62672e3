/*
 * Shows a list of network events in a RecyclerView, one row per event, using the
 * adapter_httplog_layout row layout. Each row shows the event's url, and its copy button puts the
 * event's full text form on the clipboard and shows a toast.
 */
package com.talnoto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent
import com.tortarel.JustErp.lib.style.R

class HttpPackAdapter(var mCtx: Context, var mData: List<NetWorkEvent>)
    : RecyclerView.Adapter<HttpPackAdapter.ItemHolder>() {
    /**
     * Built once from mCtx when the adapter is created, so assigning a new mCtx later does not
     * change this inflater.
     */
    var mInflater: LayoutInflater = LayoutInflater.from(mCtx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Passing parent gives the row its layout params, and false leaves attaching the row to
        // RecyclerView.
        val view = mInflater.inflate(R.layout.adapter_httplog_layout, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bindData(position)
    }

    /**
     * This is an inner class so that bindData can read the adapter's current mData and mCtx.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var url: TextView = itemView.findViewById(R.id.url_tv)
        var method: TextView = itemView.findViewById(R.id.method_tv)
        var args: TextView = itemView.findViewById(R.id.args_tv)
        var resp: TextView = itemView.findViewById(R.id.response_tv)
        var copy: ImageView = itemView.findViewById(R.id.copy_btn)
        fun bindData(position: Int) {
            // The event's text is taken when the row is bound, so a click copies that text rather
            // than the event's text at click time.
            val tv = mData[position].toString()
            url.text = mData[position].url
            copy.setOnClickListener {
                StringUtil.copy2Clipboard(mCtx, tv)
                ToastUtil.getInstance().showToast("已复制到剪切板");
            }

        }
    }
}
