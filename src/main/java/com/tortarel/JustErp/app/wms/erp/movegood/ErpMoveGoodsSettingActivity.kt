/*
 * Edits move-goods options that are stored together as one JSON object under
 * "key_move_good_setting". The object is parsed when the activity is constructed and replaced by a
 * default in initData if nothing was parsed. Its fields are then bound to three switches, whose
 * listeners change only the in-memory object. Both the toolbar back button and the system back key
 * run doBack, which is the only place the object is serialized back.
 */
package com.tortarel.JustErp.app.wms.erp.movegood

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.movegood.model.MoveGoodsSettingBean
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * 移货设置
 */
class ErpMoveGoodsSettingActivity : ErpBaseActivity(), View.OnClickListener {

    /**
     * This can be null when nothing was stored yet. initData replaces it before any field is read.
     */
    private var mSettingBean = JSON.parseObject(JustSP.get().getString("key_move_good_setting"), MoveGoodsSettingBean::class.java)
    private lateinit var mSsInputOuterPackId: SwitchCompat
    private lateinit var mRlAcrossWarehouse: RelativeLayout
    private lateinit var mSsAcrossWarehouse: SwitchCompat
    private lateinit var mRlInputBindBin: RelativeLayout
    private lateinit var mSsInputBindBin: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_move_good_setting)
        // The order matters: initView reads mSettingBean, and initListener uses the lateinit views
        // that initView assigns.
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        if (mSettingBean == null) {
            mSettingBean = MoveGoodsSettingBean()
        }
        setTitle("移货设置")
    }

    private fun initView() {
        mSsInputOuterPackId = findViewById(R.id.ss_input_outer_pack_id)
        mRlAcrossWarehouse = findViewById(R.id.rl_across_warehouse)
        mSsAcrossWarehouse = findViewById(R.id.ss_across_warehouse)
        mRlInputBindBin = findViewById(R.id.rl_input_bind_bin)
        mSsInputBindBin = findViewById(R.id.ss_input_bind_bin)
        mSsInputOuterPackId.isChecked = mSettingBean.isInputOuterPackId
        // This switch is filled even when its row is hidden next, so a hidden option keeps its
        // stored value.
        mSsAcrossWarehouse.isChecked = mSettingBean.isAcrossWarehouse

        //根据配置判断是否显示
        mRlAcrossWarehouse.visibility =
            if (!WmsConfig.getInstance().config.EnableProducedBatch && !WmsConfig.getInstance().config.IsTPWMergeDelivery) View.VISIBLE else View.GONE
        // The bind-bin row is visible only when three conditions hold: PackActivated and
        // IsOnlyShowBindBin are both true, and the menu map has the "chushihua-cwspbd" key.
        mSsInputBindBin.isChecked = mSettingBean.isBindBin
        //仓储包装模块 绑定储位按钮是否显示
        mRlInputBindBin.visibility =
            if (WmsConfig.getInstance().config.PackActivated &&
                WmsConfig.getInstance().config.IsOnlyShowBindBin &&
                mWMSMenus.containsKey(
                    "chushihua-cwspbd"
                )
            ) View.VISIBLE else View.GONE
    }

    private fun initListener() {
        backBtn.setOnClickListener(this@ErpMoveGoodsSettingActivity)
        // The listeners update only the bean. The changes are lost unless the screen is left
        // through doBack.
        mSsInputOuterPackId.setOnCheckedChangeListener { _, isChecked -> mSettingBean.isInputOuterPackId = isChecked }
        mSsAcrossWarehouse.setOnCheckedChangeListener { _, isChecked -> mSettingBean.isAcrossWarehouse = isChecked }
        mSsInputBindBin.setOnCheckedChangeListener { _, isChecked -> mSettingBean.isBindBin = isChecked }
    }

    /**
     * The back key saves the settings instead of just finishing the activity.
     */
    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        doBack()
    }

    private fun doBack() {
        // The whole bean is written, including fields whose rows are hidden. RESULT_OK lets the
        // caller know it may reload the setting.
        JustSP.get().putString("key_move_good_setting", JSON.toJSONString(mSettingBean))
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }
}
