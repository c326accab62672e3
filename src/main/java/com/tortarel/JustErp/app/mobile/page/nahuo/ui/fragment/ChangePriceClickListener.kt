/*
 * Opens a ChangePriceDialog for one pickup row, prefilled with the item's averagePrice as text.
 * The confirmed value goes through ChangePriceConfirmListener to the fragment for this same item.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.view.View
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ChangePriceDialog

class ChangePriceClickListener(
    private val fragment: PickupFragment,
    private val item: PickupItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ChangePriceDialog(
            fragment.requireActivity(), item.averagePrice.toString(),
            ChangePriceConfirmListener(fragment, item)
        ).show()
    }
}
