/*
 * Shows a prompt with four tappable views and reports the chosen action to an OnActionListener as
 * an integer code. onCreate sizes the window, inflates the layout, binds the views and routes
 * every click to this dialog's onClick, which matches the clicked view by reference. The close
 * view only dismisses, while the other three call the listener first.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.lib.utils.DisplayUtil

class PickContinueTipDialog  constructor(
    context: Context,
    var listener:OnActionListener
) : Dialog(context, R.style.AlertNoActionBar) , View.OnClickListener {

    private lateinit var mMoreBtn:View
    private lateinit var mContinueBtn:View
    private lateinit var mFinishBtn:View
    private lateinit var mCloseBtn:View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taps outside the window are ignored, but the back key is not blocked here.
        super.setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height is the screen height less 20dp on each side; if dip2px returns 60, a 1920px
        // screen gives 1800.
        lp?.height = ScreenUtil.getInstance(this!!.context).getScreenHeight() - DisplayUtil.dip2px(context, 20f) * 2
        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.dialog_pick_continue_layout)
        mMoreBtn = findViewById(R.id.detail_btn)
        mContinueBtn = findViewById(R.id.continue_btn)
        mFinishBtn =  findViewById(R.id.pick_finish)
        mCloseBtn = findViewById(R.id.iv_cancel)

        mMoreBtn.setOnClickListener(this)
        mContinueBtn.setOnClickListener(this)
        mFinishBtn.setOnClickListener(this)
        mCloseBtn.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        if (v == mCloseBtn) {
            dismiss()
        } else if(v==mMoreBtn){ //更多信息
            // Code 0 leaves the dialog showing after the callback, unlike codes 1 and 2, which
            // dismiss it.
            listener.onAction(0)
        }else if(v==mContinueBtn){  //继续拣货
            listener.onAction(1)
            dismiss()
        }else if(v==mFinishBtn){ //完成拣货
            listener.onAction(2)
            dismiss()
        }
    }

    interface OnActionListener{
        fun onAction(code:Int)
    }
}
