/*
 * Shows a RecyclerView list of big packs, each with its id, its fill count and its sorting code,
 * and lets the user check packs for a later action. The selection survives view recycling because
 * it lives in the adapter, not in the rows. refreshData replaces the list, selectAll and
 * unSelectAll change the whole selection, and row taps change a single entry.
 */
package com.tortarel.JustErp.app.wms.erp.zubao

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.zubao.model.PackStaticsInfoBean

class AssemblePackAdapter(var mCtx: Context) : RecyclerView.Adapter<AssemblePackAdapter.ItemHolder>() {
    private val mInflater: LayoutInflater
    private var mData: List<PackStaticsInfoBean>? = null
    /**
     * selectedDids and selectedItems are kept in step, keyed by did, and no did is added twice.
     * Callers read them directly to learn the current selection.
     */
    val selectedDids = ArrayList<Int>()
    val selectedItems = ArrayList<PackStaticsInfoBean>()

    fun refreshData(list: List<PackStaticsInfoBean>) {
        mData = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View = mInflater.inflate(R.layout.adapter_assem_pack_item_layout, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        // Reports 0 when no list has been set or the list is empty. Because of this,
        // onBindViewHolder is never reached with a null mData.
        return if (mData?.isNotEmpty() == true) {
            mData!!.size
        } else {
            0
        }
    }

    /**
     * Adds only the packs that are not yet selected, so earlier selections stay and nothing is
     * duplicated.
     */
    fun selectAll() {
        if (mData == null) return
        for (bean in mData!!) {
            if (!selectedDids.contains(bean.did)) {
                selectedDids.add(bean.did)
                selectedItems.add(bean)
            }
        }
        notifyDataSetChanged()
    }

    fun unSelectAll() {
        selectedDids.clear()
        selectedItems.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bindData(position, mData?.get(position))
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val checkedTv: CheckedTextView = itemView.findViewById(R.id.checked_tv)
        private val packNoTv: TextView
        private val pickCodeTv: TextView
        private val packNumTv: TextView
        fun bindData(position: Int, bean: PackStaticsInfoBean?) {
            if (bean == null) return
            packNoTv.text = bean.did.toString()
            // Shows the current count against the capacity, for example packnum 3 with pack_num 10
            // displays "3/10".
            packNumTv.text = "${bean.packnum}/${bean.pack_num}"
            pickCodeTv.text = bean.sorting_code
            // Recycled holders are rebound, so the check state must be restored from selectedDids
            // rather than kept in the view.
            checkedTv.isChecked = selectedDids.contains(bean.did)
            checkedTv.setOnClickListener {
                // The view is toggled first, and its new state decides whether the pack is added
                // to or removed from both selection lists. No notify call is needed, because only
                // this row changes.
                checkedTv.toggle()
                if (checkedTv.isChecked) {
                    if (!selectedDids.contains(bean.did)) {
                        selectedDids.add(bean.did)
                        selectedItems.add(bean)
                    }
                } else {
                    selectedDids.remove(bean.did)
                    selectedItems.removeAll { it.did == bean.did }
                }
            }
        }

        init {
            packNoTv = itemView.findViewById(R.id.pack_no_tv)
            pickCodeTv = itemView.findViewById(R.id.bin_no_tv)
            packNumTv = itemView.findViewById(R.id.pack_num_tv)
        }
    }

    init {
        mInflater = LayoutInflater.from(mCtx)
    }
}
