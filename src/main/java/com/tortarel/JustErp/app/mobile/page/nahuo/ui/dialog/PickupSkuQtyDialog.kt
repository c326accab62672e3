/*
 * Lets the user pick a send quantity between 0 and maxQty, and keeps a lack count equal to maxQty
 * minus that quantity. The edit text starts at maxQty minus lackQty. The minus and plus buttons
 * step the quantity, and typed text is turned into a lack count by the text watcher. Every path
 * writes through setLackQtyText, which stores mLackCount and rewrites both the edit text and the
 * label. Confirm hands the current mLackCount to the listener.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil

class PickupSkuQtyDialog(context: Context, var lackQty: Int, var maxQty: Int, var lackCountLinstener: OnLackCountLinstener)
    : Dialog(context), View.OnClickListener {
    private lateinit var mSendQtyEt: EditText
    private lateinit var mSendQtyTv: TextView
    private lateinit var mCancelBtn: View
    private lateinit var mConfirmBtn: View
    private lateinit var mMinBtn: View
    private lateinit var mPlusBtn: View
    /**
     * Holds the value that confirm delivers. It is written by setLackQtyText and by the watcher.
     */
    private var mLackCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pickup_skuqty_layout)

        val window = window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))
            val lp = window.attributes
            lp.width = ScreenUtil.getInstance(context).screenWidth / 5 * 4
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        mSendQtyEt = findViewById(R.id.lack_et)
        // For example, maxQty 10 and lackQty 3 give "7". The watcher is added after this call, so
        // this first setText does not trigger it.
        mSendQtyEt.setText((maxQty - lackQty).toString())
        mSendQtyEt.addTextChangedListener(watcher)
        mSendQtyTv = findViewById(R.id.send_qty_tv)
        mMinBtn = findViewById(R.id.btn_min)
        mMinBtn.setOnClickListener(this)
        mPlusBtn = findViewById(R.id.btn_plus)
        mPlusBtn.setOnClickListener(this)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)
        // This setText does trigger the watcher, which recomputes the same lack count and sets the
        // label.
        setLackQtyText(lackQty.toString())
    }

    override fun onClick(v: View?) {
        if (v === mMinBtn) {
            val currentQty = qty
            // When the quantity is 0, the step gives -1. checkQtyInvalid then sets the lack to
            // maxQty, and the click stops there.
            if (checkQtyInvalid(currentQty - 1)) return
            // For example, with maxQty 10 and the current qty 7, the new lack is 10 - 6 = 4, and
            // the text becomes "6".
            setLackQtyText((maxQty - (currentQty - 1)).toString())
        } else if (v === mPlusBtn) {
            val currentQty = qty
            if (checkQtyInvalid(currentQty + 1)) return
            setLackQtyText((maxQty - (currentQty + 1)).toString())
        } else if (v === mConfirmBtn) {
            lackCountLinstener.onLackCount(mLackCount)
            dismiss()
        } else if (v === mCancelBtn) {
            dismiss()
        }
    }

    /**
     * Reads the edit text with characters at or below the space character removed from both ends.
     */
    private val qty: Int
        get() {
            var firstIndex = 0
            var lastIndex = mSendQtyEt.text.toString().length - 1 //设置substring的取值区间
            var findedIndex = false //是否找到有效字符串开始的下标
            //去掉首尾的空白字符
            while (firstIndex <= lastIndex) {
                // The scan moves firstIndex forward until it meets the first visible character,
                // then moves lastIndex backward. For example, "  7 " is cut to "7".
                val temp = mSendQtyEt.text.toString()[if (findedIndex) lastIndex else firstIndex]
                val isSpace = temp <= ' '
                if (!findedIndex) {
                    if (!isSpace) {
                        findedIndex = true
                        continue
                    }
                    //更改substring的取值区间
                    firstIndex++
                    continue
                }
                if (!isSpace) {
                    break
                }
                //更改substring的取值区间
                lastIndex--
            }
            //截取从前往后数第一个字符出现的位置下标，到最后一个字符出现的位置下标。
            var text = mSendQtyEt.text.toString().substring(firstIndex, lastIndex + 1)
            if (StringUtil.isEmpty(text)) {
                // An empty or blank field counts as quantity 1.
                text = "1"
            }
            return StringUtil.toInt(text)
        }

    /**
     * Returns true after clamping the display. Below 0 the field shows 0 with lack maxQty, and
     * above maxQty it shows maxQty with lack 0.
     */
    private fun checkQtyInvalid(currentQty: Int): Boolean { // 判断发货数量的合法性
        if (currentQty < 0) {
            setLackQtyText(maxQty.toString())
            return true
        }
        if (currentQty > maxQty) {
            setLackQtyText("0")
            return true
        }
        return false
    }

    /** 设置缺货数量
     * @param lackCount 缺货数量
     */
    private fun setLackQtyText(lackCount: String) {
        mLackCount = StringUtil.toInt(lackCount)
        // The field always shows the send quantity, which is maxQty minus the lack count, not the
        // lack count itself.
        mSendQtyEt.setText((maxQty - mLackCount).toString())
        if (StringUtil.isNotEmpty(lackCount)) {
            mSendQtyEt.setSelection(mSendQtyEt.text.length)
        }
        mSendQtyTv.text = "缺货数：$mLackCount"
    }

    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // If the typed value is above maxQty, the lack becomes 0, so typing "15" with maxQty
            // 10 rewrites the field to "10".
            val isBiggerThanMaxQty = DecimalUtil.greaterThan(s, maxQty)
            if (isBiggerThanMaxQty) {
                mLackCount = 0
            } else {
                // For example, typing 4 with maxQty 10 gives a lack of 6.
                mLackCount = maxQty - StringUtil.toInt(mSendQtyEt.text.toString().trim())
            }
            // The listener is detached while the text is rewritten, because setText inside
            // setLackQtyText would otherwise call afterTextChanged again and again.
            mSendQtyEt.removeTextChangedListener(this)
            setLackQtyText(mLackCount.toString())
            // Keeps the cursor at the end after the text has been replaced.
            mSendQtyEt.setSelection(mSendQtyEt.text.length)
            mSendQtyEt.addTextChangedListener(this)
        }
    }

    interface OnLackCountLinstener {
        fun onLackCount(count: Int)
    }
}
