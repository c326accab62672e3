/*
 * Dialog that shows a title over a scrolling list of UnpickSkuInfo rows, with a confirm button
 * that just closes it. onCreate binds the views, hands the list to UnpickSkuListAdapter, and after
 * the first layout caps the list's height at half the screen height.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.dialog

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

class BatchModifyDialog(context: Context, title: String, list: List<UnpickSkuInfo>) : Dialog(context, R.style.AlertNoActionBar), View.OnClickListener {
    private val mTitle = title
    private val mCtx = context
    private val mData = list
    private lateinit var mAdapter: UnpickSkuListAdapter
    private lateinit var mTitleTV: TextView
    private lateinit var mConfirmBtn: ImageView
    private lateinit var mRecyclerView: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_unpicksku_layout)
        mTitleTV = findViewById(R.id.title_tv)
        mTitleTV.text = mTitle
        mConfirmBtn = findViewById(R.id.confirm_btn)
        mConfirmBtn.setOnClickListener(this)

        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UnpickSkuListAdapter(mCtx)
        mAdapter.setData(mData)
        mRecyclerView.adapter = mAdapter
        // 列表高度最多为屏幕高度的一半
        mRecyclerView.post {
            var heightVal = mRecyclerView.measuredHeight
            val height = (ScreenUtil.getInstance(context).screenHeight)/2
            if(heightVal>height){
                heightVal = height
            }
            val lp = mRecyclerView.layoutParams
            lp.height = heightVal
            mRecyclerView.layoutParams = lp
        }

        // Touches outside do not close the dialog; the confirm button does.
        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        // Clicks from any other view are ignored.
        if (v == mConfirmBtn) {
            dismiss()
        }
    }
}
