/*
 * Dialog selection listener. It writes the first selected label's name into the item's localValue,
 * then asks the activity's container to redraw that item.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean
import com.tortarel.JustErp.app.mobile.view.dialog.ListDialog
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean

public class SkuInfoNewV2DoSelectClick1 constructor(private val item: SkuConfigRespBean.Item, private val activity: SkuInfoNewV2Activity) :
    ListDialog.OnItemSelectedListener {

    override fun onItemSelected(labels: ArrayList<CommonTagFlowBean>) {
        if (labels.isNotEmpty()) {
            item.localValue = labels[0].mName
        }
        // Runs even when nothing was selected, so the item is redrawn with its old value.
        activity.mSiContainer.updateDateWithItem(item)
    }

}
