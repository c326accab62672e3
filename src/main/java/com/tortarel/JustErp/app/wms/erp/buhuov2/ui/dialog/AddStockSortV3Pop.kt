/*
 * Same sort popup as the two-option variant, with a third "SortBinPriority" option, and showTop
 * places it 120dp above the anchor. Each show builds a working SortConfig from the caller's
 * object, saves its sort string as mSortMark, dims the host activity to alpha 0.7 and checks the
 * matching button. onClick writes the chosen sortType, fires onSortChanged only when the sort
 * string moved away from mSortMark, then dismisses. The dismiss override restores the activity
 * window to alpha 1.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RadioButton
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.SortConfig
import com.scwang.smartrefresh.layout.util.DensityUtil

class AddStockSortV3Pop(private val mContext: Context) : PopupWindow(mContext), View.OnClickListener {
    private lateinit var mRootView: View
    private lateinit var mSortUrgent: RadioButton
    private lateinit var mSortOrder: RadioButton
    private lateinit var mSortPick: RadioButton
    /**
     * Order matters only for iteration; updateSort leaves at most one of the three checked.
     */
    private val mViews: MutableList<RadioButton> = mutableListOf<RadioButton>()
    /**
     * Instance given to the listener; a new one is built on every show, so changes never reach the
     * caller's object directly.
     */
    private var mSortBean = SortConfig()
    /**
     * Baseline sort string captured at show time and compared after each tap.
     */
    private var mSortMark = ""
    private var onSortChangedListener: OnSortChangedListener? = null

    interface OnSortChangedListener {
        fun onSortChanged(sortBean: SortConfig?)
    }

    fun setOnSortChangedListener(onSortChangedListener: OnSortChangedListener?) {
        this.onSortChangedListener = onSortChangedListener
    }

    init {
        initPop()
    }

    private fun initPop() {
        val mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mRootView = mInflater.inflate(R.layout.pop_addstock_sort_v3_layout, null)
        contentView = mRootView
        width = MATCH_PARENT
        height = WRAP_CONTENT
        // With focus, outside touch enabled and a background set, tapping outside closes the popup
        // through dismiss, so the dimming is still undone.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())
        mSortUrgent = mRootView.findViewById(R.id.sort_urgent)
        mSortOrder = mRootView.findViewById(R.id.sort_order)
        mSortPick = mRootView.findViewById(R.id.sort_pick)

        mViews.add(mSortUrgent)
        mViews.add(mSortOrder)
        mViews.add(mSortPick)


        for (rb in mViews) {
            rb.run {
                setOnClickListener(this@AddStockSortV3Pop)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            mSortUrgent -> mSortBean.sortType = "UrgencyPripority" // 紧急优先
            mSortOrder -> mSortBean.sortType = "FgdPripority" // 开单优先
            // A click from any other view falls through and leaves sortType as it was.
            mSortPick -> mSortBean.sortType = "SortBinPriority" // 拣货优化
        }
        updateSort()

        // Example: opened with "FgdPripority", picking 拣货优化 changes the sort string and notifies;
        // re-picking 开单优先 does not.
        if (!TextUtils.equals(mSortMark, mSortBean.toSortString())) {
            if (onSortChangedListener != null) {
                onSortChangedListener?.run { onSortChanged(mSortBean) }
            }
        }
        // Also re-set on every show, so it only matters while this popup stays open.
        mSortMark = mSortBean.toSortString()
        dismiss()
    }

    fun showAsDropDown(anchor: View, sortBean: SortConfig?) {
        // A null config means no popup is shown and no dimming happens.
        if (sortBean == null) return
        mSortBean = SortConfig(sortBean)
        mSortMark = sortBean.toSortString()

        // Skipped when the context is not an Activity or is finishing; dismiss applies the same
        // guard.
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val params = window.attributes
            params.width = MATCH_PARENT
            params.height = MATCH_PARENT
            params.alpha = 0.7f
            window.attributes = params
        }

        width = MATCH_PARENT
        height = WRAP_CONTENT
        super.showAsDropDown(anchor)
        // Called after showing; an unrecognised sortType keeps the buttons' previous checked
        // state.
        updateSort()

    }

    fun showTop(anchor: View, sortBean: SortConfig?) {
        if (sortBean == null) return
        mSortBean = SortConfig(sortBean)
        mSortMark = sortBean.toSortString()
        if (mContext is Activity && !mContext.isFinishing) {
            val window: Window = mContext.window
            val params: WindowManager.LayoutParams = window.attributes
            params.width = MATCH_PARENT
            params.height = MATCH_PARENT
            params.alpha = 0.7f // 背景灰色
            window.attributes = params
        }
        width = MATCH_PARENT
        height = WRAP_CONTENT
        val location = intArrayOf(0, 0)
        var x = 0
        var y = 0
        anchor.getLocationOnScreen(location)
        x = location[0]
        y = location[1]
        // 在某个控件上方显示
        showAtLocation(
            anchor, Gravity.TOP or Gravity.START, 0,
            y - DensityUtil.dp2px(120f)
        )
        updateSort()
    }

    /**
     * Uses TextUtils.equals, so a null sortType matches no branch and no button changes.
     */
    private fun updateSort() {
        if (TextUtils.equals(mSortBean.sortType, "UrgencyPripority")) { // 紧急优先
            for (rb in mViews) {
                rb.isChecked = mSortUrgent == rb
            }
        } else if (TextUtils.equals(mSortBean.sortType, "FgdPripority")) { // 开单优先
            for (rb in mViews) {
                rb.isChecked = mSortOrder == rb
            }

        } else if (TextUtils.equals(mSortBean.sortType, "SortBinPriority")) { // 拣货优化
            for (rb in mViews) {
                rb.isChecked = mSortPick == rb
            }

        }
    }

    /**
     * Both show methods set alpha 0.7; resetting it here before super.dismiss keeps the activity
     * from staying dimmed.
     */
    override fun dismiss() {
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val params = window.attributes
            params.width = MATCH_PARENT
            params.height = MATCH_PARENT
            params.alpha = 1f
            window.attributes = params
        }
        super.dismiss()
    }
}
