/*
 * Shows a dropdown menu of CommonPopItemBean rows in a RecyclerView inside a PopupWindow, either
 * as a plain drop-down under an anchor or as a full-width card with an arrow pointing at the
 * anchor. init() inflates the layout and builds the adapter, so the choice mode and selected id
 * must be set before it runs. setData must supply the same list the adapter shows, because mData
 * turns a clicked position into an id and an item for the listener. Every show path except showX
 * dims the host Activity window to alpha 0.7, and dismiss() puts it back to 1.
 */
package com.tortarel.JustErp.common.ui.commonpop

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.common.ui.R
import com.tortarel.JustErp.common.ui.commonpop.witharrow.CommonPopItemDecoration
import com.tortarel.JustErp.common.util.ScreenUtils
import com.scwang.smartrefresh.layout.util.DensityUtil

class CommonMenuPop constructor(private val mContext: Context) : PopupWindow(mContext),
    CommonPopItemAdapter.onItemClickedListener {
    private lateinit var mArrowIV: ImageView
    private lateinit var mCardLayout: View
    private lateinit var mContentView: View
    private lateinit var mAdapter: CommonPopItemAdapter
    /**
     * Assigned in the init block, then replaced by setData; onItemClick, reset and getIndexById
     * index into it with adapter positions.
     */
    private var mData: List<CommonPopItemBean>
    /**
     * When null, a click only dismisses the popup and reset only refreshes the adapter.
     */
    private var mListener: onPopItemClickListener? = null
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Read only by init() when the adapter is created, so changing it later does not affect the
     * current adapter.
     */
    @ChoiceMode
    var choiceMode: Long = TYPE_NORMAL

    fun setOnPopItemClickedListener(listener: onPopItemClickListener) {
        this.mListener = listener
    }

    /**
     * Runs init() a second time after the primary constructor, rebuilding the content view and the
     * adapter with the given mode and selected id.
     */
    constructor(context: Context, @ChoiceMode choiceMode: Long, defaultSelectId: Int) : this(context) {
        this.choiceMode = choiceMode
        this.defaultSelectedId = defaultSelectId
        init()
    }

    init {
        init()
        this.mData = ArrayList()
    }

    /**
     * Holds the id that reset() reselects; it is set by this constructor, reset(id) and
     * setDefaultSelectId.
     */
    private var defaultSelectedId: Int = -1

    private fun init() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.mContentView =
            inflater.inflate(R.layout.pop_common_layout, null)
        this.contentView = this.mContentView
        this.isFocusable = true
        this.isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())
        this.mArrowIV = this.mContentView.findViewById(R.id.arrow_iv)
        this.mCardLayout = this.mContentView.findViewById(R.id.card_layout)
        this.mRecyclerView = this.mContentView.findViewById(R.id.pop_item_rv)
        this.mRecyclerView.layoutManager = LinearLayoutManager(
            this.mContext
        )

        this.mAdapter = CommonPopItemAdapter(this.mContext, choiceMode)

        this.mAdapter.selectedId = defaultSelectedId

        this.mRecyclerView.adapter = this.mAdapter
        this.mAdapter.setOnItemClickedListener(this)
    }

    override fun onItemClick(position: Int) {
        if (mListener != null) {
            // The position is used directly as an index into mData, so mData must hold the same
            // rows the adapter shows.
            mListener!!.onPopItemClick(position, mData[position].id, mData[position])
        }
        dismiss()
    }

    /**
     * Below API 23 it switches to a 150dp drop-down; otherwise it shows a full-width popup placed
     * with absolute screen coordinates.
     */
    fun showWithArrow(achorView: View) {
        if (Build.VERSION.SDK_INT < 23) {
            showWithArrowBefore23(achorView)
            return
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        if (mContext != null && mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val attrs = window.attributes
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.height = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.alpha = 0.7f
            window.attributes = attrs
        }
        // The count check stops each new show from adding another divider decoration.
        if (mRecyclerView.itemDecorationCount == 0) mRecyclerView.addItemDecoration(CommonPopItemDecoration())
        mArrowIV.visibility = View.VISIBLE
        mArrowIV.setBackgroundResource(R.drawable.icon_arrow_white_top)
        mCardLayout.setBackgroundResource(R.drawable.white_cornor_bg)
        val dp = ScreenUtils.dp2px( 3f)
        mCardLayout.setPadding(dp, dp, dp, dp)
        val params = mCardLayout.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.leftMargin = ScreenUtils.dp2px( 10f)
        params.rightMargin = ScreenUtils.dp2px( 10f)
        mCardLayout.layoutParams = params

        val anchorLoc = IntArray(2)
        achorView.getLocationOnScreen(anchorLoc)
        val x = anchorLoc[0]
        val y = anchorLoc[1]
        // Centers the arrow under the anchor. For example, with an anchor at x=900 that is 96px
        // wide and a 24px arrow, the left margin is 900 + (96 - 24) / 2 = 936.
        val arrowLeft: Int = x + (achorView.measuredWidth - mContext.resources.getDimension(R.dimen.common_pop_arrow_width)
            .toInt()) / 2

        // Uses the space left of the arrow's right edge as the right margin. On a 1080px screen
        // this gives 1080 - 936 - 24 = 120.
        val arrowRight: Int = ScreenUtils.getScreenWidth( mContext) - arrowLeft - mContext.resources.getDimension(R.dimen.common_pop_arrow_width)
            .toInt()
        val l1 = mArrowIV.layoutParams as RelativeLayout.LayoutParams
        l1.leftMargin = arrowLeft
        l1.rightMargin = arrowRight
        mArrowIV.layoutParams = l1

        // The y offset assumes a toolbar fixed at 50dp and lifts the popup by the arrow height
        // plus 2dp, so the arrow tip meets the anchor's position.
        showAtLocation(
            achorView,
            Gravity.END or Gravity.TOP,
            0,
            y + getToolBarHeight() - mContext.resources.getDimension(R.dimen.common_pop_arrow_height).toInt() - ScreenUtils.dp2px( 2f)
        )
        excuteAnimation()
    }

    private fun showWithArrowBefore23(achorView: View) {
        if (mContext != null && mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val attrs = window.attributes
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.height = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.alpha = 0.7f
            window.attributes = attrs
        }
        width = ScreenUtils.dp2px(mContext, 150f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        mArrowIV.visibility = View.VISIBLE
        mArrowIV.setBackgroundResource(R.drawable.icon_arrow_white_top)

        val anchorLoc = IntArray(2)
        achorView.getLocationOnScreen(anchorLoc)
        val x = anchorLoc[0]
        val y = anchorLoc[1]
        val arrowLeft: Int = x + (achorView.measuredWidth - mContext.resources.getDimension(R.dimen.common_pop_arrow_width)
            .toInt()) / 2
        val arrowRight: Int = ScreenUtils.getScreenWidth( mContext) - arrowLeft - mContext.resources.getDimension(R.dimen.common_pop_arrow_width)
            .toInt()
        val l1 = mArrowIV.layoutParams as RelativeLayout.LayoutParams
        l1.leftMargin = arrowLeft
        l1.rightMargin = arrowRight
        mArrowIV.layoutParams = l1

        val l = mCardLayout.layoutParams as RelativeLayout.LayoutParams
        l.width = ViewGroup.LayoutParams.MATCH_PARENT
        mCardLayout.layoutParams = l

        super.showAsDropDown(achorView)
    }

    /**
     * Sends the framework's one-argument call to the overload below, so the popup always takes the
     * anchor's width.
     */
    override fun showAsDropDown(anchor: View) {
        showAsDropDown(anchor, true, 0)
    }

    /**
     * Skips the window dimming and the width setup, showing the popup with whatever size it
     * already has.
     */
    fun showX(anchor: View) {
        super.showAsDropDown(anchor)
    }

    fun showAsDropDown(anchor: View, limitWH: Boolean? = true, marginRight: Int? = 0) {
        if (mContext != null && mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val attrs = window.attributes
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.height = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.alpha = 0.7f
            window.attributes = attrs
        }
        // -2 is WRAP_CONTENT. With limitWH, both the popup and the card take the anchor's measured
        // width, which is 0 if the anchor has not been measured yet.
        width = if (limitWH == true) anchor.measuredWidth else -2
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val params = mCardLayout.layoutParams as RelativeLayout.LayoutParams
        params.width = if (limitWH == true) anchor.measuredWidth else -2

        params.rightMargin = marginRight ?: 0

        mCardLayout.layoutParams = params
        super.showAsDropDown(anchor)
    }

    override fun dismiss() {
        if (mContext != null && mContext is Activity && !mContext.isFinishing) {
            val window = mContext.window
            val attrs = window.attributes
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.height = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.alpha = 1f
            window.attributes = attrs
        }
        super.dismiss()
    }

    /**
     * Makes id the new default, redraws the list and reports it to the listener as if it were
     * clicked, without dismissing. Any error, such as an empty mData, is caught and printed.
     */
    fun reset(id : Int) {
        try {
            defaultSelectedId = id
            mAdapter.selectedId = defaultSelectedId
            mAdapter.notifyDataSetChanged()
            if (mListener != null) {
                // Since getIndexById falls back to 0, an id missing from mData reports position 0
                // and the first item but still passes the requested id. With ids [5,7,9], reset(4)
                // reports (0, 4, item 5).
                mListener!!.onPopItemClick(getIndexById(defaultSelectedId), defaultSelectedId, mData.get(getIndexById(defaultSelectedId)))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Same as reset(id), but it reselects the stored default instead of replacing it.
     */
    fun reset() {
        try {
            mAdapter.selectedId = defaultSelectedId
            mAdapter.notifyDataSetChanged()
            if (mListener != null) {
                mListener!!.onPopItemClick(getIndexById(defaultSelectedId), defaultSelectedId, mData.get(getIndexById(defaultSelectedId)))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Linear search that returns the first matching index. A missing id also gives 0, which looks
     * the same as a match at position 0.
     */
    fun getIndexById(id: Int): Int {
        var index = 0
        for (i in 0 until mData.size) {
            if (id == mData[i].id) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * Shares the same list reference with the adapter, so positions and lookups stay in line.
     */
    fun setData(list: List<CommonPopItemBean>) {
        this.mData = list
        this.mAdapter.setData(list)
    }
    /**
     * Unlike reset, this neither redraws the list nor calls the listener.
     */
    fun setDefaultSelectId(id:Int){
        this.defaultSelectedId=id
        this.mAdapter.selectedId=id
    }
    /**
     * Fixed at 50dp rather than measured from an actual toolbar.
     */
    private fun getToolBarHeight(): Int {
        return DensityUtil.dp2px( 50f)
    }

    private fun excuteAnimation() {
    }

    interface onPopItemClickListener {
        fun onPopItemClick(position: Int, id: Int, item: CommonPopItemBean)
    }


    @Retention(
        AnnotationRetention.SOURCE
    )
    /**
     * Source-only marker with no value constraint; the values in use are the two Long constants
     * below.
     */
    annotation class ChoiceMode

    companion object {
        const val TYPE_NORMAL = 0L
        const val TYPE_SINGLE_CHOICE = 1L
    }
}
