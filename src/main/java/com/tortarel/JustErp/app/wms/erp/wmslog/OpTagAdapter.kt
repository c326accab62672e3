/*
 * Builds one removable tag view for each OpAction shown in a TagFlowLayout. Each tag displays the
 * action's name. Tapping the tag's delete button passes the action's code to the listener supplied
 * at construction, which decides what removal means.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.wmslog.model.OpAction
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout

class OpTagAdapter(var mCtx: Context, var mFlowLayout: TagFlowLayout, var onDeleteUserListener: OnDeleteUserListener) : TagAdapter<OpAction>() {
    private lateinit var tv: TextView
    private lateinit var iv: ImageView
    private lateinit var delBtn: View
    override fun getView(parent: FlowLayout?, position: Int, bean: OpAction?): View? {
        // The view is inflated against mFlowLayout, not the parent argument, with attachToRoot
        // false, so the flow layout adds it itself. The tv, iv and delBtn fields are overwritten
        // on every call and refer only to the most recently built tag.
        val view = LayoutInflater.from(mCtx).inflate(R.layout.view_user_flow, mFlowLayout, false)
        tv = view.findViewById<View>(R.id.user_name) as TextView
        iv = view.findViewById<View>(R.id.delete_btn) as ImageView
        delBtn = view.findViewById(R.id.delete_btn)
        tv.text = bean?.name
        // The click lambda captures this call's bean, so each tag reports its own code. A null
        // bean reports a null code.
        delBtn.setOnClickListener { onDeleteUserListener.onDeleteUser(bean?.code) }
        return view
    }

    interface OnDeleteUserListener {
        fun onDeleteUser(uid: String?)
    }
}
