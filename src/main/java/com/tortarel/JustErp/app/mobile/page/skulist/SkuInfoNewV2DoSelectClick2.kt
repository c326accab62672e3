/*
 * Works like the first select listener but also stores the label's tag as the item's localId. Both
 * name and id then follow the first selected label.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean
import com.tortarel.JustErp.app.mobile.view.dialog.ListDialog
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean

public class SkuInfoNewV2DoSelectClick2 constructor(private val item: SkuConfigRespBean.Item, private val activity: SkuInfoNewV2Activity) :
    ListDialog.OnItemSelectedListener {

    override fun onItemSelected(labels: ArrayList<CommonTagFlowBean>) {
        if (labels.isNotEmpty()) {
            item.localValue = labels[0].mName
            item.localId = labels[0].tag
        }
        // An empty selection keeps both old values but still refreshes the item.
        activity.mSiContainer.updateDateWithItem(item)
    }

}
