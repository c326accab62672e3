/*
 * Shows one of two list fragments in a single container and starts on the first. Both fragments
 * come from NormalAddFragment.newInstance, with argument 0 or 2. showTargetFragment finds the
 * fragment for a tab in three ways: a cached field, a fragment the manager restored under the
 * tab's tag, or a new instance. switchFragment then hides the current fragment and adds or shows
 * the target in one transaction. The two methods share currentFragment, which records what is on
 * screen, so asking again for the visible tab does nothing.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.fragment.NormalAddFragment

class ErpAddStockListActivity : ErpBaseActivity() {
    /**
     * Set by switchFragment after each switch. It stays null until the first switch, so the first
     * transaction hides nothing.
     */
    private var currentFragment: Fragment? = null
    //普通补货---紧急补货
    private var mNormalFragment: Fragment? = null
    private var mUrgentFragment: Fragment? = null

    companion object {
        private const val TAB_NORMAL = 1
        private const val TAB_URGENT = 2
        /**
         * These tags are given to fragments when they are added, so findFragmentByTag can find
         * them again after the activity is recreated.
         */
        private const val TAG_NORMAL = "add_stock_list_tab_normal"
        private const val TAG_URGENT = "add_stock_list_tab_urgent"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addstock_list_layout)
        initView()
        initData()
    }

    private fun initView() {
        title = "补货列表"
    }

    private fun initData() {
        // Opening on the normal tab creates or restores that fragment and adds it to m_container.
        showTargetFragment(TAB_NORMAL)
    }

    /**
     * Each tab's fragment is created once and then reused; after a recreate, the fragment the
     * fragment manager restored is reused. An unknown tab value leaves the target null, so nothing
     * changes.
     */
    @Synchronized
    private fun showTargetFragment(mFragMent: Int) {
        var targetFragMent: Fragment? = null
        if (mFragMent == TAB_NORMAL) {
            try {
                if (mNormalFragment == null) {
                    mNormalFragment = supportFragmentManager.findFragmentByTag(TAG_NORMAL)
                        ?: NormalAddFragment.newInstance(0)
                }
                targetFragMent = mNormalFragment
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        } else if (mFragMent == TAB_URGENT) {
            try {
                if (mUrgentFragment == null) {
                    mUrgentFragment = supportFragmentManager.findFragmentByTag(TAG_URGENT)
                        ?: NormalAddFragment.newInstance(2)
                }
                targetFragMent = mUrgentFragment
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        if (targetFragMent == null) {
            return
        }
        try {
            // This identity check stops a second hide-and-show transaction when the requested tab
            // is already visible.
            if (currentFragment == targetFragMent) {
                return
            }
            switchFragment(targetFragMent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun switchFragment(targetFrag: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        if (null != currentFragment) {
            transaction.hide(currentFragment!!)
        }
        if (!targetFrag.isAdded) {
            // The tag is picked by identity against mNormalFragment, so any other target is added
            // under TAG_URGENT.
            transaction.add(R.id.m_container, targetFrag,
                if (targetFrag === mNormalFragment) TAG_NORMAL else TAG_URGENT)
        } else {
            transaction.show(targetFrag)
        }
        // Committing while allowing state loss does not throw after state is saved, but the change
        // may then not be restored.
        transaction.commitAllowingStateLoss()
        // This is updated right away, although the commit runs later, so the next call compares
        // against the fragment just requested.
        currentFragment = targetFrag
    }
}
