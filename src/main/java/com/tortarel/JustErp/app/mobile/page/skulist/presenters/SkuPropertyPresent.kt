/*
 * Fetches list data for a picker page from one server path and method, and publishes the results
 * through EventBus instead of returning them. A DataCallback must be set before load, since it
 * both receives the response and holds the accumulated list. doData either filters that list
 * locally on a background thread or queries the server again with the search text.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.presenters

import android.app.Activity

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus

open class SkuPropertyPresent<T>(
    activity: Activity,
    private val isLocalFilter: Boolean = false,
    private val path: String = "/mobile/service/report/report.aspx",
    private val method: String
) {
    private var dataCallback: DataCallback<*>? = null

    private val weakContext = WeakReference<Activity>(activity)
    /**
     * A single thread, so local filter runs execute one at a time in the order they were
     * submitted.
     */
    private val singleExecutors = Executors.newSingleThreadExecutor()

    public fun doData(msg: String) {
        // Filters locally only when that is enabled and data is already loaded. This also
        // guarantees the list is non-empty when filter calls get(0).
        if (isLocalFilter && (dataCallback?.data?.size ?: 0) > 0)
            filter(msg)
        else
            load(false, msg)
    }

    private var isMore = false

    public open fun load(isMore: Boolean = false, msg: String = "") {
        this.isMore = isMore;
        val context = weakContext.get();
        if (context != null) {
            // Tells the callback before the request is sent whether the response should append to
            // the stored list or replace it.
            dataCallback?.setValue(isMore)
            JustRequestUtil.post(context, path, method, listOf(msg), dataCallback as RequestCallBack<Any>?)
        }
    }

    public fun setDataCallback(callback: DataCallback<*>) {
        this.dataCallback = callback
    }

    private fun filter(msg: String) {
        // Copied on the calling thread so the background filter does not see later changes made by
        // onSuccess.
        val snapshot = dataCallback?.data?.toList()
        singleExecutors.execute {
            try {
                val data = snapshot?.run {
                    // Only string lists with non-empty search text are filtered, keeping exact
                    // matches. Otherwise the whole snapshot is posted as type 1.
                    if (get(0) is String && msg.isNotEmpty()) {
                        filter {
                            it == msg
                        }
                    } else
                        this
                }
                EventBus.getDefault().post(EventBusMsgModel(1, data))
            } catch (e: Throwable) {
                e.printStackTrace();
            }
        }

    }

    open class DataCallback<O> : RequestCallBack<O>() {
        internal var data: MutableList<O>? = null
        private var isMore = false
        public fun setValue(isMore: Boolean) {
            this.isMore = isMore
        }

        /**
         * Posts the list as type 1, then type 2 after a fresh load or type 3 after a load-more.
         * For example, a fresh [a,b] followed by more [c] gives [a,b,c], with events 1,2 and then
         * 1,3. A non-collection result is added as a single item. Failures post no event.
         */
        override fun onSuccess(t: O, msg: String?) {
            if (data == null || !isMore) {
                data = ArrayList()
            }
            if (t is Collection<*>) {
                data?.addAll(t as Collection<O>)
            } else
                data?.add(t);
            EventBus.getDefault().post(EventBusMsgModel(1, data))
            EventBus.getDefault().post(EventBusMsgModel(if (isMore) 3 else 2, null))
        }

        override fun onFailure(code: Int, msg: String?) {

        }
    }
}
