/*
 * This screen sets the weighing prompt sounds: one master switch and three per-item switches. Each
 * switch's state is read from the mSp preference store and written back as soon as it changes.
 * onCreate inflates the layout, and initView must bind the views before initListener reads their
 * stored states. Every preference defaults to true when unset. The adapter reports toggles by node
 * id, and the companion constants map those ids back to preference keys.
 */
package com.tortarel.JustErp.app.wms.erp.weight

import android.os.Bundle
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.soundset.adapter.ErpSoundSortAdapter
import com.tortarel.JustErp.lib.style.view.MRecycleView

/**
 * 称重提示音设置
 *
 */
class ErpWeightSoundActivity : ErpBaseActivity() {
    /**
     * These are assigned in initView. Touching them before onCreate runs it throws an
     * uninitialized-property exception.
     */
    private lateinit var mSsSound : SwitchCompat
    private lateinit var mMrvSound: MRecycleView
    private lateinit var mAdapter: ErpSoundSortAdapter

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weight_sound)
        initView()
        initListener()
    }

    private fun initView() {
        setTitle("称重提示音设置")
        mSsSound = findViewById(R.id.ss_search_sound)
        mMrvSound = findViewById(R.id.mrv_sound_content)
    }

    private fun initListener() {
        // The switch is set from storage before the listener is attached, so the initial
        // setChecked does not write back.
        mSsSound.setChecked(mSp.getBoolean("weight_sound_switch", true))
        mSsSound.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                mSp.putBoolean("weight_sound_switch", isChecked)
            }
        })

        initSoundList()
    }

    private fun initSoundList() {
        // The list order sets the grid order: weight, express company, done.
        val dataList = ArrayList<ErpSoundSortAdapter.SoundNode>()
        val node1 = ErpSoundSortAdapter.SoundNode().apply {
            id = TYPE_WEIGHT
            desc = "重量"
            checked = mSp.getBoolean("weight_sound_weight", true)
        }
        dataList.add(node1)

        val node2 = ErpSoundSortAdapter.SoundNode().apply {
            id = TYPE_EXPRESS
            desc = "快递公司"
            checked = mSp.getBoolean("weight_sound_express", true)
        }
        dataList.add(node2)

        val node3 = ErpSoundSortAdapter.SoundNode().apply {
            id = TYPE_DONE
            desc = "已完成"
            // The "done" item is stored under "search_sound_properties", not a weight_ key, so the
            // handler below must use the same key.
            checked = mSp.getBoolean("search_sound_properties", true)
        }
        dataList.add(node3)

        mAdapter = ErpSoundSortAdapter(applicationContext, dataList)
        // Ids not in the companion set are ignored and save nothing.
        mAdapter.setOnSwitchListner { id, isChecked ->
            when (id) {
                TYPE_WEIGHT -> {
                    mSp.putBoolean("weight_sound_weight", isChecked)
                }
                TYPE_EXPRESS -> {
                    mSp.putBoolean("weight_sound_express", isChecked)
                }
                TYPE_DONE -> {
                    mSp.putBoolean("search_sound_properties", isChecked)
                }
            }
        }
        // With three columns, the three items fit in one grid row.
        mMrvSound.layoutManager = GridLayoutManager(applicationContext, 3)
        mMrvSound.adapter = mAdapter
    }

    /**
     * These ids only link the nodes to their preference keys. They must stay distinct for the when
     * in the adapter listener to pick the right key.
     */
    companion object {
        private const val TYPE_WEIGHT = 1
        private const val TYPE_EXPRESS = 2
        private const val TYPE_DONE = 3
    }
}
