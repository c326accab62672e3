/*
 * Shows a drop-down with three radio buttons for choosing how pick info is sorted, and tells an
 * OnSortChangedListener when the choice differs from the sort it was opened with. Each show method
 * copies the caller's PickInfoSortConfig, records its sort string, dims the host activity window
 * and then checks the button matching the sort type. A click sets the type on the copy, reports it
 * if the sort string changed and dismisses, and dismiss restores the window's opacity.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.PickInfoSortConfig
import com.scwang.smartrefresh.layout.util.DensityUtil

class PickInfoSortPop(private val mContext: Context) : PopupWindow(mContext), View.OnClickListener {
    private lateinit var mRootView: View
    private val mViews: MutableList<RadioButton> = ArrayList()
    private lateinit var mSortBin: RadioButton
    private lateinit var mSortSku: RadioButton
    private lateinit var mSortTime: RadioButton
    /**
     * Replaced on each show by a new object built from the caller's config, so clicks set the type
     * on this copy rather than on the caller's object.
     */
    private var mSortBean = PickInfoSortConfig()
    /**
     * Sort string recorded when the popup opened or after the last click, compared against the
     * current one to decide whether to notify.
     */
    private var mSortMark: String = ""
    private var onSortChangedListener: OnSortChangedListener? = null
    fun setOnSortChangedListener(onSortChangedListener: OnSortChangedListener?) {
        this.onSortChangedListener = onSortChangedListener
    }

    init {
        initPop()
    }

    private fun initPop() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mRootView = inflater.inflate(R.layout.pop_pick_info_layout, null)
        contentView = mRootView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())
        mSortSku = mRootView.findViewById(R.id.sort_sku)
        mSortBin = mRootView.findViewById(R.id.sort_bin)
        mSortTime = mRootView.findViewById(R.id.sort_time)
        mViews.add(mSortSku)
        mViews.add(mSortBin)
        mViews.add(mSortTime)
        for (button in mViews) {
            button.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        if (view == mSortSku) {
            mSortBean.sortType = "Skuid"
        } else if (view == mSortBin) {
            mSortBean.sortType = "BinPriority"
        } else if (view == mSortTime) {
            mSortBean.sortType = "PickedDescThenBinSort"
        }
        updateSort()
        // The listener fires only when the sort string differs from the recorded one; the mark is
        // then updated either way before dismissing.
        if (!TextUtils.equals(mSortMark, mSortBean.toSortString())) {
            onSortChangedListener?.onSortChanged(mSortBean)
        }
        mSortMark = mSortBean.toSortString()
        dismiss()
    }

    fun showAsDropDown(anchor: View, type: Int, sortBean: PickInfoSortConfig?) {
        // A null config makes this a no-op, and the popup is not shown.
        if (sortBean == null) return
        mSortBean = PickInfoSortConfig(sortBean)
        mSortMark = sortBean.toSortString()
        // Dims the host window to 70% opacity while the popup is open; this is skipped for a
        // non-activity context or a finishing activity.
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.alpha = 0.7f
            window.attributes = params
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        super.showAsDropDown(anchor)
        // Runs after showing, so the radio state reflects the new copy even when the popup object
        // is reused.
        updateSort()
    }

    fun showTop(anchor: View, sortBean: PickInfoSortConfig?) {
        if (sortBean == null) return
        mSortBean = PickInfoSortConfig(sortBean)
        mSortMark = sortBean.toSortString()
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.alpha = 0.7f
            window.attributes = params
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val x = location[0]
        // Places the popup at the screen's left edge with its top 80dp above the anchor's top; an
        // anchor at y=500px on a 2x density screen gives y=500-160=340.
        showAtLocation(anchor, Gravity.TOP or Gravity.START, 0, location[1] - DensityUtil.dp2px(80f))
        updateSort()
    }

    private fun updateSort() {
        // An unrecognised sort type leaves every button as it was.
        if (TextUtils.equals(mSortBean.sortType, "BinPriority")) {
            for (button in mViews) {
                button.isChecked = mSortBin == button
            }
        } else if (TextUtils.equals(mSortBean.sortType, "Skuid")) {
            for (button in mViews) {
                button.isChecked = mSortSku == button
            }
        } else if (TextUtils.equals(mSortBean.sortType, "PickedDescThenBinSort")) {
            for (button in mViews) {
                button.isChecked = mSortTime == button
            }
        }
    }

    /**
     * Restores full window opacity before dismissing, undoing the dimming applied when shown.
     */
    override fun dismiss() {
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.alpha = 1.0f
            window.attributes = params
        }
        super.dismiss()
    }

    interface OnSortChangedListener {
        fun onSortChanged(sortBean: PickInfoSortConfig)
    }
}
