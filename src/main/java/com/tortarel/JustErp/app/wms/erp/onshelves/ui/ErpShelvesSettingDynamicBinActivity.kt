/*
 * Shows the shelving settings screen for dynamic bins. Three switches are seeded from stored
 * preferences, and each change is written straight back under the same key. A list of warehouses
 * is fetched from the server into an adapter. onCreate runs view setup, then listeners, then data
 * loading; the listeners are attached only after the switches are seeded, so restoring the stored
 * state writes nothing back. When the IsOpenRecommendBinNewRule config flag is on, the bin heading
 * and warehouse list are hidden and no request is made. Leaving by the back button or the back key
 * finishes with RESULT_OK and a slide-out animation.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.onshelves.adapter.ErpOnShelvesWhIdChooseAdapter
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * 描述 :动态库位上架设置
 */
class ErpShelvesSettingDynamicBinActivity : ErpBaseActivity(), View.OnClickListener {

    /**
     * 是否显示备注信息
     */
    private lateinit var mSsRemark: SwitchCompat

    /**
     * 是否显示其他商品
     */
    private lateinit var mSsShowOther: SwitchCompat

    /**
     * 应入库位
     */
    private lateinit var mTvShouldInBin: TextView

    /**
     * 输入箱开关
     */
    private lateinit var mSsInputPack: SwitchCompat

    /**
     * Filled only by the success callback in loadWhList.
     */
    private lateinit var mAdapter: ErpOnShelvesWhIdChooseAdapter
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_shelves_setting_dynamic_bin)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        mSsRemark = findViewById(R.id.ss_remark)
        mSsShowOther = findViewById(R.id.ss_show_other)
        mTvShouldInBin = findViewById(R.id.tv_should_in_bin)
        mSsInputPack = findViewById(R.id.ss_input_pack)

        // Only the remark switch has an explicit default (on); the other two rely on the storage
        // class's own default. The keys "SWITCH_ON_SHELVES_SHOW_NOTE" and "show_product_other_1"
        // are also read and written by ErpShelvesSettingInActivity, so a toggle here shows up
        // there too.
        mSsRemark.isChecked = JustSP.get()
            .getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)
        mSsShowOther.isChecked =
            JustSP.get().getBoolean("show_product_other_1")
        mSsInputPack.isChecked =
            JustSP.get().getBoolean("key_on_shelves_dynamic_bin_pack")

        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(
            NormalItemDecoration(ContextCompat.getColor(this, R.color.gray))
        )
        mAdapter = ErpOnShelvesWhIdChooseAdapter(this)
        mRecyclerView.adapter = mAdapter
        setTitle("上架设置")
        // This is the same flag that makes loadWhList return early, so the hidden list is never
        // requested or filled.
        if (WmsConfig.getInstance().config.IsOpenRecommendBinNewRule) {
            mTvShouldInBin.visibility = View.GONE
            mRecyclerView.visibility = View.GONE
        }
    }

    private fun initListener() {
        // The back button is the only view given this listener, which is why onClick ignores its
        // argument.
        backBtn.setOnClickListener(this)
        mSsRemark.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", isChecked)
        }
        mSsShowOther.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("show_product_other_1", isChecked)
        }
        mSsInputPack.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("key_on_shelves_dynamic_bin_pack", isChecked)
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
        // The result is set before finish so the caller receives RESULT_OK; the transition is
        // overridden after finish so the exit plays the slide animation.
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }


    private fun loadWhList() {
        if (WmsConfig.getInstance().config.IsOpenRecommendBinNewRule) return
        JustRequestUtil.post(
            this,
            "/app/wms/ToPack/ToBin.aspx",
            "GetEanbledWarehouses",
            object : RequestCallBack<ArrayList<WhInfoWarehouse>>() {
                override fun onSuccess(data: java.util.ArrayList<WhInfoWarehouse>?, msg: String?) {
                    mAdapter.formatAndSetData(data)
                }

                // Errors are dropped, so on failure the warehouse list simply stays empty.
                override fun onFailure(code: Int, msg: String) {}
            })
    }
}
