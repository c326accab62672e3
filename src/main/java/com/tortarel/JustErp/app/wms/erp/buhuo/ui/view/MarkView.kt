/*
 * Turns a text view into a small bordered label whose look depends on an integer type. Each
 * setType call builds a new GradientDrawable with a 4dp corner radius, a white fill and a 1dp
 * stroke. It gives the stroke and the text the same color and sets a short label, so every call
 * fully replaces the earlier style.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.utils.DisplayUtil

/**
 * ================================================
 * 自定义的Mark标签 包括 急补  紧急
 *
 * type 0 代表日常--默认  1代表 急补 2 代表 紧急补货  其他不展示
 * ================================================
 */
class MarkView : AppCompatTextView {
    /**
     * Only the code and XML-inflation constructors exist. The view looks like a plain text view
     * until setType is called.
     */
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    //设置
    fun setType(type: Int) {
        // Types 0, 1 and 2 give green, yellow and red labels. Any other value only sets GONE and
        // leaves the old text and background in place, so a later call with 0, 1 or 2 makes the
        // view visible again.
        when (type) {
            0 -> {
                val drawable = GradientDrawable()
                drawable.setCornerRadius(DisplayUtil.dip2px(context, 4f).toFloat())
                drawable.setColor(resources.getColor(R.color.white))
                drawable.setStroke(
                    DisplayUtil.dip2px(context, 1f),
                    resources.getColor(R.color.green_text)
                )
                background = drawable
                setTextColor(resources.getColor(R.color.green_text))
                text = "日常"
                visibility = VISIBLE
            }
            1 -> {
                val drawable2 = GradientDrawable()
                drawable2.setCornerRadius(DisplayUtil.dip2px(context, 4f).toFloat())
                drawable2.setColor(resources.getColor(R.color.white))
                drawable2.setStroke(DisplayUtil.dip2px(context, 1f), resources.getColor(R.color.yellow))
                background = drawable2
                setTextColor(resources.getColor(R.color.yellow))
                text = "急"
                visibility = VISIBLE
            }
            2 -> {
                val drawable = GradientDrawable()
                drawable.setCornerRadius(DisplayUtil.dip2px(context, 4f).toFloat())
                drawable.setColor(resources.getColor(R.color.white))
                drawable.setStroke(
                    DisplayUtil.dip2px(context, 1f),
                    resources.getColor(R.color.red_text)
                )
                background = drawable
                setTextColor(resources.getColor(R.color.red_text))
                text = "紧急"
                visibility = VISIBLE
            }
            else -> visibility = GONE
        }
    }
}
