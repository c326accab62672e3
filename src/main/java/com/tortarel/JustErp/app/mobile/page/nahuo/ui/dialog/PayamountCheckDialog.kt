/*
 * A confirmation dialog for taking goods that shows the selected count and total amount. It can
 * open a sub-dialog to change the amount and remark, and another to attach bill photos. Their
 * callbacks update mAmout, mRemark and mPics, which are read when the user confirms. The listener
 * then receives the edited amount, or null if it is unchanged, plus the remark and photo list.
 * Back key and outside taps do not close it.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import java.math.BigDecimal

class PayamountCheckDialog(
    var mCtx: Activity,
    var count: Int?,
    var amount: BigDecimal?,
    var listener: OnActionListener
) : Dialog(mCtx), View.OnClickListener {
    private var mRemark: String = ""
    /**
     * The working amount. onCreate overwrites it from amount, and confirm compares it against
     * amount.
     */
    private var mAmout: BigDecimal? = BigDecimal.ZERO
    /**
     * The photo list starts empty, so the upload label first reads (0).
     */
    private var mPics: MutableList<String>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val params = window?.attributes
        params?.width = ScreenUtil.getInstance(context).screenWidth / 10 * 9
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.dialog_payamount_check_layout)

        // Keeps the original amount untouched for comparison; only this copy is changed by the
        // edit dialog.
        mAmout = DecimalUtil.toBigDecimal(amount)

        mContentView = findViewById(R.id.content_layout)
        mTipsView = findViewById<View>(R.id.result_tv) as TextView
        // The first text prints amount through plain string templating; after an edit the text is
        // rebuilt from mAmout via DecimalUtil.getShowBigDecimal. Html.fromHtml renders the font
        // colour tags.
        var contentHtml: String =
            "已选中<font color='#FF3600'>${count}</font>件, 共计<font color='#FF3600'>${amount}</font>元，是否确认拿货？"
        mTipsView.text = Html.fromHtml(contentHtml)
        mRemarkTv = findViewById<View>(R.id.remark_tv) as TextView
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)

        mChangePriceBtn = findViewById(R.id.modify_amount)
        mTakePhotoBtn = findViewById<View>(R.id.upload_bill) as TextView
        mTakePhotoBtn.text = "拍照上传底单(${mPics?.size})"

        mChangePriceBtn.setOnClickListener(this)
        mTakePhotoBtn.setOnClickListener(this)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)
        // Consuming every back key event leaves the buttons as the only way to close the dialog.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) return@OnKeyListener true
            false
        })
    }

    override fun onClick(v: View?) {
        if (v == mTakePhotoBtn) {
            // Passes the current list so earlier photos show again; the result replaces mPics with
            // a copy and refreshes the counter.
            PickupUploadBillDialog(mCtx, mPics ?: mutableListOf(), object : PickupUploadBillDialog.OnActionListener {
                override fun onConfirm(pics: List<String>) {
                    if (pics != null) {
                        mPics = pics.toMutableList()
                        mTakePhotoBtn.text = "拍照上传底单(${mPics?.size})"
                    }
                }

            }).show()
        } else if (v == mConfirmBtn) {
            // If mAmout still equals amount, null is sent to mean no change. For example, 100.00
            // untouched gives null, while an edit to 95 sends 95.
            var amount1: BigDecimal? = if (DecimalUtil.equalTo(mAmout, amount)) null else mAmout
            listener.onConfirm(amount1, mRemark, mPics)
            dismiss()
        } else if (v == mCancelBtn) {
            dismiss()
        } else if (v == mChangePriceBtn) {
            // The edit dialog gets the original amount plus the current edited amount and remark,
            // so repeated edits start from the last values.
            ChangePayamountDialog(
                mCtx,
                amount,
                mAmout,
                mRemark,
                object : ChangePayamountDialog.OnActionListener {
                    override fun onConfirm(amount: BigDecimal?, remark: String?) {
                        mAmout = amount
                        mRemark = remark ?: ""
                        // The remark label is only written here, so it stays at its layout text
                        // until an edit is confirmed.
                        mRemarkTv.text = "备注：${mRemark}"

                        var contentHtml: String =
                            "已选中<font color='#FF3600'>${count}</font>件, 共计<font color='#FF3600'>${DecimalUtil.getShowBigDecimal(
                                mAmout
                            )}</font>元，是否确认拿货？"
                        mTipsView.text = Html.fromHtml(contentHtml)

                    }
                }).show()
        }
    }

    interface OnActionListener {
        fun onConfirm(amount: BigDecimal?, remark: String?, pics: MutableList<String>?)
    }

    /**
     * Assigned in onCreate; onClick relies on them being bound already.
     */
    private lateinit var mContentView: View
    private lateinit var mTipsView: TextView
    private lateinit var mRemarkTv: TextView
    private lateinit var mChangePriceBtn: View
    private lateinit var mTakePhotoBtn: TextView
    private lateinit var mConfirmBtn: View
    private lateinit var mCancelBtn: View


}
