/*
 * Shows a centred dialog listing OpAction entries, where each tap toggles that entry's code in a
 * HashSet the caller passes in, and that set is edited in place. onCreate sizes the window, then
 * init wires the buttons and builds the list adapter, whose row highlight is read from mSelIds on
 * every bind. Choose-all either fills the set with every listed code or clears it. Confirm hands
 * the same set to the listener before dismissing. onRefresh calls loadData, which requests
 * operation types for the shared date condition and refills the list when a response carries data.
 */
package com.tortarel.JustErp.app.wms.erp.common.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.wmslog.ConditionHelper
import com.tortarel.JustErp.app.wms.erp.wmslog.model.OpAction
import com.tortarel.JustErp.app.wms.erp.wmslog.model.OpResult
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * list and mSelIds are used by reference, so changes made here are seen by whoever created the
 * dialog.
 */
class OpChooseDialog  constructor(val mCtx:Context,var list: MutableList<OpAction>, var mSelIds:HashSet<String>
,var listener: OnSelectedListener?=null):Dialog(mCtx),OnRefreshLoadMoreListener,View.OnClickListener{
    private lateinit var mUserRv: RecyclerView
    private lateinit var mChooseAll: View
    private lateinit var mCloseBtn: View
    private lateinit var mConfirmBtn: View
    private var mAdapter: BaseRecyclerAdapter<OpAction>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_op_choose_layout)
        //背景透明
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val attributes = window?.attributes
        // Division happens before multiplication, e.g. a 1080 px wide screen gives 1080/8 = 135,
        // times 7 = 945 px.
        attributes?.width = ScreenUtil.getInstance(context).screenWidth/ 8* 7
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // For example, a 1920 px tall screen gives 1920/3 = 640, times 2 = 1280 px.
        val maxHeight = ScreenUtil.getInstance(context).screenHeight/ 3 * 2
        window?.attributes = attributes
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)

        // Cap the dialog height once the decor view has been measured
        window?.decorView?.post {
            val decorHeight = window?.decorView?.height
            if (decorHeight!=null) {
                if (decorHeight > maxHeight) {
                    attributes?.height = maxHeight
                }
                window?.attributes = attributes
            }
        }
        // init looks up views, so it must run after setContentView.
        init()
    }

    private fun init(){
        mChooseAll = findViewById(R.id.choose_all)
        mCloseBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mChooseAll.setOnClickListener(this)
        mCloseBtn.setOnClickListener(this)
        mConfirmBtn.setOnClickListener(this)
        mSmartRefreshLayout = findViewById<View>(R.id.smart_layout) as SmartRefreshLayout
        // Pull gestures are turned off on the refresh layout.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setEnableRefresh(false)
        mUserRv = findViewById(R.id.user_rv)
        mUserRv.layoutManager = LinearLayoutManager(context)
        mUserRv.addItemDecoration(NormalItemDecoration(context.resources.getColor(R.color.gray), 1))
        mAdapter = object : BaseRecyclerAdapter<OpAction>(context, R.layout.adapter_user_item) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: OpAction) {
                var tvItem = holder.getView<TextView>(R.id.view_item);
                ViewUtil.setRightBtnImg(tvItem,0,0,26,17)
                tvItem.text=item.name
                // Rows match on code, not name, so a row is highlighted whenever its code is in
                // the set.
                tvItem.isSelected=mSelIds.contains(item.code)
                tvItem.setOnClickListener {
                    if(mSelIds.contains(item.code)){
                        mSelIds.remove(item.code)
                    }
                    else{
                        mSelIds.add(item.code)
                    }
                    // All rows are rebound so each highlight follows the set after a toggle.
                    notifyDataSetChanged()
                }
            }
        }
        mUserRv.adapter=mAdapter
        mAdapter?.clearAndAddList(list)
    }


    /**
     * Assigned in init; loadData's callbacks use it, so loadData must not run before onCreate.
     */
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private fun loadData() {

        val map = JSONObject()
        // The request sends a source tag plus the start and end dates from ConditionHelper's
        // shared condition.
        map["RequestSource"]="PDA"
        map["CreatedDateStart"]= ConditionHelper.get().condition.CreatedDateStart
        map["CreatedDateEnd"]= ConditionHelper.get().condition.CreatedDateEnd
        JustRequestUtil.postWebapi<OpResult>(mCtx,
            "/webapi/WmsApi/WorkLog/GetWorkLogTypes",object : DataListener<OpResult>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<OpResult>) {
                    mSmartRefreshLayout.finishRefresh()
                    mSmartRefreshLayout.finishLoadMore()
                    // Only a successful response with data replaces the list. Anything else falls
                    // through to onFailure, which shows the server message or a fixed fallback
                    // text.
                    if (response.isSuccess && response.hasData()) {
                        // The same list object is cleared and refilled, and mSelIds is not pruned,
                        // so codes missing from the new data stay selected.
                        list.clear()
                        list.addAll(response.data)
                        mAdapter?.clearAndAddList(list)
                        return
                    }
                    onFailure(eventId,response)
                }
                override fun onFailure(eventId: Int, response: BaseResponse<OpResult>) {
                    mSmartRefreshLayout.finishRefresh()
                    mSmartRefreshLayout.finishLoadMore()
                    DialogJst.showError(mCtx,
                        if (StringUtil.isEmpty(response.msg)) "请求异常，请稍候再试" else response.msg, 3)
                }
            }
        )
    }


    override fun onLoadMore(view: RefreshLayout) {
    }

    override fun onRefresh(view: RefreshLayout) {
        loadData()
    }

    override fun onClick(v: View?) {
        if(v==mChooseAll){
            // The toggle only compares counts. For example, 3 items with 3 codes selected are
            // cleared, while 2 of 3 selected become all 3 codes.
            if(mSelIds.size==list.size){
                mSelIds.clear()
            }
            else{
                mSelIds.clear()
                list.forEach {
                    mSelIds.add(it.code)
                }
            }
            mAdapter?.notifyDataSetChanged()
        }
        else if(v==mCloseBtn){
            dismiss()
        }
        else if(v == mConfirmBtn){
            // The listener receives the same set instance. With no listener set, the dialog still
            // dismisses.
            listener?.onOpSelected(mSelIds)
          dismiss()
        }
    }

    interface OnSelectedListener{
        fun onOpSelected(uids:HashSet<String>)
    }
}
