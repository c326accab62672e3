/*
 * Holds a shop list and posts it on the default EventBus, either whole or filtered by a search
 * text.
 */
package com.tortarel.JustErp.app.mobile.page.stock.presenters

import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StoreListPresent {
    private var mData: List<Map<String, String?>>? = null
    private val executors: ExecutorService = Executors.newSingleThreadExecutor()

    fun setSource(data: List<Map<String, String?>>?) {
        mData = data
    }

    fun filter(str: String?) {
        // A null or empty query posts the unfiltered source right away, on the calling thread.
        if (str.isNullOrEmpty()) {
            EventBus.getDefault().post(EventBusMsgModel(mData))
        } else {
            // A non-empty query is filtered on the single background thread, matching a substring
            // of shop_name or shop_site. A null source posts null.
            executors.execute {
                EventBus.getDefault().post(EventBusMsgModel(mData?.filter {
                    (it["shop_name"]?.contains(str) == true || it["shop_site"]?.contains(str) == true)
                } ?: mData))
            }
        }
    }

}
