/*
 * Shows an order list with status tabs whose labels carry per-status counts, hosting one list
 * fragment that learns of tab changes over EventBus. Checking a tab maps its radio id to a status
 * key in mTab; the first selection creates the fragment, and later ones post
 * OrderListTabChangeEvent instead. Counts are fetched from a web API in onResume, on order change
 * or refresh events, and by a timer. When the auto-refresh preference is on, the timer reloads
 * counts and re-posts the current tab every 6 seconds while wait_pick is selected. Polling runs
 * between onResume and onStop, and the EventBus registration lasts from onCreate to onDestroy.
 */
package com.tortarel.JustErp.app.mobile.page.order.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.fragment.HourupOrderListFragment
import com.tortarel.JustErp.app.mobile.page.order.model.OrderCountResult
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderChangeEvent
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderListRefreshEvent
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderListTabChangeEvent
import com.tortarel.JustErp.app.mobile.page.order.util.O2OSearchHelper
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.DisplayUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hourup 订单列表
 */
class HourupOrderListActivity : MobileBaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Delay in milliseconds between polling runs.
         */
        private const val POLLING_INTERVAL = 6000L
    }

    private lateinit var mTabGroup: RadioGroup

    private lateinit var mTabWaitPick: RadioButton        // 待拣货
    private lateinit var mTabWaitGrab: RadioButton        // 待抢单
    private lateinit var mTabDeliverError: RadioButton    // 配送异常
    private lateinit var mTabOrderError: RadioButton      // 订单异常
    private lateinit var mTabWaitPickup: RadioButton      // 待取货
    private lateinit var mTabDelivering: RadioButton      // 配送中

    private lateinit var mSettingBtn: View
    private lateinit var mSearchBtn: ImageView

    /**
     * Status key of the checked tab, set to "" for the all tab. Its start value matches the tab
     * checked at the end of init.
     */
    private var mTab = "wait_pick"
    /**
     * Null until the first tab selection creates or finds the fragment. From then on, tab changes
     * reach it by event.
     */
    private var mFragment: HourupOrderListFragment? = null

    // ====== 6秒轮询：仅在待拣货页面执行 ======
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The runnable always reposts itself, so once started it keeps ticking on other tabs and only
     * does work while mTab is "wait_pick". Only removeCallbacks in stopPolling ends the loop.
     */
    private val pollingRunnable = object : Runnable {
        override fun run() {
            if (mTab == "wait_pick") {
                doPollingWork()
            }
            handler.postDelayed(this, POLLING_INTERVAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourup_order_list)
        // Registration is required for the two handeOrderEvent subscribers below; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this)
        init()
    }

    fun init() {
        initTitleLayout("订单列表")

        // 设置按钮
        mSettingBtn = findViewById<View>(R.id.top_right_setting)
        mSettingBtn.setOnClickListener(this)
        mSettingBtn.visibility = View.VISIBLE

        // 搜索按钮
        mSearchBtn = findViewById<View>(R.id.top_right_btn2) as ImageView
        mSearchBtn.visibility = View.VISIBLE
        mSearchBtn.setImageResource(R.drawable.ic_white_search)
        val pad = DisplayUtil.dip2px(applicationContext, 8.0f)
        mSearchBtn.setPadding(pad, pad, pad, pad)
        mSearchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RouterUtil.startActivity(this@HourupOrderListActivity, "/mobile/order/o2o/search")
                // 跳转后释放O2O订单搜索辅助类
                O2OSearchHelper.get().release()
            }
        })

        mTabGroup = findViewById(R.id.tab_group)
        mTabWaitPick = findViewById(R.id.tab_wait_pick)
        mTabWaitGrab = findViewById(R.id.tab_wait_grab)
        mTabDeliverError = findViewById(R.id.tab_deliver_error)
        mTabOrderError = findViewById(R.id.tab_order_error)
        mTabWaitPickup = findViewById(R.id.tab_wait_pickup)
        mTabDelivering = findViewById(R.id.tab_delivering)

        // Each checked id maps to the status key used by the fragment and the events, e.g.
        // tab_deliver_error gives "delivery_error". An id not listed here leaves mTab unchanged.
        mTabGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (checkedId == R.id.tab_all) {
                    mTab = ""
                } else if (checkedId == R.id.tab_wait_pick) {
                    mTab = "wait_pick"
                } else if (checkedId == R.id.tab_wait_grab) {
                    mTab = "wait_grab"
                } else if (checkedId == R.id.tab_deliver_error) {
                    mTab = "delivery_error"
                } else if (checkedId == R.id.tab_order_error) {
                    mTab = "order_error"
                } else if (checkedId == R.id.tab_wait_pickup) {
                    mTab = "wait_pickup"
                } else if (checkedId == R.id.tab_delivering) {
                    mTab = "deliverying"
                } else if (checkedId == R.id.tab_sent) {
                    mTab = "sent"
                } else if (checkedId == R.id.tab_cancel) {
                    mTab = "cancel"
                }

                // The first selection has no fragment yet, so it creates one with mTab. Every
                // later selection posts the new key for the existing fragment instead.
                if (mFragment != null) {
                    EventBus.getDefault().post(OrderListTabChangeEvent(mTab))
                } else {
                    switchFragment()
                }
            }
        })

        // If this changes the selection, the listener runs and sets mTab, and switchFragment adds
        // the first fragment.
        mTabGroup.check(R.id.tab_wait_pick)
    }

    override fun onClick(v: View?) {
        if (v == mSettingBtn) {
            RouterUtil.startActivity(this, "/mobile/order/o2o/setting")
        }
    }

    override fun onResume() {
        super.onResume()
        // Counts are reloaded each time the screen comes back to the foreground, including after
        // the settings screen.
        loadCount()
        // 启动轮询
        startPolling()
    }

    /**
     * 启动6秒轮询，仅待拣货页面生效
     */
    private fun startPolling() {
        // Removing any pending run first keeps a single timer, so repeated onResume calls do not
        // stack loops.
        stopPolling()
        // 检查开关，关闭时不启动轮询
        if (!JustSP.get().getBoolean(SpConstant.O2O_ORDER_AUTO_REFRESH)) {
            return
        }
        // The first tick comes one interval later, because onResume has just loaded the counts.
        handler.postDelayed(pollingRunnable, POLLING_INTERVAL)
    }

    /**
     * 停止轮询
     */
    private fun stopPolling() {
        handler.removeCallbacks(pollingRunnable)
    }

    /**
     * 轮询执行：刷新页面角标数量 + 当前tab切换
     */
    private fun doPollingWork() {
        loadCount()
        // Posting the unchanged tab key is the same signal as a tab switch, and it makes the
        // fragment handle the current tab again.
        EventBus.getDefault().post(OrderListTabChangeEvent(mTab))
    }

    override fun onStop() {
        super.onStop()
        // Stopping here pairs with the start in onResume, so no polling runs while the activity is
        // stopped.
        stopPolling()
    }

    /**
     * 加载页面各Tab角标数量
     */
    private fun loadCount() {
        val params = JSONObject()
        // When the switch preference is on, orderType is "O2O零售"; otherwise an empty string is
        // sent.
        params.put("orderType", if (JustSP.get().getBoolean(SpConstant.O2O_HOURUP_SWITCH)) "O2O零售" else "")
        JustRequestUtil.postWebapi(
            applicationContext,
            "/webapi/OrderApi/OrderSearch/SearchOrderStatusCountV2",
            params,
            object : DataListener<OrderCountResult>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<OrderCountResult>) {
                    // Only these six tabs get counts. Each label becomes the count, a newline,
                    // then the name, so pickingCount 3 gives "3\n待拣货". An unsuccessful or empty
                    // response leaves the previous labels.
                    if (response.isSuccess() && response.hasData()) {
                        mTabWaitPick.text = "${response.data.pickingCount}\n待拣货"
                        mTabWaitGrab.text = "${response.data.grapOrderCount}\n待抢单"
                        mTabDeliverError.text = "${response.data.logisticsQuestionCount}\n配送异常"
                        mTabOrderError.text = "${response.data.questionCount}\n订单异常"
                        mTabWaitPickup.text = "${response.data.pickupCount}\n待取货"
                        mTabDelivering.text = "${response.data.deliveringCount}\n配送中"
                    }
                }

                // Failures are ignored and the labels keep their last values.
                override fun onFailure(eventId: Int, response: BaseResponse<OrderCountResult>) {
                }
            }
        )
    }

    private fun switchFragment() {
        // A fragment already in the container, such as one the fragment manager restored after
        // recreation, is reused instead of adding a second one. That fragment keeps the tab it was
        // created with.
        val existing = supportFragmentManager.findFragmentById(R.id.m_container) as? HourupOrderListFragment
        if (existing != null) {
            mFragment = existing
            return
        }
        // 创建fragment
        mFragment = HourupOrderListFragment.newInstance(mTab)
        val fragment = mFragment ?: return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.m_container, fragment)
        // This commit goes ahead even if the state has already been saved, at the cost of the
        // transaction possibly being lost.
        transaction.commitAllowingStateLoss()
    }

    /**
     * The subscriber runs on the main thread, because the count callback writes to tab views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeOrderEvent(event: OrderChangeEvent?) {
        // 刷新角标
        loadCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeOrderEvent(event: OrderListRefreshEvent?) {
        // 刷新角标
        loadCount()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
        // This matches the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
}
