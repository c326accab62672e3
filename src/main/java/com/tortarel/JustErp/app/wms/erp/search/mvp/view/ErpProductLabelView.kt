/*
 * Callbacks the label presenter uses to reach its screen: the hosting activity, the loaded tags,
 * and the submit status with its labels.
 */
package com.tortarel.JustErp.app.wms.erp.search.mvp.view

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.small.IView

interface ErpProductLabelView : IView {

    val activity: ErpBaseActivity

    fun onLabelLoaded(labels: ArrayList<CommonTagFlowBean>)

    fun onSubmit(status: Int, labels: ArrayList<String>)

}
