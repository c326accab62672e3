/*
 * Lets the user switch four checkout options, saving each to shared preferences as soon as it is
 * toggled, and tells the caller on close which of them changed. onCreate snapshots three
 * preferences into fields, shows switches depending on the WMS config and binds their listeners.
 * The scan-express switch also sends its new state to the server through setScanLid and rolls back
 * if that fails. finish compares the current preferences with the snapshot and returns the result
 * flags.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpCheckout2SettingActivity : ErpBaseActivity() {
    /**
     * Values read once in onCreate and left unchanged, so finish can tell whether the user changed
     * them during this visit.
     */
    private var isScanExp: Boolean = false
    private var isSkuList: Boolean = false
    private var isSupplier: Boolean = false
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout2_setting_layout)
        setTitle("验货设置")
        isScanExp = JustSP.get().isTrueFromString("scanEms") //扫物流单
        isSkuList = JustSP.get().getBoolean("checkout2_product_style")
        //商品列表里的标题是否显示供应商名称
        isSupplier = JustSP.get().getBoolean("checkout2_product_show_supplier")
        // The scan-express switch is only offered when either SkuSnActivated or OrderCode is
        // enabled in config; the gift switch likewise depends on GifeCheckout.
        findViewById<SettingSwitchItem>(R.id.mScanExp).visibility =
            if (WmsConfig.getInstance().config.SkuSnActivated || WmsConfig.getInstance().config.OrderCode) View.VISIBLE else View.GONE
        findViewById<SettingSwitchItem>(R.id.mCheckGift).visibility =
            if (WmsConfig.getInstance().config.GifeCheckout) View.VISIBLE else View.GONE
        // scanEms and the gift key are stored as the strings "true"/"false" and read with
        // isTrueFromString, while the other two keys are real booleans; every write below keeps
        // the matching form.
        findViewById<SettingSwitchItem>(R.id.mScanExp).setCheckedByInit(JustSP.get().isTrueFromString("scanEms"))
        findViewById<SettingSwitchItem>(R.id.mShowSkuList).setCheckedByInit(JustSP.get().getBoolean("checkout2_product_style"))
        findViewById<SettingSwitchItem>(R.id.mCheckGift).setCheckedByInit(JustSP.get().isTrueFromString(ErpCheckout2Activity::class.java.simpleName + "checkGiftSlide"))
        findViewById<SettingSwitchItem>(R.id.mShowSupplierName).setCheckedByInit(isSupplier)
        // The supplier-name option only applies to the product-list style, so it stays hidden
        // unless that style is on.
        if (!isSkuList) {
            findViewById<SettingSwitchItem>(R.id.mShowSupplierName).visibility = View.GONE
        }
        findViewById<SettingSwitchItem>(R.id.mScanExp).setOnCheckedChangeListener { b ->
            JustSP.get().putString("scanEms", if (b) "true" else "false")
            // The preference is written before the server call, so setScanLid has to undo it if
            // the request fails.
            setScanLid(b)
        }
        
        findViewById<SettingSwitchItem>(R.id.mShowSkuList).setOnCheckedChangeListener { b ->
            JustSP.get().putBoolean("checkout2_product_style", b)
            if (b) {
                findViewById<SettingSwitchItem>(R.id.mShowSupplierName).visibility = View.VISIBLE
            } else {
                findViewById<SettingSwitchItem>(R.id.mShowSupplierName).visibility = View.GONE
                // Turning the list style off also unchecks the supplier option, so it does not
                // stay on while hidden.
                findViewById<SettingSwitchItem>(R.id.mShowSupplierName).setChecked(false)
            }
        }
        //是否验赠品设置
        findViewById<SettingSwitchItem>(R.id.mCheckGift).setOnCheckedChangeListener { b -> JustSP.get().putString(ErpCheckout2Activity::class.java.simpleName + "checkGiftSlide", if (b) "true" else "false") }
        
        //是否显示供应商名称
        findViewById<SettingSwitchItem>(R.id.mShowSupplierName).setOnCheckedChangeListener { b -> JustSP.get().putBoolean("checkout2_product_show_supplier", b) }
    }
    
    private fun setScanLid(isOpen: Boolean) {
        val paramList: MutableList<Any> = mutableListOf()
        paramList.add(isOpen)
        
        // Sends one boolean parameter, the new switch state, to the SetScanLid method. Success
        // needs no further work because the preference and the switch already hold the new value.
        JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "SetScanLid", paramList, object : RequestCallBack<Any>() {
            override fun onFailure(code: Int, msg: String?) {
                DialogJst.showError(this@ErpCheckout2SettingActivity, msg, 1)
                // On failure the switch and the stored preference go back to their previous value.
                this@ErpCheckout2SettingActivity.findViewById<SettingSwitchItem>(R.id.mScanExp).setCheckedByInit(!isOpen)
                JustSP.get().putString("scanEms", if (!isOpen) "true" else "false")
            }
            
            override fun onSuccess(any: Any?, msg: String?) {
            }
        })
    }
    
    override fun finish() {
        val isScanExpNewData = JustSP.get().isTrueFromString("scanEms")//新数据
        val isSkuListNewData = JustSP.get().getBoolean("checkout2_product_style")
        val isSupplierNewData = JustSP.get().getBoolean("checkout2_product_show_supplier")
        val intent = Intent()
        // Each flag is true when the stored value differs from the snapshot; for example, scanEms
        // false at open and true now compares "true" with "false" and puts true. The result is
        // always RESULT_OK.
        intent.putExtra("scan_exp_change", !StringUtil.equalsIgnoreCase(isScanExpNewData.toString(), isScanExp.toString()))
        intent.putExtra("sku_list_change", !StringUtil.equalsIgnoreCase(isSkuListNewData.toString(), isSkuList.toString()))
        intent.putExtra("supplier_show_change", isSupplierNewData != isSupplier)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }
}
