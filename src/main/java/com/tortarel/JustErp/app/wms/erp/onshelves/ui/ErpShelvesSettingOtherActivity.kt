/*
 * Settings screen for on-shelf work that ties four switches to stored boolean preferences and
 * lists the enabled warehouses fetched from the server. onCreate calls initView, initListener and
 * initData in that order. Views must be bound before their saved states and visibility are
 * restored. Listeners are attached only after the initial isChecked values are set, so restoring a
 * switch does not write its value back. The injected flags isInit, isZu and toBinType, together
 * with WmsConfig flags and menu permissions, decide which rows appear. Leaving through the back
 * key or the back button sets RESULT_OK and finishes with a slide animation.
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
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.onshelves.adapter.ErpOnShelvesWhIdChooseAdapter
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

class ErpShelvesSettingOtherActivity : ErpBaseActivity(), View.OnClickListener {

    /**
     * 是否是初始化界面进来的
     */
    @JvmField
    @Autowired
    var isInit: Boolean = false

    /**
     * 是否组装单
     */
    @JvmField
    @Autowired
    var isZu: Boolean = false

    private lateinit var mSsRemark: SwitchCompat//备注信息
    private lateinit var mSsShowOther: SwitchCompat//其他规格
    private lateinit var mRlShowOther: RelativeLayout//其他规格布局
    private lateinit var mTvShouldInBin: TextView//应上架库区
    /**
     * Shows the warehouse list from loadWhList; hidden when the new recommend-bin rule is on.
     */
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Starts empty and is filled only by a successful loadWhList response.
     */
    private lateinit var mAdapter: ErpOnShelvesWhIdChooseAdapter

    private lateinit var mRlInputBindBin: RelativeLayout//输入上架货位开关布局
    private lateinit var mSsInputBindBin: SwitchCompat//输入上架货位开关

    private lateinit var mRlAutoBatch: RelativeLayout//自动批次开关布局
    private lateinit var mSsAutoBatch: SwitchCompat//自动批次开关


    /**
     * Only the value "bin.1.add", compared case-insensitively, lets the auto-batch row show.
     */
    @Autowired
    @JvmField
    var toBinType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_shelves_setting_other)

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


        mRlAutoBatch = findViewById(R.id.rl_auto_batch)
        mSsAutoBatch = findViewById(R.id.ss_auto_batch)

        // The remark switch defaults to on when nothing is stored; the other keys use JustSP's
        // one-argument default.
        mSsRemark.isChecked = JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)
        mSsShowOther.isChecked = JustSP.get().getBoolean("show_product_other_1")
        mSsInputBindBin.isChecked = JustSP.get().getBoolean("on_shelves_input_bind_bin")
        // The stored value alone cannot check this switch: all three produced-batch configs must
        // also be true. For example, with stored true but ShelveMatchDefaultPackPB false, the
        // switch shows unchecked and the stored value stays as it is until the user toggles it.
        mSsAutoBatch.isChecked =
            JustSP.get().getBoolean("on_shelves_auto_batch") && WmsConfig.getInstance()
                .config.EnableProducedBatch && WmsConfig.getInstance().config.ProducedBatchByDefaultPack && WmsConfig.getInstance().config.ShelveMatchDefaultPackPB

        //不是初始化、不是组装单、启用装箱、开启仅显示绑定货位、且有对应菜单权限
        mRlInputBindBin.visibility =
            if (!isInit && !isZu && WmsConfig.getInstance().config.PackActivated && WmsConfig.getInstance().config.IsOnlyShowBindBin && mWMSMenus.containsKey(
                    "chushihua-cwspbd"
                )
            ) View.VISIBLE else View.GONE
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        mRecyclerView.addItemDecoration(
            NormalItemDecoration(
                ContextCompat.getColor(this, R.color.gray)
            )
        )
        // The adapter is created empty so the list can render before the request returns.
        mAdapter = ErpOnShelvesWhIdChooseAdapter(this)
        mRecyclerView.setAdapter(mAdapter)

        setTitle("上架设置")

        // With the new rule, the header and list are hidden, and loadWhList returns early, so the
        // list also stays empty.
        if (WmsConfig.getInstance().config.IsOpenRecommendBinNewRule) {
            mTvShouldInBin.visibility = View.GONE
            mRecyclerView.visibility = View.GONE
        }
        // 仅新增上架且开启成品批次相关配置时显示自动批次开关
        mRlAutoBatch.visibility =if (!StringUtil.equalsIgnoreCase(toBinType, "bin.1.add") || !WmsConfig.getInstance().config.EnableProducedBatch || !WmsConfig.getInstance().config.ProducedBatchByDefaultPack || !WmsConfig.getInstance().config.ShelveMatchDefaultPackPB) View.GONE else View.VISIBLE
    }

    private fun initListener() {
        backBtn.setOnClickListener(this)
        // Each toggle is written to preferences at once; no save step happens on exit.
        mSsRemark.setOnCheckedChangeListener { _, isChecked ->
            //上架单据 显示商品备注信息
            JustSP.get().putBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", isChecked)
        }

        mSsShowOther.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("show_product_other_1", isChecked)
        }
        mSsInputBindBin.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("on_shelves_input_bind_bin", isChecked)
        }
        mSsAutoBatch.setOnCheckedChangeListener { _, isChecked ->
            JustSP.get().putBoolean("on_shelves_auto_batch", isChecked)
        }
    }

    private fun initData() {
        loadWhList()
    }

    override fun onBackPressed() {
        doBack()
    }

    //独立出返回
    override fun onClick(v: View?) {
        // Only backBtn is registered with this listener, so every click here means leaving the
        // screen.
        doBack()
    }

    private fun doBack() {
        // RESULT_OK is always returned, whether or not any switch changed.
        setResult(Activity.RESULT_OK)
        finish()
        // Called after finish to replace the default exit transition.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }

    private fun loadWhList() {
        // 启用新推荐货位规则时不再展示配置的库区
        if (WmsConfig.getInstance().config.IsOpenRecommendBinNewRule) return
        // Posts to the ToBin endpoint, calling the "GetEanbledWarehouses" method.
        JustRequestUtil.post(
            this,
            "/app/wms/ToPack/ToBin.aspx",
            "GetEanbledWarehouses",
            object : RequestCallBack<ArrayList<WhInfoWarehouse>?>() {
                override fun onSuccess(`object`: ArrayList<WhInfoWarehouse>?, msg: String?) {
                    // The list may be null; it is passed as is to formatAndSetData.
                    mAdapter.formatAndSetData(`object`)
                }

                // Failures are ignored, leaving the list empty with no message shown.
                override fun onFailure(code: Int, msg: String) {}
            })
    }
}
