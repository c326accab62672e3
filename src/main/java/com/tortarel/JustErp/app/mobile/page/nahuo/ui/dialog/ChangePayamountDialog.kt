/*
 * A centered dialog for editing a pay amount and its remark, which validates the input before
 * handing both back through OnActionListener. onCreate sizes the window, inflates the layout,
 * binds the views, prefills them from amount and remark, and sends every button click to onClick.
 * onClick either writes a fixed preset remark or validates the input. On a valid confirm it calls
 * the listener and then dismisses.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.view.FloatTextWatcher
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import java.math.BigDecimal

/**
 * origin is the baseline the edited amount is compared against, while amount and remark only
 * prefill the fields.
 */
class ChangePayamountDialog(
    context: Context,
    var origin: BigDecimal?,
    var amount: BigDecimal?,
    var remark: String?,
    var listener: ChangePayamountDialog.OnActionListener) : Dialog(context), View.OnClickListener {

    interface OnActionListener {
        fun onConfirm(amount: BigDecimal?, remark: String?)
    }

    private lateinit var mAmoutEt: EditText
    private lateinit var mRemarkEt: EditText

    private lateinit var mChagneBtn: View
    private lateinit var mManefactBtn: View

    private lateinit var mConfirmBtn: View
    private lateinit var mCancelBtn: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val attributes = window?.attributes
        // Division happens before multiplication, so a 1080-pixel screen gives 108 * 9 = 972 and a
        // 1085-pixel screen also gives 972.
        attributes?.width = ScreenUtil.getInstance(context).getScreenWidth() / 10 * 9
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.dialog_payamount_change_layout)

        mChagneBtn = findViewById(R.id.change_price)
        mManefactBtn = findViewById(R.id.jiagong_change)
        mChagneBtn.setOnClickListener(this)
        mManefactBtn.setOnClickListener(this)

        mAmoutEt = findViewById(R.id.price_tv)
        mAmoutEt.setText(DecimalUtil.getShowBigDecimal(amount))
        // Puts the cursor after the prefilled text so typing appends to it.
        mAmoutEt.setSelection(mAmoutEt.text.length)
        // The watcher is added after setText, so the prefilled value is not passed through it.
        mAmoutEt.addTextChangedListener(FloatTextWatcher(8, 2))


        mRemarkEt = findViewById(R.id.remark_tv)
        mRemarkEt.setText(remark)
        mRemarkEt.setSelection(mRemarkEt.text.length)

        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)
        // Consume the back key so the dialog can only be closed through its buttons
        setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // The inner return exits onKey with true for both the press and the release of the
                // back key; every other key returns false and gets default handling.
                return if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    return true
                } else {
                    false
                }
            }
        })
    }


    override fun onClick(v: View?) {
        if (v == mChagneBtn) {
            // Overwrites any typed remark with a preset text and moves the cursor to its end.
            mRemarkEt.setText("调价")
            mRemarkEt.setSelection(mRemarkEt.text.length)
        } else if (v == mManefactBtn) {
            mRemarkEt.setText("加工费")
            mRemarkEt.setSelection(mRemarkEt.text.length)
        } else if (v == mConfirmBtn) {
            val dbAmount = DecimalUtil.toBigDecimal(mAmoutEt.text.toString().trim())
            // Zero or negative amounts stop here and focus the amount field, so the listener never
            // receives them.
            if (DecimalUtil.smallerAndEqualZero(dbAmount)){
                DialogJst.showError(context, "请输入正确的金额", Toast.LENGTH_LONG)
                mAmoutEt.requestFocus()
                return
            }
            val remarkStr = mRemarkEt.text.toString().trim()
            // A changed amount requires a remark
            if (!DecimalUtil.equalTo(origin, dbAmount) && StringUtil.isEmpty(remarkStr)) {
                DialogJst.showError(context, "请填写备注", Toast.LENGTH_LONG)
                mRemarkEt.requestFocus()
                return
            }
            // The listener runs before dismiss, and only after both checks have passed.
            listener.onConfirm(dbAmount, mRemarkEt.text.toString().trim())
            dismiss()
        } else if (v == mCancelBtn) {
            // Cancel closes the dialog without calling the listener.
            dismiss()
        }
    }

}
