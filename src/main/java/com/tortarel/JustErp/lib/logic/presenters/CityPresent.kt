/*
 * Fetches province, city and district data from the server and stores it in a local SQLite table,
 * with a loading dialog shown meanwhile. The secondary constructor writes the context and DAO into
 * fields of the companion, so every instance shares the values set by the most recently
 * constructed one. getData sends the request and posts a non-null reply on EventBus. The companion
 * registered itself on first use, so dealData receives that reply, gives each level new UUIDs and
 * inserts rows that point to their parent's id. post then hides the dialog on the main thread.
 */
package com.tortarel.JustErp.lib.logic.presenters

import android.app.Activity
import android.content.Context
import android.database.SQLException
import android.os.Handler
import android.os.Looper
import com.tortarel.JustErp.lib.logic.model.AddressModel
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.CityDbOpter
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.daos.CityOperaDao
import com.tortarel.JustErp.lib.logic.util.DialogJst
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CityPresent() {

    /**
     * Must be used before getData or deleteData, because the no-argument constructor leaves the
     * lateinit companion fields unset and reading them throws
     * UninitializedPropertyAccessException.
     */
    constructor(context: Context) : this() {
        mContext = context
        dao = CityOperaDao(CityDbOpter(mContext).db)
    }

    /**
     * 获取省市区
     */
    fun getData() {
        // Shows the loading dialog, which is hidden in onFailure, on a reply without data or at the
        // end of dealData.
        InnerDeal.post(true)
        JustRequestUtil.post(mContext, "/mobile/service/order/order.aspx", "BuildArea", emptyList(), false, object  : RequestCallBack<List<AddressModel>>() {
            override fun onSuccess(t: List<AddressModel>?, msg: String) {
                // The list goes out on EventBus rather than being handled here, so it is processed
                // in dealData.
                if(null != t) EventBus.getDefault().post(t) else InnerDeal.post(false)
            }

            override fun onFailure(code: Int, msg: String) {
                InnerDeal.post(false)
            }
        })
    }

    /**
     * 删除地址
     */
    fun deleteData() : CityPresent{
        InnerDeal.delete()
        return this
    }

    /**
     * 插入省市区信息
     * 处理省市区请求回来的数据
     * 接收数据然后将省，市，区信息插入数据库
     */
    companion object InnerDeal {
        @Deprecated("  ")
        private lateinit var dao: CityOperaDao
        @Deprecated("  ")
        private lateinit var mContext: Context

        /**
         * Runs once, when the companion is first accessed, such as by the constructor's
         * assignments; a second registration of the same subscriber is therefore never attempted.
         */
        init {
            EventBus.getDefault().register(this)
        }

        /**
         * BACKGROUND delivery runs the inserts off the main thread when the event is posted from
         * it, and on the posting thread otherwise.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun dealData(args : MutableList<AddressModel>){
            args.forEach { state ->
                //省插入数据库
                state.State.StateId = UUID.randomUUID().toString()
                // Each row is id, "0", name and parent id; provinces use "1" as parent.
                insertData(listOf(arrayOf(state.State.StateId,"0",state.State.StateName,"1")))  //state => 省
                //市插入数据库
                val mDatasCount = state.CityGroups
                val  citys = arrayListOf<Array<String>>()
                mDatasCount.let {
                    it.forEach { city ->
                        //市
                        city.City.CityId = UUID.randomUUID().toString()
                        // Cities take the province's freshly generated id as parent, so province
                        // rows must be inserted first.
                        citys.add(arrayOf(city.City.CityId,"0",city.City.CityName,state.State.StateId))
                    }
                    // All cities of one province go in one call; clearing afterwards lets the same
                    // buffer hold district rows.
                    insertData(citys)
                    citys.clear()
                }
                    //区数据
                    mDatasCount.forEach { city ->
                        city.DistrictGroups.forEach { district ->
                            district.DistrictId = UUID.randomUUID().toString()
                            // Districts point at the city id set above, so this loop must follow
                            // the city loop.
                            citys.add(arrayOf(district.DistrictId,"0",district.DistrictName,city.City.CityId))
                        }
                        insertData(citys)
                        citys.clear()
                    }
            }
            args.clear()
            // Called from a background thread, this takes the Handler branch, which also shows the
            // completion message.
            post(false)
        }

        fun insertData(data : List<Array<String>>){
            try {
                // Empty batches are skipped; an SQLException is only printed, so later batches
                // still run after one fails.
                if (data.isNotEmpty())  dao.insert4Transaction(data)
            }catch (e :SQLException){
                e.printStackTrace()
            }
        }

        fun delete(): Any {
            // Yields the dao result; an SQLException is logged and rethrown.
            return try {
                dao.delete()
            }catch (e :SQLException){
                e.printStackTrace()
                throw e
            }
        }

        private fun showProgress(show : Boolean) {
            // With a non-Activity context no dialog is shown at all.
            if (mContext is Activity) {
                if (show) {
                    DialogJst.startLoading(mContext as Activity)
                } else {
                    DialogJst.stopLoading()
                }
            }
        }

        internal fun post(show : Boolean){
            // On the main thread only the dialog is toggled; from any other thread the work is
            // queued to the main looper, and hiding there also shows "更新完成".
            if (Looper.myLooper()!=null && Looper.myLooper() == Looper.getMainLooper()) {
                showProgress(show)
            } else {
                Handler(Looper.getMainLooper()).post {
                    showProgress(show)
                    if(!show && mContext is Activity){
                        DialogJst.showError(mContext, "更新完成", 1)
                    }
                }
            }
        }
    }
}
