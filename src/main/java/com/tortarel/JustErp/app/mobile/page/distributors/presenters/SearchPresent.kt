/*
 * Filters sourceData by substring match on each item's filter name and posts the result on
 * EventBus as an EventBusMsgModel tagged TYPE_FILTER, so subscribers get the filtered list.
 */
package com.tortarel.JustErp.app.mobile.page.distributors.presenters

import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel
import org.greenrobot.eventbus.EventBus

class SearchPresent<T : IPresentFilterBean> {

    var sourceData: List<T>? = null

    companion object {
        const val TYPE_FILTER = 100
    }

    fun filterData(msg: String = "") {
        // An empty query posts sourceData unchanged, and a null sourceData always ends up posted
        // as an empty list.
        val targetList = if (msg == "") {
            sourceData
        } else {
            if (sourceData == null) {
                null
            } else {
                sourceData?.filter {
                    // The match is case-sensitive, and items whose name is null are dropped.
                    it.getFilterName()?.contains(msg) ?: false
                }
            }
        }
        EventBus.getDefault().post(EventBusMsgModel(TYPE_FILTER, targetList ?: mutableListOf<T>()))
    }
}
