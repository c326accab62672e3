/*
 * Copies intent extras into the six string fields of PickupUnableActivity when inject is called
 * with that activity. Any other target type makes the cast throw a ClassCastException.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PickupUnableActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

	override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as PickupUnableActivity
        // Each field's current value is passed as the default, so a missing key, a null value or
        // missing extras leave the field unchanged. For example, extras holding only stallId="A1"
        // set stallId to "A1" and leave the other fields as they were.
        substitute.stallId = substitute.intent.extras?.getString("stallId", substitute.stallId) ?: substitute.stallId;
        substitute.stallName = substitute.intent.extras?.getString("stallName", substitute.stallName) ?: substitute.stallName;
        substitute.supplierCoId = substitute.intent.extras?.getString("supplierCoId", substitute.supplierCoId) ?: substitute.supplierCoId;
        substitute.supplierId = substitute.intent.extras?.getString("supplierId", substitute.supplierId) ?: substitute.supplierId;
        substitute.paymentMethod = substitute.intent.extras?.getString("paymentMethod", substitute.paymentMethod) ?: substitute.paymentMethod;
        substitute.paymentMethodText = substitute.intent.extras?.getString("paymentMethodText", substitute.paymentMethodText) ?: substitute.paymentMethodText;
	}
}
