/*
 * Copies the route's string extras into the matching fields of PickupDetailActivity when ARouter
 * injects it. Each field keeps its current value if the intent has no extras bundle or lacks that
 * key.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the activity's class name plus "$$ARouter$$Autowired"
class `PickupDetailActivity$$ARouter$$Autowired` : ISyringe{
    private var serializationService:SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if any other target type is passed in.
        var substitute: PickupDetailActivity = target as PickupDetailActivity
        val bundle2 = substitute.intent.extras
        // getString with a default returns that default only when the key is missing, so a missing
        // stallId stays empty and loadDetail will not send a request.
        substitute.stallId = if (null == bundle2) substitute.stallId else bundle2.getString("stallId",substitute.stallId)
        substitute.stallName = if (null == bundle2) substitute.stallName else bundle2.getString("stallName",substitute.stallName)
        substitute.supplierCoId = if (null == bundle2) substitute.supplierCoId else bundle2.getString("supplierCoId",substitute.supplierCoId)
        substitute.supplierId = if (null == bundle2) substitute.supplierId else bundle2.getString("supplierId",substitute.supplierId)
        substitute.paymentMethod = if (null == bundle2) substitute.paymentMethod else bundle2.getString("paymentMethod",substitute.paymentMethod)
        substitute.paymentMethodText = if (null == bundle2) substitute.paymentMethodText else bundle2.getString("paymentMethodText",substitute.paymentMethodText)
        substitute.from = if (null == bundle2) substitute.from else bundle2.getString("from",substitute.from )

    }
}
