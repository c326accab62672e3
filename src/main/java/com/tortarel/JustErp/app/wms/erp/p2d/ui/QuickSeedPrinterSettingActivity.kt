/*
 * Shows two switches that act as a pair for choosing between the "printer" and "check_printer"
 * values stored under key_quick_print in JustSP. onCreate sets the switches from the stored value,
 * each toggle records the new choice in mFlag, and finish writes it back and returns result code
 * 103.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui

import android.os.Bundle
import android.text.TextUtils
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

@Deprecated("unused")
class QuickSeedPrinterSettingActivity : ErpBaseActivity(), CompoundButton.OnCheckedChangeListener {
    private lateinit var mPrinterBtn: SwitchCompat
    private lateinit var mCheckPrinterBtn: SwitchCompat
    /**
     * This stays empty until the user toggles a switch, so an untouched screen never overwrites
     * the stored value.
     */
    private var mFlag = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_seed_layout)
        mPrinterBtn = findViewById(R.id.mPrinterBtn)
        mCheckPrinterBtn = findViewById(R.id.mCheckPrinterBtn)
        handleUI()
        // The listeners are attached after handleUI, so setting the initial state does not fill
        // mFlag.
        mPrinterBtn.setOnCheckedChangeListener(this)
        mCheckPrinterBtn.setOnCheckedChangeListener(this)
    }

    private fun handleUI() {
        // When the key is unset, the default "printer" turns the printer switch on.
        var isPrinter = TextUtils.equals(JustSP.get().getString("key_quick_print","printer"),"printer")
        if (isPrinter) {
            mPrinterBtn.isChecked = true
            mCheckPrinterBtn.isChecked = false
        }else{
            mPrinterBtn.isChecked = false
            mCheckPrinterBtn.isChecked = true
        }
    }

    override fun finish() {
        // Writes mFlag on every finish, including back, once a switch was toggled.
        if (!TextUtils.isEmpty(mFlag)) {
            JustSP.get().putString("key_quick_print",mFlag)
        }
        setResult(103)
        super.finish()
    }
    /**
     * Setting the other switch fires this listener again, but it settles. For example, turning
     * mPrinterBtn on sets mFlag to "printer" and turns mCheckPrinterBtn off. That re-entry also
     * yields "printer", and its setter calls change no state, so no further callbacks run.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == mPrinterBtn) {
            mFlag = if (isChecked) {
                "printer"
            } else {
                "check_printer"
            }
            mPrinterBtn.isChecked = isChecked
            mCheckPrinterBtn.isChecked = !isChecked
        } else if (buttonView == mCheckPrinterBtn) {
            mFlag = if (isChecked) {
                "check_printer"
            } else {
                "printer"
            }
            mCheckPrinterBtn.isChecked = isChecked
            mPrinterBtn.isChecked = !isChecked
        }
    }
}
