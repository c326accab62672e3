/*
 * Lists the offline put-away requests held by the OfflineOnShelvesHelper singleton and lets the
 * user retry or delete them. At creation the list is filled from the helper's data, the activity
 * registers itself as a callback, and then it calls checkUpdate(true). Each row's colour, label,
 * delete area and tap action depend on the request's localStatus. Every callback reloads the whole
 * list from the helper, and the callback is unregistered in onDestroy.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean
import com.tortarel.JustErp.app.wms.erp.onshelves.presenter.OfflineOnShelvesHelper
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

//离线上架列表
class OfflineOnShelvesListActivity : ErpBaseActivity(), OfflineOnShelvesHelper.CallBack {
    private lateinit var mRvSku: RecyclerView
    /**
     * Nullable and created in initData, so the delete callback and helper callbacks reach it
     * through safe calls.
     */
    var mAdapter: BaseRecyclerAdapter<OnShelvesReqBean>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticity_offline_on_shelves_list_layout)
        // initView must run first because initData attaches the adapter to mRvSku.
        initView()
        initData()
    }

    private fun initView() {
        mRvSku = findViewById(R.id.rv_on_shelves)
        mRvSku.layoutManager = LinearLayoutManager(this)
    }

    private fun initData() {
        title = "离线上架列表"
        mAdapter = object : BaseRecyclerAdapter<OnShelvesReqBean>(
            this,
            R.layout.item_on_shelves_offline
        ) {
            // Each row is bound by localStatus. 1 shows submitting, with delete hidden and no tap
            // action. 3 shows yellow and a tap resubmits. 0 shows waiting and a tap does nothing.
            // Any other value, for example 2 or -1, falls to the red branch, where a tap also
            // resubmits.
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: OnShelvesReqBean) {
                holder.setText(R.id.tv_sku_id, getString(R.string.sku_id_place, item.skuId))
                holder.setText(R.id.tv_bin, getString(R.string.bin_place, item.bin))
                holder.setText(R.id.tv_qty, getString(R.string.qty_place, DecimalUtil.getShowBigDecimal(item.qty)))
                val tvState: TextView = holder.getView(R.id.tv_state) as TextView
                val llDelete: LinearLayout = holder.getView(R.id.ll_delete) as LinearLayout
                val tvErrorMsg: TextView = holder.getView(R.id.tv_error_msg) as TextView
                // Rows are recycled, so the listener is cleared first. Otherwise a row last bound
                // with status 3 would keep its reSubmit listener when reused for status 0 or 1.
                holder.itemView.setOnClickListener(null)
                when(item.localStatus){
                    1->{
                        tvState.setTextColor(resources.getColor(R.color.green))
                        tvState.text = getString(R.string.submitting)
                        // INVISIBLE rather than GONE keeps the delete area's space, so the row
                        // layout does not shift.
                        llDelete.visibility = View.INVISIBLE
                        tvErrorMsg.visibility = View.GONE
                    }
                    3->{
                        tvState.setTextColor(resources.getColor(R.color.yellow))
                        tvState.text = getString(R.string.unknownto_to_retry)
                        llDelete.visibility = View.VISIBLE
                        tvErrorMsg.visibility = View.GONE
                        holder.itemView.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                OfflineOnShelvesHelper.getInstance().reSubmit(item)
                            }
                        })
                    }
                    0 -> {
                        tvState.setTextColor(resources.getColor(R.color.blue_text))
                        tvState.text = getString(R.string.wait_to_submit)
                        llDelete.visibility = View.VISIBLE
                        tvErrorMsg.visibility = View.GONE
                    }
                    else->{
                        tvState.setTextColor(resources.getColor(R.color.red_text))
                        tvState.text = getString(R.string.fail_to_retry)
                        llDelete.visibility = View.VISIBLE
                        tvErrorMsg.text = item.localErrorMsg
                        // The error line is shown only when localErrorMsg is non-empty. Otherwise
                        // it takes no space.
                        tvErrorMsg.visibility = if (StringUtil.isEmpty(item.localErrorMsg)) View.GONE else View.VISIBLE
                        holder.itemView.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                OfflineOnShelvesHelper.getInstance().reSubmit(item)
                            }
                        })
                    }
                }
                // The delete listener is attached for every status. For status 1 it cannot be
                // reached because the area is invisible.
                holder.setOnClickListener(R.id.ll_delete,object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        DialogJst.sendConfrimMessage(
                                this@OfflineOnShelvesListActivity,
                                getString(R.string.sure_to_delete),
                                object : DialogJst.OnActionListener {
                                    override fun onConfirm() {
                                        // After removal the list is rebuilt straight from the
                                        // helper's current data instead of deleting a single
                                        // adapter row.
                                        OfflineOnShelvesHelper.getInstance().remove(item)
                                        mAdapter?.clearAndAddList(OfflineOnShelvesHelper.getInstance().data)
                                    }

                                    override fun onCancel() {

                                    }
                                })
                    }

                })
            }
        }
        mRvSku.adapter = mAdapter
        // Shows whatever the helper already holds before any callback arrives.
        mAdapter?.clearAndAddList(OfflineOnShelvesHelper.getInstance().data)

        // Registering before checkUpdate means any callback that checkUpdate triggers already
        // reaches this activity.
        OfflineOnShelvesHelper.getInstance().addCallBack(this)
        OfflineOnShelvesHelper.getInstance().checkUpdate(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the singleton keeps no reference to this activity after it is destroyed.
        OfflineOnShelvesHelper.getInstance().removeCallBack(this)
    }

    /**
     * The changed bean is ignored, and the full list is reloaded.
     */
    override fun onStateChanged(reqBean: OnShelvesReqBean?) {

        mAdapter?.clearAndAddList(OfflineOnShelvesHelper.getInstance().data)
    }

    override fun onRemoved(reqBean: OnShelvesReqBean?) {
       // The success toast appears only when the removed request has status 2 and the window's
       // decor view is visible. Other removals just refresh the list.
       if(reqBean != null && reqBean.localStatus == 2 && window.decorView.visibility == View.VISIBLE){
           ToastUtil.getInstance().showToast("上架成功")
       }
        mAdapter?.clearAndAddList(OfflineOnShelvesHelper.getInstance().data)
    }
}
