/*
 * Copies the stallId, supplierCoId, payId and payStatus extras from a PayDetailActivity's launch
 * intent into its fields of the same names, keeping each field's current value when the intent has
 * no extras or lacks that key.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PayDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if target is not a PayDetailActivity.
        val substitute = target as PayDetailActivity
        // The current field value is passed as the getString default, so a missing key leaves the
        // activity's empty-string default in place.
        substitute.stallId =
            if (substitute.intent.extras == null) substitute.stallId else substitute.intent.extras!!
                .getString("stallId", substitute.stallId)
        substitute.supplierCoId =
            if (substitute.intent.extras == null) substitute.supplierCoId else substitute.intent.extras!!
                .getString("supplierCoId", substitute.supplierCoId)
        substitute.payId =
            if (substitute.intent.extras == null) substitute.payId else substitute.intent.extras!!
                .getString("payId", substitute.payId)
        substitute.payStatus =
            if (substitute.intent.extras == null) substitute.payStatus else substitute.intent.extras!!
                .getString("payStatus", substitute.payStatus)
    }
}
