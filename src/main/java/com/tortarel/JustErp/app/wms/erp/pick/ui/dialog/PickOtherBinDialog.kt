/*
 * Declares a dialog built from a context, a title and a list of PackinfoBean entries, using the
 * same AlertNoActionBar theme as the other dialogs here and acting as its own click listener type.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp

class PickOtherBinDialog   constructor(
    context: Context,
    title: String,
    list: List<PickListResp.DataBean.PackinfoBean>
) : Dialog(context, R.style.AlertNoActionBar) , View.OnClickListener{
    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }
}
