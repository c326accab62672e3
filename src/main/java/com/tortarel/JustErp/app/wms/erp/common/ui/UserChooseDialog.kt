/*
 * Shows a centered dialog that lists warehouse users as tappable rows and keeps each pick as a uid
 * string in the caller-supplied set. Tapping a row toggles that one uid, the choose-all view
 * switches between every listed uid and none, and confirm hands the set to the listener before
 * dismissing. Picks are made directly on the caller's set, so they remain after any way of
 * closing. loadData can replace the caller's list with users from DeliveryManager, but it runs
 * only from onRefresh, and init turns refresh off on the layout.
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
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.delivery.manager.DeliveryManager
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * The constructor properties refer to the caller's own list and set, so changes made here show up
 * in the caller's objects.
 */
class UserChooseDialog(val mCtx: Context, var list: MutableList<WarehouseUserModel>, var mSelIds: HashSet<String>, var listener: OnSelectedListener? = null) : Dialog(mCtx), OnRefreshLoadMoreListener, View.OnClickListener {
    private var mAdapter: BaseRecyclerAdapter<WarehouseUserModel>? = null
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mUserRv: RecyclerView
    private lateinit var mChooseAll: View
    private lateinit var mCloseBtn: View
    private lateinit var mConfirmBtn: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_choose_layout)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val attributes = window?.attributes
        // Integer division runs first, so a 1080-pixel-wide screen gives 1080 / 8 * 7 = 945
        // pixels.
        attributes?.width = ScreenUtil.getInstance(context).screenWidth / 8 * 7
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Two thirds of the screen height, for example 1920 / 3 * 2 = 1280, used by the posted
        // height check below.
        val max = ScreenUtil.getInstance(context).screenHeight / 3 * 2
        window?.attributes = attributes
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)

        // Once laid out, cap the dialog height at two thirds of the screen
        window?.decorView?.post {
            val h = window?.decorView?.height
            h?.let {
                if (it > max) {
                    // A 1500-pixel decor on that screen is cut to 1280. A shorter one keeps
                    // WRAP_CONTENT.
                    attributes?.height = max
                }
                window?.attributes = attributes
            }
        }

        init()
    }

    private fun init() {
        mChooseAll = findViewById(R.id.choose_all)
        mCloseBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mChooseAll.setOnClickListener(this)
        mCloseBtn.setOnClickListener(this)
        mConfirmBtn.setOnClickListener(this)
        mSmartRefreshLayout = findViewById(R.id.smart_layout)
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setEnableRefresh(false)
        mUserRv = findViewById(R.id.user_rv)
        mUserRv.layoutManager = LinearLayoutManager(context)
        mUserRv.addItemDecoration(NormalItemDecoration(context.resources.getColor(R.color.gray), 1))
        mAdapter = object : BaseRecyclerAdapter<WarehouseUserModel>(context, R.layout.adapter_user_item) {

            override fun bindData(holder: RecyclerViewHolder, position: Int, item: WarehouseUserModel) {
                val user = holder.getView(R.id.view_item) as TextView
                ViewUtil.setRightBtnImg(user, 0, 0, 26, 17)
                user.text = item.name
                // The selected state is read from the set on every bind, because recycled views
                // keep the state of the row they showed before.
                user.isSelected = mSelIds.contains(item.uid)
                user.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mSelIds.contains(item.uid)) {
                            mSelIds.remove(item.uid)
                        } else {
                            mSelIds.add(item.uid)
                        }
                        // All rows are rebound so that the tapped row's selected look matches the
                        // set.
                        notifyDataSetChanged()
                    }
                })
            }
        }
        mUserRv.adapter = mAdapter
        // The first fill uses the list exactly as the caller passed it in. No request is made
        // here.
        mAdapter?.clearAndAddList(list)
    }

    private fun loadData() {
        DeliveryManager.getWarehouseUsers(mCtx, object : RequestCallBack<List<WarehouseUserModel>?>() {
            override fun onSuccess(warehouseUserModels: List<WarehouseUserModel>?, msg: String) {
                // Both finish calls run, so the indicator stops whichever gesture started it.
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore()
                // A null or empty result leaves the current list and adapter unchanged rather than
                // blanking them.
                if (warehouseUserModels != null && !warehouseUserModels.isEmpty()) {
                    list.clear()
                    list.addAll(warehouseUserModels)
                    mAdapter?.clearAndAddList(list)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore()
                // On failure the list stays as it was and only the error message is shown.
                DialogJst.showError(mCtx, msg, 3)
            }
        })
    }

    override fun onRefresh(view: RefreshLayout) {
        loadData()
    }

    /**
     * Left empty because there is no paging, and init turns load-more off.
     */
    override fun onLoadMore(view: RefreshLayout) {

    }

    override fun onClick(v: View?) {
        if (v == mChooseAll) {
            // Only the counts are compared. With 5 listed users, 5 selected clears the set, while
            // 3 selected is replaced by all 5 uids.
            if (mSelIds.size == list.size) {
                mSelIds.clear()
            } else {
                mSelIds.clear()
                for (item in list) {
                    mSelIds.add(item.uid)
                }
            }
            mAdapter?.notifyDataSetChanged()
        } else if (v == mCloseBtn) {
            dismiss()
        } else if (v == mConfirmBtn) {
            // The listener receives the same set instance this dialog has been editing, not a
            // snapshot.
            listener?.onUserSelected(mSelIds)
            dismiss()
        }
    }

    /**
     * Callback for the confirm button. It is not called when the dialog is closed with cancel.
     */
    interface OnSelectedListener {
        fun onUserSelected(uids: HashSet<String>)
    }
}
