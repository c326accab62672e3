/*
 * Shows one order through detail, pick and delivery tabs that share one container; each tab's
 * fragment is created on first selection, cached in its field, and afterwards hidden or shown
 * rather than replaced. The injected route extras decide which tabs are visible and which opens
 * first, and the radio group's change listener calls showTargetFragment, which hands off to
 * switchFragment. An OrderConfirmEvent from EventBus replaces the io id and, when it changed,
 * discards the cached pick fragment so the next display builds one for the new id.
 */
package com.tortarel.JustErp.app.mobile.page.order.activity

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.tortarel.JustErp.app.MobileBaseFragment
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.fragment.HourupDeliveryFragment
import com.tortarel.JustErp.app.mobile.page.order.fragment.HourupPickFragment
import com.tortarel.JustErp.app.mobile.page.order.fragment.OrderDetailFragment
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderConfirmEvent
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderInfoActivity
import com.tortarel.JustErp.common.util.StringUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HourupPickActivity : MobileBaseActivity() {
    //几个标签
    private lateinit var mTabGroup: RadioGroup
    private lateinit var mTabDetail: RadioButton
    private lateinit var mTabPick: RadioButton
    private lateinit var mTabDelivery: RadioButton

    //几个Fragment
    private var mDetailFragment: OrderDetailFragment? = null
    private var mPickFragment: HourupPickFragment? = null
    private var mDeliveryFragment: HourupDeliveryFragment? = null
    private var currentFragment: MobileBaseFragment? = null

    @JvmField
    @Autowired(name = "o_id")
    var mOid: String = ""

    /**
     * An empty io id hides the pick tab, both in init and after each confirm event.
     */
    @JvmField
    @Autowired(name = "io_id")
    var mIOid: String = ""

    @JvmField
    @Autowired(name = "has_delivery")
    var mHasDelivery: Boolean = false

    @JvmField
    @Autowired(name = "delivery_url")
    var mUrl: String = ""

    /**
     * Only the value TAB_DELIVERY opens on the delivery tab; any other value, including this
     * default, opens on the pick tab.
     */
    @JvmField
    @Autowired(name = "from")
    var mFrom: String = TAB_PICK

    @JvmField
    @Autowired(name = "co_id")
    var mCoId: String = ""

    @JvmField
    @Autowired(name = "wms_coid")
    var mWmsCoId: String = ""

    @JvmField
    @Autowired(name = "owner_coid")
    var mOwnerCoId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourup_pick_layout)
        EventBus.getDefault().register(this)
        init()
    }

    fun init() {
        initTitleLayout("订单详情")
        mTabGroup = findViewById(R.id.tab_group)
        mTabDetail = findViewById(R.id.tab_detail)
        mTabPick = findViewById(R.id.tab_pick)
        mTabPick.visibility = if (StringUtil.isEmpty(mIOid)) View.GONE else View.VISIBLE
        mTabDelivery = findViewById(R.id.tab_delivery)
        mTabDelivery.visibility = if (mHasDelivery) View.VISIBLE else View.GONE
        mTabGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.tab_detail) {
                showTargetFragment(TAB_DETAIL)
            } else if (checkedId == R.id.tab_pick) {
                showTargetFragment(TAB_PICK)
            } else if (checkedId == R.id.tab_delivery) {
                showTargetFragment(TAB_DELIVERY)
            }
        }

        // Returning true on ACTION_UP consumes the gesture, so the button's own click never runs
        // and the detail tab is never checked by touch; instead the order id is passed to
        // AllOrderInfoActivity as an int.
        mTabDetail.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                val intent = Intent(this, AllOrderInfoActivity::class.java)
                intent.putExtra("O_ID", StringUtil.toInt(mOid))
                startActivity(intent)
                true
            } else {
                false
            }
        }
        // check fires the change listener registered above, so this line must stay after it; it is
        // what shows the first fragment.
        mTabGroup.check(if (mFrom == TAB_DELIVERY) R.id.tab_delivery else R.id.tab_pick)
    }

    /**
     * Runs on the main thread. A pick fragment built for a different io id is removed and its
     * field cleared so showTargetFragment creates a new one; currentFragment is cleared too, or
     * switchFragment would hide the removed fragment and the equality check could skip the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeIoIdEvent(event: OrderConfirmEvent?) {
        event?.let {
            val oldPick = mPickFragment
            if (oldPick != null && it.ioid != mIOid) {
                mPickFragment = null
                if (currentFragment == oldPick) {
                    currentFragment = null
                }
                supportFragmentManager.beginTransaction().remove(oldPick as Fragment).commitAllowingStateLoss()
            }
            mIOid = it.ioid
            mTabPick.visibility = if (StringUtil.isEmpty(mIOid)) View.GONE else View.VISIBLE
            // The listener fires only if the tab was not already checked; the explicit call below
            // covers the checked case, and returns early when the listener already made the pick
            // fragment current.
            mTabPick.performClick()
            if (mTabPick.isChecked) {
                showTargetFragment(TAB_PICK)
            }
        }
    }

    /**
     * Any exception while building or switching is printed and swallowed; an unknown tab key
     * yields no fragment and returns.
     */
    @Synchronized
    private fun showTargetFragment(tab: String) {
        try {
            //获取Tab对应的fragment
            var targetFragment: MobileBaseFragment? = null
            if (tab == TAB_DETAIL) {
                if (mDetailFragment == null) {
                    mDetailFragment = OrderDetailFragment.newInstance(mOid)
                }
                targetFragment = mDetailFragment
            } else if (tab == TAB_PICK) {
                // Each fragment is built once, on first selection, with the ids held at that
                // moment, and is then reused; the pick fragment is rebuilt when the io id changes.
                if (mPickFragment == null) {
                    mPickFragment = HourupPickFragment.newInstance(mIOid)
                }
                targetFragment = mPickFragment
            } else if (tab == TAB_DELIVERY) {
                if (mDeliveryFragment == null) {
                    mDeliveryFragment = HourupDeliveryFragment.newInstance(mOid, mIOid, mUrl)
                }
                targetFragment = mDeliveryFragment
            }
            targetFragment ?: return

            if (currentFragment == targetFragment) {
                return
            }
            switchFragment(targetFragment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only one fragment is visible at a time: the current one is hidden, and the target is added
     * on first use and shown afterwards. currentFragment is set at once, though the commit itself
     * runs later.
     */
    private fun switchFragment(targetFrag: MobileBaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.hide(currentFragment!! as Fragment)
        }
        if (!targetFrag.isAdded) {
            transaction.add(R.id.m_container, targetFrag as Fragment)
        } else {
            transaction.show(targetFrag as Fragment)
        }
        transaction.commitAllowingStateLoss()
        currentFragment = targetFrag
    }

    /**
     * Unregisters the subscriber registered in onCreate so events stop reaching a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        val TAB_DETAIL = "tab_detail"
        val TAB_PICK = "tab_pick"
        val TAB_DELIVERY = "tab_delivery"
    }

}
