/*
 * Lists UnpickSkuInfo entries under a title through UnpickSkuListAdapter, with a confirm image
 * that only dismisses. onCreate fills in the title and the list, then posts a step that limits the
 * list to half the screen height after layout. Unlike the other dialogs here, it keeps the
 * window's default size and background.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.adapter.UnpickSkuListAdapter
import com.tortarel.JustErp.app.wms.model.UnpickSkuInfo
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil

class UnpickSkuDialog constructor(context: Context,
                                  title: String,
                                  list: List<UnpickSkuInfo>) :
    Dialog(context, R.style.AlertNoActionBar), View.OnClickListener {
    private lateinit var mRecyclerView:RecyclerView
    private lateinit var mTitleTV:TextView
    private lateinit var mAdapter:UnpickSkuListAdapter
    private lateinit var mConfirmBtn:ImageView
    /**
     * The constructor arguments are kept because onCreate, where they are used, runs later when
     * the dialog is first shown.
     */
    private val mCtx:Context=context
    private val mData:List<UnpickSkuInfo> = list
    private val mTitle:String= title


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_unpicksku_layout)
        mTitleTV = findViewById(R.id.title_tv)
        mTitleTV.setText(mTitle)
        mConfirmBtn = findViewById(R.id.confirm_btn)
        mConfirmBtn.setOnClickListener(this)

        mRecyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        mRecyclerView.setLayoutManager(LinearLayoutManager(this.context))
        mAdapter =UnpickSkuListAdapter(mCtx)
        mAdapter.setData(mData)
        mRecyclerView.setAdapter(mAdapter)

        // Cap the list height at half the screen once it has been measured
        mRecyclerView.post({
            // Inside post the view has already been measured; on a 1920px screen the cap is 960,
            // so 1200 becomes 960 while 500 stays 500.
            var w = mRecyclerView.getMeasuredHeight()
            val dw = ScreenUtil.getInstance(context).screenHeight / 2
            if (w > dw) {
                w = dw
            }
            val lp = mRecyclerView.getLayoutParams()
            // The height becomes a fixed pixel value in either case, so later changes to the data
            // do not resize the list.
            lp.height = w
            mRecyclerView.layoutParams = lp
        })
        super.setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        if(v==mConfirmBtn){
            dismiss()
        }
    }
}
