/*
 * Screen listing replenishment waves, with all loading and filtering delegated to
 * AddWaveListPresenter. onCreate builds the presenter and wires the views, and every onResume
 * starts a refresh. Pull-to-refresh, load-more and search each call into the presenter. The
 * presenter answers through updateList or showError, and both of these stop the refresh and
 * load-more indicators. Tapping a wave opens ErpOfflinePickActivity with that wave's id and the
 * current sort toggle.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.buhuo.model.WaveListItemBean
import com.tortarel.JustErp.app.wms.erp.buhuo.presenter.AddWaveListPresenter
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class AddWaveListActivity : ErpBaseActivity(), OnRefreshLoadMoreListener,
    AddWaveListPresenter.IWaveListView {
    private lateinit var mRefreshLayout : SmartRefreshLayout
    private lateinit var mRecyclerView : RecyclerView
    private lateinit var mSearchEdit : EditText
    private lateinit var mClearBtn : View
    private lateinit var mBtnPickDesc : Button
    /**
     * Created in onCreate and told of destruction in onDestroy, so callbacks guard it with ?.
     */
    private var mPresenter : AddWaveListPresenter? = null
    private lateinit var mAdapter : BaseRecyclerAdapter<WaveListItemBean>
    /**
     * Toggled by the sort button and read only when an item is tapped, so the intent carries the
     * state at tap time.
     */
    var isDesc = false

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_wave_list_layout)

        mPresenter = AddWaveListPresenter(this)

        initView()
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so returning from the pick screen shows a fresh first page.
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        mPresenter?.onDestroy()
    }

    private fun initView() {
        setTitle("补货批次")

        mRefreshLayout = findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)

        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecyclerView.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray)))

        mSearchEdit = findViewById(R.id.wave_search_edit)
        mClearBtn = findViewById(R.id.iv_clear)
        mBtnPickDesc = findViewById(R.id.btn_pick_desc)

        // Searches on the trimmed text and returns true for every editor action, including ones
        // that are not Enter.
        mSearchEdit.setOnEditorActionListener { v, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                val key = v.text.toString().trim()
                mPresenter?.search(key)
            }
            true
        }

        // Empties the field and restores the full list without a new request.
        mClearBtn.setOnClickListener {
            mSearchEdit.setText("")
            mPresenter?.clearSearch()
        }
        //排序明细
        if (WmsConfig.getInstance().config.IsShowWMSPickDesc) {
            mBtnPickDesc.visibility = View.VISIBLE
        } else {
            mBtnPickDesc.visibility = View.GONE
        }
        mBtnPickDesc.setOnClickListener {
            // Each tap flips isDesc and swaps the text color and background. The SDK check guards
            // the background setter, which maps to View.setBackground, added in API 16.
            if (isDesc){
                isDesc = false
                mBtnPickDesc.setTextColor(resources.getColor(R.color.gray_line))
                if (Build.VERSION.SDK_INT >= 16) {
                    mBtnPickDesc.background = resources.getDrawable(R.drawable.btn_corner_gray_small)
                }
            }else{
                isDesc = true
                mBtnPickDesc.setTextColor(resources.getColor(R.color.white))
                if (Build.VERSION.SDK_INT >= 16) {
                    mBtnPickDesc.background = resources.getDrawable(R.drawable.btn_corner_blue)
                }
            }
        }

        mAdapter = object : BaseRecyclerAdapter<WaveListItemBean>(this, R.layout.adapter_wave_list_layout) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: WaveListItemBean) {
                holder.setText(R.id.menu_item_name, item.content)

                holder.itemView.setOnClickListener {
                    val intent = Intent(this@AddWaveListActivity, ErpOfflinePickActivity::class.java)
                    // The string wave_id is passed as an Int extra.
                    intent.putExtra("waveId", StringUtil.toInt(item.wave_id))
                    intent.putExtra("isDesc",isDesc)
                    startActivity(intent)
                }
            }

        }

        mRecyclerView.adapter = mAdapter

        setFocus(mSearchEdit)

        // In random mode load-more is disabled, so only the first page is ever requested.
        mRefreshLayout.setEnableLoadMore(!WmsConfig.getInstance().config.waveShowBean.isRandomMode)
    }

    private fun loadData() {
        // Goes through the same path as a pull-to-refresh, which resets the paging cursor.
        onRefresh(mRefreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter?.onRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPresenter?.onLoadMore()
    }

    override fun updateList(success: Boolean, msg: String, data: List<WaveListItemBean>) {
        // Both indicators are stopped because the view does not track whether a refresh or a
        // load-more triggered the update.
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()

        // The presenter sends the accumulated list, not just the new page, so the adapter receives
        // the complete data each time.
        mAdapter.clearAndAddList(data)
    }

    /**
     * The presenter passes this context to JustRequestUtil.post.
     */
    override fun getContext(): Context {
        return this
    }

    override fun showError(message: Any?, level: Int) {
        // Stopping both indicators keeps the spinners from staying on after a failed request.
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()

        DialogJst.showError(this, message, level)
    }
}
