/*
 * Copies stallId, supplierCoId and from out of a PayHistoryActivity's intent extras into its
 * fields. Each field keeps its current value when the extras bundle is absent. The target passed
 * to inject must be a PayHistoryActivity.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills the activity's route parameters from the intent extras.
 */
class `PayHistoryActivity$$ARouter$$Autowired` :ISyringe{
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException for any other target, including null.
        val substitute = target as PayHistoryActivity
        substitute.stallId =
                if (substitute.intent.extras == null)
                    // With no extras at all, the field keeps its declared default, which is an
                    // empty string for all three.
                    substitute.stallId
                else
                    substitute.intent.extras!!.getString(
                        "stallId",  substitute.stallId);
        substitute.supplierCoId =
                if (substitute.intent.extras == null)
                    substitute.supplierCoId
                else
                    substitute.intent.extras!!.getString(
                        "supplierCoId",  substitute.supplierCoId);
        substitute.from =
                if (substitute.intent.extras == null)
                    substitute.from
                else
                    substitute.intent.extras!!.getString(
                        "from",  substitute.from);
    }

}
