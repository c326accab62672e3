/*
 * Hosts three tab fragments for SKUs to photograph, already photographed and not to photograph,
 * switched by a RadioGroup and all built with the "bin" extra from the intent. Each fragment is
 * created on first selection and then kept; switching hides the current one and shows or adds the
 * target. A PhotoStatusChangeEvent from EventBus marks the tabs stale, and they are refreshed at
 * once if the activity is resumed, otherwise on the next onResume.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity

import android.os.Bundle
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.photosearch.model.event.PhotoStatusChangeEvent
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.fragment.IRefreshFragment
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.fragment.PhotoHaveFragment
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.fragment.PhotoNeverFragment
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.fragment.PhotoWillFragment
import com.tortarel.JustErp.common.util.DebugLog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 拍照任务下的三个tab页面
 * 待拍照、已拍照、不拍照
 */
class PhotoTaskTabActivity : ErpBaseActivity() {

    private var mTabGroup: RadioGroup? = null
    private var mUndoneFragment: IRefreshFragment? = null
    private var mDoneFragment: IRefreshFragment? = null
    private var mRefuseFragment: IRefreshFragment? = null
    private var currentFragment: Fragment? = null
    /**
     * Set by a status event; cleared once onResume has refreshed the tabs.
     */
    private var mNeedRefresh = false
    /**
     * True between onResume and onPause, so events received in the background wait for onResume.
     */
    private var mResumed = false
    private var mBin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_task_tab_layout)
        EventBus.getDefault().register(this)
        initView()
        initData()
    }

    private fun initView() {
        setTitle("拍照任务")
        mTabGroup = findViewById(R.id.sub_tab_layout)
        mTabGroup?.setOnCheckedChangeListener { _, checkedId ->
            if (R.id.have_no_photo == checkedId) {
                showTargetFragment(TAB_WILL)
            } else if (R.id.have_photo == checkedId) {
                showTargetFragment(TAB_HAVE)
            } else if (R.id.no_take_photo == checkedId) {
                showTargetFragment(TAB_NEVER)
            }
        }
    }

    /**
     * The "bin" extra must be read before any fragment is created, since every newInstance call
     * takes it.
     */
    private fun initData() {
        mBin = intent.getStringExtra("bin")
        // check() fires the listener only if the checked id changes; the explicit call below
        // covers the case where it does not, and the currentFragment check turns a repeat call
        // into a no-op.
        mTabGroup?.check(R.id.have_no_photo)
        // show the first page
        showTargetFragment(TAB_WILL)
    }

    /**
     * Reuses the cached fragment for the tab or creates and caches it; an unknown index and the
     * tab already shown return without a transaction.
     */
    @Synchronized
    private fun showTargetFragment(index: Int) {
        try {
            val fragment = when(index) {
                TAB_WILL -> {
                    mUndoneFragment ?: PhotoWillFragment.newInstance(mBin).also { mUndoneFragment = it }
                }
                TAB_HAVE -> {
                    mDoneFragment ?: PhotoHaveFragment.newInstance(mBin).also { mDoneFragment = it }
                }
                TAB_NEVER -> {
                    mRefuseFragment ?: PhotoNeverFragment.newInstance(mBin).also { mRefuseFragment = it }
                }
                else -> {
                    null
                }
            }
            if (fragment == null) return
            if (currentFragment == fragment) return
            switchFragment(fragment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hidden fragments stay added, so their state survives tab switches.
     */
    private fun switchFragment(targetFrag: IRefreshFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // hide current fragment
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
        }

        // A fragment is added to m_container only the first time; after that it is only shown.
        if (!targetFrag.isAdded) {
            transaction.add(R.id.m_container, targetFrag as Fragment)
        } else {
            transaction.show(targetFrag as Fragment)
        }
        // commitAllowingStateLoss avoids an exception if state was already saved, at the cost of
        // losing this change if the activity is restored.
        transaction.commitAllowingStateLoss() // commit
        currentFragment = targetFrag    // now the fragment shown is target fragment
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registered in onCreate; unregistering here stops events from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so it can touch the fragments directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandlePhotoStatusChangedEvent(event: PhotoStatusChangeEvent) {
        mNeedRefresh = true
        if (mResumed) {
            refreshFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        mResumed = true
        if (mNeedRefresh) {
            refreshFragment()
            mNeedRefresh = false
        }
    }

    override fun onPause() {
        super.onPause()
        mResumed = false
    }

    /**
     * Only fragments already created are refreshed; tabs never opened are built fresh when first
     * selected.
     */
    private fun refreshFragment() {
        DebugLog.d("-photosearch- refresh fragment")
        mUndoneFragment?.onStatusChange()
        mDoneFragment?.onStatusChange()
        mRefuseFragment?.onStatusChange()
    }

    /**
     * Refreshes only the not-to-photograph tab, and only if it has been created.
     */
    fun refreshNeverFragment() {
        DebugLog.d("-photosearch- refresh NeverFragment")
        mRefuseFragment?.onStatusChange()
    }

    companion object {
        private const val TAB_WILL = 1
        private const val TAB_HAVE = 2
        private const val TAB_NEVER = 3
    }
}
