/*
 * Shows a centred confirmation dialog for leaving SN-code scanning. Its width is nine tenths of
 * the screen. It can be closed only by its confirm or cancel button, and only confirm notifies
 * OnActionListener.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil

/**
 * des  sn码扫描
 */
class SnScanLeaveDialog(var mCtx: Context,  var listener: OnActionListener): Dialog(mCtx), View.OnClickListener {
    private lateinit var mConfirmBtn: View
    private lateinit var mCancelBtn: View


    interface OnActionListener {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val params = window?.attributes
        // Integer division runs first, so the width is rounded down to a multiple of 9; for
        // example, 1080 gives 972, and 1085 also gives 972.
        params?.width = ScreenUtil.getInstance(context).screenWidth / 10 * 9
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setGravity(Gravity.CENTER)

        setContentView(R.layout.dialog_scanleave_check_layout)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)

        // Consumes every back-key event; together with setCanceledOnTouchOutside(false) this
        // leaves the buttons as the only way out.
        setOnKeyListener { dialog, keyCode, event -> event?.keyCode == KeyEvent.KEYCODE_BACK }
    }

    override fun onClick(v: View?) {
        if (v == mConfirmBtn) {
            // The listener runs before dismiss, so its work happens while the dialog is still
            // showing.
            listener.onConfirm()
            dismiss()
        } else if (v == mCancelBtn) {
            dismiss()
        }
    }
}
