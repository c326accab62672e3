/*
 * Shows the general shelving settings screen. Four switches are seeded from stored preferences,
 * and each change is written straight back under the same key. A warehouse list is loaded from the
 * server into an adapter. onCreate calls initView, initListener and initData in that order;
 * because the listeners are attached after seeding, restoring stored values triggers no writes.
 * The bind-bin row appears only when three conditions hold at once. The IsOpenRecommendBinNewRule
 * flag hides the bin heading and list and skips the request. The back button and back key both
 * finish with RESULT_OK and a slide-out animation.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.onshelves.adapter.ErpOnShelvesWhIdChooseAdapter
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * 描述 :上架设置
 */
class ErpShelvesSettingInActivity : ErpBaseActivity(), View.OnClickListener {

    /**
     * 是否显示备注信息
     */
    private lateinit var mSsRemark: SwitchCompat

    /**
     * 是否显示库存
     */
    private lateinit var mSsShowStockNum: SwitchCompat

    /**
     * 是否显示其他商品
     */
    private lateinit var mSsShowOther: SwitchCompat

    /**
     * 显示其他商品布局
     */
    private lateinit var mRlShowOther: RelativeLayout

    /**
     * 显示库存布局
     */
    private lateinit var mRlShowStockNum: RelativeLayout

    /**
     * 应入库位
     */
    private lateinit var mTvShouldInBin: TextView

    /**
     * 输入绑定库位
     */
    private lateinit var mRlInputBindBin: RelativeLayout

    /**
     * 输入绑定库位开关
     */
    private lateinit var mSsInputBindBin: SwitchCompat

    /**
     * Filled only from the success callback in loadWhList, and only when IsOpenRecommendBinNewRule
     * is off.
     */
    private lateinit var mAdapter: ErpOnShelvesWhIdChooseAdapter
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_shelves_setting_in)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        mSsRemark = findViewById(R.id.ss_remark)
        mSsShowStockNum = findViewById(R.id.ss_show_stock_num)
        mSsShowOther = findViewById(R.id.ss_show_other)
        mRlShowOther = findViewById(R.id.rl_show_other)
        mRlShowStockNum = findViewById(R.id.rl_show_stock_num)
        mTvShouldInBin = findViewById(R.id.tv_should_in_bin)
        mRlInputBindBin = findViewById(R.id.rl_input_bind_bin)
        mSsInputBindBin = findViewById(R.id.ss_input_bind_bin)

        // Only the remark switch has an explicit default (on). The keys
        // "SWITCH_ON_SHELVES_SHOW_NOTE" and "show_product_other_1" are shared with
        // ErpShelvesSettingDynamicBinActivity, so the two screens stay in step.
        mSsRemark.isChecked = JustSP.get()
            .getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)
        mSsShowStockNum.isChecked =
            JustSP.get().getBoolean("on_shelves_show_stock")
        mSsShowOther.isChecked =
            JustSP.get().getBoolean("show_product_other_1")
        mSsInputBindBin.isChecked =
            JustSP.get().getBoolean("on_shelves_input_bind_bin")

        // The row is visible only if PackActivated and IsOnlyShowBindBin are both true and the
        // menu map holds "chushihua-cwspbd". If any one check fails, the row is gone, though its
        // switch is still seeded and still saves changes.
        mRlInputBindBin.visibility =
            if (WmsConfig.getInstance().config.PackActivated &&
                WmsConfig.getInstance().config.IsOnlyShowBindBin &&
                mWMSMenus.containsKey("chushihua-cwspbd")
            ) View.VISIBLE
            else View.GONE

        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = ErpOnShelvesWhIdChooseAdapter(this)
        mRecyclerView.adapter = mAdapter
        (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        setTitle("上架设置")
        if (WmsConfig.getInstance().config.IsOpenRecommendBinNewRule) {
            mTvShouldInBin.visibility = View.GONE
            mRecyclerView.visibility = View.GONE
        }
    }

    private fun initListener() {
        // onClick ignores its view argument because the back button is the only view wired to it.
        backBtn.setOnClickListener(this)
        mSsRemark.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", isChecked)
        }
        mSsShowStockNum.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("on_shelves_show_stock", isChecked)
        }
        mSsShowOther.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("show_product_other_1", isChecked)
        }
        mSsInputBindBin.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("on_shelves_input_bind_bin", isChecked)
        }
    }

    private fun initData() {
        loadWhList()
    }

    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        doBack()
    }

    private fun doBack() {
        // setResult comes before finish so the caller sees RESULT_OK; the transition call after
        // finish sets the exit animation.
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }


    private fun loadWhList() {
        // Returns before any request when the new recommend-bin rule is on, matching the list
        // hidden in initView.
        if (WmsConfig.getInstance().config.IsOpenRecommendBinNewRule) return
        JustRequestUtil.post(
            this,
            "/app/wms/ToPack/ToBin.aspx",
            "GetEanbledWarehouses",
            object : RequestCallBack<ArrayList<WhInfoWarehouse>>() {
                override fun onSuccess(data: java.util.ArrayList<WhInfoWarehouse>?, msg: String?) {
                    mAdapter.formatAndSetData(data)
                }

                // Errors are dropped, so on failure the list just stays empty.
                override fun onFailure(code: Int, msg: String) {}
            })
    }
}
