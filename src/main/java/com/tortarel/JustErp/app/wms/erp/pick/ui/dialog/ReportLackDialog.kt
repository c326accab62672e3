/*
 * Asks for a quantity and passes it to an OnLackCountLinstener only when it lies between 1 and
 * maxQty. onCreate sizes the window like the other near-full-screen dialogs, binds the input and
 * three buttons, and makes the keyboard's Enter or Done press the confirm button, so both paths go
 * through onClick and checkNum. A rejected number plays a tip sound, shows a toast and keeps the
 * dialog open.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.widget.EditText
import android.widget.TextView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.utils.DisplayUtil

class ReportLackDialog  constructor(
    context: Context,
    var maxQty: Int,
    var lackCountLinstener: OnLackCountLinstener
) : Dialog(context, R.style.AlertNoActionBar) , View.OnClickListener {

    private lateinit var mInput:EditText
    private lateinit var mCancelBtn:View
    private lateinit var mConfirmBtn:View
    private lateinit var mCloseBtn:View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ScreenUtil.getInstance(this!!.context).getScreenHeight() - DisplayUtil.dip2px(context, 20f) * 2
        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.dialog_reportlack_layout)

        mInput = findViewById(R.id.tv_lack_number)
        mCancelBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn = findViewById(R.id.btn_commit)
        mCloseBtn = findViewById(R.id.iv_cancel)

        mCancelBtn.setOnClickListener(this)
        mConfirmBtn.setOnClickListener(this)
        mCloseBtn.setOnClickListener(this)

        // Returns true for every editor action, so the input consumes all of them, not just the
        // ones that trigger confirm.
        mInput.setOnEditorActionListener(TextView.OnEditorActionListener {textView: TextView, actionId: Int, keyEvent: KeyEvent? ->
            if (isKeyEnter(actionId, keyEvent)) {
                mConfirmBtn.performClick()
                return@OnEditorActionListener true
            }
            true
        })
    }

    /**
     * Accepts action ids 0, 66, 23 or IME_ACTION_DONE, and only with no key event or an ACTION_UP
     * event, so a key that sends both down and up confirms once; actionId 0 with ACTION_DOWN gives
     * false.
     */
    fun isKeyEnter(keycode: Int, event: KeyEvent?): Boolean {
        return if (keycode == 0 || keycode == 66 || keycode == 23 || keycode == IME_ACTION_DONE) {
            if (event == null || event.action === KeyEvent.ACTION_UP) {
                true
            } else false
        } else false
    }

    override fun onClick(v: View?) {
        if (v == mCloseBtn) {
            dismiss()
        } else if(v==mCancelBtn){
            dismiss()
        }else if(v==mConfirmBtn){
            if(checkNum()){
                // Parses the same trimmed text that checkNum just accepted, so the listener gets
                // the validated value.
                lackCountLinstener.onLackCount(StringUtil.toInt(mInput.text.trim().toString()))
                dismiss()
            }
        }
    }


    private fun checkNum():Boolean{
        val num:Int=StringUtil.toInt(mInput.text.trim().toString())
        // With maxQty 5, inputs 1 to 5 pass and 0 or 6 fail; a maxQty of 0 or less rejects every
        // input.
        if(num>0&&num<=maxQty){
            return true
        }else{
            SoundUtil.getInstance().playTip()
            ToastUtil.getInstance().showToast("请输入正确的数量")
        }
        return false
    }
    interface OnLackCountLinstener{
        fun onLackCount(count:Int)
    }
}
