/*
 * Shows the order list for the current O2O search and, above it, one label per filled-in condition
 * of the shared search model held by O2OSearchHelper. The search button stores a JSON snapshot of
 * that model before opening the search page; when a new intent arrives, the model is serialized
 * again and, only if it differs from the snapshot, a list refresh event is posted and the labels
 * are rebuilt. The arrow view toggles the label list between single-line and full display with a
 * rotation animation.
 */
package com.tortarel.JustErp.app.mobile.page.order.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.fragment.HourupOrderListFragment
import com.tortarel.JustErp.app.mobile.page.order.model.LogisticsStatus
import com.tortarel.JustErp.app.mobile.page.order.model.OrderStatus
import com.tortarel.JustErp.app.mobile.page.order.model.event.HourupListRefreshEvent
import com.tortarel.JustErp.app.mobile.page.order.util.O2OSearchHelper
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.Animator
import com.gartanix.SelectConditionListView

import org.greenrobot.eventbus.EventBus

class HourupSearchResultActivity : MobileBaseActivity(), View.OnClickListener {

    private lateinit var mFragment: HourupOrderListFragment

    private lateinit var mConditionListView: SelectConditionListView
    private lateinit var expandImg: View//展开按钮
    /**
     * True means the condition list is in single-line mode with the arrow unrotated; false means
     * single-line is off and the arrow is turned 180 degrees.
     */
    private var isExpand = true//记录是否在展开
    private lateinit var mSearchBtn: ImageView

    /**
     * JSON of the search model taken when the search page is opened, compared in onNewIntent to
     * tell whether the search changed.
     */
    private var mConditionSnap = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hourup_search_result)
        init()
    }

    private fun init() {
        initTitleLayout("搜索结果")
        mConditionListView = findViewById(R.id.select_condition_list_view)
        expandImg = findViewById(R.id.list_more)
        expandImg.setOnClickListener(this)
        mConditionListView.setExpandView(expandImg)
        mSearchBtn = findViewById(R.id.iv_search)
        mSearchBtn.setOnClickListener {
            //进入搜索前，先存一个快照
            mConditionSnap = JSONObject.toJSONString(O2OSearchHelper.get().searchModel)
            RouterUtil.startActivity(this, "/mobile/order/o2o/search")
        }
        updateConditionListView()
        showFragment()
    }

    private fun showFragment() {
        // After recreation the fragment manager may already hold the list fragment in the
        // container; reusing it avoids adding a second list on top.
        val existing = supportFragmentManager.findFragmentById(R.id.m_container) as? HourupOrderListFragment
        if (existing != null) {
            mFragment = existing
            return
        }
        mFragment = HourupOrderListFragment.newInstance("", 1)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.m_container, mFragment)
        transaction.commitAllowingStateLoss()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //1.判断搜索实体是否真的进行了赋值
        val searchModel = JSONObject.toJSONString(O2OSearchHelper.get().searchModel)
        // An unchanged model means nothing new was searched, so neither the refresh nor the label
        // rebuild happens.
        if (StringUtil.equals(mConditionSnap, searchModel)) {//搜索实体没有赋值
            return
        }
        //2.通知列表刷新
        EventBus.getDefault().post(HourupListRefreshEvent(1))
        //3.更新搜索的标识
        updateConditionListView()
    }

    /**
     * Resets to single-line mode, rotating the arrow back first if it was turned, then builds
     * labels in a fixed order: order id, so id, l id, date type name, begin and end dates, each
     * order status name, then each logistics status name. For example, an order id of 123 with two
     * order statuses gives three labels, the id followed by both status names.
     */
    private fun updateConditionListView() {
        mConditionListView = findViewById(R.id.select_condition_list_view)
        mConditionListView.setSingleLine(true)//设置为单行
        if (!isExpand) {
            //旋转动画
            Animator.rotate(expandImg, 180f, 0f)
        }
        isExpand = true
        expandImg = findViewById<View>(R.id.list_more) as ImageView
        expandImg.setOnClickListener(this)
        mConditionListView.setExpandView(expandImg)
        val res = ArrayList<String>()
        if (StringUtil.isNotEmpty(O2OSearchHelper.get().searchModel.orderId)) {
            res.add(O2OSearchHelper.get().searchModel.orderId)
        }
        if (StringUtil.isNotEmpty(O2OSearchHelper.get().searchModel.soId)) {
            res.add(O2OSearchHelper.get().searchModel.soId)
        }
        if (StringUtil.isNotEmpty(O2OSearchHelper.get().searchModel.lId)) {
            res.add(O2OSearchHelper.get().searchModel.lId)
        }
        if (StringUtil.isNotEmpty(O2OSearchHelper.get().searchModel.dateType)) {
            res.add(OrderStatus.getDateTypeName(O2OSearchHelper.get().searchModel.dateType))
        }
        if (StringUtil.isNotEmpty(O2OSearchHelper.get().searchModel.date_begin)) {
            res.add("开始日期:" + O2OSearchHelper.get().searchModel.date_begin)
        }
        if (StringUtil.isNotEmpty(O2OSearchHelper.get().searchModel.date_end)) {
            res.add("结束日期:" + O2OSearchHelper.get().searchModel.date_end)
        }
        val status = O2OSearchHelper.get().searchModel.status //订单状态
        if (!status.isEmpty()) {
            for (index in status) {
                res.add(OrderStatus.getStatusName(index))
            }
        }
        val logisticsStatus = O2OSearchHelper.get().searchModel.logistics_status //物流状态
        if (!logisticsStatus.isEmpty()) {
            for (index in logisticsStatus) {
                res.add(LogisticsStatus.getStatusName(index))
            }
        }
        mConditionListView.setConditionTextList(res)
    }

    /**
     * Only clicks on the expand arrow are handled; onClick is registered on that view alone.
     */
    override fun onClick(v: View) {
        if (v == expandImg) {
            onArrowClick()
        }
    }

    /**
     * Animates from the current state before flipping it, then applies the new state as the
     * single-line flag.
     */
    private fun onArrowClick() {
        if (isExpand) {
            //旋转动画
            Animator.rotate(expandImg, 0f, 180f)
        } else {
            //旋转动画
            Animator.rotate(expandImg, 180f, 0f)
        }
        isExpand = !isExpand
        mConditionListView.setSingleLine(isExpand)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
