/*
 * Hosts the two wave-list tabs in one container. onCreate looks up fragments restored by tag,
 * wires the two tabs and the owner button, reads the "skip" flag and opens the to-pick tab.
 * showTargetFragment creates each fragment at most once and swaps them by hide and show, tracking
 * the visible one in currentFragment. An owner change is forwarded to the to-pick fragment only.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.wave.ui.fragment.NewWaveListFragment
import com.tortarel.JustErp.app.wms.erp.wave.ui.fragment.PickedWaveListFragment
import com.tortarel.JustErp.lib.logic.config.WmsConfig

/**
 * 拣货批次列表 (/wms/pick/new_waveList, RouterUtil.gotoWaveListTab): the waves still to pick
 * (NewWaveListFragment) and the waves being or already picked (PickedWaveListFragment) as two tabs.
 * Extra "skip" = pick guide (paper picking), handed to the to-pick list.
 */
class PickWaveActivity : ErpBaseActivity(), View.OnClickListener {
    /**
     * Null until the first tab switch, and null again after the activity is recreated, because it
     * is not saved.
     */
    private var currentFragment: Fragment? = null
    private var mNewFragment: NewWaveListFragment? = null
    private var mPickedFragment: PickedWaveListFragment? = null

    private lateinit var mTvTabNew: TextView
    private lateinit var mTvTabPicked: TextView
    private lateinit var mTabNewLine: View
    private lateinit var mTabPickedLine: View
    private lateinit var mIvChangeMerchant: ImageView

    private var isGuide = false

    companion object {
        private const val TAB_NEW = 1
        private const val TAB_PICKED = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_wave_tab)
        // After recreation the fragment manager brings back fragments added under their class-name
        // tags, so these lookups reuse them instead of adding second copies.
        mNewFragment = supportFragmentManager.findFragmentByTag(NewWaveListFragment::class.java.name) as? NewWaveListFragment
        mPickedFragment = supportFragmentManager.findFragmentByTag(PickedWaveListFragment::class.java.name) as? PickedWaveListFragment
        initView()
        initData()
    }

    private fun initView() {
        mTvTabNew = findViewById(R.id.tv_tab_new_wave)
        mTvTabPicked = findViewById(R.id.tv_tab_picked_wave)
        mTabNewLine = findViewById(R.id.v_tab_new_wave_line)
        mTabPickedLine = findViewById(R.id.v_tab_picked_wave_line)
        mIvChangeMerchant = findViewById(R.id.wms_change_btn)
        mTvTabNew.setOnClickListener(this)
        mTvTabPicked.setOnClickListener(this)
        mIvChangeMerchant.setOnClickListener(this)
    }

    private fun initData() {
        // Must be read before the first showTargetFragment, since the to-pick fragment is created
        // with this flag and never rebuilt.
        isGuide = intent.getBooleanExtra("skip", false)
        setTitle(if (isGuide) "拣货指引" else "拣货")
        // Runs before the owner check below, which reads mOwners.
        initMerchantByThird()
        // The owner switch shows only when owners exist and IsTPWMergeDelivery is on.
        mIvChangeMerchant.visibility =
            if (mOwners.isNotEmpty() && WmsConfig.getInstance().config.IsTPWMergeDelivery) View.VISIBLE else View.GONE
        showTargetFragment(TAB_NEW)
    }

    override fun onClick(v: View?) {
        when (v) {
            mTvTabNew -> showTargetFragment(TAB_NEW)
            mTvTabPicked -> showTargetFragment(TAB_PICKED)
            mIvChangeMerchant -> showOwnerByThird()
        }
    }

    /**
     * Each tab's fragment is created once and then hidden or shown; the fragments reload their list
     * when shown again (onHiddenChanged).
     */
    private fun showTargetFragment(tab: Int) {
        val target: Fragment = if (tab == TAB_NEW) {
            if (mNewFragment == null) {
                mNewFragment = NewWaveListFragment.newInstance(isGuide)
            }
            mNewFragment!!
        } else {
            if (mPickedFragment == null) {
                mPickedFragment = PickedWaveListFragment.newInstance()
            }
            mPickedFragment!!
        }
        // Tab highlight and underline are updated even when the tab is already showing; INVISIBLE
        // keeps the hidden underline's space in the layout.
        mTvTabNew.isSelected = tab == TAB_NEW
        mTvTabPicked.isSelected = tab == TAB_PICKED
        mTabNewLine.visibility = if (tab == TAB_NEW) View.VISIBLE else View.INVISIBLE
        mTabPickedLine.visibility = if (tab == TAB_PICKED) View.VISIBLE else View.INVISIBLE
        // Tapping the tab already shown ends here without a transaction.
        if (currentFragment === target) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        (currentFragment ?: (if (tab == TAB_NEW) mPickedFragment else mNewFragment))?.let { transaction.hide(it) }
        if (!target.isAdded) {
            // The tag is the class name, matching the lookups in onCreate.
            transaction.add(R.id.fl_wave_container, target, target.javaClass.name)
        } else {
            transaction.show(target)
        }
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // though such a switch is not kept if the activity is restored.
        transaction.commitAllowingStateLoss()
        currentFragment = target
    }

    /** A new owner (merchant) reloads the to-pick list. */
    override fun onCoidChanged(coid: String?) {
        // The picked tab is not told about the new owner; only the to-pick list, once added,
        // reloads.
        super.onCoidChanged(coid)
        if (mNewFragment?.isAdded == true) {
            mNewFragment?.onCoChanged()
        }
    }
}
