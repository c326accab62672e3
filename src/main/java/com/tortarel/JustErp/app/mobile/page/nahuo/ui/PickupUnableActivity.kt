/*
 * Hosts the pickup screen for one stall, using identifiers that arrive as intent extras. onCreate
 * sets the layout and calls the base class's bindPrintSearvice; init then places one
 * PickupUnableFragment in m_container and wires up a bill button. Print events on the main thread
 * are forwarded to printSn, and finish asks the fragment whether data remains before letting the
 * screen close.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupPrint
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.NhBaseFragment
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.PickupUnableFragment
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PickupUnableActivity : PickupBaseActivity(), View.OnClickListener {
    private lateinit var fragment: NhBaseFragment
    private lateinit var mPayHistory: TextView

    /**
     * These are plain Java fields so the injector can assign them. Each one stays an empty string
     * when no matching extra was supplied.
     */
    @JvmField
    var stallId: String = "";

    @JvmField
    var stallName = ""

    @JvmField
    var supplierCoId: String = "";

    @JvmField
    var supplierId: String = "";

    @JvmField
    var paymentMethod: String = ""

    @JvmField
    var paymentMethodText: String = ""

    /**
     * A null name leaves the current title text in place.
     */
    fun setStallName(name: String?) {
        name?.let { findViewById<TextView>(R.id.top_title).text = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickup_layout)
        bindPrintSearvice()
        init()
    }

    private fun init() {
        initTitleLayout("废标拿货")
        // Reusing a fragment restored after recreation keeps a second fragment from being added to
        // the same container.
        val restored = supportFragmentManager.findFragmentById(R.id.m_container) as? NhBaseFragment
        if (restored != null) {
            fragment = restored
        } else {
            // The arguments come from the injected fields, so those fields must be filled before
            // init runs. stallName is not among the arguments.
            fragment = PickupUnableFragment.newInstance(
                stallId, supplierCoId, supplierId,
                paymentMethod, paymentMethodText
            )
            switchFragment()
        }

        mPayHistory = findViewById(R.id.right_title_text_view)
        mPayHistory.text = "￥账单"
        mPayHistory.textSize = 14f
        mPayHistory.visibility = View.VISIBLE
        mPayHistory.setOnClickListener(this)
    }

    private fun switchFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.m_container, fragment)
        transaction.commitAllowingStateLoss()
    }

    //收到打印事件
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun handePrintEvent(event: PickupPrint?) {
        if (event == null ) return;
        // Only events whose from equals 1 and whose skuSns is non-null reach printSn; all other
        // events are dropped.
        if (event.from == 1){
            val skuSns = event.skuSns ;
            if (skuSns != null) {
                printSn(skuSns)
            }
        }
    }

    override fun pageName(): String {
        return "废标拿货"
    }

    override fun finish() {
        // If the fragment still holds data, leaving goes through a confirmation dialog. Only
        // onConfirm calls the base finish, while cancelling keeps the screen open.
        if (fragment.isDataEmpty()) {
            super.finish()
        } else {
            DialogJst.sendConfrimMessage(
                this,
                "当前有商品未备货完成，是否确认离开？",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        super@PickupUnableActivity.finish()
                    }

                    override fun onCancel() {

                    }

                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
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
}
