/*
 * Shows the pickup list for one stall and supplier as two tabs, one for pending items and one for
 * problem items, each backed by a fragment that is created lazily and then shown or hidden. On
 * creation the activity restores any fragments the fragment manager kept, wires the tabs, picks
 * the starting tab from `from`, requests the detail and caches the question types in preferences.
 * Each successful detail load is stored in `mDetail` and pushed to both fragments, and the tab
 * titles are recounted. Event bus messages from elsewhere trigger reloads or printing on the main
 * thread.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.FragmentTransaction

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupDetail
import com.tortarel.JustErp.app.mobile.page.nahuo.model.QuestionTypes
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.CancenErrorEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.ChangePriceEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.LoadDetailEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PrintEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.RegErrorEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.NhBaseFragment
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.PickupErrorFragment
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.PickupTodoFragment
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PickupDetailActivity : PickupBaseActivity(), View.OnClickListener {

    /**
     * Route parameters, filled in from the intent extras by the ARouter injector; all default to
     * empty strings.
     */
    var stallId = ""
    var stallName = ""
    var supplierCoId = ""
    var supplierId = ""
    var paymentMethod=""
    var paymentMethodText=""
    var from = ""
    private lateinit var mTabGroup: RadioGroup
    private lateinit var mTodoTab: RadioButton
    private lateinit var mExceptionTab: RadioButton
    /**
     * Fragments are reused across tab switches and may be restored by tag after the activity is
     * recreated, so each stays null only until first needed.
     */
    private var mPendingFragment: NhBaseFragment? = null
    private var mQuestionFragment: NhBaseFragment? = null
    private lateinit var mPayHistory: TextView

    /**
     * The fragment currently shown; an identity match against it lets a repeated tab selection
     * skip the transaction.
     */
    private var currentFragment: NhBaseFragment? = null

    var mDetail: PickupDetail? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickup_detail_layout)
        bindPrintSearvice()
        // The tags match the class names that switchFragment uses when adding, so restored
        // fragments are reused instead of being added a second time.
        mPendingFragment = supportFragmentManager.findFragmentByTag(PickupTodoFragment::class.java.name) as? NhBaseFragment
        mQuestionFragment = supportFragmentManager.findFragmentByTag(PickupErrorFragment::class.java.name) as? NhBaseFragment
        init()

        loadConfig()
    }

    /**
     * Fire-and-forget request; the question types are only stored as JSON under
     * "pickup_question_types", and failure leaves any earlier cached value untouched.
     */
    private fun loadConfig() {

        JustRequestUtil.postWebapi(
            this.applicationContext,
            "/webapi/WmsApi/PDAP2DSkuSn/GetQuestionTypes",
            object : DataListener<QuestionTypes>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<QuestionTypes>
                ) {
                    if (response.isSuccess && response.hasData()) {
                        response.data?.let {
                            JustSP.get().putString("pickup_question_types", JSON.toJSONString(it))
                        }
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<QuestionTypes>
                ) {

                }
            }
        )
    }

    private fun init() {
        initTitleLayout("拿货清单")
        mPayHistory = findViewById(R.id.right_title_text_view)
        mPayHistory.text = "￥账单"
        mPayHistory.textSize = 14f
        mPayHistory.visibility = View.VISIBLE
        mPayHistory.setOnClickListener(this)

        // Repeats the visibility and click listener set just above; the effect is the same.
        mPayHistory.visibility = View.VISIBLE
        mPayHistory.setOnClickListener(this)

        mTabGroup = findViewById(R.id.tab_group)
        mTodoTab = findViewById(R.id.tab_todo)
        mExceptionTab = findViewById(R.id.tab_exception)

        mTabGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(
                group: RadioGroup,
                checkedId: Int
            ) {
                if (checkedId == R.id.tab_todo) {
                    showTargetFragment("Pending")
                } else if (checkedId == R.id.tab_exception) {
                    showTargetFragment("Question")
                }
            }
        })
        // Selecting a tab runs the listener above, so the starting fragment is created and shown
        // here: "Question" opens the problem tab, any other value opens the pending tab.
        mTabGroup.check(
            if (StringUtil.equals(from, "Question"))
                R.id.tab_exception
            else R.id.tab_todo
        )
        loadDetail()
    }
    /**
     * Does nothing while stallId or supplierCoId is empty, since both identify the list to load.
     * When needLoading is false, the application context is passed instead of the activity.
     */
    private fun loadDetail(needLoading: Boolean = true) {
        if (StringUtil.isEmpty(stallId) || StringUtil.isEmpty(supplierCoId)) {
            return
        }
        val obj = JSONObject()
        obj["stallId"] = stallId
        obj["supplierCoId"] = supplierCoId
        obj["supplierId"] = supplierId
        JustRequestUtil.postWebapi(
            if(needLoading) this else this.applicationContext,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail",
            obj,
            object : DataListener<PickupDetail>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<PickupDetail>
                ) {
                    if (response.isSuccess && response.hasData()) {
                        mDetail = response.data
                        // Both fragments are told, including the one not on screen, so switching
                        // tabs never shows stale data.
                        mPendingFragment?.onDetailLoadComplete(true, response.data)
                        mQuestionFragment?.onDetailLoadComplete(true, response.data)
                        updateTabData()

                    } else {
                        DialogJst.showError(
                            this@PickupDetailActivity,
                            response.msg,
                            2
                        )
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PickupDetail>
                ) {
                    DialogJst.showError(
                        this@PickupDetailActivity,
                        response.msg,
                        2
                    )
                    // On failure both fragments get (false, null) so they can stop waiting, while
                    // `mDetail` keeps the last good value.
                    mPendingFragment?.onDetailLoadComplete(false, null)
                    mQuestionFragment?.onDetailLoadComplete(false, null)
                }
            })
    }

    /**
     * Tab counts are the number of serial entries, not SKU rows: two pending SKUs with 3 and 2
     * serials give "待拿货(5)". A SKU with a null serial list adds nothing, and a null detail leaves
     * both counts at 0.
     */
    private fun updateTabData() {
        var todoCount = 0
        var exceptionCount = 0
        mDetail?.pendingSkuList?.forEach { item ->
            item.skuSnList?.let {
                todoCount+=it.size
            }
        }
        mDetail?.questionSkuList?.forEach { item ->
            item.skuSnList?.let {
                exceptionCount+=it.size
            }
        }
        mTodoTab.text = "待拿货(${todoCount})"
        mExceptionTab.text = "拿货异常(${exceptionCount})"
    }

    /**
     * Fragments are built from the current field values on first use only; later changes to those
     * fields do not reach a fragment that already exists.
     */
    @Synchronized
    private fun showTargetFragment(tab: String) {
        try {
            var targetFrag: NhBaseFragment? = null
            when (tab) {
                "Pending" -> {   //待拿货
                    if (mPendingFragment == null) {
                        mPendingFragment = PickupTodoFragment.newInstance(
                            stallId,
                            stallName,
                            supplierCoId,
                            supplierId,
                            paymentMethod,
                            paymentMethodText
                        )
                    }
                    targetFrag = mPendingFragment
                }
                "Question" -> {   //拿货异常
                    if (mQuestionFragment == null) {
                        mQuestionFragment = PickupErrorFragment.newInstance(
                            stallId,
                            supplierCoId,
                            supplierId
                        )
                    }
                    targetFrag = mQuestionFragment
                }
            }
            if (targetFrag == null) {
                return
            }
            // Reselecting the visible tab would otherwise run a transaction that changes nothing.
            if (currentFragment === targetFrag) {
                return
            }
            switchFragment(targetFrag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when(v) {
            mPayHistory -> {
                // Opens the payment history route for the same stall and supplier, passing both as
                // query parameters.
                RouterUtil.startActivity(this,"/mobile/jht/pickup/payhistory?stallId=${stallId}&supplierCoId=${supplierCoId}")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeLoadEvent(event: LoadDetailEvent) {
        loadDetail()
    }
    /**
     * Reloads after a pickup without passing the activity as the request context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeLoadEvent(event: PickupEvent) {
        loadDetail(needLoading = false)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeLoadEvent(event: RegErrorEvent) {
        loadDetail()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeLoadEvent(event: CancenErrorEvent) {
        loadDetail()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handePrintEvent(event: PrintEvent?) {
        event?.let {
            // from == 0 prints only the serials carried by the event, and a null list prints
            // nothing; any other value prints every waiting SKU for this stall and supplier.
            if(it.from == 0) {
              it.skuSns?.let{
                  printSn(it)
              }
            } else {
                printAllWaitSku(stallId,supplierCoId,supplierId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handePrintEvent(event: ChangePriceEvent?) {
        loadDetail()
    }


    /**
     * Hides whatever is current, then adds the target under its class-name tag or shows it if
     * already added, and commits with state loss allowed.
     */
    private fun switchFragment(targetFrag: NhBaseFragment) {
        val transaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
        }
        (if (targetFrag === mPendingFragment) mQuestionFragment else mPendingFragment)?.let { if (it.isAdded) transaction.hide(it) }
        if (!targetFrag.isAdded) {
            transaction.add(R.id.m_container, targetFrag, targetFrag.javaClass.name)
        } else {
            transaction.show(targetFrag)
        }
        transaction.commitAllowingStateLoss()
        // Recorded right after the commit, which runs asynchronously, so the next identity check
        // sees the new tab.
        currentFragment = targetFrag
    }


    override fun onDestroy() {
        super.onDestroy()

    }
}
