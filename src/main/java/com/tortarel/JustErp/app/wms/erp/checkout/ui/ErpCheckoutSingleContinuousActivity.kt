/*
 * Runs a continuous checkout screen: the operator scans a wave number, then SKU codes and
 * quantities, and each successful check sends the matched outbound orders' ids to printExpress.
 * The activity only gathers input and shows results. CheckoutSingleContinuousPresenter does the
 * work and answers through the CheckoutSingleContinuousView callbacks. The usual path runs wave
 * Enter → doWaveIdEnter → onWaveIdLoaded, then SKU Enter → doSkuIdEnter → onSkuLoaded, then
 * quantity → doQtyEnter → onQtyLoaded → doCheckout → onCheckoutLoaded, then an optional scan of
 * the last label. When a camera configuration is saved, each checkout also opens a timed recording
 * whose order ids are uploaded when the next checkout, the timer or finish() closes it.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Vibrator
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.customview.PackageView
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.ErpAsItemListViewAdapter
import com.tortarel.JustErp.app.wms.erp.checkout.dialog.CheckoutInvalidOrderDialog
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleSubmitOrderBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleWaveRespBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.InvalidIoBean
import com.tortarel.JustErp.app.wms.erp.checkout.presenter.CheckoutSingleContinuousPresenter
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.app.wms.model.IpcVideoBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.StringUtil.equalsIgnoreCase
import com.tortarel.JustErp.common.util.StringUtil.formatInput
import com.tortarel.JustErp.common.util.StringUtil.isEmpty
import com.tortarel.JustErp.common.util.StringUtil.isInt
import com.tortarel.JustErp.common.util.StringUtil.isNotEmpty
import com.tortarel.JustErp.common.util.StringUtil.replaceAllExceptMathLetter
import com.tortarel.JustErp.lib.logic.activity.CameraListActivity
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.QtyUtil
import com.tortarel.JustErp.lib.logic.util.WaveSound
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.utils.CommonUtil.isEmptyList
import com.tortarel.JustErp.lib.utils.CommonUtil.isNotEmptyList
import com.tortarel.common_http.listener.DataListener
import java.math.BigDecimal
import java.util.Locale

/**
 * Clicks and IME actions from every interactive view come back to this one activity. onClick and
 * onEditorAction then tell the views apart by reference identity, so each new view must get its
 * own branch there.
 */
class ErpCheckoutSingleContinuousActivity : ErpBaseActivity(), View.OnClickListener,
    TextView.OnEditorActionListener, CheckoutSingleContinuousPresenter.CheckoutSingleContinuousView {
    private lateinit var mRlChooseExpress: RelativeLayout
    private lateinit var mTvChooseExpressName: TextView
    private lateinit var mEtWaveId: EditText
    private lateinit var mEtSkuId: EditText
    private lateinit var mEtQty: EditText
    private lateinit var mEtLidRecheck: EditText
    private lateinit var mRlQty: RelativeLayout
    private lateinit var mRlLidRecheck: RelativeLayout
    private lateinit var mTvMultiple: TextView
    private lateinit var mTvScan: TextView
    private lateinit var mTvQtyAll: TextView
    private lateinit var mTvProductInfo: TextView
    private lateinit var mTvGift: TextView
    private lateinit var mTvMatchOrderQty: TextView
    private lateinit var mTvLastLid: TextView

    private lateinit var mLlGift: LinearLayout

    /**
     * Upper limit for a typed quantity, taken from the wave's wait_check_inouts_qty. Zero or null
     * switches the limit off, because greaterThanZero is then false. resetOnceCheck zeroes it
     * after every check.
     */
    private var mCheckQty: BigDecimal? = BigDecimal.ZERO

    private lateinit var mCbtWaveId: CpButton
    private lateinit var mCbtStopWave: CpButton

    private lateinit var mPresenter: CheckoutSingleContinuousPresenter

    private lateinit var mTvShowSkuInfo: TextView
    /**
     * Set when a SKU comes back from a picker screen. While set, onClick and onWaveIdLoaded do not
     * open the owner SKU list. onSkuLoaded clears it on every call.
     */
    private var isChooseSkuCode = false //判断是否是从商品选择界面进来的
    private lateinit var mTvShowInvalidOrder: TextView
    /**
     * Wave id from the launching intent. initData applies it once, and only when wave input is
     * enabled.
     */
    var mAssignWaveId: String? = null

    /**
     * Decides whether the wave row is shown and whether reset() focuses the wave field or the SKU
     * field. It is also the gate that lets the __FINISH__ scan command through.
     */
    private var isInputWaveId = false // 是否允许输入批次号
    private lateinit var mEtReprintLastLid: EditText //重新打印最后一张快递单
    private lateinit var mRlReprint: RelativeLayout
    private lateinit var mCbtReprint: CpButton
    private lateinit var mRlWaveId: RelativeLayout
    private lateinit var mWaveRemark: TextView

    /**
     * Derived in initRecheckLid. It is false only when the recheck type id equals
     * CHECK_TYPE_DISABLE, ignoring case. When true, a successful checkout moves focus to the label
     * recheck field.
     */
    private var isCheckLid = true //是否需要复核快递单
    // 自定义复核方式
    private lateinit var mRlLidRecheckType: RelativeLayout
    private lateinit var mTvLidRecheckType: TextView
    // 自定义复核方式
    private lateinit var mLlMatchOrderQty: LinearLayout
    private lateinit var mLlProductInfo: LinearLayout
    private lateinit var mLlAN: LinearLayout
    private lateinit var mTvSkus: TextView
    private lateinit var mLvAs: ListView
    private lateinit var mANAdapter: ErpAsItemListViewAdapter
    private lateinit var mLlLastLid: LinearLayout
    private lateinit var mPackageView: PackageView // 包装箱
    private lateinit var mLlMultiPackageInfo: LinearLayout
    private lateinit var mTvMultiPackageInfo: TextView

    private lateinit var mTvCamera: ImageView
    /**
     * Single timer for the recording window. startTimer replaces the reference each time.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Wall-clock start of the open recording, in milliseconds. Zero means no recording is open,
     * and both video() and finish() test for a value above zero.
     */
    internal var mCameraStartTime: Long = 0

    companion object {
        /**
         * Configured videoTime in minutes, turned into milliseconds once when the companion is
         * initialised. For example, videoTime 3 gives 3 * 60 * 1000 = 180000 ms.
         */
        private val COUNT_TIME = (WmsConfig.getInstance().config.videoTime * 60 * 1000).toLong() // 监控录像时长
        private const val ONE_SECOND = 1000L // 监控录像时间间隔
        /**
         * Request codes that pick the branch in onActivityResult.
         */
        const val REQUEST_SKU_LIST_CODE = 1000
        const val REQUEST_CO_SKU_LIST_CODE = 1001
        const val REQUEST_EXPRESS_CHOOSE = 1002
        const val REQUEST_RECHECK_CHOOSE = 1003
        private const val REQUEST_CAMERA_CODE = 1005
        private const val REQUEST_CAMERA_PREVIEW = 1006
        /**
         * Compared against mPresenter.recheckType.id, ignoring case.
         */
        const val CHECK_TYPE_ONLY = "only_check" //只复核
        const val CHECK_TYPE_PRINT = "check_print"//复核并打印
        const val CHECK_TYPE_DISABLE = "disable_check"//关闭复核
    }

    /**
     * Order matters: the lateinit views must be bound before listeners are attached. initData
     * creates the presenter before reset() uses it. The print broadcast registered here is
     * unregistered in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_check_out_single_continuous)
        initView()
        initListener()
        initData()
        registerPrintBroadcast()
    }

    /**
     * Binds every lateinit view. Any method touching a view before this runs throws
     * UninitializedPropertyAccessException. Each cast throws if the layout id holds a different
     * view type.
     */
    private fun initView() {
        mRlChooseExpress = findViewById(R.id.rl_express) as RelativeLayout
        mTvChooseExpressName = findViewById(R.id.tv_express_name) as TextView
        mRlWaveId = findViewById(R.id.rl_wave_id) as RelativeLayout
        mEtWaveId = findViewById(R.id.et_wave_id) as EditText
        mEtSkuId = findViewById(R.id.et_sku_id) as EditText
        mRlQty = findViewById(R.id.rl_qty) as RelativeLayout
        mEtQty = findViewById(R.id.et_qty) as EditText
        mTvMultiple = findViewById(R.id.tv_multiple) as TextView
        mRlLidRecheck = findViewById(R.id.rl_lid_recheck) as RelativeLayout
        mEtLidRecheck = findViewById(R.id.et_lid_recheck) as EditText
        mTvScan = findViewById(R.id.tv_scan) as TextView
        mTvQtyAll = findViewById(R.id.tv_qty_all) as TextView
        mTvShowSkuInfo = findViewById(R.id.tv_show_sku_info) as TextView
        mLlProductInfo = findViewById(R.id.ll_product_info) as LinearLayout
        mTvProductInfo = findViewById(R.id.tv_product_info) as TextView
        mLlGift = findViewById(R.id.ll_gift) as LinearLayout
        mTvGift = findViewById(R.id.tv_gift) as TextView
        mLlAN = findViewById(R.id.ll_an) as LinearLayout
        mTvSkus = findViewById(R.id.tv_skus) as TextView
        mLvAs = findViewById(R.id.lv_as) as ListView
        mLlMatchOrderQty = findViewById(R.id.ll_match_order_qty) as LinearLayout
        mTvMatchOrderQty = findViewById(R.id.tv_match_order_qty) as TextView
        mTvShowInvalidOrder = findViewById(R.id.tv_show_invalid_order) as TextView
        mLlLastLid = findViewById(R.id.ll_last_lid) as LinearLayout
        mTvLastLid = findViewById(R.id.tv_last_lid) as TextView
        mWaveRemark = findViewById(R.id.tv_wave_remark) as TextView
        mCbtWaveId = findViewById(R.id.cbt_input_wave_id) as CpButton
        mCbtStopWave = findViewById(R.id.cbt_stop_wave) as CpButton
        mCbtReprint = findViewById(R.id.cbt_reprint) as CpButton
        mRlReprint = findViewById(R.id.rl_reprint) as RelativeLayout
        mEtReprintLastLid = findViewById(R.id.et_reprint_last_lid) as EditText
        //        复核方式
        mRlLidRecheckType = findViewById(R.id.rl_lid_recheck_type) as RelativeLayout
        mTvLidRecheckType = findViewById(R.id.tv_lid_recheck_type) as TextView
        //        复核方式
        //包装箱
        mPackageView = findViewById(R.id.package_view) as PackageView
        mLlMultiPackageInfo = findViewById(R.id.ll_input_multi_package) as LinearLayout
        mTvMultiPackageInfo = findViewById(R.id.tv_multi_package) as TextView
        //包装箱
        mTvCamera = findViewById(R.id.top_right_camera) as ImageView
    }

    private fun initListener() {
        mRlChooseExpress.setOnClickListener(this)
        mTvShowSkuInfo.setOnClickListener(this)
        mTvShowInvalidOrder.setOnClickListener(this)
        mCbtWaveId.setOnClickListener(this)
        mCbtStopWave.setOnClickListener(this)
        mCbtReprint.setOnClickListener(this)
//        复核方式
        mRlLidRecheckType.setOnClickListener(this)
//        复核方式
        mTvCamera.visibility = View.GONE
        mTvCamera.setOnClickListener(this)

        addEditChangTextListener(mEtWaveId)
        addEditChangTextListener(mEtSkuId)
        addEditChangNumTextListener(mEtQty)
        addEditChangTextListener(mEtLidRecheck)
        addEditChangTextListener(mEtReprintLastLid)
        mEtWaveId.setOnEditorActionListener(this)
        mEtSkuId.setOnEditorActionListener(this)
        mEtLidRecheck.setOnEditorActionListener(this)
        mEtReprintLastLid.setOnEditorActionListener(this)
        // The handler callback checks the typed quantity in three stages before the presenter sees
        // it, and clears the field on each rejection.
        setNumEditView(mEtQty, Handler(Handler.Callback {
            val qty = mEtQty.text.toString().trim { it <= ' ' }
            // Rejects empty, non-numeric or zero input. For example, "0" is cleared with a toast.
            if (isEmpty(qty) || !StringUtil.isNumeric(qty) || qty.toInt() == 0) {
                mEtQty.setText(null)
                showToast("请输入正确的商品数量！")
                return@Callback true
            }
            // Example: with mCheckQty 5, typing 7 is rejected with a toast. With mCheckQty 0 there
            // is no upper bound.
            if (DecimalUtil.greaterThanZero(mCheckQty) && DecimalUtil.greaterThan(qty, mCheckQty)) {
                mEtQty.setText(null)
                showToast("输入数量" + qty + "超过验货数量" + mCheckQty)
                return@Callback true
            }
            // Only onSuccess forwards the quantity. onFail leaves the field and the presenter
            // untouched.
            QtyUtil.checkQty(this@ErpCheckoutSingleContinuousActivity, qty, object : QtyUtil.OnQtyCheckListener {
                override fun onSuccess() {
                    mPresenter.doQtyEnter(qty.toInt())
                }

                override fun onFail() {}
            })
            true
        }))
        // Package view events: finishing a package triggers the checkout, and the info callback
        // drives the multi-package summary row.
        mPackageView.setListener(object : PackageView.OnPackageViewListener {
            override fun onPackageFinish() {
                // With no scanned material, the package view is restarted in input mode and the
                // summary is hidden, so no checkout is submitted.
                if (mPackageView.packageMaterial.isEmpty()) {
                    showToast("请先扫描包装材料")
                    mPackageView.init(true)
                    mTvMultiPackageInfo.text = null
                    mLlMultiPackageInfo.visibility = View.GONE
                    return
                }

                // The material list must reach the presenter before doCheckout so the checkout
                // carries it.
                val packageJson = JSON.toJSONString(mPackageView.packageMaterial)
                mPresenter.doPackageEnter(packageJson)
                mPresenter.doCheckout()
            }

            override fun onShowInfo(stringBuilder: StringBuilder) {
                val isNotEmpty = isNotEmpty(stringBuilder)
                if (isNotEmpty) {
                    mTvMultiPackageInfo.text = stringBuilder
                    mLlMultiPackageInfo.visibility = View.VISIBLE
                } else {
                    mTvMultiPackageInfo.text = ""
                    mLlMultiPackageInfo.visibility = View.GONE
                }

            }

        })
        // The view starts with init(false), while the reset paths in onQtyLoaded, onANSkuLoaded
        // and onPackageFinish use init(true).
        mPackageView.init(false)
        mTvMultiPackageInfo.text = null
        mLlMultiPackageInfo.visibility = View.GONE

    }

    /**
     * Sets up config-driven state, creates the presenter and adapter, then calls reset(). Any
     * assigned wave is applied after reset, because reset clears the wave field.
     */
    private fun initData() {
        setTitle(pageName() + "(" + mSp.userName + ")")
        handleIntent()
        //判断是否手持设置包装材料，不是-》上架关闭
        if (!WmsConfig.getInstance().config.AutoChoosePackingMaterial) {
            JustSP.get().putString("INPUT_PACKAGE_SKUID", "false")
        }
        //判断是否需要批次
        if (WmsConfig.getInstance().config.SingleWaveBindOrder) {
            //判断是否是唯一码模式
            if (WmsConfig.getInstance().config.SkuSnActivated) {
                mCbtWaveId.visibility = View.VISIBLE
                isInputWaveId = JustSP.get().getBoolean("checkout_open_wave_id")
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
        initWaveIdShow()
        mPresenter = CheckoutSingleContinuousPresenter(this)

        mANAdapter = ErpAsItemListViewAdapter(this)
        mLvAs.adapter = mANAdapter
        // An empty logistics list only shows error info; the screen stays usable.
        if (mPresenter.getLogisticsData().isEmpty()) {
            setErrorInfo("未绑定快递公司.请先到ERP->设置->物流(快递)公司及打印模版 绑定快递,然后退出APP")
        }
        // NotAllowFinishWave hides the end-wave button.
        mCbtStopWave.visibility = if (WmsConfig.getInstance().config.NotAllowFinishWave) View.GONE else View.VISIBLE
        initRecheckLid()
        mTvShowInvalidOrder.text = Html.fromHtml(getString(R.string.view_invalid_order))
        reset()
        // Fires Enter on the wave field so the assigned wave goes through onEditorAction like a
        // scanned one.
        if (isNotEmpty(mAssignWaveId) && isInputWaveId) {
            mEtWaveId.setText(mAssignWaveId)
            mEtWaveId.onEditorAction(KeyEvent.KEYCODE_ENTER)
        }

        // 视频监控
        showCameraStatus()
        val cameraConfig = JustSP.get().cameraConfig
        // A saved camera configuration triggers checkCamera at startup. showCameraStatus has
        // already coloured the icon from the same check.
        if (cameraConfig.isNotEmpty()) {
            checkCamera(this)
        }
    }

    /**
     * Takes the "waveId" extra only when the intent lacks the other extra key tested here.
     */
    private fun handleIntent() {
        if (!intent.hasExtra("NTeRQWvye18AkPd6G") && intent.hasExtra("waveId")) {
            mAssignWaveId = intent.getStringExtra("waveId")
        }
    }

    private fun initWaveIdShow() {
        // Row visibility and button caption both follow isInputWaveId, so this must be called
        // again after each toggle.
        mRlWaveId.visibility = if (isInputWaveId) View.VISIBLE else View.GONE
        mCbtWaveId.text = if (isInputWaveId) "关闭输入批次号" else "开启输入批次号"
    }

    /**
     * The recheck type's obj text serves as both label and hint. This runs again after
     * updateRecheckType in onActivityResult.
     */
    private fun initRecheckLid() {
        isCheckLid = !StringUtil.equalsIgnoreCase(mPresenter.recheckType.id, CHECK_TYPE_DISABLE)
        mTvLidRecheckType.text = mPresenter.recheckType.obj.toString()
        mEtLidRecheck.hint = mPresenter.recheckType.obj.toString()
    }

    /**
     * Returns the screen and the presenter to the state before any wave is entered. It runs on
     * launch, on toggling wave input, after a matching recheck, after showFinish and after a
     * successful wave finish.
     */
    private fun reset() {
        mEtWaveId.setText(null)
        mEtSkuId.setText(null)
        mEtQty.setText(null)
        mEtLidRecheck.setText(null)
        mEtReprintLastLid.setText(null)
        mTvShowSkuInfo.visibility = View.GONE
        mTvProductInfo.text = null
        mLlProductInfo.visibility = View.GONE
        mTvGift.text = "（无）"
        mLlGift.visibility = View.GONE
        mLlAN.visibility = View.GONE
        mTvSkus.text = null
        mTvMultiple.text = null
        mTvMatchOrderQty.text = "0"
        mTvShowInvalidOrder.visibility = View.GONE
        mTvLastLid.text = "-"
        mWaveRemark.text = "-"
        cleanSkuInfo()
        // Focus goes to the wave field when wave input is enabled, otherwise straight to the SKU
        // field.
        setFocus(if (isInputWaveId) mEtWaveId else mEtSkuId)
        mPresenter.reset()
        //AN
        mLlAN.visibility = View.GONE
        mTvScan.text = "-----"
        mANAdapter.refreshData(null)
        mTvSkus.text = null
        //AN
    }

    /**
     * Clears only per-SKU state so the next SKU of the same wave can be scanned. The wave, last
     * label and counters stay. Zeroing mCheckQty here switches off the quantity ceiling in the
     * quantity handler.
     */
    private fun resetOnceCheck() {
        mTvMultiple.text = null
        mEtQty.setText(null)
        mEtSkuId.setText(null)
        mCheckQty = BigDecimal.ZERO
        mRlQty.visibility = View.GONE
        setFocusAndSetText(mEtSkuId, null)
        mPresenter.resetOnceCheck(true)
    }

    /**
     * Shows the completion text in both fields and plays the end sound. reset() is posted 100 ms
     * later instead of running at once.
     */
    private fun showFinish() {
        mEtWaveId.setText("--验货完成--")
        mEtSkuId.setText("--验货完成--")
        playPiciEnd()
        window.decorView.postDelayed({ reset() }, 100)
    }

    /**
     * Cancelling the timer keeps onFinish from calling video() after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        unRegisterPrintBroadcast()
    }

    override fun onClick(v: View) {
        if (v === mRlChooseExpress) {
            val intent = Intent()
            intent.putExtra("title", "选择快递")
            // The logistics list goes out as JSON. The chosen row comes back as the "index" extra
            // handled under REQUEST_EXPRESS_CHOOSE.
            intent.putExtra("menuJson", JSON.toJSONString(mPresenter.getLogisticsData()))
            intent.setClass(this, ErpResultListActivity::class.java)
            startActivityForResult(intent, REQUEST_EXPRESS_CHOOSE)
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
        } else if (v === mTvShowSkuInfo) {
            // Opens the owner SKU list only when the dictionary is non-empty and the current SKU
            // was not just picked.
            if (isNotEmptyList(mPresenter.coidSkuInfoDic) && !isChooseSkuCode) jumpShowSkuInfo()
        } else if (v === mTvShowInvalidOrder) {
            mPresenter.doInvalidIosCheck(true)
        } else if (v === mCbtWaveId) {
            // The toggle is saved under the key initData reads in unique-code mode. reset() then
            // moves focus to the matching field.
            isInputWaveId = !isInputWaveId
            JustSP.get().putBoolean("checkout_open_wave_id", isInputWaveId)
            initWaveIdShow()
            reset()
        } else if (v === mCbtStopWave) {
            val waveId = formatInput(mEtWaveId.text.toString())
            if (isEmpty(waveId)) {
                showToast("请输入批次号")
                return
            }
            // "0" and "-1" are the special values named in the wave hint, not real waves. For them
            // the button only offers to close the page.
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
            DialogJst.sendConfrimMessage(this@ErpCheckoutSingleContinuousActivity, "确定结束批次？", object : DialogJst.OnActionListener {
                override fun onConfirm() {

                    // Checks the wave first. In onCheckFinishLoaded, only a false isCheck leads to
                    // the force-finish prompt.
                    mPresenter.doCheckFinishWave(false, waveId)
                }

                override fun onCancel() {}
            })
        } else if (v === mCbtReprint) {
        } else if (v === mRlLidRecheckType) {
            val intent = Intent()
            intent.putExtra("title", "选择复核方式")
            intent.putExtra("menuJson", JSON.toJSONString(mPresenter.recheckTypeData))
            intent.setClass(this, ErpResultListActivity::class.java)
            startActivityForResult(intent, REQUEST_RECHECK_CHOOSE)
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
        } else if (v === mTvCamera) {
            // On return, the REQUEST_CAMERA_CODE branch refreshes the icon colour.
            val intent = Intent()
            intent.setClass(this, CameraListActivity::class.java)
            startActivityForResult(intent, REQUEST_CAMERA_CODE)
        }
    }

    /**
     * White icon when no camera configuration is saved, red when one is.
     */
    private fun showCameraStatus() {
        val isEmpty = JustSP.get().cameraConfig.isEmpty()
        if (isEmpty) {
            mTvCamera.setImageDrawable(resources.getDrawable(R.drawable.icon_camera_white))
        } else {
            mTvCamera.setImageDrawable(resources.getDrawable(R.drawable.icon_camera_red))
        }
    }

    /**
     * Only Enter is handled. Returning true on every path consumes the action, so the IME never
     * runs its default behaviour.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (!isKeyEnter(actionId, event)) return true
        if (v === mEtWaveId) {
            // Wave input goes through formatInput; the SKU branch below only trims whitespace.
            val waveId = formatInput(v.text.toString())
            if (isEmpty(waveId)) {
                showToast("请扫描批次号")
                return true
            }
            // Hides the invalid-order link before a new wave loads; onInvalidIosLoaded shows it
            // again if needed.
            mTvShowInvalidOrder.visibility = View.GONE
            mPresenter.doWaveIdEnter(waveId)
        } else if (v === mEtSkuId) {
            val skuId = v.text.toString().trim { it <= ' ' }
            if (isEmpty(skuId)) {
                showToast("请扫描商品编码")
                return true
            }
            if (!checkSkuId(skuId)) return true
            // Scanned command: "_LC_" plus a logistics id, uppercased with the root locale. For
            // example, "_LC_abc" selects "ABC". The result arrives in onLcLoaded.
            if (skuId.startsWith("_LC_")) {
                var arg = skuId.substring(4)
                arg = arg.uppercase(Locale.ROOT)
                mPresenter.updateLogistics(lcId = arg)
            } else if (skuId == "__FINISH__") { // 完成第一步复核
                if (!isInputWaveId) { // 允许或要求输入批次号
                    setFocusAndSetText(mEtSkuId, null)
                    return true
                }
                mPresenter.doCheckFinishWave(true)
            } else if (skuId == "__CLOSE_CHECK__") {
                mPresenter.doSetCheckLid(true)
            } else if (skuId == "__OPEN_CHECK__") {
                mPresenter.doSetCheckLid(false)
            } else {
                // Any other text is treated as a SKU code and answered by onSkuLoaded.
                mPresenter.doSkuIdEnter(skuId)
            }
        } else if (v === mEtLidRecheck) {
            // The label number is normalised with formatInput and replaceAllExceptMathLetter
            // before comparison.
            val lid = replaceAllExceptMathLetter(formatInput(v.text.toString()))
            if (isEmpty(lid)) {
                showToast("请录入复核单号")
                return true
            }
            val list = mPresenter.tempOrderList
            if (isEmptyList(list)) {
                showToast("还没检验任何订单")
                return true
            }
            // Compares against the last order in tempOrderList, ignoring case. A match vibrates
            // for 200 ms, resets the whole screen and plays the end sound.
            val lastOrder = list!![list.size - 1]
            val lid1 = lastOrder!!.l_id
            if (equalsIgnoreCase(lid1, lid)) { // 通过且已打印直接重置
                val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(200)
                reset()
                setEndInfoPlay("验货完成")
            } else { // 如果扫得快递单号不一致，提示重新打印快递单号范围内的快递单
                val message = "扫描的快递单号【$lid】不是预期的单号【$lid1】，请查看打印的快递单是否全部正确，如果错误，请选择【重新打印】。" +
                        "`请注意不管最后单号是否检验成功，所有提交打印的订单均已出库！"
                DialogJst.showError(this, message, 3)
                // Only in CHECK_TYPE_PRINT mode does a mismatch reprint the orders after the
                // scanned label. In every mode, focus moves to the reprint field.
                if (equalsIgnoreCase(mPresenter.recheckType.id, CHECK_TYPE_PRINT)) {
                    printNextOrders(lid)
                }
                setFocus(mEtReprintLastLid)
            }
        } else if (v === mEtReprintLastLid) {
            // Empty input asks before reprinting everything, "__PRINT_ALL__" reprints everything
            // at once, and any other label reprints the orders after it.
            if (isEmptyList(mPresenter.tempOrderList)) {
                showToast("还没检验任何订单")
                return true
            }
            val lid: String? = formatInput(v.text.toString())
            if (isEmpty(lid)) {
                DialogJst.sendConfrimMessage(this, "没有输入已打印的最后一个快递单号，请确认需要重新打印全部订单", object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        printNextOrders(null)
                    }

                    override fun onCancel() {}
                })
            } else if (lid == "__PRINT_ALL__") {
                printNextOrders(null)
            } else {
                printNextOrders(lid)
            }
        }
        return true
    }

    /**
     * Only RESULT_OK results are handled. Each request code maps to the screen that was opened for
     * it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SKU_LIST_CODE) {
                val skuId = data?.getStringExtra("skuid")
                if (isNotEmpty(skuId)) {
                    isChooseSkuCode = true
                    mEtSkuId.setText(skuId)
                    // The picked SKU goes straight to the presenter with the extra flag. The
                    // owner-list branch below instead simulates Enter, so checkSkuId and the scan
                    // commands apply to it.
                    mPresenter.doSkuIdEnter(skuId!!, true)
                }
            } else if (requestCode == REQUEST_CO_SKU_LIST_CODE) {
                val skuId = data?.getStringExtra("skuid")
                // partner_id is stored on the presenter even when no SKU comes back.
                mPresenter.setCoId(data?.getStringExtra("partner_id"))
                if (isNotEmpty(skuId)) {
                    isChooseSkuCode = true
                    mEtSkuId.setText(skuId)
                    mEtSkuId.onEditorAction(KeyEvent.KEYCODE_ENTER)
                }
            } else if (requestCode == REQUEST_EXPRESS_CHOOSE) {
                val index = data?.getStringExtra("index")
                // A non-integer or missing "index" is ignored.
                if (isInt(index)) {
                    val indexInt = StringUtil.toInt(index)
                    mPresenter.updateLogistics(indexInt)
                }
            }
//            复核方式
            else if (requestCode == REQUEST_RECHECK_CHOOSE) {
                val index = data?.getStringExtra("index")
                if (isInt(index)) {
                    mPresenter.updateRecheckType(StringUtil.toInt(index))
                    initRecheckLid()
                }
            } else if (requestCode == REQUEST_CAMERA_CODE) {
                showCameraStatus()
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA_PREVIEW) {
                // A camera preview result reopens the camera list with the camera request code.
                val it = Intent()
                it.setClass(this, CameraListActivity::class.java)
                startActivityForResultAni(it, REQUEST_CAMERA_CODE)
            }
        }
    }

    override val activity: ErpBaseActivity get() {
        return this
    }

    /**
     * Status 0 means success. Focus moves to the SKU field even when the bean is null, and the
     * bean then fills the wave id, quantity ceiling, remark and AN and owner-SKU sections.
     */
    override fun onWaveIdLoaded(status: Int, msg: String?, waveBean: CheckoutSingleWaveRespBean?) {
        if (status == 0) {
            setFocus(mEtSkuId)
            if (waveBean == null) return
            mEtWaveId.setText(waveBean.wave_id)
            mCheckQty = waveBean.wait_check_inouts_qty
            if (isNotEmptyList(waveBean.lcids)) { //WMS一键打印优化 匹配lc
                // The lcids are round-tripped through JSON so checkLcSetting receives a parsed
                // array.
                checkLcSetting(JSON.parseArray(JSON.toJSONString(waveBean.lcids)))
            }
            mWaveRemark.text = waveBean.remark

            // An AN wave shows the fixed-item panel, the prompt to scan a fixed item and the
            // wave's "as" list.
            if (mPresenter.isANWave) {
                mLlAN.visibility = View.VISIBLE
                mTvScan.text = "请扫描固定项商品"
                mTvSkus.text = waveBean.SkusTxt
                mANAdapter.refreshData(waveBean.`as`)
            }
            // A non-empty owner SKU dictionary shows the link and opens the list at once unless
            // the SKU was just picked.
            if (isNotEmptyList(waveBean.CoidSkuInfoDic)) {
                mTvShowSkuInfo.visibility = View.VISIBLE
                if (!isChooseSkuCode) jumpShowSkuInfo()
            }
        } else {
            setFocusAndSetText(mEtWaveId, null)
            if (isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
        }
    }

    /**
     * Refocuses and clears the SKU field only when the logistics change came from an _LC_ scan.
     */
    override fun onLcLoaded(lcName: String?, isSkuEditFrom: Boolean) {
        mTvChooseExpressName.text = lcName
        if (isSkuEditFrom) {
            setFocusAndSetText(mEtSkuId, null)
        }
    }

    /**
     * On success, a SKU with several codes goes to the picker first. Otherwise the SKU is shown,
     * the pack multiple is displayed, and the quantity is either filled in or awaited.
     */
    override fun onSkuLoaded(status: Int, msg: String?, skuInfo: SkuInfo?) {
        isChooseSkuCode = false
        if (status == 0) {
            if (needJumpSkuList(skuInfo)) {
                return
            }
            mEtSkuId.setText(skuInfo!!.SkuId)
            // 异步显示商品信息
            if (skuInfo.localTempData == true) {
                mPresenter.doAsyncLoadSkuInfo(skuInfo.SkuId)
            } else {
                showSkuInfo(skuInfo)
            }
            // A SubPackQty of 3 shows "X 3"; zero or less shows nothing.
            if (skuInfo.SubPackQty > 0) {
                mTvMultiple.text = "X " + skuInfo.SubPackQty
            }
            // A preset quantity is filled in as an integer and Enter is fired on the quantity
            // field; for example, 2.0 becomes "2". Otherwise focus waits there for manual entry.
            if (DecimalUtil.greaterThanZero(skuInfo.Qty)) {
                mEtQty.setText(skuInfo.Qty!!.toInt().toString())
                mEtQty.onEditorAction(KeyEvent.KEYCODE_ENTER)
            } else {
                setFocus(mEtQty)
            }
        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
        }

    }

    /**
     * On success, the first returned order supplies the last-label text, batch info and item. The
     * item is the one whose sku_id matches the scanned SKU, ignoring case, or else the first item.
     */
    override fun onCheckoutLoaded(status: Int, msg: String?, orderList: List<CheckoutSingleSubmitOrderBean>?, skuId: String?) {
        if (status == 0) {
            mTvProductInfo.text = null
            mLlProductInfo.visibility = View.GONE
            val response = orderList!![0]
            var item = response.items[0]
            for (i in response.items) {
                if (equalsIgnoreCase(skuId, i.sku_id)) {
                    item = i
                    break
                }
            }
            mTvScan.text = skuId + "*1"
            mTvLastLid.text = response.l_id

            WaveSound.getInstance().playCheckoutFinish(this)

            // 视频监控
            val cameraConfig = JustSP.get().cameraConfig
            if (cameraConfig.isNotEmpty()) {
                // video(false) reads the mLast* lists, so the previous recording is uploaded
                // before the lists are cleared for the new orders.
                video(false)
                mLastOIdList.clear()
                mLastIoIdList.clear()
                mLastCoIdList.clear()
                mLastWmsCoIdList.clear()
                mLastOwnerCoIdList.clear()
            }

            // Collects every returned io_id for printing and builds the watermark from the label
            // numbers.
            val ioIdList = ArrayList<String>()
            var waterMark = ""
            orderList.forEach {
                ioIdList.add(it.io_id)
                // Each pass appends this order's l_id, plus the trailing spaces on that line, to
                // the text so far. trimIndent drops the blank first and last lines. Labels A then
                // B give "A" + spaces + "B" + spaces.
                waterMark = """
                    $waterMark${it.l_id}     
                    """.trimIndent()

                // 视频监控订单参数
                if (JustSP.get().cameraConfig.isNotEmpty()) {
                    // All five lists are appended together, so index i describes the same order in
                    // each; video() relies on this.
                    mLastOIdList.add(StringUtil.toLong(it.o_id))
                    mLastIoIdList.add(StringUtil.toLong(it.io_id))
                    mLastCoIdList.add(StringUtil.toLong(it.co_id))
                    mLastOwnerCoIdList.add(it.owner_co_id.toLong())
                    mLastWmsCoIdList.add(it.wms_co_id.toLong())
                }
            }
            // 视频监控
            val cameraWater = JustSP.get().cameraConfig
            if (cameraWater.isNotEmpty()) {
                // Opens the new recording: the watermark is set, then the start time, then the
                // countdown.
                waterMark(waterMark)
                mCameraStartTime = System.currentTimeMillis()
                startTimer()
            }
            if (ioIdList.isNotEmpty()) {
                var showMsg = "当前打印快递(" + ioIdList.size + ")份"
                showToast("" + showMsg)
                printExpress(ioIdList)
            }

            // Shows the total use quantity only when the matched item is flagged is_order_use_qty.
            if (item.is_order_use_qty) {
                mTvQtyAll.text = item.total_use_qty
            } else mTvQtyAll.text = null
            mTvMatchOrderQty.text = orderList.size.toString()
            if (mPresenter.isANWave) {
                mLlGift.visibility = View.VISIBLE
                mTvGift.text = mPresenter.buildGiftText()
            } else {
                mLlGift.visibility = View.GONE
                mTvGift.text = null
            }

            showSkuInfo(mPresenter.buildCheckSkuInfo(skuId))
            // Batch info is shown as "batch / production date" in bold, red unless
            // notLimitBatchProduced is set.
            if (isNotEmpty(response.batch_id)) {
                val colorText = if (response.notLimitBatchProduced)"" else "color='red'"
                val text = String.format("<b><font $colorText>%s / %s</font></b>",
                    response.batch_id, formatProductionBatch(response.produced_date, true, ""))
                mTvProductInfo.text = Html.fromHtml(text)

                mLlProductInfo.visibility = View.VISIBLE
            } else {
                mLlProductInfo.visibility = View.GONE
            }

            mTvGift.text = mPresenter.buildGiftText()
            // The label recheck field takes focus only when recheck is enabled. The invalid-order
            // check runs without a dialog, so any hit only shows a toast and the link.
            // resetOnceCheck runs last.
            if (isCheckLid) setFocus(mEtLidRecheck)
            mPresenter.doInvalidIosCheck(false)
            resetOnceCheck()
        } else {
            // Failure also clears per-SKU state before showing the error.
            resetOnceCheck()
            if (isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
        }
    }

    /**
     * Status 0 means the recheck switch was applied; the SKU field is cleared for the next scan.
     */
    override fun onSetCheckLid(status: Int, msg: String?) {
        if (status == 0) {
            setFocusAndSetText(mEtSkuId, null)
        } else if (isNotEmpty(msg)) {
            DialogJst.showError(this, msg, 3)
        }
    }

    override fun onAsyncSkuLoaded(skuInfo: SkuInfo) {
        showSkuInfo(skuInfo)
    }

    /**
     * In package-input mode the checkout is held back. The package view is restarted for scanning,
     * and onPackageFinish later runs doPackageEnter and then doCheckout. Otherwise checkout runs
     * at once.
     */
    override fun onQtyLoaded() {
        if (mPackageView.isInputPackage) {
            setFocus(mEtSkuId, false)
            mPackageView.init(true)
            mTvMultiPackageInfo.text = null
            mLlMultiPackageInfo.visibility = View.GONE
            return
        }
        mPresenter.doCheckout()
    }

    /**
     * The invalid-order link is always shown. The dialog opens only for the link-click path
     * (true); the post-checkout path (false) gets a toast.
     */
    override fun onInvalidIosLoaded(isShowDialog: Boolean, invalidList: List<InvalidIoBean?>) {
        mTvShowInvalidOrder.visibility = View.VISIBLE
        if (isShowDialog) {
            CheckoutInvalidOrderDialog(this, invalidList).show()
        } else {
            showToast("存在作废单据")
        }
    }

    /**
     * Empty data means no orders remain, so the finish display runs. Non-empty data with isCheck
     * false offers a forced finish through doFinishWave with mode 2. Non-empty data with isCheck
     * true only refocuses the SKU field.
     */
    override fun onCheckFinishLoaded(status: Int, msg: String?, data: String?, isCheck: Boolean, waveId: String?) {
        setFocusAndSetText(mEtSkuId, null)
        if (status == 0) {
            if (isEmpty(data)) {
                showFinish()
            } else if (!isCheck) {
                DialogJst.sendConfrimMessage(this, "该批次还余" + data
                        + "单没有检验出库，请确认是否需要强制结束批次", object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        mPresenter.doFinishWave(waveId, 2)
                    }

                    override fun onCancel() {}
                })
            }
        } else if (isNotEmpty(msg)) {
            DialogJst.showError(this, msg, 3)
        }
    }

    /**
     * Success returns the screen to the no-wave state.
     */
    override fun onFinishLoaded(status: Int, msg: String?) {
        if (status == 0) {
            reset()
        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    /**
     * More than one SKU code opens the picker: the items go to temp storage, the "skuCodeItems"
     * extra marks the mode, and the choice returns under REQUEST_SKU_LIST_CODE. Otherwise the flag
     * is cleared and false is returned.
     */
    override fun needJumpSkuList(skuInfo: SkuInfo?): Boolean {
        if (!isChooseSkuCode && skuInfo != null && skuInfo.skuCodeItems != null
                && skuInfo.skuCodeItems.size > 1) {
            val intent = Intent()
            intent.setClass(this, ErpSkuListActivity::class.java)
            intent.putExtra("skuCodeItems", "1")
            JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString())
            startActivityForResult(intent, REQUEST_SKU_LIST_CODE)
            return true
        }
        isChooseSkuCode = false
        return false
    }

    override fun getContext(): Context {
        return this
    }

    override fun showError(message: Any?, level: Int) {
        DialogJst.showError(this, message, level)
    }

    /**
     * A non-empty nSkuId means the fixed item matched and checkout runs for it. In package-input
     * mode with no material yet, the package view is restarted and checkout is skipped. On
     * failure, the scan prompt text is restored.
     */
    override fun onANSkuLoaded(nSkuId: String?, msg: String?, scanText: String?) {
        var isSuccess = isNotEmpty(nSkuId)
        if (isSuccess) {
            if (mPackageView.isInputPackage) {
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
            if (isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
            mTvScan.text = scanText
        }
    }

    /**
     * The dictionary must be non-null here; both callers check that it is non-empty first. The
     * choice returns under REQUEST_CO_SKU_LIST_CODE.
     */
    private fun jumpShowSkuInfo() {
        val intent = Intent()
        val skuInfoDic = mPresenter.coidSkuInfoDic
        intent.putExtra("CoidSkuInfoDic", skuInfoDic!!.toJSONString())
        intent.setClass(this, ErpSkuListActivity::class.java)
        startActivityForResult(intent, REQUEST_CO_SKU_LIST_CODE)
        setFocusAndSetText(mEtSkuId, null)
    }

    /**
     * Walks tempOrderList in order. An empty lid collects every io_id. Otherwise collecting starts
     * after the first order whose l_id matches, ignoring case. Example: labels L1, L2, L3 with lid
     * "l2" gives only L3's io_id. An unknown lid or the final label gives an empty list and an
     * error.
     */
    private fun printNextOrders(lid: String?) {
        val orders = mPresenter.tempOrderList
        val list = ArrayList<String>()
        if (isNotEmptyList(orders)) {
            var check = isEmpty(lid)

            orders!!.forEach {
                if (check) {
                    list.add(it!!.io_id)
                } else if (!isEmpty(lid) && lid.equals(it!!.l_id, true)) {
                    check = true
                }
            }

        }
        if (list.size == 0) {
            setErrorInfo("未找到任何需要打印的订单")
        } else {
            printExpress(list)
        }
    }

    //    视频监控的所有请求内容
    //ipc视屏API的接口参数
    private val mLastOIdList = ArrayList<Long>()
    /**
     * Parallel lists: the same index across all five describes one order of the last checkout.
     * onCheckoutLoaded fills them and video() reads them.
     */
    private val mLastIoIdList = ArrayList<Long>()
    private val mLastCoIdList = ArrayList<Long>()
    private val mLastOwnerCoIdList = ArrayList<Long>()
    private val mLastWmsCoIdList = ArrayList<Long>()

    //结束视频录像
    private fun video(isFinish: Boolean) {
        if (mCameraStartTime > 0) {
            stopTimer()
            val ipcVideoBean = IpcVideoBean()

            //业务信息
            val mIpcVideoBizInfoSize = mLastOIdList.size
            for (index in 0 until mIpcVideoBizInfoSize) {
                val item = IpcVideoBean.ItemsBean()
                item.type = "出库单"
                item.bizId = mLastIoIdList[index]
                item.oId = mLastOIdList[index]
                item.operation = "一单一货验货"
                item.coId = mLastCoIdList[index]
                item.wmsCoId = mLastWmsCoIdList[index]
                item.ownerCoId = mLastOwnerCoIdList[index]
                ipcVideoBean.bizInfoList.add(item)
            }
            //补充信息
            val mAddInfo = IpcVideoBean.IpcVideoAddInfoBean()
            val cameraConfig = ArrayList<LoadAsIdResBean>()
            cameraConfig.addAll(JustSP.get().cameraConfig)
            val mAddInfoDIdsSize = cameraConfig.size
            for (dIds in 0 until mAddInfoDIdsSize) {
                mAddInfo.dIds.add(cameraConfig[dIds].dId)
            }
            val end = System.currentTimeMillis()
            val spentTimeStamp = Math.abs(end - mCameraStartTime) / 1000 + 1
            mAddInfo.spentTimeStamp = spentTimeStamp
            ipcVideoBean.ipcVideoAddInfo = mAddInfo
            doIpcVideo(ipcVideoBean, isFinish)
        }
    }

    //上传监控接口
    private fun doIpcVideo(ipcVideoBean: IpcVideoBean, isFinish: Boolean) {
        // Posts the recording and its orders. startTime captures the start time current when the
        // request is made, for comparison in the callbacks.
        JustRequestUtil.postWebapi(this, "/webapi/aftersaleapi/ipcVideo/BatchAddWithBizInfo", BaseReqBean(ipcVideoBean),
                object : DataListener<Any>() {
                    val startTime = mCameraStartTime

                    override fun onSuccess(code: Int, res: com.tortarel.common_http.model.base.BaseResponse<Any>?) {
                        // Both outcomes reset the start time unless a newer recording has started,
                        // so a failed upload neither blocks finish() nor is sent again by the next
                        // video() call.
                        if (mCameraStartTime == startTime) mCameraStartTime = 0
                        // finish() is called again. When the start time was just cleared, it falls
                        // through to super.finish().
                        if (isFinish) finish()
                    }

                    override fun onFailure(code: Int, res: com.tortarel.common_http.model.base.BaseResponse<Any>?) {
                        if (mCameraStartTime == startTime) mCameraStartTime = 0
                        if (isFinish) finish()
                    }
                })
    }

    /**
     * Runs for COUNT_TIME and ignores ticks. When time runs out, onFinish uploads the open
     * recording and clears the start time, so a checkout never records past the configured length.
     */
    private fun startTimer() {
        countDownTimer = object : CountDownTimer(COUNT_TIME, ONE_SECOND) {
            override fun onTick(l: Long) {
            }

            override fun onFinish() {
                countDownTimer?.cancel()
                video(false)
                mCameraStartTime = 0
            }
        }
        countDownTimer!!.start()
    }

    private fun stopTimer() {
        countDownTimer?.cancel()
    }

    /**
     * While a recording is open, closing is deferred: video(true) uploads first and the upload
     * callback calls finish() again. This also covers the close dialog in onClick.
     */
    override fun finish() {
        if (mCameraStartTime > 0) {
            video(true) //退出页面 上传视频
        } else {
            super.finish()
        }
    }

    /**
     * Used with the user name to build the title in initData.
     */
    override fun pageName(): String {
        return "一单一货连打验货"
    }
}
