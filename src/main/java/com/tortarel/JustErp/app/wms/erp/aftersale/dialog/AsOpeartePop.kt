/*
 * Shows a two-button popup just above an anchor view and tells a listener which button was tapped.
 * The constructor inflates the layout and routes both buttons to this class's onClick. Callers
 * register a listener, then call showTop, which sizes the popup to the anchor's width and places
 * it above the anchor. Every tap reports to the listener, if one is set, and then closes the
 * popup. On closing, dismiss resets the hosting Activity's window to full size and full opacity.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.ScreenUtils
import com.scwang.smartrefresh.layout.util.DensityUtil

class AsOpeartePop(private val mContext: Context) : PopupWindow(mContext), View.OnClickListener {

    /**
     * Stays null until setOnPopItemClickedListener is called; a tap before that only closes the
     * popup.
     */
    private var mListener: onPopItemClickListener? = null
    private lateinit var mResetBtn: View
    private lateinit var mChooseBtn: View

    init {
        init()
    }

    /**
     * 设置弹框item点击监听器
     *
     * @param listener 点击监听器
     */
    fun setOnPopItemClickedListener(listener: onPopItemClickListener) {
        mListener = listener
    }

    private fun init() {
        val layoutRoot: View =
                (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_as_operate, null)
        mResetBtn = layoutRoot.findViewById(R.id.btn_reset)
        mChooseBtn = layoutRoot.findViewById(R.id.btn_choose)
        mResetBtn.setOnClickListener(this)
        mChooseBtn.setOnClickListener(this)
        contentView = layoutRoot
        isFocusable = true //设置PopupWindow可获得焦点
        isOutsideTouchable = true //设置PopupWindow外部可触摸
        // An empty ColorDrawable background, together with the two flags above, lets touches
        // outside the popup close it.
        setBackgroundDrawable(ColorDrawable())
    }

    /**
     * 弹框item点击回调 接口
     */
    interface onPopItemClickListener {
        fun onPopItemClick(position: Int, id: Int)
    }

    override fun onClick(v: View?) {
        if (v === mResetBtn) {
            // Position is always 0, so the listener tells the buttons apart by id alone: 17 for
            // reset, 34 for choose.
            mListener?.onPopItemClick(0, 17)
        } else if (v === mChooseBtn) {
            mListener?.onPopItemClick(0, 34)
        }
        // Runs for any click, so the popup closes even when no listener is set.
        dismiss()
    }
    /**
     * 在activity的上面显示
     * @param anchor
     */
    fun showTop(anchor: View) {
        // measuredWidth is 0 if the anchor has not been laid out yet, so call this after layout.
        width = anchor.measuredWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 获取控件在屏幕中的位置，存放到location数组中
        // 第一个元素x轴偏移量 ,第二个元素y轴的偏移量
        val location = IntArray(2)
        // 一定要在show之前调用
        anchor.getLocationOnScreen(location)
        val x = location[0]
        // The y offset is the anchor's top on screen minus 102dp, so the popup sits above the
        // anchor. For example, an anchor at 800px with 102dp = 306px at 3x density gives y = 494.
        // An x offset of 0 with START gravity places it at the left screen edge.
        showAtLocation(
                anchor,
                Gravity.TOP or Gravity.START,
                0,
                location[1] - ScreenUtils.dp2px(102F)
        )
        excuteAnimation()

    }

    private fun excuteAnimation() {
    }

    override fun dismiss() {
        // Window attributes are reset only for a live Activity context; for other contexts, only
        // the base dismiss runs.
        if (mContext is Activity) {
            val activity = mContext as Activity?
            if (!activity!!.isFinishing) {
                val params: WindowManager.LayoutParams = activity.window.attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                params.alpha = 1.0f
                activity.window.attributes = params
            }
        }
        super.dismiss()
    }

    private val toolBarHeight: Int
        private get() = DensityUtil.dp2px(50f)
}
