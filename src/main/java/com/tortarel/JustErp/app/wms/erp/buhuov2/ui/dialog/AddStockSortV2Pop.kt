/*
 * Shows a full-width popup with two radio options that set the sortType of a SortConfig and report
 * a changed sort to a listener. showAsDropDown or showTop builds a working SortConfig from the
 * caller's object, saves its toSortString as mSortMark, dims the host activity window and syncs
 * the buttons. A tap in onClick updates the working config, notifies the listener only when the
 * sort string differs from mSortMark, and dismisses. The dismiss override restores the window
 * alpha.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RadioButton
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.SortConfig
import com.scwang.smartrefresh.layout.util.DensityUtil

class AddStockSortV2Pop(private val mContext: Context) : PopupWindow(mContext), View.OnClickListener {

    private lateinit var mRootView: View
    private lateinit var mSortUrgent: RadioButton
    private lateinit var mSortOrder: RadioButton

    /**
     * Every option button, walked by updateSort so that only the matching one stays checked.
     */
    private val mViews: MutableList<RadioButton> = mutableListOf<RadioButton>()
    /**
     * Working config changed by taps. It is replaced on each show, and this instance, not the
     * caller's object, is what the listener receives.
     */
    private var mSortBean = SortConfig()
    /**
     * toSortString of the config at show time; onClick compares against it to decide whether to
     * notify.
     */
    private var mSortMark = ""
    private var onSortChangedListener: AddStockSortV2Pop.OnSortChangedListener? = null

    interface OnSortChangedListener {
        fun onSortChanged(sortBean: SortConfig?)
    }

    fun setOnSortChangedListener(onSortChangedListener: AddStockSortV2Pop.OnSortChangedListener?) {
        this.onSortChangedListener = onSortChangedListener
    }

    init {
        initPop()
    }

    private fun initPop() {
        val mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mRootView = mInflater.inflate(R.layout.pop_addstock_sort_v2_layout, null)
        contentView = mRootView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable with a non-null background, a touch outside closes the
        // popup through dismiss, which also undoes the dimming.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())

        mSortUrgent = mRootView.findViewById(R.id.sort_urgent)
        mSortOrder = mRootView.findViewById(R.id.sort_order)

        mViews.add(mSortUrgent)
        mViews.add(mSortOrder)


        for (rb in mViews) {
            rb.run {
                setOnClickListener(this@AddStockSortV2Pop)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // Any other view leaves sortType unchanged, so the string check that follows finds no
            // change.
            mSortUrgent -> mSortBean.sortType = "UrgencyPripority"
            mSortOrder -> mSortBean.sortType = "FgdPripority"
        }
        updateSort()

        // Example: shown with "UrgencyPripority", a tap on the order option yields a different
        // sort string, so the listener fires; tapping the urgent option again only dismisses.
        if (!TextUtils.equals(mSortMark, mSortBean.toSortString())) {
            if (this.onSortChangedListener != null) {
                onSortChangedListener?.run { onSortChanged(mSortBean) }
            }
        }
        mSortMark = mSortBean.toSortString()
        dismiss()
    }

    /**
     * Returns without showing anything when sortBean is null.
     */
    fun showAsDropDown(anchor: View, type: Int, sortBean: SortConfig?) {
        if (sortBean == null) return
        this.mSortBean = SortConfig(sortBean)
        mSortMark = sortBean.toSortString()

        // Dimming is skipped for a non-Activity context or a finishing activity; dismiss makes the
        // same check before restoring alpha.
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.alpha = 0.7f
            window.attributes = params
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        super.showAsDropDown(anchor)
        // Runs after showing so the buttons reflect the new config; a sortType that matches
        // neither option leaves the buttons as they were.
        updateSort()
    }

    fun showTop(anchor: View, sortBean: SortConfig?) {
        if (sortBean == null) return
        this.mSortBean = SortConfig(sortBean)
        mSortMark = sortBean.toSortString()
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.alpha = 0.7f
            window.attributes = params
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val location = intArrayOf(0, 0)
        var x = 0
        var y = 0
        anchor.getLocationOnScreen(location)
        x = location[0]
        y = location[1]
        // Placed at the left edge with its top 80dp above the anchor's screen top. For example, an
        // anchor at y=600px at density 2 puts the popup at 600-160=440px.
        showAtLocation(
            anchor, Gravity.TOP or Gravity.START, 0,
            y - DensityUtil.dp2px(80f)
        )
        updateSort()
    }

    /**
     * Checks the one button matching sortType and unchecks the others; a null or unknown sortType
     * changes nothing.
     */
    private fun updateSort() {
        if (TextUtils.equals(mSortBean.sortType, "UrgencyPripority")) {
            for (rb in mViews) {
                rb.isChecked = mSortUrgent == rb
            }
        } else if (TextUtils.equals(mSortBean.sortType, "FgdPripority")) {
            for (rb in mViews) {
                rb.isChecked = mSortOrder == rb
            }

        }
    }

    /**
     * Brings the host window back to full opacity, undoing the 0.7 alpha set by both show methods.
     */
    override fun dismiss() {
        if (mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.alpha = 1f
            window.attributes = params
        }
        super.dismiss()
    }
}
