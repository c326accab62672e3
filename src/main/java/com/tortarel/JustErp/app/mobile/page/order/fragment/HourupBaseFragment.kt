/*
 * Base for the fragments hosted in HourupPickActivity. Three read-only properties expose the
 * host's ids, and the touch hook for a progress overlay consumes every event.
 */
package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.view.MotionEvent
import android.view.View
import com.tortarel.JustErp.app.MobileBaseFragment
import com.tortarel.JustErp.app.mobile.page.order.activity.HourupPickActivity

/**
 * 小时达（O2O 订单）详情页各 Tab 的 Fragment 基类。
 * 订单所属的公司、仓储方、货主 id 取自宿主 HourupPickActivity（路由参数 co_id / wms_coid / owner_coid）。
 */
open class HourupBaseFragment : MobileBaseFragment() {

    /**
     * Re-evaluated on each read; it yields "" when the fragment is not attached to a
     * HourupPickActivity or the id is null.
     */
    protected val coId: String
        get() = (activity as? HourupPickActivity)?.mCoId ?: ""

    protected val wmsCoId: String
        get() = (activity as? HourupPickActivity)?.mWmsCoId ?: ""

    protected val ownerCoId: String
        get() = (activity as? HourupPickActivity)?.mOwnerCoId ?: ""

    /**
     * 进度遮罩层的触摸处理：遮罩显示时拦截所有触摸，下面的控件不可点击
     */
    open fun onProgressTouch(view: View, event: MotionEvent): Boolean {
        //拦截
        return true
    }
}
