/*
 * Implements a popup with two print actions, one for the selected items, whose count is passed in
 * as choose, and one for all unprinted barcodes. A tap goes to an optional onPopItemClickListener
 * and then dismisses the popup. showTop places it above an anchor view. dismiss restores the host
 * activity's window attributes.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.common.util.ScreenUtils
import com.scwang.smartrefresh.layout.util.DensityUtil

class PrintOperateDialog(private var mContext: Context, private var choose: Int, private var wait: Int) : PopupWindow(mContext), View.OnClickListener {
    private lateinit var mPrintChoosed: TextView
    private lateinit var mPrintWait: TextView

    fun interface onPopItemClickListener {
        fun onPopItemClick(position: Int, id: Int)
    }

    private var mListener: onPopItemClickListener? = null

    init {
        // Runs at construction, so the text and listeners are in place before any show call.
        init()
    }

    fun setOnPopItemClickedListener(listener: onPopItemClickListener) {
        mListener = listener
    }

    private fun init() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_pickup_print_operate, null)
        mPrintChoosed = view.findViewById(R.id.btn_choose)
        mPrintWait = view.findViewById(R.id.btn_wait)
        mPrintChoosed.setOnClickListener(this)
        mPrintWait.setOnClickListener(this)
        // Shows the choose count fixed at construction; it does not refresh if the count changes
        // later.
        mPrintChoosed.setText("打印已选($choose)")
        mPrintWait.setText("一键打印未打条码")
        contentView = view
        // Being focusable and outside-touchable with a background drawable lets a touch outside
        // the popup close it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())
    }

    override fun onClick(v: View?) {
        when (v) {
            // Position is always 0; the id tells the actions apart, 17 for printing unprinted
            // items and 34 for printing selected ones.
            mPrintWait -> mListener?.onPopItemClick(0, 17)
            mPrintChoosed -> mListener?.onPopItemClick(0, 34)
        }
        // Any tap dismisses the popup, even when no listener is set.
        dismiss()
    }

    fun showTop(anchor: View) {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val x = location[0]
        // The left edge is pinned to the screen's start, and the top is the anchor's screen y
        // minus 102dp; for example, an anchor at y=1200 on a 3x-density screen puts the top at
        // 894.
        showAtLocation(anchor, Gravity.TOP or Gravity.START, 0, location[1] - ScreenUtils.dp2px(34.0F * 3))
        excuteAnimation()
    }

    override fun dismiss() {
        // A finishing activity is skipped, and the host window is reset to full size and alpha 1
        // before the popup closes.
        if (mContext is Activity && !(mContext as Activity).isFinishing) {
            val window = (mContext as Activity).window
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.alpha = 1.0f
            window.attributes = params
        }
        super.dismiss()
    }

    private fun excuteAnimation() {
    }

    private fun getToolBarHeight(): Int {
        return DensityUtil.dp2px(50f)
    }
}
