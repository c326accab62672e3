/*
 * Shows a full-width drop-down sort menu. Its radio buttons pick a sort field and a direction,
 * which are kept in a SortBean; the fields are default, bin, order and plan, plus lack for type 2.
 * showAsDropDown builds a working bean from the caller's one, records its sort string as a mark,
 * dims the host activity and syncs the buttons through updateSort. onClick checks the tapped
 * button, writes the field and mode into the working bean, tells the listener only when the sort
 * string differs from the mark, then closes the popup. dismiss restores the activity's full
 * opacity.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.buhuo.model.SortBean
import com.tortarel.JustErp.lib.logic.util.ViewUtil

/**
 * Callers should use the three-argument showAsDropDown, because the inherited overloads skip
 * building the bean, dimming the activity and syncing the buttons.
 */
class AddStockSortPop : PopupWindow, View.OnClickListener {

    private val mContext: Context
    private lateinit var mRootView: View

    // type 2 shows the lack sort item
    private var mType = 0

    private lateinit var mSortDefault: RadioButton
    private lateinit var mBinTV: TextView
    private lateinit var mBinUp: RadioButton
    private lateinit var mBinDown: RadioButton
    private lateinit var mOrderTV: TextView
    private lateinit var mOrderUp: RadioButton
    private lateinit var mOrderDown: RadioButton
    private lateinit var mPlanTV: TextView
    private lateinit var mPlanUp: RadioButton
    private lateinit var mPlanDown: RadioButton
    private lateinit var mLackItem: View
    private lateinit var mLackTV: TextView
    private lateinit var mLackUp: RadioButton
    private lateinit var mLackDown: RadioButton

    /**
     * Holds every clickable radio button so onClick and updateSort can clear or check them
     * together. The lack pair stays in the list even while its row is hidden.
     */
    private val mViews = ArrayList<RadioButton>()

    /**
     * The working bean that clicks edit. Each show replaces it with a bean built from the caller's
     * one.
     */
    private var mSortBean = SortBean()
    /**
     * The sort string last shown or reported. onClick compares the new choice against it to decide
     * whether anything changed.
     */
    private var mSortMark = ""

    private var onSortChangedListener: OnSortChangedListener? = null
    fun setOnSortChangedListener(listener: OnSortChangedListener?) {
        this.onSortChangedListener = listener
    }


    /**
     * When the context is an Activity, its window is dimmed while the popup is open. Any other
     * context simply skips the dimming.
     */
    constructor(mContext: Context) : super(mContext) {
        this.mContext = mContext
        initPop()
    }

    private fun initPop() {
        val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mRootView = layoutInflater.inflate(R.layout.pop_addstock_sort_layout, null)
        contentView = mRootView

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // With focus, outside touches enabled and a background drawable set, a tap outside the
        // popup dismisses it through the overridden dismiss.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())

        mSortDefault = mRootView.findViewById(R.id.sort_default)
        mBinTV = mRootView.findViewById(R.id.bin_tv)
        mBinUp = mRootView.findViewById(R.id.bin_up)
        mBinDown = mRootView.findViewById(R.id.bin_down)
        mOrderTV = mRootView.findViewById(R.id.order_tv)
        mOrderUp = mRootView.findViewById(R.id.order_up)
        mOrderDown = mRootView.findViewById(R.id.order_down)
        mPlanTV = mRootView.findViewById(R.id.plan_tv)
        mPlanUp = mRootView.findViewById(R.id.plan_up)
        mPlanDown = mRootView.findViewById(R.id.plan_down)
        mLackItem = mRootView.findViewById(R.id.lack_item)
        mLackTV = mRootView.findViewById(R.id.lack_tv)
        mLackUp = mRootView.findViewById(R.id.lack_up)
        mLackDown = mRootView.findViewById(R.id.lack_down)

        mViews.add(mSortDefault)
        mViews.add(mBinUp)
        mViews.add(mBinDown)
        mViews.add(mOrderUp)
        mViews.add(mOrderDown)
        mViews.add(mPlanUp)
        mViews.add(mPlanDown)
        mViews.add(mLackUp)
        mViews.add(mLackDown)
        for (radioButton in mViews) {
            radioButton.setOnClickListener(this)
            ViewUtil.setRightBtnImg(radioButton, 5, 0,10, 14)
        }
    }

    override fun onClick(view: View) {
        // Checked state is managed by hand, so afterwards only the tapped button is checked across
        // all rows.
        for (radioButton in mViews) {
            radioButton.isChecked = (view == radioButton)
        }

        mBinTV.isSelected = false
        mOrderTV.isSelected = false
        mPlanTV.isSelected = false

        if (view == mSortDefault) {
            mSortBean.sortType = "default"
            mSortBean.sortMode = 0
        } else if (view == mBinUp || view == mBinDown) {
            mBinTV.isSelected = true
            mSortBean.sortType = "bin"
            // Down maps to mode 1 and up to mode 2, the same mapping updateSort reads back. For
            // example, tapping order-down gives type "order" and mode 1.
            mSortBean.sortMode = if (view == mBinDown) 1 else 2
        } else if (view == mOrderUp || view == mOrderDown) {
            mOrderTV.isSelected = true
            mSortBean.sortType = "order"
            mSortBean.sortMode = if (view == mOrderDown) 1 else 2
        } else if (view == mPlanUp || view == mPlanDown) {
            mPlanTV.isSelected = true
            mSortBean.sortType = "plan"
            mSortBean.sortMode = if (view == mPlanDown) 1 else 2
        } else if (view == mLackUp || view == mLackDown) {
            mLackTV.isSelected = true
            mSortBean.sortType = "lack"
            mSortBean.sortMode = if (view == mLackDown) 1 else 2
        }

        // Example: if the popup was shown with bin mode 2 and the user taps bin-up, the string is
        // unchanged, so no callback fires but the popup still closes.
        if (TextUtils.equals(mSortMark, mSortBean.toSortString()) == false) {
            onSortChangedListener?.onSortChanged(mSortBean)
        }
        // The mark is updated after the comparison, so it always holds the latest choice.
        mSortMark = mSortBean.toSortString()

        dismiss()
    }

    fun showAsDropDown(anchor: View, type: Int, sortBean: SortBean?) {
        // A null bean means the popup is not shown and its state is left as it was.
        if (sortBean == null) {
            return
        }

        this.mType = type
        mSortBean = SortBean(sortBean)
        mSortMark = sortBean.toSortString()

        // Dims the host window to 0.7 alpha while the popup is open. The isFinishing check skips
        // this for an activity that is closing.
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
        // Buttons are synced after the popup is shown. mType must already be set at this point
        // because it decides whether the lack row is visible.
        updateSort()
    }

    /**
     * Rebuilds the label highlights and checked buttons from mSortBean alone, with nothing carried
     * over from the previous show.
     */
    private fun updateSort() {
        mBinTV.isSelected = false
        mOrderTV.isSelected = false
        mPlanTV.isSelected = false
        mLackTV.isSelected = false

        when (mType) {
            2 -> {
                mLackItem.visibility = View.VISIBLE
            }
            else -> {
                mLackItem.visibility = View.GONE
            }
        }

        for (radioButton in mViews) {
            radioButton.isChecked = false
        }

        // If the sort type matches none of these branches, every button is left unchecked and
        // every label unselected.
        if (TextUtils.equals(mSortBean.sortType, "default")) {
            mSortDefault.isChecked = true
        } else if (TextUtils.equals(mSortBean.sortType, "bin")) {
            mBinTV.isSelected = true
            // A sortMode other than 1 or 2 leaves this group's buttons unchecked.
            if (mSortBean.sortMode == 2) {
                mBinUp.isChecked = true
                mBinDown.isChecked = false
            } else if (mSortBean.sortMode == 1) {
                mBinUp.isChecked = false
                mBinDown.isChecked = true
            }
        } else if (TextUtils.equals(mSortBean.sortType, "order")) {
            mOrderTV.isSelected = true
            if (mSortBean.sortMode == 2) {
                mOrderUp.isChecked = true
                mOrderDown.isChecked = false
            } else if (mSortBean.sortMode == 1) {
                mOrderUp.isChecked = false
                mOrderDown.isChecked = true
            }
        } else if (TextUtils.equals(mSortBean.sortType, "plan")) {
            mPlanTV.isSelected = true
            if (mSortBean.sortMode == 2) {
                mPlanUp.isChecked = true
                mPlanDown.isChecked = false
            } else if (mSortBean.sortMode == 1) {
                mPlanUp.isChecked = false
                mPlanDown.isChecked = true
            }
        } else if (TextUtils.equals(mSortBean.sortType, "lack")) {
            mLackTV.isSelected = true
            if (mSortBean.sortMode == 2) {
                mLackUp.isChecked = true
                mLackDown.isChecked = false
            } else if (mSortBean.sortMode == 1) {
                mLackUp.isChecked = false
                mLackDown.isChecked = true
            }
        }
    }

    /**
     * Restores alpha to 1 whenever the popup is dismissed, whether by a click or an outside tap,
     * so the activity does not stay dimmed.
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

    /**
     * onClick calls this with the popup's working bean, and only when the sort string has changed.
     */
    interface OnSortChangedListener {
        fun onSortChanged(sortBean: SortBean)
    }
}
