/*
 * Fills WhIdChooseActivity's Autowired fields from the launching intent's extras, using the keys
 * named in their annotations. Each field keeps its current value when its extra is absent. The two
 * string fields also stay unchanged when the intent has no extras bundle at all. mType and
 * mDateType are read as ints, and mDataJson and mFromCoId as strings.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WhIdChooseActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as WhIdChooseActivity
        substitute.mType = substitute.intent.getIntExtra("type", substitute.mType)
        //1.为序列化字段赋值
        substitute.mDataJson = if (null == substitute.intent.extras) substitute.mDataJson else substitute.intent.extras!!
            .getString("dataJson", substitute.mDataJson)
        substitute.mDateType = substitute.intent.getIntExtra("dataType", substitute.mDateType)
        substitute.mFromCoId = if (null == substitute.intent.extras) substitute.mFromCoId else substitute.intent.extras!!
            .getString("fromCoId", substitute.mFromCoId)
    }

}
