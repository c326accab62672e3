/*
 * Runs a warehouse checkout screen for single-item orders. The operator may first scan a wave
 * (batch) id, then scans SKU codes, serial numbers, gifts, quantities and packing materials. Each
 * Enter press goes to CheckoutSinglePresenter, which answers through the CheckoutSingleView
 * callbacks (onWaveIdLoaded, onSkuLoaded, onCheckoutLoaded and the rest); these update the views,
 * move focus to the next field and print express labels after a successful checkout. Toggle states
 * are stored in JustSP. When cameras are configured, each checkout starts a countdown and later
 * submits the matching order ids as video business info.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.customview.PackageView
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.ErpAsItemListViewAdapter
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleSubmitOrderBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleWaveRespBean
import com.tortarel.JustErp.app.wms.erp.checkout.presenter.CheckoutSinglePresenter
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.app.wms.model.IpcVideoBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.activity.CameraListActivity
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.contans.ContansCommon
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.PrintUtil
import com.tortarel.JustErp.lib.logic.util.QtyUtil
import com.tortarel.JustErp.lib.logic.util.WaveSound
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.utils.CommonUtil

import kotlin.math.abs

/**
 * Acts as the presenter's view, so every presenter result comes back through the override methods
 * below on this activity.
 */
class ErpCheckoutSingleActivity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, CheckoutSinglePresenter.CheckoutSingleView {

    companion object {
        /**
         * Request code for the SKU picker that opens when one scanned code matches several SKU
         * code items; its result is scanned again as a new SKU.
         */
        const val REQUEST_SKU_LIST_CODE = 1000
        /**
         * Request code for the per-partner SKU picker; its result also sets the presenter's
         * partner id before the SKU is scanned again.
         */
        const val REQUEST_CO_SKU_LIST_CODE = 1001
        /**
         * Request code for the express company chooser, which returns the chosen index as a
         * string.
         */
        const val REQUEST_EXPRESS_CHOOSE = 1002

        private const val REQUEST_CAMERA_CODE = 1005
        private const val REQUEST_CAMERA_PREVIEW = 1006
        private val ONE_SECOND = 1000L
        /**
         * Converts the configured video time from minutes to milliseconds, for example 3 gives 3 *
         * 60 * 1000 = 180000 ms. As a companion constant it is read once, when the class is first
         * initialised.
         */
        private val COUNT_TIME: Long = WmsConfig.getInstance().config.videoTime * 60 * ONE_SECOND
    }
    /**
     * Taken from the "waveId" intent extra. When it is set and wave input is on, initData submits
     * it as if it had been scanned.
     */
    var mAssignWaveId: String? = null



    private lateinit var mANAdapter: ErpAsItemListViewAdapter

    /**
     * Zero means no recording is running. onCheckoutLoaded sets it to the current time, and video,
     * finish and the timer's onFinish test it against zero.
     */
    var mCameraStartTime = 0L
    private var countDownTimer: CountDownTimer? = null
    private var isCheckGift = false
    /**
     * Set when a SKU comes back from a picker, so the re-scan does not open the picker again;
     * onSkuLoaded and needJumpSkuList clear it.
     */
    private var isChooseSkuCode = false
    /**
     * Decides whether focus starts on the wave field or the SKU field, and whether __FINISH__
     * scans are accepted.
     */
    private var isInputWaveId = false

    private lateinit var mSsCheckGift: SwitchCompat

    private lateinit var mLLCheckGift: LinearLayout
    private lateinit var mRlChooseExpress: RelativeLayout
    private lateinit var mTvChooseExpressName: TextView

    private lateinit var mRlWaveId: RelativeLayout
    lateinit var mEtSkuId: EditText
    private lateinit var mEtWaveId: EditText

    lateinit var mPresenter: CheckoutSinglePresenter

    private lateinit var mRlQty: RelativeLayout
    private lateinit var mEtQty: EditText
    private lateinit var mTvMultiple: TextView

    private lateinit var mTvQtyAll: TextView

    private lateinit var mTvShowSkuInfo: TextView

    private lateinit var mTvOrderId: TextView
    private lateinit var mTvLid: TextView

    private lateinit var mLlProductInfo: LinearLayout
    private lateinit var mTvProductInfo: TextView
    private lateinit var mLlGift: LinearLayout
    private lateinit var mTvGift: TextView

    private lateinit var mLlAN: LinearLayout
    private lateinit var mTvSkus: TextView

    private lateinit var mLvAs: ListView
    private lateinit var mCbtWaveId: CpButton
    private lateinit var mCbtStopWave: CpButton
    private lateinit var mCbtReprint: CpButton

    private lateinit var mRlInputSn: RelativeLayout
    private lateinit var mEtInputSn: EditText

    private lateinit var mTvScan: TextView

    private lateinit var mLlMultiPackageInfo: LinearLayout
    private lateinit var mTvMultiPackageInfo: TextView

    private lateinit var mPackageView: PackageView

    private lateinit var mTvCamera: ImageView
    /**
     * True only when the stored CHECKOUT_SN preference and the GetSeriesNumberSku config are both
     * on.
     */
    private var isInputSn = false
    /**
     * These five lists run in parallel: index i in each one belongs to the same checked-out order.
     * onCheckoutLoaded fills them together and video reads them by the same index, so they must
     * stay the same length.
     */
    private val mLastOIdList: MutableList<Long> = ArrayList()
    private val mLastIoIdList: MutableList<Long> = ArrayList()
    private val mLastCoIdList: MutableList<Long> = ArrayList()
    private val mLastOwnerCoIdList: MutableList<Long> = ArrayList()
    private val mLastWmsCoIdList: MutableList<Long> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: views are bound, listeners attached, then initData creates the
        // presenter that the listeners and reset depend on.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_check_out_single)
        initView()
        initListener()
        initData()
        registerPrintBroadcast()
    }

    private fun initView() {
        mSsCheckGift = findViewById(R.id.sc_check_gift)
        mLLCheckGift = findViewById(R.id.ll_check_gift)
        mRlChooseExpress = findViewById(R.id.rl_express)
        mTvChooseExpressName = findViewById(R.id.tv_express_name)
        mRlWaveId = findViewById(R.id.rl_wave_id)
        mEtWaveId = findViewById(R.id.et_wave_id)
        mEtSkuId = findViewById(R.id.et_sku_id)
        mRlInputSn = findViewById(R.id.rl_input_sn)
        mEtInputSn = findViewById(R.id.et_input_sn)
        mRlQty = findViewById(R.id.rl_qty)
        mEtQty = findViewById(R.id.et_qty)
        mTvMultiple = findViewById(R.id.tv_multiple)
        mPackageView = findViewById(R.id.package_view)
        mTvScan = findViewById(R.id.tv_scan)
        mTvQtyAll = findViewById(R.id.tv_qty_all)
        mTvShowSkuInfo = findViewById(R.id.tv_show_sku_info)
        mTvOrderId = findViewById(R.id.tv_o_id)
        mTvLid = findViewById(R.id.tv_lid)
        mLlProductInfo = findViewById(R.id.ll_product_info)
        mTvProductInfo = findViewById(R.id.tv_product_info)
        mLlGift = findViewById(R.id.ll_gift)
        mTvGift = findViewById(R.id.tv_gift)
        mLlAN = findViewById(R.id.ll_an)
        mTvSkus = findViewById(R.id.tv_skus)
        mLvAs = findViewById(R.id.lv_as)
        mCbtWaveId = findViewById(R.id.cbt_input_wave_id)
        mCbtStopWave = findViewById(R.id.cbt_stop_wave)
        mCbtReprint = findViewById(R.id.cbt_reprint)
        mLlMultiPackageInfo = findViewById(R.id.ll_input_multi_package)
        mTvMultiPackageInfo = findViewById(R.id.tv_multi_package)
        mTvCamera = findViewById(R.id.top_right_camera)
    }

    private fun initListener() {
        mRlChooseExpress.setOnClickListener(this)
        mTvShowSkuInfo.setOnClickListener(this)
        mCbtWaveId.setOnClickListener(this)
        mCbtStopWave.setOnClickListener(this)
        mCbtReprint.setOnClickListener(this)
        mTvCamera.visibility = View.GONE
        mTvCamera.setOnClickListener(this)
        // These helpers come from the base activity; the quantity field gets the numeric variant.
        addEditChangTextListener(mEtWaveId)
        addEditChangTextListener(mEtSkuId)
        addEditChangTextListener(mEtInputSn)
        addEditChangNumTextListener(mEtQty)

        mEtWaveId.setOnEditorActionListener(this)
        mEtSkuId.setOnEditorActionListener(this)
        mEtInputSn.setOnEditorActionListener(this)

        //是否检验赠品
        mSsCheckGift.setOnCheckedChangeListener { _, isChecked ->
            isCheckGift = isChecked
            // Stored as a string and read back through isTrueFromString in initData, so the switch
            // keeps its state across visits.
            JustSP.get().putString("ErpCheckout1ActivitycheckGiftSlide", isChecked.toString())
            mPresenter.setCheckGift(isCheckGift)
        }

        // Runs when a quantity is confirmed. Empty, non-numeric and zero values are rejected: "0"
        // clears the field and shows a toast. Any other value goes to QtyUtil.checkQty, and a
        // listener bound to this activity and the entered text handles the result.
        setNumEditView(mEtQty, Handler {
            val qtyStr = mEtQty.text.toString().trim()
            if (StringUtil.isEmpty(qtyStr) || !StringUtil.isNumeric(qtyStr) || qtyStr.toInt() == 0) {
                mEtQty.setText(null)
                showToast("请输入正确的商品数量！")
                return@Handler true
            }
            QtyUtil.checkQty(this@ErpCheckoutSingleActivity, qtyStr, ErpCheckoutSingleQtyListener(this@ErpCheckoutSingleActivity, qtyStr))
            true
        })

        /*
        * 包装
        * */
        mPackageView.setListener(object : PackageView.OnPackageViewListener {
            // With no material scanned, the package view is reset and nothing is submitted.
            // Otherwise the materials are serialised to JSON and passed to the presenter before
            // doCheckout runs.
            override fun onPackageFinish() {
                if (mPackageView.packageMaterial.isEmpty()) {
                    showToast("请先扫描包装材料")
                    mPackageView.init(true)
                    mTvMultiPackageInfo.text = null
                    mLlMultiPackageInfo.visibility = View.GONE
                    return
                }
                val arrayMaterialJson = JSON.toJSONString(mPackageView.packageMaterial)
                mPresenter.doPackageEnter(arrayMaterialJson)
                mPresenter.doCheckout()
            }

            // Shows the multi-package summary row only while there is text to display.
            override fun onShowInfo(sb: StringBuilder) {
                val isNotEmpty = StringUtil.isNotEmpty(sb)
                if (isNotEmpty) {
                    mTvMultiPackageInfo.text = sb
                    mLlMultiPackageInfo.visibility = View.VISIBLE
                } else {
                    mTvMultiPackageInfo.text = ""
                    mLlMultiPackageInfo.visibility = View.GONE
                }
            }

        })
        // Starts the package view with false and hides the summary. The same three steps repeat
        // wherever the package state is reset in this class.
        mPackageView.init(false)
        mTvMultiPackageInfo.text = null
        mLlMultiPackageInfo.visibility = View.GONE
    }

    private fun initData() {
        mPackageView.setShowInfo(true)
        title = "一单一货验货" + "(" + mSp.userName + ")"
        handleIntent()
        // When automatic packing-material choice is off, the INPUT_PACKAGE_SKUID preference is
        // forced to "false".
        if (!WmsConfig.getInstance().config.AutoChoosePackingMaterial)
            JustSP.get().putString("INPUT_PACKAGE_SKUID", "false")
        // There are three cases. Without wave binding, the wave field is off and the toggle button
        // hidden. With binding and serial numbers, the toggle is shown and its last state is
        // restored. With binding but no serial numbers, wave input is always on.
        if (WmsConfig.getInstance().config.SingleWaveBindOrder) {
            if (WmsConfig.getInstance().config.SkuSnActivated) {
                mCbtWaveId.visibility = View.VISIBLE
                isInputWaveId = JustSP.get().getBoolean("checkout_open_wave_id")
                // With serial numbers, 0 means no wave is bound and -1 lets the wave be found from
                // the unique code.
                mEtWaveId.hint = "0不绑定批次;-1根据唯一码获取批次"
            } else {
                mCbtWaveId.visibility = View.GONE
                isInputWaveId = true
                mEtWaveId.hint = "输入0不绑定批次"
            }
        } else {
            mCbtWaveId.visibility = View.GONE
            isInputWaveId = false
        }
        // Must follow the isInputWaveId decision above, because it shows or hides the wave row
        // from that flag.
        initWaveIdShow()
        isCheckGift = JustSP.get().isTrueFromString("ErpCheckout1ActivitycheckGiftSlide")
        isInputSn = JustSP.get().getBoolean("CHECKOUT_SN",false)&& WmsConfig.getInstance().config.GetSeriesNumberSku
        // The presenter is created here. Everything below that calls mPresenter, including reset
        // and the gift switch listener, needs it to exist first.
        mPresenter = CheckoutSinglePresenter(this, isCheckGift, isInputSn)
        // Setting the switch can fire its change listener, which calls mPresenter, so this must
        // come after the presenter is created.
        mSsCheckGift.isChecked = isCheckGift
        mLLCheckGift.visibility = View.VISIBLE
        mLlGift.visibility = View.VISIBLE
        mANAdapter = ErpAsItemListViewAdapter(this)
        mLvAs.adapter = mANAdapter

        // An empty logistics list means no express company is bound, and an error is shown
        // instead.
        if (mPresenter.getLogisticsData().isEmpty()) {
            setErrorInfo("未绑定快递公司.请先到ERP->设置->物流(快递)公司及打印模版 绑定快递,然后退出APP")
        }
        mCbtStopWave.visibility = if (WmsConfig.getInstance().config.NotAllowFinishWave) View.GONE else View.VISIBLE
        mRlQty.visibility = View.GONE
        // reset needs both the adapter and the presenter, so it runs only after both are set up.
        reset()
        if (StringUtil.isNotEmpty(mAssignWaveId) && isInputWaveId) {
            mEtWaveId.setText(mAssignWaveId)
            // Calls the editor action with KEYCODE_ENTER as the action code, which routes the
            // assigned wave id through onEditorAction as if it had been scanned.
            mEtWaveId.onEditorAction(KeyEvent.KEYCODE_ENTER)
        }

        showCameraStatus()

        val cameraConfig = JustSP.get().cameraConfig
        // Any configured camera triggers the base-class camera check on open.
        if (cameraConfig.isNotEmpty())
            checkCamera(this@ErpCheckoutSingleActivity)
    }

    /*
    *  获取批次号
    * */
    private fun handleIntent() {
        // If this extra is present the method returns at once, and no assigned wave id is taken
        // from the intent.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            return
        }
        if (intent.hasExtra("waveId")) {
            mAssignWaveId = intent.getStringExtra("waveId")
        }
    }

    private fun initWaveIdShow() {
        // Shows the wave row and sets the toggle label to match isInputWaveId.
        mRlWaveId.visibility = if (isInputWaveId) View.VISIBLE else View.GONE
        mCbtWaveId.text = if (isInputWaveId) "关闭输入批次号" else "开启输入批次号"
    }

    /**
     * Does a full reset: clears every input and info view, sends focus to the wave field when wave
     * input is on (otherwise the SKU field), resets the presenter and empties the fixed-item list.
     */
    private fun reset() {
        mEtWaveId.text = null
        mEtSkuId.text = null
        mEtInputSn.text = null
        mEtQty.text = null
        mTvShowSkuInfo.visibility = View.GONE
        mTvOrderId.text = "#"
        mTvLid.text = "#"
        mTvProductInfo.text = null
        mLlProductInfo.visibility = View.GONE
        mTvGift.text = "（无）"
        mLlGift.visibility = View.GONE
        mLlAN.visibility = View.GONE
        mTvSkus.text = null
        mRlInputSn.visibility = View.GONE
        cleanSkuInfo()

        val eventEditText = if (isInputWaveId) {
            mEtWaveId
        } else {
            mEtSkuId
        }
        setFocus(eventEditText)
        mPresenter.reset()
        mTvScan.text = "-----"
        mANAdapter.refreshData(null)
        mTvSkus.text = null
    }

    /**
     * Does a per-scan reset that keeps wave and order info. With isClearData false, the quantity
     * row stays visible so further gift scans can use it; with true it is hidden. Either way the
     * presenter gets the same flag.
     */
    private fun resetOnceCheck(isClearData: Boolean) {
        mRlInputSn.visibility = View.GONE
        mEtInputSn.text = null
        mEtQty.text = null

        mEtSkuId.text = null
        if (isClearData) {
            mRlQty.visibility = View.GONE
        }

        setFocusAndSetText(mEtSkuId, null)
        mPresenter.resetOnceCheck(isClearData)
    }

    private fun showFinish() {
        // Shows a finished marker in both fields and plays the end-of-wave sound. The reset 100 ms
        // later clears the marker again.
        mEtWaveId.setText("--验货完成--")
        mEtSkuId.setText("--验货完成--")
        playPiciEnd()
        window.decorView.postDelayed({

            reset()


        }, 100)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so its onFinish cannot submit video after the activity is gone.
        stopTimer()
        unRegisterPrintBroadcast()
    }

    override fun onClick(v: View) {
        if (v === mRlChooseExpress) {
            //选择快递
            val intent = Intent()
            intent.putExtra("title", "选择快递")
            // The logistics list is sent as JSON to the chooser, and the chosen index comes back
            // under REQUEST_EXPRESS_CHOOSE.
            val menuJson = JSON.toJSONString(mPresenter.getLogisticsData())
            intent.putExtra("menuJson", menuJson)
            intent.setClass(this@ErpCheckoutSingleActivity, ErpResultListActivity::class.java)
            startActivityForResult(intent, REQUEST_EXPRESS_CHOOSE)
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
        } else if (v === mTvShowSkuInfo) {
            // Opens the per-partner SKU list only when the presenter holds entries and the last
            // SKU did not just come from a picker.
            if (CommonUtil.isNotEmptyList(mPresenter.coidSkuInfoDic) && !isChooseSkuCode) {
                jumpShowSkuInfo()
            }
        } else if (v === mCbtWaveId) {
            // Flips wave input, stores the new state, refreshes the row and label, then does a
            // full reset so focus moves to the right field.
            isInputWaveId = !isInputWaveId
            JustSP.get().putBoolean("checkout_open_wave_id", isInputWaveId)
            initWaveIdShow()
            reset()
        } else if (v === mCbtStopWave) {
            val waveId = StringUtil.formatInput(mEtWaveId!!.text.toString())
            if (StringUtil.isEmpty(waveId)) {
                showToast("请输入批次号")
                return
            }
            // 0 and -1 mean no real wave is bound, so nothing can be finished; the user is only
            // offered to close the page.
            if (waveId == "0" || waveId == "-1") {
                DialogJst.sendConfrimMessage(this, "验货已完成，是否关闭此页面？", object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        finish()
                        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
                    }

                    override fun onCancel() {}
                })
                return
            }
            DialogJst.sendConfrimMessage(this, "确定结束批次？", object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    // The button path passes false here, while a scanned __FINISH__ code passes
                    // true; onCheckFinishLoaded handles both.
                    mPresenter.doCheckFinishWave(false, waveId)
                }

                override fun onCancel() {}
            })
        } else if (v === mCbtReprint) {
            // Reprinting needs the presenter's list of recently checked orders; an empty list
            // stops with an error.
            val orderList = mPresenter.tempOrderList
            if (CommonUtil.isEmptyList(orderList)) {
                setErrorInfo("没有检测到刚验货的订单，不能补打印")
                return
            }
            DialogJst.sendConfrimMessage(this,
                    "确定重新打印", ErpCheckoutSingleReprintListener(orderList, this))
        } else if (v === mTvCamera) {
            //摄像
            val intent = Intent()
            intent.setClass(this@ErpCheckoutSingleActivity, CameraListActivity::class.java)
            startActivityForResultAni(intent, REQUEST_CAMERA_CODE)
        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Actions other than Enter are consumed without doing anything. The method returns true on
        // every path, so the framework never handles the key itself.
        if (!isKeyEnter(actionId, event))
            return true
        when (v) {
            mEtWaveId -> {
                // The wave id goes through formatInput, while the SKU and serial fields are only
                // trimmed.
                val waveId = StringUtil.formatInput(v.text.toString())
                if (StringUtil.isEmpty(waveId)) {
                    showToast("请扫描批次号")
                    return true
                }
                mPresenter.doWaveIdEnter(waveId)
            }
            mEtSkuId -> {
                val skuId = v.text.toString().trim()
                if (StringUtil.isEmpty(skuId)) {
                    showToast("请扫描商品编码")
                    return true
                }
                // A base-class check can reject the code before it reaches the presenter.
                if (!checkSkuId(skuId)) {
                    return true
                }
                // A code starting with _LC_ selects a logistics company: "_LC_ab12" becomes
                // updateLogistics(0, "AB12").
                if (skuId.startsWith("_LC_")) {
                    mPresenter.updateLogistics(0, skuId.substring(4).uppercase())
                    return true
                }
                // The finish code works only while wave input is on; otherwise the field is just
                // cleared.
                if (skuId == "__FINISH__") {
                    if (!isInputWaveId) {
                        setFocusAndSetText(mEtSkuId, null)
                        return true
                    }
                    mPresenter.doCheckFinishWave(true)
                    return true
                }
                mPresenter.doSkuIdEnter(skuId)
            }
            mEtInputSn -> {
                val snName = v.text.toString().trim()
                if (StringUtil.isEmpty(snName)) {
                    showToast("请扫描序列号")
                    return true
                }
                mPresenter.doInputSnEnter(snName)
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SKU_LIST_CODE) {
            val skuId = data?.getStringExtra("skuid")
            if (StringUtil.isNotEmpty(skuId)) {
                // The flag is set before the code is sent again, so onSkuLoaded does not reopen
                // the picker for the same code.
                isChooseSkuCode = true
                mEtSkuId!!.setText(skuId)
                mEtSkuId!!.onEditorAction(KeyEvent.KEYCODE_ENTER)
            }
        } else if (requestCode == REQUEST_CO_SKU_LIST_CODE) {
            val skuId = data?.getStringExtra("skuid")
            if (StringUtil.isNotEmpty(skuId)) {
                // The partner id is set on the presenter before the re-scan so the checkout uses
                // that partner.
                mPresenter.setCoId(data?.getStringExtra("partner_id"))
                isChooseSkuCode = true
                mEtSkuId!!.setText(skuId)
                mEtSkuId!!.onEditorAction(KeyEvent.KEYCODE_ENTER)
            }
        } else if (requestCode == REQUEST_EXPRESS_CHOOSE) {
            val lcIndex = data?.getStringExtra("index")
            // Only an index that parses as an integer is passed on; anything else is ignored.
            if (StringUtil.isInt(lcIndex)) {
                val index = StringUtil.toInt(lcIndex)
                mPresenter.updateLogistics(index)
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            showCameraStatus()
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA_PREVIEW) {
            val intent = Intent()
            intent.setClass(this@ErpCheckoutSingleActivity, CameraListActivity::class.java)
            startActivityForResultAni(intent, REQUEST_CAMERA_CODE)
        }
    }

    private fun showCameraStatus() {
        // The icon is red when at least one camera is configured and white otherwise.
        val configList = JustSP.get().cameraConfig
        if (configList.isEmpty()) {
            mTvCamera.setImageDrawable(resources.getDrawable(R.drawable.icon_camera_white))
        } else {
            mTvCamera.setImageDrawable(resources.getDrawable(R.drawable.icon_camera_red))
        }
    }

    override fun onSkuGiftLoaded(status: Int, msg: String?, sku: CheckoutSingleSubmitOrderBean.Sku?) {
        if (status == 0) {
            mEtSkuId!!.setText(sku!!.sku_id)
            // Remaining gift quantity is qty minus checked_qty. For example, 3 minus 2 gives 1,
            // which is checked out directly; more than 1 moves focus to the quantity field.
            val remainQty = sku.qty - sku.checked_qty
            if (remainQty == 1) {
                mPresenter.doGiftCheckout(sku, 1)
            } else {
                setFocusAndSetText(mEtQty, null)
            }
        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    override fun onGiftQtyLoadFail(msg: String?) {
        setFocusAndSetText(mEtQty, null)
        if (StringUtil.isNotEmpty(msg)) {
            DialogJst.showError(this, msg, 3)
        }
    }

    override fun onGiftCheckLoaded() {
        // While gifts remain, the SKU field is cleared for the next gift. Once none remain, a
        // per-scan reset with isClearData true hides the quantity row.
        if (mPresenter.giftQty > 0) {
            findViewById<EditText>(R.id.mQtyEdit).setText(null)
            setFocusAndSetText(mEtSkuId, null)
        } else {
            resetOnceCheck(true)
            showToast("赠品已全部扫描")
        }
        WaveSound.getInstance().playCheckoutFinish(this@ErpCheckoutSingleActivity)
    }

    override fun onInputSnLoaded() {
        // In package-input mode the package view is reset and checkout waits for onPackageFinish;
        // otherwise checkout runs right after the serial number is accepted.
        if (mPackageView.isInputPackage()) {
            setFocus(mEtSkuId, false)
            mPackageView.init(true)
            mTvMultiPackageInfo.text = null
            mLlMultiPackageInfo.visibility = View.GONE
        } else {
            mPresenter.doCheckout()
        }
    }

    /**
     * Gives the presenter access to this activity.
     */
    override val activity: ErpBaseActivity get() {
        return this
    }

    override fun onWaveIdLoaded(status: Int, msg: String?, waveBean: CheckoutSingleWaveRespBean?) {
        if (status == 0) {
            setFocus(mEtSkuId)
            if (waveBean != null) {
                mEtWaveId!!.setText(waveBean.wave_id)
                if (CommonUtil.isNotEmptyList(waveBean.lcids)) {
                    // The logistics ids are serialised and parsed again into a fastjson JSONArray,
                    // the type checkLcSetting takes.
                    val lcListJsonArr: JSONArray = JSON.parseArray(JSON.toJSONString(waveBean.lcids))
                    checkLcSetting(lcListJsonArr)
                }
                // Fixed-item waves show the list of required items and ask for those items to be
                // scanned.
                if (mPresenter.isANWave) {
                    mLlAN.visibility = View.VISIBLE
                    mTvScan!!.text = "请扫描固定项商品"
                    mTvSkus!!.text = waveBean.SkusTxt
                    mANAdapter!!.refreshData(waveBean.`as`)
                } else {
                    mLlAN.visibility = View.GONE
                    mTvScan!!.text = "-----"
                }
                // If the wave carries per-partner SKU info, the link is shown and the picker opens
                // automatically unless a SKU was just chosen.
                if (CommonUtil.isNotEmptyList(waveBean.CoidSkuInfoDic)) {
                    mTvShowSkuInfo.visibility = View.VISIBLE
                    if (!isChooseSkuCode) {
                        jumpShowSkuInfo()
                    }
                }
            }
        } else {
            setFocusAndSetText(mEtWaveId, null)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    override fun onLcLoaded(lcName: String?, isSkuEditFrom: Boolean) {
        mTvChooseExpressName.text = lcName
        if (isSkuEditFrom) {
            setFocusAndSetText(mEtSkuId, null)
        }
    }

    override fun onSkuLoaded(status: Int, msg: String?, skuInfo: SkuInfo?) {
        // The flag is cleared first, so only the scan straight after a picker skips the picker
        // checks.
        isChooseSkuCode = false
        if (status == 0) {
            // When this opens the SKU picker, processing stops here and continues later through
            // onActivityResult.
            if (needJumpSkuList(skuInfo)) {
                return
            }
            mEtSkuId!!.setText(skuInfo!!.SkuId)
            // SKU info is not shown again when the result is marked as local temporary data.
            if (skuInfo.localTempData != true) {
                showSkuInfo(skuInfo)
            }
            // SKUs with serial numbers show the serial field and wait for onInputSnLoaded; other
            // SKUs go to package input or straight to checkout.
            if (isInputSn && WmsConfig.getInstance().config.GetSeriesNumberSku && skuInfo.IsSerialNumber) { //true为输入序列号
                mRlInputSn.visibility = View.VISIBLE
                setFocus(mEtInputSn)
            } else {
                if (mPackageView.isInputPackage()) {
                    setFocus(mEtSkuId, false)
                    mPackageView.init(true)
                    mTvMultiPackageInfo.text = null
                    mLlMultiPackageInfo.visibility = View.GONE
                } else {
                    mPresenter.doCheckout(skuInfo)
                }
            }
        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCheckoutLoaded(status: Int, msg: String?, checkoutList: List<CheckoutSingleSubmitOrderBean>?, skuId: String?) {
        if (status == 0) {
            mTvProductInfo!!.text = null
            mLlProductInfo.visibility = View.GONE
            mPackageView.init(false)
            mTvMultiPackageInfo.text = null
            mLlMultiPackageInfo.visibility = View.GONE
            val checkout = checkoutList!![0]
            var skuInfo = checkout.items[0]
            for (item in checkout.items) {
                if (StringUtil.equalsIgnoreCase(skuId, item.sku_id)) {
                    skuInfo = item
                    break
                }
            }

            mTvScan!!.text = "$skuId*1"

            WaveSound.getInstance().playCheckoutFinish(this@ErpCheckoutSingleActivity)
            //开始摄像
            val cameraConfig = JustSP.get().cameraConfig
            // When cameras are set, video(false) first submits any running recording for the
            // previous orders, while the lists still hold them. Only then are the lists cleared
            // for the new orders.
            if (cameraConfig.isNotEmpty()) {
                video(false)
                mLastOIdList.clear()
                mLastIoIdList.clear()
                mLastCoIdList.clear()
                mLastWmsCoIdList.clear()
                mLastOwnerCoIdList.clear()
            }
            val ioIdList: MutableList<String> = ArrayList()
            var lids = ""
            for (co in checkoutList) {
                val ioId = co.io_id
                ioIdList.add(ioId)
                // Joins the l_id of every returned order into one string, which is later used as
                // the video watermark.
                lids = """
                    $lids${co.l_id}     
                    """.trimIndent()

                // All five lists get one entry per order in the same step, which keeps them
                // parallel for video.
                if (!JustSP.get().cameraConfig.isEmpty()) {
                    val oId = StringUtil.toLong(co.o_id)
                    mLastOIdList.add(oId)
                    val ioId1 = StringUtil.toLong(co.io_id)
                    mLastIoIdList.add(ioId1)
                    val coId = StringUtil.toLong(co.co_id)
                    mLastCoIdList.add(coId)

                    mLastOwnerCoIdList.add(co.owner_co_id.toLong())
                    mLastWmsCoIdList.add(co.wms_co_id.toLong())
                }
            }

            // Starts a new recording period: watermark, start time, then the countdown that
            // submits automatically when time runs out.
            if (JustSP.get().cameraConfig.isNotEmpty()) {
                waterMark(lids)
                mCameraStartTime = System.currentTimeMillis()
                startTimer()
            }

            // Express labels are printed for every returned order, using each order's io_id.
            printExpress(ioIdList)
            if (skuInfo.is_order_use_qty) {
                mTvQtyAll.text = skuInfo.total_use_qty
            } else {
                mTvQtyAll.text = null
            }
            mLlGift.visibility = View.VISIBLE
            showSkuInfo(mPresenter.buildCheckSkuInfo(skuId))
            mTvOrderId.text = checkout.o_id
            mTvLid.text = checkout.logistics_company + " " + checkout.l_id
            if (StringUtil.isNotEmpty(checkout.batch_id)) {
                // Builds bold HTML for batch and production date, red unless notLimitBatchProduced
                // is true. For example batch B1 gives "<b><font color='red'>B1 / …</font></b>".
                val batchId = String.format("<b><font ${if (!checkout.notLimitBatchProduced) "color='red'" else ""}>%s / %s</font></b>", checkout.batch_id, formatProductionBatch(checkout.produced_date, true, ""))
                mTvProductInfo.text = Html.fromHtml(batchId)
                mLlProductInfo.visibility = View.VISIBLE
            } else {
                mLlProductInfo.visibility = View.GONE
            }
            mTvGift.text = mPresenter.buildGiftText()
            val giftQty = mPresenter.giftQty //剩余赠品
            // With gift checking on and gifts remaining, the gift sound plays after 500 ms. The
            // quantity row appears only when more than one gift remains, and the per-scan reset
            // keeps it visible.
            if (isCheckGift && giftQty > 0) {
                mTvGift.postDelayed({ WaveSound.getInstance().playHasGift(this@ErpCheckoutSingleActivity) },
                        500)
                showToast("已检验出库，请继续扫描赠品")
                if (giftQty > 1) {
                    mRlQty!!.visibility = View.VISIBLE
                }
                resetOnceCheck(false)
                return
            }
            resetOnceCheck(true)
        } else {
            // On failure the per-scan state is cleared before the error dialog is shown.
            resetOnceCheck(true)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    override fun onCheckFinishLoaded(status: Int, msg: String?, unFinishOrderCountTxt: String?, isForce: Boolean, waveId: String?) {
        setFocusAndSetText(mEtSkuId, null)
        if (status == 0) {
            // Empty text means no orders are left unfinished, so the wave is treated as complete.
            if (StringUtil.isEmpty(unFinishOrderCountTxt)) {
                showFinish()
                return
            }
            // Otherwise the remaining count is shown, and on confirmation the wave is finished
            // with doFinishWave(waveId, 1).
            if (!isForce) {
                DialogJst.sendConfrimMessage(this, "该批次还余" + unFinishOrderCountTxt + "单没有检验出库，请确认是否需要强制结束批次", object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        mPresenter.doFinishWave(waveId, 1)
                    }

                    override fun onCancel() {}
                })
            }
        } else if (StringUtil.isNotEmpty(msg)) {
            DialogJst.showError(this, msg, 3)
        }
    }

    override fun onFinishLoaded(status: Int, msg: String?) {
        if (status == 0) {
            // A finished wave triggers a full reset, which returns focus to the wave or SKU field.
            reset()
        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    override fun needJumpSkuList(skuInfo: SkuInfo?): Boolean {
        // A code that matches more than one SKU code item opens the picker, unless the user has
        // just picked. The items go to temporary storage and the "skuCodeItems" extra tells the
        // list where to read them.
        if (!isChooseSkuCode && skuInfo != null && skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size > 1) {
            val intent = Intent()
            intent.setClass(this@ErpCheckoutSingleActivity, ErpSkuListActivity::class.java)
            intent.putExtra("skuCodeItems", "1")
            JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString())
            startActivityForResult(intent, REQUEST_SKU_LIST_CODE)
            return true
        }

        // Returning false lets onSkuLoaded continue with normal checkout.
        isChooseSkuCode = false
        return false
    }

    override fun onANSkuLoaded(nSkuId: String?, msg: String?, scanText: String?) {
        val isNotEmpty = StringUtil.isNotEmpty(nSkuId)
        if (isNotEmpty) {
            // In package-input mode with no material scanned yet, the package view is reset and
            // checkout does not run.
            if (mPackageView.isInputPackage()) {
                if (mPackageView.packageMaterial.isEmpty()) {
                    mPackageView.init(true)
                    mTvMultiPackageInfo.text = null
                    mLlMultiPackageInfo.visibility = View.GONE
                    return
                }
            }
            mPresenter.doCheckout(nSkuId)
        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (StringUtil.isNotEmpty(msg))
                DialogJst.showError(this, msg, 3)

            // On failure the scan prompt shows the text the presenter supplied.
            mTvScan.text = scanText
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun showError(message: Any?, type: Int) {
        DialogJst.showError(this, message, type)
    }

    private fun jumpShowSkuInfo() {
        val intent = Intent()
        // The presenter's per-partner SKU info must be non-null here; it is passed as JSON and the
        // choice comes back under REQUEST_CO_SKU_LIST_CODE.
        intent.putExtra("CoidSkuInfoDic", mPresenter.coidSkuInfoDic!!.toJSONString())
        intent.setClass(this@ErpCheckoutSingleActivity, ErpSkuListActivity::class.java)
        startActivityForResult(intent, REQUEST_CO_SKU_LIST_CODE)
        setFocusAndSetText(mEtSkuId, null)
    }

    /**
     * Reprints express labels for the given io ids. Empty input, or no printer configured, stops
     * early; the second case opens printer setup.
     */
    fun rePrintExpress(ioIds: List<String>?) {
        if (ioIds == null || ioIds.isEmpty()) {
            setErrorInfo("没有需要打印的快递单")
            return
        }
        val printerSet: HashMap<String, Int> = this.printerSet
        if (printerSet.size == 0) {
            setExpressPrinter()
            return
        }
        val printInfo: String = JSONObject.toJSON(printerSet).toString()
        val list: MutableList<Any> = java.util.ArrayList()
        // The request parameters are the comma-joined io ids, the printer map as JSON and a
        // remark, for example ["101,102", "{…}", "PDA<title>（补打）"].
        val ioIdStr: String = StringUtil.listToString(ioIds, ",")
        list.add(ioIdStr)
        list.add(printInfo) // 打印配置
        val title: TextView? = findViewById(R.id.top_title)
        // Without a title view the remark is just "PDA".
        list.add("PDA" + if (title != null) title.text.toString() + "（补打）" else "") // remark
        val that = this
        WMSHttpUtil.postObject("/app/wms/print/ExpressPrint.aspx",
                "GetExpressPrintCmd5WithRemarkByAndroid", list,
                this,
                Handler { msg ->
                    val info = msg.obj as AjaxInfo
                    if (info.IsSuccess) {
                        try {
                            val printUtil: PrintUtil = WMSHttpUtil.getPrintUtil()
                            val printList: JSONArray = info.Obj as JSONArray
                            // Every bill's lc_id must have print info. The first one that lacks it
                            // plays a sound, opens printer setup and stops before anything is
                            // printed.
                            for (i in 0 until printList.size) {
                                val bill: JSONObject = printList[i] as JSONObject
                                if (printUtil.GetPrintInfo(ContansCommon.getExpressId(bill.getString("lc_id"))) == null) {
                                    playAir()
                                    setExpressPrinter()
                                    return@Handler true
                                }
                            }
                            // Only after every bill passes the check is the whole list sent to the
                            // printer; any exception becomes a toast.
                            sendToPrint(printList, printUtil)
                        } catch (e: Exception) {
                            that.showToast(e.message)
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3)
                    }
                    true
                })
    }


    /*
    * 提交录像的业务信息
    * */
    private fun video(isFinish: Boolean) {
        // Runs only while a recording is in progress. It stops the timer, then builds one business
        // item per stored order by reading the parallel lists at the same index.
        if (mCameraStartTime > 0) {
            stopTimer()
            val bean = IpcVideoBean()
            val size = mLastOIdList.size
            for (i in 0 until size) {
                val item = IpcVideoBean.ItemsBean()
                item.type = "出库单"
                item.bizId = mLastIoIdList[i]
                item.oId = mLastOIdList[i]
                item.operation = "一单一货验货"
                item.coId = mLastCoIdList[i]
                item.wmsCoId = mLastWmsCoIdList[i]
                item.ownerCoId = mLastOwnerCoIdList[i]

                bean.bizInfoList.add(item)
            }

            //设备id
            val infoBean = IpcVideoBean.IpcVideoAddInfoBean()
            val list: MutableList<LoadAsIdResBean> = ArrayList()
            list.addAll(JustSP.get().cameraConfig)

            // Every configured camera contributes its device id.
            for (i in list.indices) {
                infoBean.dIds.add(list[i].dId)
            }

            // Elapsed seconds are rounded down and then increased by one, so 12.5 s gives 12 + 1 =
            // 13 and even a 0.2 s run gives 1.
            infoBean.spentTimeStamp = abs(System.currentTimeMillis() - mCameraStartTime) / 1000 + 1
            bean.ipcVideoAddInfo = infoBean

            doIpcVideo(bean, isFinish)
        }
    }

    private fun doIpcVideo(ipcVideoBean: IpcVideoBean, isFinish: Boolean) {
        // Posts the video info; the isFinish flag is passed on to the response listener.
        JustRequestUtil.postWebapi(this,
            "/webapi/aftersaleapi/ipcVideo/BatchAddWithBizInfo",
                BaseReqBean(ipcVideoBean),
            ErpCheckoutSingleIpcVideoListener(isFinish, this)
        )
    }

    private fun startTimer() {
        // The timer runs for COUNT_TIME with one-second ticks that are ignored. A timer left from
        // a previous order was already stopped by video(false) in onCheckoutLoaded.
        countDownTimer = object : CountDownTimer(COUNT_TIME, ONE_SECOND) {
            override fun onTick(p0: Long) {

            }

            // When time runs out, the recording is submitted and the start time is reset to zero,
            // so finish no longer treats a recording as running.
            override fun onFinish() {
                countDownTimer?.cancel()
                video(false)
                mCameraStartTime = 0
            }
        }.start()
    }

    private fun stopTimer() {
        countDownTimer?.cancel()
    }


    override fun finish() {
        // While a recording runs, the page is not closed here: video(true) submits it and passes
        // the finish flag to the request listener.
        if (mCameraStartTime > 0) {
            video(true)
        } else {
            super.finish()
        }
    }

    override fun pageName(): String {
        // Returns the fixed page name shown in the title, used as this screen's name.
        return "一单一货验货"
    }
}
