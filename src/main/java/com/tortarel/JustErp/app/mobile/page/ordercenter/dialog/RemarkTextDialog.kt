/*
 * Shows a remark in a dialog that closes only through its close icon; the text is fixed at
 * construction and copied into the view when the layout is created.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.R

class RemarkTextDialog(val mContext: Context, private val mText: String?) :
    Dialog(mContext, R.style.Theme_dialog), View.OnClickListener {

    private lateinit var mIvClose: ImageView
    private var mTvRemark: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_remark_text)
        initView()
    }

    private fun initView() {
        mIvClose = findViewById(R.id.iv_close)
        mTvRemark = findViewById(R.id.tv_remark)

        mIvClose.setOnClickListener(this)
        // A null mText leaves the view empty, and the text is applied only here, so it cannot
        // change after creation.
        mTvRemark!!.setText(mText)
    }

    override fun onClick(v: View?) {
        if (v == mIvClose) {
            dismiss()
        }
    }
}
