/*
 * Builds the settings screen for product-search sound prompts: one master switch plus a
 * three-column grid of per-item switches, each saved as a boolean in mSp under its own key.
 * onCreate sets the layout, then initView finds the views, then initListener reads the master
 * flag, attaches its listener and builds the grid, so the views must be found before any listener
 * code runs. The grid holds two or three entries, depending on _PackActivated. When the adapter
 * reports a toggle, the entry's id is mapped back to the same key it was read from.
 */
package com.tortarel.JustErp.app.wms.erp.search.ui.activity

import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.soundset.adapter.ErpSoundSortAdapter
import com.tortarel.JustErp.lib.style.view.MRecycleView

class ErpSearchSoundActivity : ErpBaseActivity() {

    private lateinit var mSsSound: SwitchCompat
    private lateinit var mMrvSound: MRecycleView
    private lateinit var mAdapter: ErpSoundSortAdapter

    /**
     * These ids identify entries in the adapter callback, not positions. The 推荐仓位 entry can be
     * missing, so the positions shift while the ids stay the same.
     */
    companion object {
        /**
         * 绑定仓位
         * */
        private const val TYPE_BIN_BIND = 1
        /**
         * 推荐仓位
         * */
        private const val TYPE_BIN_INTRODUCE = 2
        /**
         * 颜色规格
         * */
        private const val TYPE_PROPERTIES = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_sound)
        this.initView()
        this.initListener()
    }

    private fun initView() {
        title = "查询商品提示音设置"
        mSsSound = findViewById(R.id.ss_search_sound)
        mMrvSound = findViewById(R.id.mrv_sound_content)
    }

    private fun initListener() {
        // The stored state is applied before the listener is attached, so restoring it does not
        // write the value straight back.
        mSsSound.isChecked = mSp.getBoolean("search_sound_switch")
        mSsSound.setOnCheckedChangeListener { buttonView, isChecked ->
            mSp.putBoolean("search_sound_switch", isChecked)
        }
        this.initSoundList()
    }

    /**
     * 绑定仓位/推荐仓位/颜色规格
     * */
    private fun initSoundList() {
        // Entries are added in a fixed order: bind, optional introduce, properties. With
        // _PackActivated false, ids 1 and 3 sit at positions 0 and 1, which is why the callback
        // switches on id.
        val nodeList: MutableList<ErpSoundSortAdapter.SoundNode> = ArrayList()
        var node = ErpSoundSortAdapter.SoundNode()
        node.id = TYPE_BIN_BIND
        node.desc = "绑定仓位"
        node.checked = mSp.getBoolean("search_sound_bind_bin")
        nodeList.add(node)
        if (_PackActivated) {
            node = ErpSoundSortAdapter.SoundNode()
            node.id = TYPE_BIN_INTRODUCE
            node.desc = "推荐仓位"
            node.checked = mSp.getBoolean("search_sound_introduce_bin")
            nodeList.add(node)
        }
        node = ErpSoundSortAdapter.SoundNode()
        node.id = TYPE_PROPERTIES
        node.desc = "颜色规格"
        node.checked = mSp.getBoolean("search_sound_properties")
        nodeList.add(node)
        mAdapter = ErpSoundSortAdapter(applicationContext, nodeList)
        // Each id writes to the key it was loaded from. Any other id falls through the when and
        // stores nothing.
        mAdapter.setOnSwitchListner { id, isChecked ->
            when (id) {
                TYPE_BIN_BIND ->
                    mSp.putBoolean("search_sound_bind_bin", isChecked)
                TYPE_BIN_INTRODUCE ->
                    mSp.putBoolean("search_sound_introduce_bin", isChecked)
                TYPE_PROPERTIES ->
                    mSp.putBoolean("search_sound_properties", isChecked)
            }
        }
        // Three columns, so at most three entries fit on one row.
        mMrvSound.layoutManager = GridLayoutManager(applicationContext, 3)
        mMrvSound.adapter = mAdapter
    }


}
