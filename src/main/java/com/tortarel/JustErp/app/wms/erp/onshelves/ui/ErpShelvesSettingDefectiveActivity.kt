/*
 * A settings screen for shelving defective goods: several switches backed by JustSP booleans, plus
 * a list of enabled warehouses. onCreate runs initView, initListener and initData in that order.
 * Views first get their stored states and their WmsConfig-driven visibility; listeners are
 * attached afterwards, so loading writes nothing; only then is the warehouse list requested and
 * passed to the adapter. When IsOpenRecommendBinNewRule is on, the bin heading and the list are
 * hidden and no request is sent. Both back paths end in doBack with RESULT_OK.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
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
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpShelvesSettingDefectiveActivity : ErpBaseActivity(), View.OnClickListener {

    private lateinit var mSsRemark: SwitchCompat
    private lateinit var mSsInputBindBin: SwitchCompat
    private lateinit var mSsiInputVirtual: SettingSwitchItem
    private lateinit var mSsShowOther: SwitchCompat
    private lateinit var mRlInputBindBin: RelativeLayout
    private lateinit var mRlShowOther: RelativeLayout
    private lateinit var mTvShouldInBin: TextView
    private lateinit var mRecyclerView: RecyclerView
    /**
     * The adapter is created in initView and is filled only by the warehouse request's success
     * callback, so it stays empty if the request fails or is skipped.
     */
    private lateinit var mAdapter: ErpOnShelvesWhIdChooseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_shelves_setting_defective)

        initView()
        initListener()
        initData()
    }

    private fun initView() {
        mSsRemark = findViewById(R.id.ss_remark)
        mSsShowOther = findViewById(R.id.ss_show_other)
        mRlShowOther = findViewById(R.id.rl_show_other)
        mTvShouldInBin = findViewById(R.id.tv_should_in_bin)
        mRlInputBindBin = findViewById(R.id.rl_input_bind_bin)
        mSsInputBindBin = findViewById(R.id.ss_input_bind_bin)
        mSsiInputVirtual = findViewById(R.id.ssi_input_virtual)
        mSsRemark.isChecked = JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)
        mSsShowOther.isChecked = JustSP.get().getBoolean("show_product_other_1")
        mSsInputBindBin.isChecked =
            JustSP.get().getBoolean("on_shelves_input_bind_bin")

        // The switch shows checked only when both the config flag and the stored preference are
        // true. For example, with the flag false and the stored value true, it shows unchecked,
        // while the stored value itself stays true.
        val deLwh = WmsConfig.getInstance().getConfig().IsLockDefectiveCreatedChildLwh
        mSsiInputVirtual.setChecked(
            deLwh && JustSP.get().getBoolean("on_shelves_defective_input_virtual"))
        // The bind-bin row needs all three conditions: pack mode activated, IsOnlyShowBindBin set,
        // and the menu key present in mWMSMenus. If any one is missing, the row is GONE, though
        // its switch still loads its stored value.
        mRlInputBindBin.visibility =
            if (WmsConfig.getInstance().getConfig().PackActivated && WmsConfig.getInstance().getConfig().IsOnlyShowBindBin && ErpBaseActivity.mWMSMenus.containsKey(
                    "chushihua-cwspbd"
                )
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(
            NormalItemDecoration(
                ContextCompat.getColor(
                    this,
                    R.color.gray
                )
            )
        )
        mAdapter = ErpOnShelvesWhIdChooseAdapter(this)
        mRecyclerView.adapter = mAdapter
        title = "上架设置"

        //开启推荐公式 应上架仓位 不显示
        if (WmsConfig.getInstance().getConfig().IsOpenRecommendBinNewRule) {
            // Hiding these views is only half of the rule; loadWhList checks the same flag and
            // skips the request.
            mTvShouldInBin.visibility = View.GONE
            mRecyclerView.visibility = View.GONE
        }
        // This uses the same IsLockDefectiveCreatedChildLwh flag as the checked state above, so
        // whenever the switch is hidden it is also set unchecked.
        mSsiInputVirtual.visibility =
            if (WmsConfig.getInstance().getConfig().IsLockDefectiveCreatedChildLwh) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun initListener() {
        backBtn.setOnClickListener(this)
        mSsRemark.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", isChecked)

        }
        mSsShowOther.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("show_product_other_1", isChecked)

        }
        mSsInputBindBin.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("on_shelves_input_bind_bin", isChecked)
        }
        // The SettingSwitchItem listener receives only the new state. It stores that raw value,
        // because the config flag is applied only when reading.
        mSsiInputVirtual.setOnCheckedChangeListener { isChecked ->
            JustSP.get().putBoolean("on_shelves_defective_input_virtual", isChecked)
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
        // RESULT_OK is returned on every exit, whether or not a setting changed.
        setResult(Activity.RESULT_OK)
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }

    private fun loadWhList() {
        //开启推荐公式 应上架仓位 不显示
        if (WmsConfig.getInstance().getConfig().IsOpenRecommendBinNewRule) {
            return
        }
        // The request posts to the ToBin page with only a method name and no further parameters.
        val url = "/app/wms/ToPack/ToBin.aspx"
        val method = "GetEanbledWarehouses"

        JustRequestUtil.post(
            this,
            url,
            method,
            object : RequestCallBack<ArrayList<WhInfoWarehouse>>() {

                // data may be null; it is passed to formatAndSetData as received, so any null
                // handling is up to the adapter.
                override fun onSuccess(data: ArrayList<WhInfoWarehouse>?, message: String?) {
                    mAdapter.formatAndSetData(data)
                }

                // On failure nothing is shown, and the list keeps its current content, which is
                // empty on first load.
                override fun onFailure(code: Int, msg: String) {}
            })
    }
}
