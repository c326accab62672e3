/*
 * Places one express parcel into a big pack for the assemble-pack screen. First it rejects an
 * order that is already packed. Next it finds the first existing pack with the same sorting code
 * and warehouse, the same upload state, a channel match and spare room. If none is found, it
 * creates a pack that reuses a freed id. The caller owns the three lists, which are mutated in
 * place. The result, or an error, goes back through IAssemblePackView.
 */
package com.tortarel.JustErp.app.wms.erp.zubao

import android.text.TextUtils

import com.tortarel.JustErp.app.wms.erp.zubao.model.ExpPackBean
import com.tortarel.JustErp.app.wms.erp.zubao.model.PackStaticsInfoBean
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.small.BaseTaskPresenter

class AssemblePackPresenter(private val mView: IAssemblePackView) : BaseTaskPresenter() {

    interface IAssemblePackView {
        fun assembleDone(index: Int, country: String)
        fun showError(msg: String)
    }

    fun fillToBigPack(item: ExpPackBean,
                      mOrderIds: ArrayList<Int>,
                      mData: ArrayList<PackStaticsInfoBean>,
                      mRemovePackIds: ArrayList<Int>,
                      isCheckWeight: Boolean) {

        // A value of -1 means no existing pack matched, so a new pack must be created.
        var packIndex = -1
        // The weight cap follows the configured unit: 50000 when the unit is "g"
        // (case-insensitive), otherwise 50.
        val limitKg = if (WmsConfig.getInstance().config.weightName.equals("g", true)) 50000 else 50

        // 检查订单是否已组包
        if (mOrderIds.contains(item.o_id)) {
            // The order is refused either way, but the dialog is suppressed when isCheckWeight is
            // set.
            if (!isCheckWeight) showErrorDialog("该订单已被组包!")
            return
        }

        // 查找分拣码、仓库、渠道匹配且未装满的大包
        var i = 0
        // The first match wins. Room is judged by the pack's packnum against the incoming item's
        // pack_num. Non-uploaded items only join non-uploaded packs. Uploaded items with
        // match_channel_id 21 must share channel_id, and those with 12, 1 or 16 must share
        // match_channel_id. Uploaded items with any other match_channel_id never match, so they
        // always start a new pack.
        while (i < mData.size) {
            val it = mData[i]
            if (!item.isupload) {
                if (TextUtils.equals(it.sorting_code, item.sorting_code) &&
                    it.wms_co_id == item.wms_co_id &&
                    !it.isupload &&
                    it.packnum < item.pack_num
                ) {
                    packIndex = i
                    break
                }
            } else if (item.match_channel_id == 21) {
                if (TextUtils.equals(it.sorting_code, item.sorting_code) &&
                    it.wms_co_id == item.wms_co_id &&
                    it.channel_id == item.channel_id &&
                    it.isupload &&
                    it.packnum < item.pack_num
                ) {
                    packIndex = i
                    break
                }
            } else if (item.match_channel_id == 12) {
                if (TextUtils.equals(it.sorting_code, item.sorting_code) &&
                    it.wms_co_id == item.wms_co_id &&
                    it.match_channel_id == item.match_channel_id &&
                    it.isupload &&
                    it.packnum < item.pack_num
                ) {
                    packIndex = i
                    break
                }
            } else if (item.match_channel_id == 1) {
                if (TextUtils.equals(it.sorting_code, item.sorting_code) &&
                    it.wms_co_id == item.wms_co_id &&
                    it.match_channel_id == item.match_channel_id &&
                    it.isupload &&
                    it.packnum < item.pack_num
                ) {
                    packIndex = i
                    break
                }
            } else if (item.match_channel_id == 16) {
                if (TextUtils.equals(it.sorting_code, item.sorting_code) &&
                    it.wms_co_id == item.wms_co_id &&
                    it.match_channel_id == item.match_channel_id &&
                    it.isupload &&
                    it.packnum < item.pack_num
                ) {
                    packIndex = i
                    break
                }
            }
            i++
        }

        val id = if (packIndex > -1) {
            val b = mData[packIndex]
            // The cap applies only to uploaded items on match channel 16. For example, a 45 kg
            // pack plus an 8 kg item gives 53, which is over 50, so the call returns before
            // anything is changed.
            if (item.match_channel_id == 16 && item.isupload) {
                if (b.weight + item.weight > limitKg) {
                    showErrorDialog("单个大包发货不能超过50KG!")
                    return
                }
            }
            val i = b.did
            b.addSubPack(item)
            i
        } else {
            // The weight cap is checked before a pack id is taken, so a rejected item leaves a
            // freed id for the next pack.
            if (item.match_channel_id == 16 && item.isupload) {
                if (item.weight > limitKg) {
                    showErrorDialog("单个大包发货不能超过50KG!")
                    return
                }
            }

            // The first freed id is taken and removed from the list. Otherwise the new id is one
            // past the current pack count, so with 3 packs and no freed ids the new pack gets 4.
            var newPackId: Int = if (mRemovePackIds.size > 0) {
                val i1 = mRemovePackIds[0]
                mRemovePackIds.remove(i1)
                i1
            } else {
                mData.size + 1
            }

            // The new pack copies its grouping fields from the item, so later items are matched
            // against the same sorting code, warehouse, upload state and channels.
            val newPackBean = PackStaticsInfoBean().apply {
                did = newPackId
                sorting_code = item.sorting_code
                sorting_name = item.sorting_name
                shop_id = item.shop_id
                shop_type = item.shop_type
                shop_site = item.shop_site
                lc_code = item.lc_code
                wh_code = item.wh_code
                chosen_channel = item.chosen_channel
                wms_co_id = item.wms_co_id
                isupload = item.isupload
                channel_id = item.channel_id
                match_channel_id = item.match_channel_id
                pack_num = item.pack_num
                addSubPack(item)
            }

            mData.add(newPackBean)
            newPackId
        }

        // The order id is recorded only after the item has been placed, so a rejected item can be
        // tried again. A placed item is caught by the duplicate check on any later call.
        mOrderIds.add(item.o_id)
        // The view receives the did of the pack that was used, not its position in mData.
        mView.assembleDone(id, item.receiver_country_name)
    }

    private fun showErrorDialog(msg: String) {
        mView.showError(msg)
    }
}
