/*
 * Hosts the add-stock screen as two tabbed instances of AddStockV3Frgment, normal and urgent, that
 * share the R.id.m_container slot. Both the radio group and initData route through
 * showTargetFragment. It finds or creates the fragment for a tab and passes it to switchFragment,
 * which hides everything else in the container, adds or shows the target and records it in
 * currentFragment. The settings icon opens AddStockSettingActivity.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.fragment.AddStockV3Frgment

class ErpAddStockV2Activity : ErpBaseActivity(), View.OnClickListener {

    companion object {
        private const val TAB_NORMAL = 1
        private const val TAB_URGENT = 2
        private const val TAG_NORMAL = "add_stock_tab_normal"
        private const val TAG_URGENT = "add_stock_tab_urgent"
    }

    /**
     * Fragment now visible in the container. It is null until the first switch, and it is compared
     * by reference so that a switch to the visible tab can be skipped.
     */
    private var currentFragment: Fragment? = null
    /**
     * Per-tab fragments filled lazily by showTargetFragment; once set, nothing in this class
     * resets them to null.
     */
    private var mNormalFragment: Fragment? = null
    private var mUrgentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addstockv2_list_layout)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<View>(R.id.top_back).setOnClickListener { finish() }
        findViewById<RadioGroup>(R.id.mRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            val id = checkedId
            when (id) {
                R.id.normal_add -> showTargetFragment(TAB_NORMAL)
                R.id.urgent_add -> showTargetFragment(TAB_URGENT)
            }
        }

        findViewById<ImageView>(R.id.mSettingBtn).setOnClickListener(this)

    }

    private fun initData() {
        // Runs once from onCreate, so the urgent fragment is the one placed in the container at
        // start, whatever the radio group's initial checked state.
        showTargetFragment(TAB_URGENT)      //默认紧急补货
    }

    override fun onClick(v: View?) {
        val id = v
        when (id) {
            // The clicked view is matched by reference against a fresh findViewById lookup, so
            // only the settings icon opens the settings screen.
            findViewById<ImageView>(R.id.mSettingBtn) -> {
                val intent = Intent(this, AddStockSettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    @Synchronized
    private fun showTargetFragment(index:Int){
        var targetFragment:Fragment? = null
        try {
            when (index) {
                TAB_NORMAL -> {
                    if (mNormalFragment == null) {
                        // Looking up the tag first picks up a fragment the FragmentManager
                        // restored after recreation, so a second copy is not added; a new instance
                        // is created only when none is found.
                        mNormalFragment = supportFragmentManager.findFragmentByTag(TAG_NORMAL)
                            ?: AddStockV3Frgment.newInstance(AddStockV3Frgment.TAB_NORMAL) as Fragment
                    }
                    targetFragment = mNormalFragment
                }
                TAB_URGENT -> {
                    if (mUrgentFragment == null){
                        mUrgentFragment = supportFragmentManager.findFragmentByTag(TAG_URGENT)
                            ?: AddStockV3Frgment.newInstance(AddStockV3Frgment.TAB_URGENT) as Fragment
                    }
                    targetFragment = mUrgentFragment
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // Reached only for an index other than the two tab constants.
        if (targetFragment == null){
            return
        }
        try {
            // Selecting the tab that is already visible changes nothing.
            if(currentFragment == targetFragment){
                return
            }
            switchFragment(targetFragment)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    private fun switchFragment(targetFrag: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            transaction.hide(it)
        }
        // Also hides container fragments that currentFragment does not point to, such as fragments
        // restored after recreation while currentFragment has started again at null.
        supportFragmentManager.fragments
            .filter { it !== targetFrag && it.id == R.id.m_container }
            .forEach { transaction.hide(it) }
        if (!targetFrag.isAdded) {
            // The tag is picked by reference: any fragment other than mNormalFragment gets the
            // urgent tag, which covers the only two fragments showTargetFragment passes in.
            transaction.add(R.id.m_container, targetFrag,
                if (targetFrag === mNormalFragment) TAG_NORMAL else TAG_URGENT)
        } else {
            transaction.show(targetFrag)
        }
        //系统在已经保存了Fragment状态后，再做提交事务的操作时会抛出异常
        transaction.commitAllowingStateLoss()
        // Recorded right after scheduling the commit, so the next call hides this fragment even
        // before the transaction has executed.
        currentFragment = targetFrag
    }
}
