/*
 * Dialog action that opens the dialer pre-filled with the given number when confirmed; cancelling
 * does nothing, and ACTION_DIAL needs no call permission.
 */
package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.content.Intent
import android.net.Uri
import com.tortarel.JustErp.lib.logic.util.DialogJst

class PhoneDialListener(val phone : String, val fragment: OrderDetailFragment) : DialogJst.OnActionListener{
    override fun onConfirm() {
        val intent =  Intent(Intent.ACTION_DIAL);
        intent.data = Uri.parse("tel:$phone");
        fragment.startActivity(intent)
    }

    override fun onCancel() {

    }
}
