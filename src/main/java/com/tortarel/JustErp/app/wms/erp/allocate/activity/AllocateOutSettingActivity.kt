/*
 * Lets the user set allocation-out preferences. Each switch loads its saved value when the screen
 * opens and writes it back on every change. Storage is split between mSp, for the pack-out and
 * bin-choice flags, and JustSP, for the count switch, the count and the warehouse lock. The
 * pack-out and bin-choice switches exclude each other, and turning pack-out on also hides the
 * count row and the lock switch. updateNumEdit refreshes the count field from storage, and the
 * count is saved only through its button, which appears while the field has focus.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class AllocateOutSettingActivity : ErpBaseActivity(){

    private lateinit var mOutPackSwitch: SettingSwitchItem
    private lateinit var mChooseAllocateOutBin: SettingSwitchItem
    private lateinit var mLlZhuNum: LinearLayout
    private lateinit var mSsiLockWh: SettingSwitchItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allocate_out_setting_layout)
        setTitle("调拨设置")
        initView()
        initData()
    }

    private fun initView(){
        mOutPackSwitch = findViewById(R.id.pack_allocate_out)
        mChooseAllocateOutBin = findViewById(R.id.ss_choose_allocate_out_bin)
        mLlZhuNum = findViewById(R.id.ll_zhujian)
        mSsiLockWh = findViewById(R.id.ss_lock_warehouse)
    }

    private fun initData(){
        // When _PackActivated is false, the pack-out switch is hidden and its stored value is
        // neither read nor written here.
        if(_PackActivated) {
            mOutPackSwitch.visibility = View.VISIBLE
            // Stored as the strings "true"/"false" rather than a boolean. Turning it on clears the
            // bin-choice switch, since the two options exclude each other.
            mOutPackSwitch.setOnCheckedChangeListener { isChecked: Boolean ->
                mSp.putString("isAllocateOut", if (isChecked) "true" else "false")

                if (isChecked) {
                    mChooseAllocateOutBin.setChecked(false)
                    mLlZhuNum.visibility = View.GONE
                    mSsiLockWh.visibility = View.GONE
                }else{
                    mLlZhuNum.visibility = View.VISIBLE
                    mSsiLockWh.visibility = View.VISIBLE
                }
            }

            // A missing value counts as on, so pack-out starts enabled when nothing is stored yet.
            mOutPackSwitch.setChecked("true" == mSp.getString("isAllocateOut", "true"))
        }else{
            mOutPackSwitch.visibility = View.GONE
        }

        mChooseAllocateOutBin.setChecked(mSp.getBoolean("key_choose_allocate_out_bin"))
        // The mirror rule: turning bin choice on clears pack-out. Turning either switch off leaves
        // the other unchanged.
        mChooseAllocateOutBin.setOnCheckedChangeListener { isCheck: Boolean ->
            mSp.putBoolean("key_choose_allocate_out_bin", isCheck)

            if (isCheck) {
                mOutPackSwitch.setChecked(false)
            }
        }

        findViewById<SettingSwitchItem>(R.id.mZhujianSwitch).setChecked(
                JustSP.get().getBoolean("key_otherinout_out_zhu_num_switch"))
        findViewById<SettingSwitchItem>(R.id.mZhujianSwitch).setOnCheckedChangeListener {
            isCheck: Boolean ->
            JustSP.get().putBoolean("key_otherinout_out_zhu_num_switch", isCheck)
            // Re-applies the field's visibility and reloads the saved count, dropping any unsaved
            // edit.
            updateNumEdit()
            if (isCheck) {
                findViewById<EditText>(R.id.mZhuEdit).setFocusable(true)
            }
        }

        mSsiLockWh.setChecked(JustSP.get().getBoolean("key_allocate_out_lock_wh"))
        mSsiLockWh.setOnCheckedChangeListener{
            JustSP.get().putBoolean("key_allocate_out_lock_wh", it)
        }

        findViewById<Button>(R.id.mZhuSaveBtn).setOnClickListener{
            val zhuNum = StringUtil.toInt(findViewById<EditText>(R.id.mZhuEdit).text.toString().trim())
            // Zero or negative input is rejected with a toast, and nothing is stored.
            if (zhuNum <= 0) {
                showToast("请输入正确数量")
                return@setOnClickListener
            }

            JustSP.get().putInt("key_otherinout_out_zhu_num", zhuNum)

            // Hiding the button and clearing focus ends editing; the focus listener below also
            // hides the button when focus is lost.
            findViewById<Button>(R.id.mZhuSaveBtn).setVisibility(View.GONE)
            findViewById<EditText>(R.id.mZhuEdit).clearFocus()
        }

        updateNumEdit()
        findViewById<EditText>(R.id.mZhuEdit).setOnFocusChangeListener { v, hasFocus ->
            findViewById<Button>(R.id.mZhuSaveBtn)
                    .setVisibility(if (hasFocus) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Shows the field only while the count switch is on and fills it with the stored count, which
     * defaults to 1 when none is saved.
     */
    private fun updateNumEdit() {
        val open: Boolean = JustSP.get().getBoolean("key_otherinout_out_zhu_num_switch")

        findViewById<EditText>(R.id.mZhuEdit).setVisibility(if (open) View.VISIBLE else View.GONE)
        findViewById<EditText>(R.id.mZhuEdit).setText(
                JustSP.get().getInt("key_otherinout_out_zhu_num", 1).toString())
    }
}
