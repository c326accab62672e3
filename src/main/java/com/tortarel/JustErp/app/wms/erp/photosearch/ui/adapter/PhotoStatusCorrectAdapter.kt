/*
 * Shows a list of strings in a RecyclerView, one row per string, writing each into the row's name
 * text and hiding its status image. The strings live in an ArrayList owned by the adapter; setData
 * refills it, and getItemCount and binding both read from it.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.R

class PhotoStatusCorrectAdapter : RecyclerView.Adapter<PhotoStatusCorrectAdapter.ViewHolder>() {

    var mDatas: ArrayList<String>? = ArrayList()

    /**
     * Clears the owned list and copies the given items in, so the caller's list object itself is
     * not kept.
     */
    fun setData(list: ArrayList<String>) {
        mDatas?.clear()
        mDatas?.addAll(list)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(mDatas?.get(position))
    }

    override fun getItemCount(): Int {
        return mDatas?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_photostatus_correct_skuid, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName = itemView.findViewById<TextView>(R.id.name_tv)
        private val statusIV = itemView.findViewById<ImageView>(R.id.status_iv)
        fun bindView(id: String?) {
            // A null entry returns early and leaves the recycled row showing whatever it last
            // held.
            id ?: return
            statusIV.visibility = View.GONE
            tvName.text = id
        }
    }
}
