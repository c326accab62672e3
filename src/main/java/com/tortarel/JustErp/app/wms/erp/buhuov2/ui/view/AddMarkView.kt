/*
 * Shows a small mark badge whose look depends on a string. setType compares the string with three
 * fixed labels. A match draws that label as text inside a white rounded box, where the border and
 * the text share one colour chosen per label. Any other string hides the view.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.utils.DisplayUtil

/**
 * The badge's look comes only from setType; before the first call it shows whatever the layout
 * attributes gave it.
 */
class AddMarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs){
    /**
     * Each match builds a new GradientDrawable, so badges never share one background object. A
     * non-matching type only sets GONE, leaving the old text and colours in place, and a later
     * matching call sets VISIBLE again.
     */
    fun setType(type: String){
        when(type){
            "正常" ->{
                val backgroup = GradientDrawable()
                // The 3 dp corner radius is converted to pixels for the screen density before it
                // is applied.
                backgroup.cornerRadius = DisplayUtil.dip2px(context,3f).toFloat()
                backgroup.setColor(resources.getColor(R.color.white))
                backgroup.setStroke(1, resources.getColor(R.color.green_text))
                background = backgroup
                setTextColor(resources.getColor(R.color.green_text))
                text = type
                visibility = View.VISIBLE
            }
            "紧急" ->{
                val backgroup = GradientDrawable()
                backgroup.cornerRadius = DisplayUtil.dip2px(context,3f).toFloat()
                backgroup.setColor(resources.getColor(R.color.white))
                backgroup.setStroke(1, resources.getColor(R.color.red_text))
                background = backgroup
                setTextColor(resources.getColor(R.color.red_text))
                text = type
                visibility = View.VISIBLE
            }
            "超时" ->{
                val backgroup = GradientDrawable()
                backgroup.cornerRadius = DisplayUtil.dip2px(context,3f).toFloat()
                backgroup.setColor(resources.getColor(R.color.white))
                backgroup.setStroke(1, resources.getColor(R.color.yellow))
                background = backgroup
                setTextColor(resources.getColor(R.color.yellow))
                text = type
                visibility = View.VISIBLE
            }
            else -> {
                visibility = View.GONE
            }
        }
    }
}
