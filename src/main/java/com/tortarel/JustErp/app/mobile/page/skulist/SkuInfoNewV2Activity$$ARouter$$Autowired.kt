/*
 * Copies launch extras into a SkuInfoNewV2Activity: skuId goes into mAssignSkuId and type goes
 * into mType. Each field keeps its current value when the extra is missing.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SkuInfoNewV2Activity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target is cast directly, so any other object type throws ClassCastException.
        val substitute = target as SkuInfoNewV2Activity
        val bundle = substitute.intent.extras
        substitute.mAssignSkuId =
            if (null == bundle) substitute.mAssignSkuId else bundle.getString("skuId",
                substitute.mAssignSkuId)
        substitute.mType = substitute.intent.getIntExtra("type", substitute.mType)
    }
}
