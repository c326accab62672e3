/*
 * Shows and saves the settings for six stock-in and stock-out modes, picked by the "from" intent
 * extra. Each mode sets a key prefix, and every switch reads and writes its value under that
 * prefix. onCreate binds the views before initValue runs, since initValue sets labels and row
 * visibility from WmsConfig and _WMSSetting, loads saved states and attaches listeners. A count
 * field, shown only while its switch is on, is saved through the button handled in onClick.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem

/**
 * Acts as the click listener for two views only: the back button and the count save button.
 */
class ErpOtherInSettingActivity : ErpBaseActivity(), View.OnClickListener {

    /**
     * Holds the raw "from" extra, which is matched against the six mode strings in initValue.
     */
    private var mFrom: String? = ""


    private lateinit var mTvUser: TextView
    private lateinit var mTvType: TextView
    private lateinit var mTvIoId: TextView

    private lateinit var mIvBack: ImageView
    private lateinit var mSwitchType: SwitchCompat
    private lateinit var mSwitchUser: SwitchCompat
    private lateinit var mSnSwitch: SwitchCompat
    private lateinit var mSwitchLockWh: SwitchCompat
    private lateinit var mScFastIn: SwitchCompat
    private lateinit var mSwitchIoId: SwitchCompat
    private lateinit var mSwitchRemark: SwitchCompat
    private lateinit var mScSkuSn: SwitchCompat
    /**
     * Key prefix for the selected mode. For example, "按商品入库" gives "other_in_sku", so that mode's
     * type switch uses the key "other_in_sku_type". It is assigned only inside the when branches.
     */
    private lateinit var mSpStr: String
    private lateinit var mLayoutLockWh: RelativeLayout
    private lateinit var mRlType: RelativeLayout
    private lateinit var mRlUser: RelativeLayout
    private lateinit var mRlIoId: RelativeLayout
    private lateinit var mRlFastIn: RelativeLayout
    private lateinit var mRlSkuSn: RelativeLayout
    private lateinit var mTypeMask: View
    private lateinit var mSnLayout: View


    /**
     * initView must run first, because initValue reads and configures the views it binds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_in_setting)
        initView()
        initValue()
    }

    private fun initView() {
        setTitle("商品入库设置")
        mTvUser = findViewById(R.id.tv_user)
        mTvType = findViewById(R.id.tv_type)
        mTvIoId = findViewById(R.id.tv_ioid)

        mIvBack = findViewById(R.id.top_back_btn)
        mSwitchType = findViewById(R.id.switch_type)
        mSwitchUser = findViewById(R.id.switch_user)
        mSwitchLockWh = findViewById(R.id.switch_lock_wh)
        mSwitchIoId = findViewById(R.id.switch_ioid)
        mSwitchRemark = findViewById(R.id.switch_input_remark)
        mLayoutLockWh = findViewById(R.id.layout_lock_wh)
        mRlType = findViewById(R.id.layout_type)
        mRlUser = findViewById(R.id.layout_user)
        mRlIoId = findViewById(R.id.rl_ioid)
        mTypeMask = findViewById(R.id.type_mask)
        mSnLayout = findViewById(R.id.sn_layout)
        mSnSwitch = findViewById(R.id.sn_switch)
        mRlFastIn = findViewById(R.id.rl_fast_in)
        mScFastIn = findViewById(R.id.sc_fast_in)
        mRlSkuSn = findViewById(R.id.rl_sku_sn)
        mScSkuSn = findViewById(R.id.sc_sku_sn)
    }


    private fun initValue() {
        // Without the "from" extra no prefix can be chosen, so the screen shows a toast and closes
        // instead of reading any settings.
        if (intent == null || !intent.hasExtra("from")) {
            ToastUtil.getInstance().showToast("参数异常，请稍候再试")
            finish()
            return
        }
        mFrom = intent.getStringExtra("from")
        mIvBack.setOnClickListener(this)
        when (mFrom) {
            "按仓位入库" -> {
                setTitle("仓位入库设置")
                mTvUser.text = "入库人员"
                mTvType.text = "入库类型"
                mSpStr = "other_in_bin"
                // The SN row is shown only when P2DSpeedFunction is on. In modes that never touch
                // mSnLayout, it keeps its visibility from the layout.
                mSnLayout.visibility = if (WmsConfig.getInstance().config.P2DSpeedFunction) View.VISIBLE else View.GONE;
            }
            "按仓位出库" -> {
                setTitle("仓位出库设置")
                mTvUser.text = "出库人员"
                mTvType.text = "出库类型"
                mSpStr = "other_out_bin"

            }
            "按商品入库" -> {
                setTitle("商品入库设置")
                mTvUser.text = "入库人员"
                mTvType.text = "入库类型"
                mTvIoId.text = "按单号入库"
                // Order-number mode is offered only when neither OtherInoutTypeMust nor
                // EnableProducedBatch is set.
                mRlIoId.visibility =
                    if (_WMSSetting.OtherInoutTypeMust || WmsConfig.getInstance().config.EnableProducedBatch) View.GONE else View.VISIBLE
                mRlFastIn.visibility = View.VISIBLE
                mSnLayout.visibility = if (WmsConfig.getInstance().config.P2DSpeedFunction) View.VISIBLE else View.GONE;
                mSpStr = "other_in_sku"
            }
            "按商品出库" -> {
                setTitle("商品出库设置")
                mTvUser.text = "出库人员"
                mTvType.text = "出库类型"
                mTvIoId.text = "按单号出库"
                mRlIoId.visibility =
                    if (_WMSSetting.OtherInoutTypeMust || WmsConfig.getInstance().config.EnableProducedBatch) View.GONE else View.VISIBLE
                mSpStr = "other_out_sku"
                // The SKU serial option stays only if all of the following hold: PackActivated and
                // SkuSnActivated are on, GetSkuSnControlStatus equals 3, isLoadSkuSnExtra() is
                // true, and EnableProducedBatch is off. Otherwise the row is hidden and its saved
                // flag is forced to false, so that an old true value cannot survive.
                if (!_WMSSetting.PackActivated || !_WMSSetting.SkuSnActivated || WmsConfig.getInstance().config.GetSkuSnControlStatus != 3 || !WmsConfig.getInstance().config.isLoadSkuSnExtra() || WmsConfig.getInstance().config.EnableProducedBatch) {
                    mRlSkuSn.visibility = View.GONE
                    mSp.putBoolean(mSpStr + "_sku_sn", false)
                } else {
                    mRlSkuSn.visibility = View.VISIBLE
                }
            }
            "按箱入库" -> {
                setTitle("箱入库设置")
                mTvUser.text = "入库人员"
                mTvType.text = "入库类型"
                mSpStr = "other_in_pack"
            }
            "按箱出库" -> {
                setTitle("箱出库设置")
                mTvUser.text = "出库人员"
                mTvType.text = "出库类型"
                mSpStr = "other_out_pack"
                // For box outbound, the whole count section is hidden.
                findViewById<LinearLayout>(R.id.ll_zhujian).visibility = View.GONE
            }
        }


        if (_WMSSetting.OtherInoutTypeMust) {
            JustSP.get().putBoolean("${mSpStr}_type", true)
            mTypeMask.visibility = View.VISIBLE
            mTypeMask.setOnClickListener {
                showToast("已开启单据类型强制维护")
            }
        } else {
            mTypeMask.visibility = View.GONE
        }
        mSwitchType.isChecked = mSp.getBoolean("${mSpStr}_type", false)
        mSwitchUser.isChecked = mSp.getBoolean("${mSpStr}_user", false)
        mSwitchLockWh.isChecked = mSp.getBoolean("${mSpStr}_lock_wh", false)
        mSnSwitch.isChecked = mSp.getBoolean("${mSpStr}_p2dsn", false)
        mSwitchRemark.isChecked = mSp.getBoolean("${mSpStr}_remark", false)
        mScFastIn.isChecked = mSp.getBoolean("${mSpStr}_fast", false)
        mScSkuSn.isChecked = mSp.getBoolean("${mSpStr}_sku_sn", false)

        mSwitchType.isEnabled = !_WMSSetting.OtherInoutTypeMust
        mSwitchType.setOnCheckedChangeListener { _, isChecked ->
            mSp.putBoolean("${mSpStr}_type", isChecked)
        }
        mSwitchUser.setOnCheckedChangeListener { _, isChecked ->
            mSp.putBoolean("${mSpStr}_user", isChecked)
        }
        mSwitchLockWh.setOnCheckedChangeListener { _, isChecked ->
            mSp.putBoolean("${mSpStr}_lock_wh", isChecked)
        }

        // Turning on order-number mode sets the type, user and lock-warehouse switches to off.
        // Their own listeners then store false for them, and their rows are hidden. Turning it off
        // only shows the rows again and leaves those switches off.
        mSwitchIoId.setOnCheckedChangeListener { _, isChecked ->
            mSp.putBoolean("${mSpStr}_io_id", isChecked)


            //如果是按单入库，默认不检查单据，且不允许编辑
            if (isChecked) {
                mSwitchType.isChecked = false
                mSwitchUser.isChecked = false
                mSwitchLockWh.isChecked = false
                mRlUser.visibility = View.GONE
                mRlType.visibility = View.GONE
                mLayoutLockWh.visibility = View.GONE
            } else {
                mRlUser.visibility = View.VISIBLE
                mRlType.visibility = View.VISIBLE
                mLayoutLockWh.visibility = View.VISIBLE
            }
        }

        mSwitchRemark.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mSp.putBoolean("${mSpStr}_remark", true)
            } else {
                mSp.putBoolean("${mSpStr}_remark", false)
            }
        }

        mSnSwitch.setOnCheckedChangeListener { _, isChecked ->
            mSp.putBoolean("${mSpStr}_p2dsn", isChecked)
        }

        // This is set after the listener above is attached, so a saved true value fires it and
        // hides the dependent rows on open. EnableProducedBatch forces the switch off here even
        // when it was saved as on.
        mSwitchIoId.isChecked =
            mSp.getBoolean("${mSpStr}_io_id", false) && !WmsConfig.getInstance().config.EnableProducedBatch



        //默认选择
        findViewById<SettingSwitchItem>(R.id.mZhujianSwitch).setChecked(
            JustSP.get().getBoolean("${mSpStr}_zhu_num_switch")
        )

        // Stores the switch state and then refreshes the edit field, so that the field appears or
        // disappears right away.
        findViewById<SettingSwitchItem>(R.id.mZhujianSwitch).setOnCheckedChangeListener { isChecked ->
            JustSP.get().putBoolean("${mSpStr}_zhu_num_switch", isChecked)
            updateNumEdit()
            if (isChecked) {
                findViewById<EditText>(R.id.mZhuEdit).isFocusable = true
            }
        }
        findViewById<Button>(R.id.mZhuSaveBtn).setOnClickListener(this)
        // 刷新输入框
        updateNumEdit()
        // The save button shows only while the count field has focus. Clearing focus after a save
        // therefore hides it again.
        findViewById<EditText>(R.id.mZhuEdit).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                findViewById<Button>(R.id.mZhuSaveBtn).visibility =
                    if (hasFocus) View.VISIBLE else View.GONE
            }

        // Written through JustSP.get(), while most switches above write through mSp.
        mScFastIn.setOnCheckedChangeListener { buttonView, isChecked ->
            JustSP.get().putBoolean("${mSpStr}_fast", isChecked)
        }
        mScSkuSn.setOnCheckedChangeListener { buttonView, isChecked ->
            JustSP.get().putBoolean("${mSpStr}_sku_sn", isChecked)
        }
    }


    /**
     * Shows the count field only when "<prefix>_zhu_num_switch" is true. It always refills the
     * field with the stored count, or with 1 if none is stored, which discards any unsaved text.
     */
    private fun updateNumEdit() {
        val bool: Boolean =
            JustSP.get().getBoolean("${mSpStr}_zhu_num_switch")
        findViewById<EditText>(R.id.mZhuEdit).visibility =
            if (bool) View.VISIBLE else View.GONE
        findViewById<EditText>(R.id.mZhuEdit).setText(
            JustSP.get().getInt("${mSpStr}_zhu_num", 1).toString()
        )
    }

    override fun onClick(v: View) {
        if (v === mIvBack) {
            // Returns RESULT_OK on back so the calling screen can react to changed settings.
            setResult(RESULT_OK)
            finish()
        } else if (v === findViewById<Button>(R.id.mZhuSaveBtn)) {

            // The text is trimmed before parsing. For example, " 3 " becomes 3 and is saved, while
            // any input that StringUtil.toInt turns into 0 or less is rejected with a toast and
            // nothing is stored.
            val num = StringUtil.toInt(findViewById<EditText>(R.id.mZhuEdit).text.toString().trim())
            if (num <= 0){
                showToast("请输入正确数量")
                return
            }
            JustSP.get().putInt(mSpStr + "_zhu_num", num)
            findViewById<Button>(R.id.mZhuSaveBtn).visibility = View.GONE
            findViewById<EditText>(R.id.mZhuEdit).clearFocus()
        }

    }


}
