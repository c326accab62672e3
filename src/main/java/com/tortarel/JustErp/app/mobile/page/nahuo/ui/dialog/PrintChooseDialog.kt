/*
 * A dialog with three buttons: Bluetooth or cloud printing calls the listener with true or false,
 * and every button, cancel included, then dismisses it. The window background is made transparent
 * at construction, so only the layout's own shapes show.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import com.tortarel.JustErp.app.mobile.R

/**
 * 选择打印方式：蓝牙打印（本机生成打印批次）或云打印；选中后回调 onConfirm(isBth) 并关闭
 */
class PrintChooseDialog(var mCtx: Context, private val mListener: OnConfirmListener?) : Dialog(mCtx), View.OnClickListener {
    /**
     * Assigned in onCreate, so reading these before the dialog is first shown throws.
     */
    private lateinit var mBthBtn: View
    private lateinit var mCloudBtn: View
    private lateinit var mCancelBtn: View

    interface OnConfirmListener {
        fun onConfirm(isBth: Boolean)
    }

    init {
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_print_choose)
        mBthBtn = findViewById(R.id.btn_print_bth)
        mCloudBtn = findViewById(R.id.btn_print_cloud)
        mCancelBtn = findViewById(R.id.cancel_btn)
        mBthBtn.setOnClickListener(this)
        mCloudBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Cancel matches neither branch and only dismisses; with a null listener, the two print
        // buttons also just dismiss.
        when (v) {
            mBthBtn -> mListener?.onConfirm(true)
            mCloudBtn -> mListener?.onConfirm(false)
        }
        dismiss()
    }
}
