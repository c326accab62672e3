/*
 * Shows a plain dialog with a transparent window background whose only control is a cancel button
 * that closes it.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import com.tortarel.JustErp.app.mobile.R

class RegisterUrlDialog(var mCtx: Context) : Dialog(mCtx), View.OnClickListener {
    private lateinit var mCancelBtn: View

    init {
        // Applied at construction, before onCreate inflates dialog_register_url.
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_register_url)
        mCancelBtn = findViewById(R.id.cancel_btn)
        mCancelBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            mCancelBtn -> dismiss()
        }
    }
}
