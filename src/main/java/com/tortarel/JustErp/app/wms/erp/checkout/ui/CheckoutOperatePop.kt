/*
 * Shows a small pop-up menu of up to three checkout actions (reset, hang on, force check) above an
 * anchor view and reports the tapped action to one registered listener. init inflates the layout
 * once at construction and wires every button to onClick. showTop picks which buttons are visible
 * from a stored preference and the WMS config, then sizes and places the window. onClick forwards
 * the action id before closing the menu, and dismiss also resets the host activity's window
 * attributes.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.scwang.smartrefresh.layout.util.DensityUtil

/**
 * 验货水单，右上角的重置操作
 */
class CheckoutOperatePop(private val mContext: Context) : PopupWindow(mContext), View.OnClickListener {
    /**
     * Callback for the chosen action; position is always 0 here, and id is one of the companion
     * constants.
     */
    interface onPopItemClickListener {
        //id 为 REEST、HANGON 或 FORCECHECK
        fun onPopItemClick(position: Int, id: Int)
    }
    
    /**
     * Stays null until setOnPopItemClickedListener is called; while it is null, a tap only closes
     * the menu.
     */
    private var mListener: onPopItemClickListener? = null
    private lateinit var mBtnForceCheck: View
    private lateinit var mBtnReset: View
    private lateinit var mBtnHangon: View
    
    
    fun setOnPopItemClickedListener(listener: onPopItemClickListener) {
        mListener = listener
    }
    
    init {
        init()
    }
    
    private fun init() {
        val inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root: View = inflater.inflate(R.layout.pop_checkout_operate_layout, null)
        mBtnReset = root.findViewById(R.id.btn_reset)
        mBtnForceCheck = root.findViewById(R.id.btn_force_checkout)
        mBtnHangon = root.findViewById(R.id.btn_hangon)
        mBtnReset.setOnClickListener(this)
        mBtnForceCheck.setOnClickListener(this)
        mBtnHangon.setOnClickListener(this)
        contentView = root
        // Being focusable and outside-touchable, with a background drawable set, lets a tap
        // outside the window close the pop-up.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())
    }
    
    override fun onClick(v: View?) {
        mListener?.let {
            when (v) {
                mBtnReset -> {
                    it.onPopItemClick(0, REEST)
                }
                mBtnForceCheck -> {
                    it.onPopItemClick(0, FORCECHECK)
                }
                mBtnHangon -> {
                    it.onPopItemClick(0, HANGON)
                }
            }
        }
        
        // Runs for any click, with or without a listener, so every tap closes the menu.
        dismiss()
    }
    
    /**
     * 展示菜单
     */
    fun showTop(anchor: View) {
        width = anchor.measuredWidth
        height = WindowManager.LayoutParams.WRAP_CONTENT
        
        val xy = intArrayOf(0, 0)
        anchor.getLocationOnScreen(xy)
        val x = xy[0]
        val y = xy[1]
        // 弹窗高度(dp)随显示的按钮数量变化
        var popHeight: Float
        if (JustSP.get().getBoolean("checkout2_product_style")) {
            mBtnHangon.setVisibility(View.GONE)
            popHeight = 100.0f
        } else {
            mBtnHangon.setVisibility(View.VISIBLE)
            popHeight = 150.0f
        }
        
        if (WmsConfig.getInstance().config.IsEnableXCheckout) {
            mBtnForceCheck.setVisibility(View.VISIBLE)
        } else {
            mBtnForceCheck.setVisibility(View.GONE)
            popHeight -= 50.0f
        }
        // x is always 0 rather than the anchor's x. y places the window's top popHeight dp above
        // the anchor's top edge, so the menu opens over the anchor.
        showAtLocation(anchor, Gravity.TOP or Gravity.START, 0, y - DensityUtil.dp2px(popHeight))
        excuteAnimation()
    }
    
    override fun dismiss() {
        // The host window is only changed while the activity is not finishing; its attributes go
        // back to full width, full height and full opacity before the pop-up closes.
        if (mContext is Activity && !mContext.isFinishing) {
            val lp: WindowManager.LayoutParams = mContext.window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            lp.alpha = 1f //透明度
            mContext.window.attributes = lp
        }
        super.dismiss()
    }
    
    private fun excuteAnimation() {
    }
    
    private fun getToolBarHeight(): Int {
        return DensityUtil.dp2px(50f)
    }
    
    companion object {
        const val REEST = 1
        const val HANGON = 2
        const val FORCECHECK = 3
    }
}
