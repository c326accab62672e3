/*
 * Lets the user set a sent quantity from 0 to maxQty and, on confirm, reports the shortfall
 * (maxQty minus sent) to a listener. The edit text holds the sent quantity and the label shows the
 * shortfall. Typing is handled by the watcher, and the minus and plus buttons step the quantity;
 * every one of these paths ends in setLackQtyText, which stores mLackCount and rewrites both
 * views. The views are lateinit, so onCreate must run before any click or text change.
 */
package com.tortarel.JustErp.app.mobile.page.order.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil

class HourupLackDialog(context: Context,
                       var lackQty: Int,
                       var maxQty: Int,
                       var lackCountLinstener: OnLackCountLinstener) : Dialog(context), View.OnClickListener {

    private lateinit var mSendQtyEt: EditText
    private lateinit var mSendQtyTv: TextView
    private lateinit var mMinBtn: View
    private lateinit var mPlusBtn: View
    private lateinit var mConfirmBtn: View
    private lateinit var mCancelBtn: View
    /**
     * The last shortfall written by setLackQtyText or the watcher; confirm sends exactly this
     * value.
     */
    private var mLackCount: Int = 0


    val watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Typed values that DecimalUtil.greaterThan reports above maxQty give a shortfall of
            // 0; otherwise the shortfall is maxQty minus the trimmed text, e.g. maxQty 10 and
            // typed 7 give 3.
            if (DecimalUtil.greaterThan(s, maxQty)) {
                mLackCount = 0
            } else {
                mLackCount = maxQty - StringUtil.toInt(mSendQtyEt.text.toString().trim())
            }

            // The watcher detaches itself while setLackQtyText calls setText, since that call
            // would otherwise re-enter afterTextChanged without end.
            mSendQtyEt.removeTextChangedListener(this)

            setLackQtyText(mLackCount.toString())

            mSendQtyEt.setSelection(mSendQtyEt.text.length)

            mSendQtyEt.addTextChangedListener(this)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hourup_lack_layout)
        val window = this.window
        if (null != window) {
            window.setBackgroundDrawable(ColorDrawable(0x00000000))

            val layoutParams: WindowManager.LayoutParams = window.attributes
            // Integer division runs first, so a 1080 px wide screen gives 1080 / 5 * 4 = 864.
            layoutParams.width = ScreenUtil.getInstance(context).screenWidth / 5 * 4
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        mSendQtyEt = findViewById<EditText>(R.id.lack_et)
        mSendQtyEt.setText((maxQty - lackQty).toString())
        // The watcher is attached after the first setText, so that setText does not fire it.
        mSendQtyEt.addTextChangedListener(watcher)

        mSendQtyTv = findViewById<TextView>(R.id.send_qty_tv)

        mMinBtn = findViewById<View>(R.id.btn_min)
        mMinBtn.setOnClickListener(this)


        mPlusBtn = findViewById<View>(R.id.btn_plus)
        mPlusBtn.setOnClickListener(this)


        mConfirmBtn = findViewById<View>(R.id.btn_confirm)
        mCancelBtn = findViewById<View>(R.id.btn_cancel)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)

        // This setText fires the watcher, which recomputes the same shortfall from the text and
        // rewrites it once more while detached.
        setLackQtyText(lackQty.toString())
    }

    override fun onClick(v: View?) {
        // If the sent quantity would drop below 0, checkQtyInvalid resets the shortfall to maxQty
        // instead; e.g. sent 0 and maxQty 10 give a shortfall of 10.
        if (v == mMinBtn) {
            var qty = getQty()
            if (checkQtyInvalid(qty - 1)) {
                return
            }
            qty--
            setLackQtyText((maxQty - qty).toString())
        } else if (v == mPlusBtn) {
            // A sent quantity above maxQty is rejected and the shortfall becomes 0.
            val qty = getQty() + 1
            if (checkQtyInvalid(qty)) {
                return
            }
            setLackQtyText((maxQty - qty).toString())
        } else if (v == mConfirmBtn) {
            lackCountLinstener.onLackCount(mLackCount)
            dismiss()
        } else if (v == mCancelBtn) {
            dismiss()
        }

    }

    /**
     * Characters at or below a space are trimmed from both ends. Empty text counts as 1, so minus
     * then gives 0 and plus gives 2.
     */
    private fun getQty(): Int {
        val sequence = mSendQtyEt.text.toString()
        var st = 0
        var end = sequence.length - 1
        var isFirstFound = false
        while (st <= end) {
            val charIndex = if (isFirstFound) end else st
            val match = sequence[charIndex] <= ' '
            if (!isFirstFound) {
                if (!match) {
                    isFirstFound = true
                } else {
                    st++
                }
            } else {
                if (!match) {
                    break
                } else {
                    end--
                }
            }
        }
        var lack = sequence.subSequence(st, end + 1).toString()
        if (StringUtil.isEmpty(lack)) {
            lack = "1"
        }
        return StringUtil.toInt(lack)
    }


    /**
     * On an out-of-range value the display is already clamped before this returns true.
     */
    private fun checkQtyInvalid(qty: Int): Boolean {
        if (qty < 0) {
            setLackQtyText(maxQty.toString())
            return true
        }
        if (qty > maxQty) {
            setLackQtyText("0")
            return true
        }
        return false
    }

    /**
     * The edit text gets maxQty minus the shortfall, and the label shows the shortfall in red via
     * Html.fromHtml.
     */
    private fun setLackQtyText(lack: String) {
        mLackCount = StringUtil.toInt(lack)
        mSendQtyEt.setText((maxQty - mLackCount).toString())
        if (StringUtil.isNotEmpty(lack)) {
            mSendQtyEt.setSelection(mSendQtyEt.text.length)
        }
        mSendQtyTv.setText(Html.fromHtml("缺货数：<font color='#FF3600'>${mLackCount}</font>"))

    }

    /**
     * Called on confirm with the shortfall.
     */
    interface OnLackCountLinstener {
        fun onLackCount(count: Int)
    }


}
