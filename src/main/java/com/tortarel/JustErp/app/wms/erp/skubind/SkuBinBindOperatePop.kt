/*
 * Shows a popup with a reset button and a choose button over an anchor view. The caller sets a
 * listener, then calls showTop. A tap on either button reports position 0 and a fixed id (17 for
 * reset, 34 for choose), then closes the popup. dismiss also resets the host Activity's window
 * attributes to full size and full opacity before closing.
 */
package com.tortarel.JustErp.app.wms.erp.skubind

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
import com.scwang.smartrefresh.layout.util.DensityUtil

/**
 *  仓位商品绑定页面列表按钮操作窗口
 */
class SkuBinBindOperatePop : PopupWindow, View.OnClickListener {

    private var mContext: Context
    private lateinit var mResetBtn: View
    private lateinit var mChooseBtn: View
    private var mListener: onPopItemClickListener? = null

    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    fun setOnPopItemClickedListener(listener: onPopItemClickListener) {
        mListener = listener
    }

    /**
     * The layout is inflated without a parent and becomes the content view. Being focusable and
     * outside-touchable lets a tap outside close the popup, and a background drawable is set along
     * with these.
     */
    private fun init() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.pop_skubinbind_operate, null)

        mResetBtn = root.findViewById<View>(R.id.btn_reset)
        mChooseBtn = root.findViewById<View>(R.id.btn_choose)
        mResetBtn.setOnClickListener(this)
        mChooseBtn.setOnClickListener(this)

        contentView = root

        this.isFocusable = true
        this.isOutsideTouchable = true
        this.setBackgroundDrawable(ColorDrawable())
    }

    /**
     * With no listener set, nothing is reported, but the popup still closes. A click on any other
     * view only dismisses.
     */
    override fun onClick(v: View?) {
        if (v == mResetBtn) {
            mListener?.onPopItemClick(0, 17)
        } else if (v == mChooseBtn) {
            mListener?.onPopItemClick(0, 34)
        }

        this.dismiss()
    }

    /**
     * The popup is as wide as the anchor, and its top is placed 102dp above the anchor's top.
     * Example: anchor top at screen y=800px with dp2px(102f)=204 gives a popup top of 596px.
     */
    public fun showTop(anchor: View) {

        //计算window宽高
        this.width = anchor.measuredWidth
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT

        //获取Anchor锚点view坐标
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val y = location[1]
        //window所有距离 (-)左，(+)右，(-)上，(+)下
        this.showAtLocation(
            anchor, Gravity.TOP or Gravity.START,
            0, y - DensityUtil.dp2px(102f)
        )
        excuteAnimation()
    }

    /**
     * The window reset is skipped when the context is not an Activity, or when that Activity is
     * already finishing.
     */
    override fun dismiss() {
        if (mContext is Activity && !(mContext as Activity).isFinishing) {  //  判断Context是Activity的实例
            val p: WindowManager.LayoutParams = (mContext as Activity).window.attributes
            p.width = WindowManager.LayoutParams.MATCH_PARENT
            p.height = WindowManager.LayoutParams.MATCH_PARENT
            p.alpha = 1.0f                  // 完全不透明
            (mContext as Activity).window.attributes = p
        }

        super.dismiss()
    }

    private fun getToolBarHeight(): Int {
        return DensityUtil.dp2px(50f)
    }

    private fun excuteAnimation() {
    }


    /**
     * 自定义接口控制按钮事件
     */
    public interface onPopItemClickListener {
        fun onPopItemClick(position: Int, id: Int)
    }

}
