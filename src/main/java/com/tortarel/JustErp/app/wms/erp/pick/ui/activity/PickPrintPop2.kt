/*
 * Bottom-anchored print-action popup that spans the screen width, wraps its height and dims the
 * host Activity window while open. The two-argument constructor sets isDoubleSeed before init so
 * the wave-id button can be hidden. show then dims the window and places the popup, and dismiss
 * restores full opacity.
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

class PickPrintPop2(private val mContext: Context) : PopupWindow(mContext), View.OnClickListener {
    private lateinit var mBtnPrintLId: View
    private lateinit var mBtnPrintLIdAndCheckout: View
    private lateinit var mBtnPrintWaveId: View
    private var mListener: onPopItemClickListener? = null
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
        setBackgroundDrawable(ColorDrawable())
        // Width and height are fixed here in init rather than taken from an anchor, so show only
        // has to position the popup.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onClick(v: View?) {
        // Here the popup closes and the window alpha returns to 1 before the listener runs; the
        // listener gets position 0 and one of the ids 1 to 3.
        dismiss()
        when (v) {
            mBtnPrintLId -> mListener?.onPopItemClick(0, PrintLId)
            mBtnPrintLIdAndCheckout -> mListener?.onPopItemClick(0, PrintLIdAndCheckOut)
            mBtnPrintWaveId -> mListener?.onPopItemClick(0, PrintWaveId)
        }
    }

    fun show(anchor: View) {
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val lp = window.attributes
            // Dims the host window to 70% opacity while the popup is up; dismiss sets it back to
            // 1.
            lp.alpha = 0.7f
            window.attributes = lp
        }
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom of the screen; the anchor
        // only supplies the window token.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    override fun dismiss() {
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val lp = window.attributes
            lp.alpha = 1f
            window.attributes = lp
        }
        super.dismiss()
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
     * isDoubleSeed must be set before init reads it; the button views are set only when this
     * constructor is used.
     */
    constructor(context: Context, isDoubleSeed: Boolean) : this(context) {
        this.isDoubleSeed = isDoubleSeed
        init()
    }
}
