/*
 * Holds one group-checkout option, whether to show the SKU code, saved to shared preferences on
 * each toggle. The toolbar back button and the system back key both go through doBack, which
 * returns RESULT_OK, closes the page and plays a slide-out animation.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpCheckoutGroupSettingActivity : ErpBaseActivity(), View.OnClickListener {
    private lateinit var mSsiShowSkuCode: SettingSwitchItem
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_group_setting)
        initView()
        initData()
    }
    
    private fun initView() {
        setTitle("组团验货设置")
        mSsiShowSkuCode = findViewById<SettingSwitchItem>(R.id.ssi_show_sku_code)
    }
    
    private fun initData() {
        // Loads the stored value first, then saves every later change under the same key.
        mSsiShowSkuCode.setChecked(JustSP.get().getBoolean("key_checkout_group_show_sku_code"))
        mSsiShowSkuCode.setOnCheckedChangeListener { isChecked ->
            JustSP.get().putBoolean("key_checkout_group_show_sku_code", isChecked)
        }
        backBtn.setOnClickListener(this)
    }
    
    override fun onBackPressed() {
        doBack()
    }
    
    override fun onClick(v: View) {
        doBack()
    }
    
    private fun doBack() {
        setResult(Activity.RESULT_OK)
        finish()
        // Called right after finish so that this animation replaces the default closing
        // transition.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
    }
}
