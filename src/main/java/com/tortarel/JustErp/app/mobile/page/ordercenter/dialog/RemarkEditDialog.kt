/*
 * Shows a modal editor for a remark and hands the typed text to a registered callback when the
 * user confirms. Text given through setText before the dialog is created is held in mText and
 * applied by initView once the layout is inflated. Later calls write straight into the field and
 * force the soft keyboard open. Close and cancel only dismiss, while confirm reports the text and
 * then dismisses.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil

class RemarkEditDialog(val mContext: Context) : Dialog(mContext, R.style.Theme_dialog),
    View.OnClickListener {

    private var mEtRemark: EditText? = null
    private var mCallBack: CallBack? = null
    /**
     * Holds the latest text so that a value set before onCreate survives until the EditText
     * exists.
     */
    private var mText: String? = null

    private lateinit var mIvClose: ImageView
    private lateinit var mTvCancel: TextView
    private lateinit var mTvSure: TextView

    fun setCallBack(callback: CallBack) {
        mCallBack = callback
    }

    interface CallBack {
        fun onCommit(text: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_remark_edit)
        initView()
    }

    private fun initView() {
        mIvClose = findViewById(R.id.iv_close)
        mEtRemark = findViewById(R.id.et_remark)
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvSure = findViewById(R.id.tv_sure)

        mIvClose.setOnClickListener(this)
        mTvCancel.setOnClickListener(this)
        mTvSure.setOnClickListener(this)

        // Limit the input box to three fifths of the screen height
        val screenHeight = ScreenUtil.getInstance(mContext).screenHeight
        // Integer division runs first, so a 1920-pixel screen gives 1920 / 5 = 384, then 384 * 3 =
        // 1152.
        mEtRemark!!.maxHeight = screenHeight / 5 * 3

        setText(mText)
    }

    fun setText(text: String?) {
        mText = text
        // Before onCreate the field is still null, so only mText is stored and initView applies it
        // later.
        if (mEtRemark != null) {
            mEtRemark!!.setText(text)
            if (text != null) {
                mEtRemark!!.setSelection(text.length)
            }
            mEtRemark!!.requestFocus()
            window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    override fun onClick(v: View?) {
        if (v == mTvCancel || v == mIvClose) {
            dismiss()
        } else if (v == mTvSure) {
            mText = mEtRemark?.text.toString()
            mCallBack?.onCommit(mText.toString())
            dismiss()
        }
    }
}
