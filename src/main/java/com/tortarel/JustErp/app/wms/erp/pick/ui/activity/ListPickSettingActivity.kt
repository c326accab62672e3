/*
 * Lets the user toggle the tiled display for list picking and reports back whether anything
 * changed. The setting is stored as JSON under "key_list_pick_setting" and rewritten on every
 * toggle. mTempSettingStr keeps the JSON as loaded, and doBack compares it with the current JSON
 * to decide the result.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.os.Bundle
import android.view.View

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.ListPickSettingBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ListPickSettingActivity : ErpBaseActivity(), View.OnClickListener {
    private lateinit var mSsiShowTiled: SettingSwitchItem
    private var mSettingBean = ListPickSettingBean()
    /**
     * Snapshot of the settings at load; it holds the defaults' JSON until stored settings replace
     * it.
     */
    private var mTempSettingStr = JSON.toJSONString(mSettingBean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_pick_setting)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        mSsiShowTiled = findViewById(R.id.ssi_show_tiled)
        title = "列表拣设置"
    }


    private fun initListener() {
        backBtn.setOnClickListener(this)
        // Persists immediately, so the change is kept however the screen is left.
        mSsiShowTiled.setOnCheckedChangeListener {
            mSettingBean.isShowTiled = it
            JustSP.get().putString("key_list_pick_setting", JSON.toJSONString(mSettingBean))
        }
    }

    private fun initData() {
        // When parsing yields null, the defaults and their snapshot stay in place.
        JSON.parseObject(JustSP.get().getString("key_list_pick_setting"), ListPickSettingBean::class.java)?.let {
            mSettingBean = it
            mTempSettingStr = JSON.toJSONString(it)
        }
        mSsiShowTiled.isChecked = mSettingBean.isShowTiled
    }

    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        doBack()
    }

    private fun doBack() {
        // Sets RESULT_OK only if the JSON differs; toggling on and back off gives equal strings,
        // so no result is set.
        if (!StringUtil.equals(mTempSettingStr, JSON.toJSONString(mSettingBean))) {
            setResult(RESULT_OK)
        }
        finish()
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }

}
