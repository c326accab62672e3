/*
 * Builds one removable tag view for each WarehouseUserModel shown in a TagFlowLayout. It uses the
 * same layout and wiring as the operation-tag adapter. Each tag displays the user's name, and its
 * delete button passes the user's uid to the listener supplied at construction.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout

class UserTagAdapter(var mCtx: Context, var mFlowLayout: TagFlowLayout, var onDeleteUserListener: OnDeleteUserListener) : TagAdapter<WarehouseUserModel>() {
    private lateinit var tv: TextView
    private lateinit var iv: ImageView
    private lateinit var delBtn: View
    override fun getView(parent: FlowLayout?, position: Int, bean: WarehouseUserModel?): View? {
        // The view is inflated against mFlowLayout rather than the parent argument, with
        // attachToRoot false, because the flow layout attaches the returned view itself. The tv,
        // iv and delBtn fields are reassigned on each call and keep only the last tag.
        val view = LayoutInflater.from(mCtx).inflate(R.layout.view_user_flow, mFlowLayout, false)
        tv = view.findViewById<View>(R.id.user_name) as TextView
        iv = view.findViewById<View>(R.id.delete_btn) as ImageView
        delBtn = view.findViewById(R.id.delete_btn)
        tv.text = bean?.name
        // Each tag's listener captures its own bean, so tapping delete reports that user's uid. A
        // null bean gives null.
        delBtn.setOnClickListener { onDeleteUserListener.onDeleteUser(bean?.uid) }
        return view
    }

    interface OnDeleteUserListener {
        fun onDeleteUser(uid: String?)
    }
}
