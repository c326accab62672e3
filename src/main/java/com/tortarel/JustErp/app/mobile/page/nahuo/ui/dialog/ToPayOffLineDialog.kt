/*
 * Shows a centred modal dialog with a tip message and three buttons, and reports the chosen button
 * to the caller through OnActionListener. onCreate sizes the window, inflates the layout, and
 * binds the views into the lateinit fields before wiring them to onClick, so those fields must not
 * be read before the dialog is shown. Outside touches and the back key are both blocked, so only
 * the buttons close it. The register link opens a RegisterUrlDialog and leaves this one open.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil

class ToPayOffLineDialog(var mCtx: Context, var code: Int? = 0, var tips: String? = "", var listener: OnActionListener) : Dialog(mCtx), View.OnClickListener {

    private lateinit var mKeepBillBtn: View
    private lateinit var mPayOfflineBtn: View
    private lateinit var mTipsView: TextView
    private lateinit var mContentView: View
    private lateinit var mCancelBtn: View
    private lateinit var mRegLinkTv: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val params = window?.attributes
        // Integer division runs first: a 1085 px wide screen gives 1085 / 10 = 108, then 108 * 9 =
        // 972 px, about nine tenths of the width.
        params?.width = ScreenUtil.getInstance(context).screenWidth / 10 * 9
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setGravity(Gravity.CENTER)

        setContentView(R.layout.dialog_topay_offline_layout)

        mRegLinkTv = findViewById<View>(R.id.reg_url_iv)
        mRegLinkTv.setOnClickListener(this)

        mContentView = findViewById<View>(R.id.content_layout)

        mTipsView = findViewById(R.id.result_tv)
        mTipsView.text = tips

        mCancelBtn = findViewById(R.id.btn_cancel)

        mKeepBillBtn = findViewById<View>(R.id.bth_keep_bill)

        mPayOfflineBtn = findViewById<View>(R.id.btn_pay_offline)

        mCancelBtn.setOnClickListener(this)
        mKeepBillBtn.setOnClickListener(this)
        mPayOfflineBtn.setOnClickListener(this)

        // Returning true for KEYCODE_BACK consumes both the down and up events, so the default
        // back handling never cancels the dialog.
        setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }

        // A null code or any value other than 2 leaves the link at the visibility set in the
        // layout.
        if (code != null && code == 2) {
            mRegLinkTv.visibility = View.VISIBLE
        }

    }

    interface OnActionListener {
        /**
         * 功能描述 确认
         */
        fun onConfirm(action: Int)
    }

    override fun onClick(v: View?) {
        if (v == mRegLinkTv) {
            RegisterUrlDialog(mCtx).show()
        } else if (v == mCancelBtn) {
            // Cancel only dismisses and does not call the listener.
            dismiss()
        } else if (v == mKeepBillBtn) {
            // Keep-bill reports action 1 and pay-offline reports 2, each before the dialog is
            // dismissed.
            listener.onConfirm(1)
            dismiss()
        } else if (v == mPayOfflineBtn) {
            listener.onConfirm(2)
            dismiss()
        }
    }
}
