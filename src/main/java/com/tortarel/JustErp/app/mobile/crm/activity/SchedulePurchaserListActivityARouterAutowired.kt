/*
 * An ARouter injector that fills the activity's three @Autowired ids from its intent extras. Each
 * field keeps its current value whenever the matching key, or the extras bundle itself, is
 * missing.
 */
package com.tortarel.JustErp.app.mobile.crm.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SchedulePurchaserListActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SchedulePurchaserListActivity
        // The elvis fallback covers a null extras bundle, and the getString default covers a
        // missing key.
        substitute.purchaserCoId = substitute.intent.extras?.getString("PurchaserCoId", substitute.purchaserCoId) ?: substitute.purchaserCoId
        substitute.supplierCoId = substitute.intent.extras?.getString("SupplierCoId", substitute.supplierCoId)
                ?: substitute.supplierCoId
        // getIntExtra uses the field's current value as its default.
        substitute.supplierId = substitute.intent.getIntExtra("SupplierId", substitute.supplierId)
    }
}
