/*
 * Fills HourupPickActivity's route parameter fields from its launching intent. inject casts the
 * target, then reads each string extra (o_id, io_id, delivery_url, from, co_id, wms_coid and
 * owner_coid) into its field. A field keeps its current value when the intent has no extras or
 * lacks the key. has_delivery is read as a boolean with the same fallback.
 */
package com.tortarel.JustErp.app.mobile.page.order.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `HourupPickActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a HourupPickActivity; any other object throws ClassCastException.
        val substitute = target as HourupPickActivity
        // The elvis fallback covers an intent without extras, and getString's default covers a
        // missing key or a stored null.
        substitute.mOid = substitute.intent.extras?.getString("o_id", substitute.mOid) ?: substitute.mOid
        substitute.mIOid = substitute.intent.extras?.getString("io_id", substitute.mIOid) ?: substitute.mIOid
        // Read straight from the intent, which returns the current field value when the extra is
        // absent.
        substitute.mHasDelivery = substitute.intent.getBooleanExtra("has_delivery", substitute.mHasDelivery)
        substitute.mUrl = substitute.intent.extras?.getString("delivery_url", substitute.mUrl) ?: substitute.mUrl
        substitute.mFrom = substitute.intent.extras?.getString("from", substitute.mFrom) ?: substitute.mFrom
        substitute.mCoId = substitute.intent.extras?.getString("co_id", substitute.mCoId) ?: substitute.mCoId
        substitute.mWmsCoId = substitute.intent.extras?.getString("wms_coid", substitute.mWmsCoId) ?: substitute.mWmsCoId
        substitute.mOwnerCoId = substitute.intent.extras?.getString("owner_coid", substitute.mOwnerCoId) ?: substitute.mOwnerCoId
    }
}
