/*
 * Hosts the scan-pickup screen. A single NhBaseFragment in R.id.m_container does the scanning
 * work, and the activity adds the route-supplied stall, supplier and payment values, the title, a
 * bill button and a more-options menu. The fragment is created once with those values and reused
 * when the activity is recreated. Print requests arrive as PickupPrint events on the main thread
 * and are passed to printSn. Leaving goes through finish, which asks the fragment whether it still
 * holds data and, if it does, asks the user to confirm before closing.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupPrint
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.SwitchPickupMode
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.SnScanLeaveDialog
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.NhBaseFragment
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.PickupFragment
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.small.RouterUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PickupActivity : PickupBaseActivity(), View.OnClickListener {

    /**
     * Set in init from either a restored fragment or a new one; finish reads it, so init must have
     * run first.
     */
    private lateinit var fragment: NhBaseFragment
    private lateinit var mMoreBtn: ImageView
    private lateinit var mPayHistory: TextView
    // 档口id
    @Autowired
    @JvmField
    var stallId: String = ""

    // 档口名称
    @Autowired
    @JvmField
    var stallName: String = ""

    // 供应商coId
    @Autowired
    @JvmField
    var supplierCoId: String = ""

    // 供应商id
    @Autowired
    @JvmField
    var supplierId: String = ""

    // 付款方式
    @Autowired
    @JvmField
    var paymentMethod: String = ""

    // 付款方式显示名称
    @Autowired
    @JvmField
    var paymentMethodText: String = ""


    /**
     * Replaces the top title text; a null name leaves the current title unchanged.
     */
    fun setStallName(name: String?) {
        name?.let { findViewById<TextView>(R.id.top_title).text = it }
    }

    // 拿货模式
    private var mPickupMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickup_layout)
        bindPrintSearvice()
        init()
    }

    private fun init() {
        initTitleLayout(if (StringUtil.isNotEmpty(stallName)) stallName else "扫描拿货")
        // After recreation the fragment manager already holds the fragment, so reusing it avoids
        // adding a second copy to the container.
        val restored = supportFragmentManager.findFragmentById(R.id.m_container) as? NhBaseFragment
        if (restored != null) {
            fragment = restored
        } else {
            // On a fresh start the fragment gets the injected stall, supplier and payment values;
            // stallName is used only for the title.
            fragment = PickupFragment.newInstance(stallId, supplierCoId, supplierId, paymentMethod, paymentMethodText)
            switchFragment()
        }
        mMoreBtn = findViewById(R.id.top_right_setting)
        mMoreBtn.setImageResource(R.drawable.icon_pick_more2)
        mMoreBtn.visibility = View.VISIBLE
        mMoreBtn.setOnClickListener(this)
        mPayHistory = findViewById(R.id.right_title_text_view)
        mPayHistory.text = "￥账单"
        mPayHistory.textSize = 14f
        mPayHistory.visibility = View.VISIBLE
        mPayHistory.setOnClickListener(this)
    }


    private fun switchFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(
            R.id.m_container,
            fragment as Fragment
        )
        // commitAllowingStateLoss lets the add run even after state was saved, at the cost of
        // possibly losing the transaction.
        fragmentTransaction.commitAllowingStateLoss()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handePrintEvent(event: PickupPrint?) {
        // Only events whose from is 0 are handled; a null event makes the comparison false, and a
        // null skuSns is skipped.
        if (event?.from == 0) {
            val skuSns = event.skuSns
            if (skuSns != null) {
                printSn(skuSns)
            }
        }
    }

    override fun finish() {
        // isDataEmpty may return null, and anything but true (false or null) shows the dialog, so
        // the activity closes only after the user confirms.
        if (fragment.isDataEmpty() != true) {
            SnScanLeaveDialog(this, object : SnScanLeaveDialog.OnActionListener {
                override fun onConfirm() {
                    // Calls the superclass finish directly so this override does not show the
                    // dialog again.
                    super@PickupActivity.finish()
                }
            }).show()
        } else {
            super.finish()
        }
    }

    fun updatePickupMode(mode: Int) {
        mPickupMode = mode
    }

    override fun pageName(): String {
        return "扫描拿货"
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View) {
        // Matches the clicked view by identity against the two header views set up in init.
        when (v) {
            mPayHistory -> {
                RouterUtil.startActivity(this, "/mobile/jht/pickup/payhistory")
            }

            mMoreBtn -> {
                showPop(v)
            }

            else -> {}
        }
    }

    private fun showPop(v: View) {
        val items = ArrayList<CommonPopItemBean>()
        items.add(CommonPopItemBean(18, "废标拿货"))

        val commonPop = CommonMenuPop(this)
        commonPop.setData(items)
        commonPop.setOnPopItemClickedListener(object : CommonMenuPop.onPopItemClickListener {
            override fun onPopItemClick(position: Int, id: Int, item: CommonPopItemBean) {
                when (id) {
                    17 -> {
                        // 切换拿货模式
                        EventBus.getDefault().post(SwitchPickupMode())
                    }

                    18 -> {
                        // Passes the current stall, supplier and payment values as query
                        // parameters; the stall name and payment texts are URI-encoded, so a space
                        // becomes %20.
                        RouterUtil.startActivity(
                            this@PickupActivity,
                            "/mobile/jht/pickupUnable?stallId=$stallId&stallName=${Uri.encode(stallName)}&supplierCoId=$supplierCoId&supplierId=$supplierId&paymentMethod=${Uri.encode(paymentMethod)}&paymentMethodText=${Uri.encode(paymentMethodText)}"
                        )
                    }
                }
            }

        })
        // Anchors the popup to the tapped button.
        commonPop.showWithArrow(v)
    }
}
