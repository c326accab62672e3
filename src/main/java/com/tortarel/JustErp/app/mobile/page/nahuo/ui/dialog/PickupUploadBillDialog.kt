/*
 * Shows a bottom-sheet dialog with a three-column grid of bill pictures and hands the final list
 * to OnActionListener on confirm. Picture additions and removals go out on EventBus as events
 * tagged with the host activity's identity hash. Incoming PicChooseEvents with the same tag
 * replace the list. The EventBus subscription opens in onCreate and closes in
 * onDetachedFromWindow. Outside touches and the back key cannot close the dialog, so only the two
 * buttons do.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PicAddEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PicChooseEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PicRemoveEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter.PicAdapter
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * des  自提上传单据图片选择
 */
class PickupUploadBillDialog(var mCtx: Activity, var mPics: List<String>, var listener: OnActionListener) : Dialog(mCtx, R.style.bottom_dialog), View.OnClickListener, PicAdapter.PicListener {
    private lateinit var mRvSkuPic: RecyclerView
    private lateinit var mConfirmBtn: View
    private lateinit var mCancelBtn: View
    /**
     * Built with the dialog so it already exists when onCreate attaches it and when events refresh
     * it.
     */
    private val mPicAdapter:PicAdapter = PicAdapter(mCtx)

    interface OnActionListener {
        fun onConfirm(pics: List<String>)
    }

    init {
        setCanceledOnTouchOutside(false)
        // The layout and window attributes are set at construction, before onCreate, so the dialog
        // is full width and anchored to the bottom on its first show.
        setContentView(R.layout.dialog_pickup_upload_bill_layout)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ScreenUtil.getInstance().screenHeight / 2
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRvSkuPic = findViewById(R.id.rv_sku_pic)
        mRvSkuPic.layoutManager = GridLayoutManager(mCtx, 3)
        mRvSkuPic.isNestedScrollingEnabled = false
        mRvSkuPic.adapter = mPicAdapter
        // Seeds the grid with the constructor's list; later changes replace or edit mPics and
        // refresh the adapter again.
        mPicAdapter.refreshData(mPics)

        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)

        // Returns true for every back-key event, down and up, so the key is consumed and cannot
        // dismiss the dialog.
        setOnKeyListener { dialog, keyCode, event -> event?.keyCode == KeyEvent.KEYCODE_BACK }

        // Registered here, when the dialog is first shown, and paired with the unregister in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this)
        mPicAdapter.setListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handPicsEvent(event: PicChooseEvent) {
        // The tag is the activity's identity hash as a string, so events meant for another
        // activity's dialog are ignored.
        if (!StringUtil.equals(event.tag, System.identityHashCode(mCtx).toString())) {
            return
        }
        // A null pics list leaves the current pictures untouched; a non-null one replaces mPics
        // and the grid.
        event.pics?.let {
            mPics = it
            mPicAdapter.refreshData(it)
        }
    }

    override fun onClick(v: View?) {
        if (v == mConfirmBtn) {
            // Passes the list as it stands after any chosen or removed pictures, then closes the
            // dialog.
            listener.onConfirm(mPics)
            dismiss()
        } else if (v == mCancelBtn) {
            dismiss()
        }
    }

    override fun onAddPic() {
        // Only announces the request with this activity's tag; the grid changes when a matching
        // PicChooseEvent comes back.
        EventBus.getDefault().post(PicAddEvent(System.identityHashCode(mCtx).toString()))
    }

    /**
     * Edits mPics in place, redraws the grid, then reports the removed url under the same tag.
     */
    override fun onPicRemove(url: String?) {
        (mPics as MutableCollection<String?>).remove(url)
        mPicAdapter.refreshData(mPics)
        EventBus.getDefault().post(PicRemoveEvent(System.identityHashCode(mCtx).toString(), url))
    }

    companion object {
        val PIC_MAX_NUM = 10
    }
}
