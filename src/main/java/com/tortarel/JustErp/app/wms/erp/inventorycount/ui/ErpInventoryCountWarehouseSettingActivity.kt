/*
 * Edits count settings kept in shared preferences: a remark-input switch, and a switch with a
 * numeric field stored under key_is_inventory_count_by_each_num and
 * key_inventory_count_by_each_num. initView binds views and listeners before initValue loads the
 * saved values. The number is saved only through the confirm button, which shows only while the
 * field has focus, and only if the text parses to a positive integer. Both back paths return
 * RESULT_OK to the caller.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

class ErpInventoryCountWarehouseSettingActivity : ErpBaseActivity(), View.OnClickListener {

    private lateinit var mSsiRemark: SettingSwitchItem
    private lateinit var mTvTitle: TextView
    private lateinit var mSsiZhuNum: SettingSwitchItem
    private lateinit var mLlZhuNum: LinearLayout
    private lateinit var mEtZhuNum :EditText
    private lateinit var mBtnZhuNum : Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_inventory_warehouse_setting)
        initView()
        initValue()
    }

    private fun initView() {
        mSsiRemark = findViewById(R.id.ssi_remark)
        mTvTitle = findViewById(R.id.top_title)
        mSsiZhuNum = findViewById(R.id.ssi_zhu_num)
        mLlZhuNum = findViewById(R.id.ll_zhu_num)
        mEtZhuNum = findViewById(R.id.et_zhu_num)
        mBtnZhuNum = findViewById(R.id.btn_zhu_num)
        backBtn.setOnClickListener(this)
        mSsiRemark.setOnCheckedChangeListener { isChecked ->
            mSp.putBoolean("inventory_count_input_remark", isChecked)
        }

        // Turning the switch on shows the number row and refills the field with the saved number,
        // or "1" if none was saved. Turning it off hides the row and the soft keyboard but keeps
        // the saved number.
        mSsiZhuNum.setOnCheckedChangeListener { isChecked ->
            JustSP.get().putBoolean("key_is_inventory_count_by_each_num",isChecked)
            if (isChecked) {
                mLlZhuNum.visibility = View.VISIBLE
                mEtZhuNum.setText(JustSP.get().getString("key_inventory_count_by_each_num","1"))
            }
            else {
                mLlZhuNum.visibility = View.GONE
                hideInputSoft(mEtZhuNum)
            }
        }
        // The button starts hidden; the focus listener below shows it while the field is being
        // edited.
        mBtnZhuNum.visibility = View.GONE
        mBtnZhuNum.setOnClickListener{
            val str = mEtZhuNum.text.toString()
            val inum = StringUtil.toInt(str)
            // A value of zero or below, such as "0" or "-3", clears the field and is not saved. A
            // positive value is stored as the string of the parsed integer.
            if (inum <= 0) {
                mEtZhuNum.setText("")
                showToast("请设置有效的数量！")
                return@setOnClickListener
            }
            JustSP.get().putString("key_inventory_count_by_each_num",inum.toString())
            mBtnZhuNum.visibility = View.GONE
            // Clearing focus also fires the focus listener, which hides the button again.
            mEtZhuNum.clearFocus()
            hideInputSoft(mEtZhuNum)
        }

        // If the user leaves the field without pressing the button, the button is hidden, so text
        // that was not confirmed is not saved.
        mEtZhuNum.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) mBtnZhuNum.visibility = View.VISIBLE
            else mBtnZhuNum.visibility = View.GONE
        }
    }

    private fun initValue() {

        mTvTitle.text = "商品盘点设置"
        mSsiRemark.setChecked(mSp.getBoolean("inventory_count_input_remark", true))
        // The row visibility and field text are set here directly from the saved values, in the
        // same way the switch listener sets them on a change.
        if(JustSP.get().getBoolean("key_is_inventory_count_by_each_num")){
            mLlZhuNum.visibility = View.VISIBLE
            mSsiZhuNum.setCheckedByInit(true)
            mEtZhuNum.setText(JustSP.get().getString("key_inventory_count_by_each_num","1"))

        }
        else{
            mLlZhuNum.visibility = View.GONE
            mSsiZhuNum.setCheckedByInit(false)
        }

    }


    override fun onClick(v: View) {
        onBackPressed()
    }


    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
        finish()
    }
}
