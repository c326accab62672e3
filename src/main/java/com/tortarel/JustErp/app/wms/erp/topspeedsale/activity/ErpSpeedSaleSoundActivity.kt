/*
 * Lets the user turn quick-sale label scan sounds on and off. A main switch and three options
 * (shop short name, cabinet number, count) each read their state from a boolean key in shared
 * preferences and write changes straight back, with no save step. initView must run before
 * initListener, because initListener uses the views that initView finds.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.activity

import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.soundset.adapter.ErpSoundSortAdapter
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.MRecycleView

/**
 * func:扫描提示音
 */
class ErpSpeedSaleSoundActivity : ErpBaseActivity() {
    /**
     * These ids are given to the three sound nodes. The switch callback's first argument is
     * matched against them to choose which preference key to write.
     */
    companion object {
        private const val TYPE_REPORT_NUM = 1
        private const val TYPE_BIN_ID = 2
        private const val TYPE_SHOP_NAME = 3
    }

    private lateinit var mSsSound: SwitchCompat
    private lateinit var mMrvSound: MRecycleView
    private lateinit var mAdapter: ErpSoundSortAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_sale_sound)
        initView()
        initListener()
    }

    private fun initView() {
        setTitle("快销标签扫描提示音设置")
        mSsSound = findViewById(R.id.ss_search_sound)
        mMrvSound = findViewById(R.id.mrv_sound_content)
    }

    private fun initListener() {
        // The main switch starts from the stored value and writes every change back at once.
        mSsSound.isChecked = JustSP.get().getBoolean("key_speed_sale_report")
        mSsSound.setOnCheckedChangeListener { buttonView, isChecked ->
            JustSP.get().putBoolean("key_speed_sale_report", isChecked)
        }
        initSoundList()
    }

    private fun initSoundList() {
        // The list is built in the order shop name, cabinet number, count, which is the reverse of
        // their id values. Each node starts from its own preference key.
        val list = ArrayList<ErpSoundSortAdapter.SoundNode>()
        var subSound = ErpSoundSortAdapter.SoundNode()
        subSound.id = TYPE_SHOP_NAME
        subSound.desc = "店铺简称"
        subSound.checked = JustSP.get().getBoolean("key_speed_sale_report_shop_name")
        list.add(subSound)

        subSound = ErpSoundSortAdapter.SoundNode()
        subSound.id = TYPE_BIN_ID
        subSound.desc = "播报柜号"
        subSound.checked = JustSP.get().getBoolean("key_speed_sale_report_bin_id")
        list.add(subSound)

        subSound = ErpSoundSortAdapter.SoundNode()
        subSound.id = TYPE_REPORT_NUM
        subSound.desc = "播报计数"
        subSound.checked = JustSP.get().getBoolean("key_speed_sale_report_num")
        list.add(subSound)


        mAdapter = ErpSoundSortAdapter(applicationContext, list)
        // An argument outside 1 to 3 matches no branch, so nothing is stored.
        mAdapter.setOnSwitchListner { pos, isChecked ->
            when (pos) {
                TYPE_REPORT_NUM -> JustSP.get().putBoolean("key_speed_sale_report_num", isChecked)
                TYPE_BIN_ID -> JustSP.get().putBoolean("key_speed_sale_report_bin_id", isChecked)
                TYPE_SHOP_NAME -> JustSP.get().putBoolean("key_speed_sale_report_shop_name", isChecked)
            }
        }
        // Three columns fit the three options in a single row.
        mMrvSound.layoutManager = GridLayoutManager(applicationContext, 3)
        mMrvSound.adapter = mAdapter

    }


}
