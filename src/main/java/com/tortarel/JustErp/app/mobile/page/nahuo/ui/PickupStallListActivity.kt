/*
 * Shows the pickup-guide stall selection screen. onCreate sets the title and a bill button, puts a
 * PickupStallListFragment into m_container, and sends a request whose result is cached in shared
 * preferences. showTargetFragment creates or reuses the fragment for a tab, and switchFragment
 * hides the current one and adds or shows the target; currentFragment records which one is
 * visible.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.QuestionTypes
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.PickupStallListFragment
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

/**
 * 拿货指引-档口选择页
 */
class PickupStallListActivity : MobileBaseActivity(), View.OnClickListener {

    /**
     * These are the tab indexes that showTargetFragment accepts; any other value makes it return
     * without changing the screen.
     */
    companion object {
        private const val TAB_NORMAL = 1
        private const val TAB_URGENT = 2 //急速拿货不展示
    }

    private lateinit var mPayHistory: TextView
    /**
     * Holds the fragment last shown by switchFragment. It is null before the first switch, so the
     * first transaction hides nothing.
     */
    private var currentFragment: Fragment? = null
    private var mNormalFragment: Fragment? = null
    private var mUrgentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nahuo_tasklist)

        initTitleLayout("拿货指引")
        mPayHistory = findViewById(R.id.right_title_text_view)
        mPayHistory.text = "￥账单"
        mPayHistory.textSize = 14f
        mPayHistory.visibility = View.VISIBLE
        mPayHistory.setOnClickListener(this)

        // After recreation, the fragment manager has already restored the fragment in m_container.
        // Picking it up here makes showTargetFragment show that instance instead of adding a
        // second one.
        mNormalFragment = supportFragmentManager.findFragmentById(R.id.m_container)
        showTargetFragment(TAB_NORMAL)
        loadConfig()
    }

    private fun loadConfig() {
        JustRequestUtil.postWebapi(
            applicationContext,
            "/webapi/WmsApi/PDAP2DSkuSn/GetQuestionTypes",
            object : DataListener<QuestionTypes>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<QuestionTypes>) {
                    // Only a successful response with data overwrites the cache. Failures are
                    // ignored, so an earlier cached copy stays in place.
                    if (response.isSuccess && response.hasData()) {
                        val data = response.data
                        if (data != null) {
                            // The value is stored as a JSON string under pickup_question_types, so
                            // any reader must parse it back into QuestionTypes.
                            JustSP.get().putString("pickup_question_types", JSON.toJSONString(data))
                        }
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<QuestionTypes>) {
                }
            })
    }

    override fun onClick(v: View?) {
        when (v) {
            mPayHistory -> {
                //账单页面
                RouterUtil.startActivity(
                    this,
                    "/mobile/jht/pickup/payhistory"
                )
            }
        }
    }

    @Synchronized
    private fun showTargetFragment(index: Int) {
        try {
            val targetFragment: Fragment = when (index) {
                TAB_NORMAL -> {
                    //常规拿货
                    if (mNormalFragment == null) {
                        mNormalFragment = PickupStallListFragment.newInstance()
                    }
                    mNormalFragment!!
                }
                TAB_URGENT -> {
                    //急速拿货
                    if (mUrgentFragment == null) {
                        mUrgentFragment = PickupStallListFragment.newInstance()
                    }
                    mUrgentFragment!!
                }
                else -> {
                    return
                }
            }

            if (currentFragment == targetFragment) {
                return
            }
            switchFragment(targetFragment)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun switchFragment(targetFrag: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            transaction.hide(it)
        }

        // A fragment is added only once; later switches just toggle its visibility, so its view
        // and state survive tab changes.
        if (!targetFrag.isAdded) {
            transaction.add(R.id.m_container, targetFrag)
        } else {
            transaction.show(targetFrag)
        }

        // Unlike commit, this does not throw if the state is already saved, but the change can
        // then be lost on restore.
        transaction.commitAllowingStateLoss()
        currentFragment = targetFrag
    }
}
