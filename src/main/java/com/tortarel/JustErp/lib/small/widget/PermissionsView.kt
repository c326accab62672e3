/*
 * A vertical layout that inflates a title and description view, fills in both texts, and sets
 * itself to full width and content height. It can optionally be pushed below the status bar by a
 * top margin.
 */
package com.tortarel.JustErp.lib.small.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import net.jaltador.small.R

class PermissionsView(
    private val context: Context,
    private val titleStr: String,
    private val desStr: String,
    private val isCalStatusBarHeight: Boolean = true,
)
    : LinearLayout(context) {

    init {
        orientation = LinearLayout.VERTICAL
        val views = LayoutInflater.from(context).inflate(R.layout.bm_permissions_view, this)
        views.findViewById<TextView>(R.id.permission_title_tv).text = titleStr
        views.findViewById<TextView>(R.id.permission_des_tv).text = desStr
        // MarginLayoutParams is used because plain LayoutParams has no topMargin.
        val layoutParams =ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        if(isCalStatusBarHeight){
            layoutParams.topMargin = getStatusBarHeight(context)
        }
        this.layoutParams = layoutParams
    }

    /**
     * Java-friendly constructor equal to passing true, so the status bar margin is applied.
     */
    constructor(context: Context, titleStr: String, desStr: String) : this(context, titleStr, desStr, true)

    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's status_bar_height dimension by name and converts it to pixels
        // for the current display.
        var resourceId =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId) // 状态栏高度
    }
}
