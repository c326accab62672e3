/*
 * Fills the two @Autowired fields of ExpressChooseActivity from its launch Intent when ARouter
 * injects into it. inject casts the target, then reads each extra using the field's current value
 * as the default.
 */
package com.tortarel.JustErp.app.wms.erp.express

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ExpressChooseActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // A target of any other type throws ClassCastException here.
        val substitute: ExpressChooseActivity = target as ExpressChooseActivity
        // A missing extra keeps the current value, with null treated as false.
        substitute.includeEmpty = substitute.intent.getBooleanExtra("includeEmpty", substitute.includeEmpty ?: false )
        // emptyText keeps the current value both when the Intent has no extras and when that key
        // is absent.
        substitute.run{this.mEmptyText = this.intent.extras?.getString("emptyText",this.mEmptyText) ?: this.mEmptyText}
    }
}
