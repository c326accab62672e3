/*
 * Shows warehouses as rows with a switch and keeps the selection both on the items and in shared
 * preferences. formatAndSetData restores each item's isChecked from two stored settings, one for
 * warehouse "1" and one holding a single other warehouse id, then replaces the list. Toggling a
 * switch runs checkStat, which turns the last other checked warehouse off when a new one is turned
 * on, refuses to leave nothing on, persists the change and returns a row to redraw. getCheckedList
 * reads back the selected WhIds.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * description:仓库列表
 */
class ErpOnShelvesWhIdChooseAdapter(
        var mCtx: Context
) : RecyclerView.Adapter<ErpOnShelvesWhIdChooseAdapter.ViewHolder>() {
    /**
     * Holds the same item objects passed to formatAndSetData, and the switch handlers change their
     * isChecked in place.
     */
    var mData = arrayListOf<WhInfoWarehouse>()

    /**
     * A null list leaves the current rows untouched.
     */
    fun formatAndSetData(data: ArrayList<WhInfoWarehouse>?) {
        if (data != null) {
            val checkMain = JustSP.get().getBoolean("key_on_shelves_main_stat", true)
            // With nothing stored, -99 is compared, so a warehouse other than "1" starts checked
            // only if its id really equals -99.
            val checkedId = JustSP.get().getInt("key_on_shelves_other_whid", -99)

            for (i in data.withIndex()) {
                val bin = i.value
                if ("1" == bin.WhId) {
                    bin.isChecked = checkMain
                } else {
                    var tempIntWhId = 0
                    try {
                        // A WhId that is not an integer stays 0, so it is checked only when the
                        // stored id is 0.
                        tempIntWhId = bin.WhId.toInt()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    bin.isChecked = tempIntWhId == checkedId
                }
            }
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mCtx).inflate(R.layout.item_erp_shelves_bin_list, parent, false)
        return ViewHolder(inflater)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun getItemCount() = mData.size

    /**
     * Returns the WhIds of the checked rows in list order, taken from the in-memory state.
     */
    fun getCheckedList(): ArrayList<String> {
        val bins = arrayListOf<String>()
        for (i in mData.withIndex()) {
            if (i.value.isChecked) {
                bins.add(i.value.WhId)
            }
        }
        return bins
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mTvName: TextView? = null
        private var mSsSwitch: SwitchCompat? = null

        init {
            mTvName = itemView.findViewById(R.id.tv_name)
            mSsSwitch = itemView.findViewById(R.id.ss_switch)
        }

        fun bindData(position: Int) {
            val nowInfo = mData[position]
            mTvName?.text = nowInfo.Name

            // Detached first, so setting the recycled switch's state does not run checkStat for
            // this row.
            mSsSwitch?.setOnCheckedChangeListener(null)
            mSsSwitch?.isChecked = nowInfo.isChecked

            mSsSwitch?.setOnCheckedChangeListener { _, isChecked ->
                val errorPosition = checkStat(nowInfo)
                if (errorPosition >= 0) {
                    // Rebinds the other warehouse that checkStat just unchecked, so its switch
                    // shows off.
                    notifyItemChanged(errorPosition)
                } else if (errorPosition == -2) {
                    // On -2 the switch is set to the opposite of the state the user moved it to.
                    mSsSwitch?.isChecked = !isChecked// 回退状态
                }
            }
        }

        /**
         * @param nowInfo 当前仓库
         * @return -2 代表当前状态开关状态不符合要求（至少要选中一个库位），-1 代表正常 >=0 代表需要更新该索引的状态
         */
        private fun checkStat(nowInfo: WhInfoWarehouse): Int {
            var firstItemState: WhInfoWarehouse? = null
            // If several other warehouses are checked, the last one in list order is kept here.
            var otherItemState: WhInfoWarehouse? = null
            for (i in mData.withIndex()) {
                val bin = i.value
                if (!bin.isChecked) continue
                if ("1" == bin.WhId) {
                    firstItemState = bin
                } else {
                    // 只保存最近一个库位
                    otherItemState = bin
                }
            }

            var warningIndex = -1
            // isChecked still holds the state before the toggle, so false here means the user
            // turned the switch on.
            if (!nowInfo.isChecked) {
                // 开关设为开启状态，
                if ("1" == nowInfo.WhId) {
                    nowInfo.isChecked = true
                    JustSP.get().putBoolean("key_on_shelves_main_stat", true)
                } else {
                    if (otherItemState != null) {
                        // 需要改变最近那个的状态
                        otherItemState.isChecked = false// 设为关闭
                        // Example: warehouse 5 is on and the user turns on 7. Then 5 goes off, its
                        // index is returned for redraw, and 7 is stored.
                        warningIndex = mData.indexOf(otherItemState)
                    }
                    nowInfo.isChecked = true
                    var tempIntWhId = 0
                    try {
                        tempIntWhId = nowInfo.WhId.toInt()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    JustSP.get().putInt("key_on_shelves_other_whid", tempIntWhId)
                }
            } else {
                // Turning off needs warehouse "1" and another warehouse on. If only one is on, the
                // change is refused, so at least one stays selected.
                if (firstItemState == null || otherItemState == null) {
                    ToastUtil.getInstance().showToast("至少选中一个仓")
                    return -2
                } else {
                    nowInfo.isChecked = false
                    if ("1" == nowInfo.WhId) {
                        JustSP.get().putBoolean("key_on_shelves_main_stat", false)
                    } else {
                        // With the setting removed, formatAndSetData falls back to -99 next time.
                        JustSP.get().removeJustSetting("key_on_shelves_other_whid")
                    }
                }
            }

            // -1 means no other row needs redrawing.
            return warningIndex
        }
    }
}
