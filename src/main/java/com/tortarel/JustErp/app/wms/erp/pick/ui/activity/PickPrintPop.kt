/*
 * Popup with up to three print actions that reports the chosen one to a registered listener and
 * then closes. The two-argument constructor stores isDoubleSeed and then runs init, which inflates
 * the layout, hides the wave-id button when isDoubleSeed is true and sends every button to
 * onClick. showTop sizes the popup to the anchor's width and places it above the anchor; dismiss
 * resets the host window's attributes before closing.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.tortarel.JustErp.app.wms.R
import com.scwang.smartrefresh.layout.util.DensityUtil

class PickPrintPop(private val mContext: Context) : PopupWindow(mContext), View.OnClickListener {
    private lateinit var mBtnPrintLId: View
    private lateinit var mBtnPrintLIdAndCheckout: View
    private lateinit var mBtnPrintWaveId: View
    private var mListener: onPopItemClickListener? = null
    /**
     * Read by init and showTop: true hides the wave-id button and shortens the upward offset.
     */
    private var isDoubleSeed = false

    /**
     * 设置按钮监听
     * @param listener
     */
    fun setOnPopItemClickedListener(listener: onPopItemClickListener) {
        mListener = listener
    }

    private fun init() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_pick_print_layout, null)
        mBtnPrintLId = view.findViewById(R.id.btn_print_lid)
        mBtnPrintLIdAndCheckout = view.findViewById(R.id.btn_print_lid_and_checkout)
        mBtnPrintWaveId = view.findViewById(R.id.btn_print_wave_id)
        mBtnPrintWaveId.visibility = if (isDoubleSeed) View.GONE else View.VISIBLE
        mBtnPrintLId.setOnClickListener(this)
        mBtnPrintLIdAndCheckout.setOnClickListener(this)
        mBtnPrintWaveId.setOnClickListener(this)
        contentView = view
        isFocusable = true
        isOutsideTouchable = true
        // A background drawable is set so that isOutsideTouchable lets taps outside the popup
        // dismiss it.
        setBackgroundDrawable(ColorDrawable())
    }

    override fun onClick(v: View?) {
        // The listener always gets position 0, and the id names the action as one of the companion
        // constants 1 to 3; the popup closes after the callback.
        when (v) {
            mBtnPrintLId -> mListener?.onPopItemClick(0, PrintLId)
            mBtnPrintLIdAndCheckout -> mListener?.onPopItemClick(0, PrintLIdAndCheckOut)
            mBtnPrintWaveId -> mListener?.onPopItemClick(0, PrintWaveId)
        }
        dismiss()
    }

    /**
     * 显示在view上方
     * @param anchor
     */
    fun showTop(anchor: View) {
        width = anchor.measuredWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val x = location[0] //获取view在整个屏幕中的位置
        val y = location[1] // x/y 距离屏幕左边与顶部的距离
        // The popup's top sits 151 dp above the anchor's top, or 101 dp with one button hidden; at
        // density 2 and an anchor top of 1000 px that is 1000 - 302 = 698 px, at the screen's left
        // edge.
        showAtLocation(anchor, Gravity.TOP or Gravity.START, 0, y - DensityUtil.dp2px(if (isDoubleSeed) 101f else 151f))
        excuteAnimation()
    }

    override fun dismiss() {
        // Only an Activity that is not finishing has its window reset to full size and full
        // opacity.
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.alpha = 1f
            window.attributes = lp
        }
        super.dismiss()
    }

    private fun getToolBarHeight(): Int {
        var value = DensityUtil.dp2px(50f)
        return value
    }

    private fun excuteAnimation() {

    }

    interface onPopItemClickListener {
        fun onPopItemClick(position: Int, id: Int)
    }

    companion object {
        const val PrintLId = 1
        const val PrintLIdAndCheckOut = 2
        const val PrintWaveId = 3
    }

    /**
     * init reads isDoubleSeed, so it is assigned first; the button views are set only when this
     * constructor is used.
     */
    constructor(context: Context, isDoubleSeed: Boolean) : this(context) {
        this.isDoubleSeed = isDoubleSeed
        init()
    }
}
