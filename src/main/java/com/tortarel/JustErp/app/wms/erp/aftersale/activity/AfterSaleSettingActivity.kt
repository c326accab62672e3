/*
 * Shows the after-sale scan settings screen, where each switch starts from a boolean stored
 * through JustSP and writes its new state back when toggled. The two remark switches are kept
 * mutually exclusive through storage. The Bluetooth print switch shows or hides the print-count
 * block and prompts for printer setup when its configuration is incomplete. The flow switch hides
 * the custom count editor, and any entered count is checked before it is saved.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

/**
 * 售后设置
 */
class AfterSaleSettingActivity : ErpBaseActivity() {

    var remark = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aftersalse_setting_layout)
        // initData looks up views by id, so it has to run after setContentView has inflated the
        // layout.
        initData()
    }

    private fun initData() {
        setTitle("售后扫描设置")
        findViewById<SettingSwitchItem>(R.id.mAsRemark).setChecked(JustSP.get().getBoolean("as_set_asremark"))
        findViewById<SettingSwitchItem>(R.id.mOrderRemark).setChecked(JustSP.get().getBoolean("as_set_orderremark"))

        findViewById<SettingSwitchItem>(R.id.mBackConfirm).setChecked(JustSP.get().getBoolean("as_set_back_confirm"))
        findViewById<SettingSwitchItem>(R.id.mChangeConfirm).setChecked(JustSP.get().getBoolean("as_set_change_confirm"))
        findViewById<SettingSwitchItem>(R.id.mRemarkConfirm).setChecked(JustSP.get().getBoolean("as_set_remark_confirm"))
        findViewById<SettingSwitchItem>(R.id.mBthPrinter).setChecked(JustSP.get().getBoolean(SpConstant.AFTERSALE_BTH_PRINT_NEW))
        // The print-count block is shown only while the Bluetooth print flag is on, and the
        // listener below keeps it in step with the switch.
        findViewById<LinearLayout>(R.id.mPrintNumLayout).setVisibility(if (JustSP.get().getBoolean(SpConstant.AFTERSALE_BTH_PRINT_NEW)) View.VISIBLE else View.GONE)
        findViewById<SettingSwitchItem>(R.id.mFlowAsNum).setChecked(JustSP.get().getBoolean(SpConstant.AFTERSALE_BTHPRINT_FLOW_AS))

        // When the flow flag is on, the custom count editor and its save button are hidden, so the
        // count is not typed by hand.
        if (JustSP.get().getBoolean(SpConstant.AFTERSALE_BTHPRINT_FLOW_AS)) {
            findViewById<EditText>(R.id.mEtPrintNum).setVisibility(View.GONE)
            findViewById<Button>(R.id.mBtPrintNum).setVisibility(View.GONE)
        } else {
            findViewById<EditText>(R.id.mEtPrintNum).setVisibility(View.VISIBLE)
            findViewById<Button>(R.id.mBtPrintNum).setVisibility(View.VISIBLE)
        }

        // If this switch is turned on, the order-remark key is cleared, and the order switch is
        // then refreshed from storage. For example, with order remark on, turning this on stores
        // true here and false there, and mOrderRemark shows unchecked. Turning it off leaves the
        // other key alone.
        findViewById<SettingSwitchItem>(R.id.mAsRemark).setOnCheckedChangeListener { isChecked ->
            JustSP.get().putBoolean("as_set_asremark", isChecked)
            if (isChecked) {
                JustSP.get().putBoolean("as_set_orderremark", !isChecked)
            }
            findViewById<SettingSwitchItem>(R.id.mOrderRemark).setChecked(JustSP.get().getBoolean("as_set_orderremark"))
        }

        // This mirrors the switch above: turning order remark on clears as_set_asremark and
        // refreshes mAsRemark, so at most one of the two keys is stored as true.
        findViewById<SettingSwitchItem>(R.id.mOrderRemark).setOnCheckedChangeListener { isChecked ->
            JustSP.get().putBoolean("as_set_orderremark", isChecked)
            if (isChecked) {
                JustSP.get().putBoolean("as_set_asremark", !isChecked)
            }
            findViewById<SettingSwitchItem>(R.id.mAsRemark).setChecked(JustSP.get().getBoolean("as_set_asremark"))
        }
        findViewById<SettingSwitchItem>(R.id.mBackConfirm).setOnCheckedChangeListener { isChecked -> JustSP.get().putBoolean("as_set_back_confirm", isChecked) }
        findViewById<SettingSwitchItem>(R.id.mChangeConfirm).setOnCheckedChangeListener { isChecked -> JustSP.get().putBoolean("as_set_change_confirm", isChecked) }
        findViewById<SettingSwitchItem>(R.id.mRemarkConfirm).setOnCheckedChangeListener { isChecked -> JustSP.get().putBoolean("as_set_remark_confirm", isChecked) }
        findViewById<SettingSwitchItem>(R.id.mBthPrinter).setOnCheckedChangeListener { isChecked ->
            JustSP.get().putBoolean(SpConstant.AFTERSALE_BTH_PRINT_NEW, isChecked)
            findViewById<LinearLayout>(R.id.mPrintNumLayout).setVisibility(if (isChecked) View.VISIBLE else View.GONE)
            if (isChecked) {
                // The template, brand and model ids are read under the "售后-吊牌条码" label. If any of
                // them, or the stored printer entry, is empty, a dialog offers to open the print
                // settings.
                val templateId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("售后-吊牌条码"))
                val brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("售后-吊牌条码"))
                val modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("售后-吊牌条码"))
                if (StringUtil.isEmpty(mSp.getString("BLUETH_PRINTER_MAC_ADDRESS")) || StringUtil.isEmpty(templateId) || StringUtil.isEmpty(brandId) || StringUtil.isEmpty(modelId)) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "蓝牙打印机尚未配置，是否现在配置？", object : DialogJst.OnActionListener {
                        override fun onConfirm() {
                            RouterUtil.gotoPrintSetting(this@AfterSaleSettingActivity)
                        }

                        // Cancelling leaves the switch on and the flag saved even though the
                        // printer is not configured.
                        override fun onCancel() {
                        }
                    })
                }
            }
        }
        findViewById<SettingSwitchItem>(R.id.mFlowAsNum).setOnCheckedChangeListener { isChecked ->
            JustSP.get().putBoolean(SpConstant.AFTERSALE_BTHPRINT_FLOW_AS, isChecked)
            if (JustSP.get().getBoolean(SpConstant.AFTERSALE_BTHPRINT_FLOW_AS)) {
                findViewById<EditText>(R.id.mEtPrintNum).setVisibility(View.GONE)
                findViewById<Button>(R.id.mBtPrintNum).setVisibility(View.GONE)
            } else {
                findViewById<EditText>(R.id.mEtPrintNum).setVisibility(View.VISIBLE)
                findViewById<Button>(R.id.mBtPrintNum).setVisibility(View.VISIBLE)
            }
        }

        findViewById<EditText>(R.id.mEtPrintNum).setText(JustSP.get().getString("aftersale_bthprint_custom_num"))
        // The save button is visible only while the count field has focus.
        findViewById<EditText>(R.id.mEtPrintNum).setOnFocusChangeListener { view, hasFocus -> findViewById<Button>(R.id.mBtPrintNum).setVisibility(if (hasFocus) View.VISIBLE else View.GONE) }
        findViewById<Button>(R.id.mBtPrintNum).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The trim drops every character at or below a space, so leading or trailing
                // spaces and control characters are not part of the checked value.
                val printNum = findViewById<EditText>(R.id.mEtPrintNum).getText().toString().trim { it <= ' ' }
                // An empty entry is accepted and saved as empty. A non-empty entry must pass
                // isPositiveIntegerNoZero: "3" is saved, while "0", "-2" or "abc" clear the field
                // and show the invalid-quantity toast without saving.
                if (!StringUtil.isEmpty(printNum) && !StringUtil.isPositiveIntegerNoZero(printNum)) {
                    findViewById<EditText>(R.id.mEtPrintNum).setText(null)
                    showToast("请设置有效的数量！")
                } else {
                    mSp.putString("aftersale_bthprint_custom_num", printNum)
                    findViewById<Button>(R.id.mBtPrintNum).setVisibility(View.GONE)
                    findViewById<EditText>(R.id.mEtPrintNum).clearFocus()
                    hideInputSoft(findViewById<EditText>(R.id.mEtPrintNum))
                }
            }
        })
    }

    /**
     * Leaving through finish always reports RESULT_OK, whether or not any setting was changed.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}
