/*
 * Runs a scan-driven checkout screen for orders that hold several items. A tracking number (lid)
 * opens an order, packing material may be scanned next, and then item codes, serial or box codes
 * and quantities are entered until the order is complete. Each field's Enter action passes its
 * input to CheckoutMultiPresenter, which calls back through the CheckoutMultiView methods to move
 * focus, refill the item list adapter and play sounds. Switches read from WmsConfig and JustSP in
 * initData and initSwitchInfo decide which input rows show and where focus starts after reset.
 * When cameras are configured, each loaded order opens a timed recording segment, which is posted
 * to a video endpoint when the next order loads, the timer expires or the screen finishes.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.delivery.model.MultiPackageBean
import com.tortarel.JustErp.app.wms.erp.checkout.CheckoutHelper
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.CheckoutMultiSkuAdapter
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiRespBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiSkuFindBean
import com.tortarel.JustErp.app.wms.erp.checkout.presenter.CheckoutMultiPresenter
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.app.wms.model.IpcVideoBean
import com.tortarel.JustErp.app.wms.model.SearchSkuByAll
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.activity.CameraListActivity
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CheckoutUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.QtyUtil
import com.tortarel.JustErp.lib.logic.util.WaveSound
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import android.content.Context
import java.util.ArrayList

/**
 * Serves as the view for CheckoutMultiPresenter and as the single click and editor-action listener
 * for all its inputs, choosing the action by comparing the source view.
 */
class ErpCheckoutMultiActivity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, CheckoutMultiPresenter.CheckoutMultiView {
    private lateinit var mRlLid: RelativeLayout
    private lateinit var mEtLid: EditText
    private lateinit var mIvLidScan: ImageView
    private lateinit var mRlPackageSku: RelativeLayout
    private lateinit var mEtPackageSku: EditText
    private lateinit var mLlMultiPackageInfo: LinearLayout
    private lateinit var mTvMultiPackageInfo: TextView
    private lateinit var mRlStatus: RelativeLayout
    private lateinit var mTvStatus: TextView
    private lateinit var mEtSkuId: EditText
    private lateinit var mIvSkuScan: ImageView
    private lateinit var mIvLock: ImageView
    private lateinit var mRlInputSn: RelativeLayout
    private lateinit var mEtInputSn: EditText
    private lateinit var mTvMultiple: TextView
    private lateinit var mIvPackSn: TextView
    private lateinit var mRlQty: RelativeLayout
    lateinit var mEtQty: EditText
    /**剩余数量*/
    private lateinit var mTvLeftQty: TextView
    private lateinit var mRvInfo: RecyclerView
    /**
     * Built during field initialisation with this activity, attached to mRvInfo in initData, and
     * refilled from mPresenter.transformAdapterData after each state change.
     */
    private val mCheckInfoAdapter = CheckoutMultiSkuAdapter(this)
    private lateinit var mBtnOperate: CpButton
    private lateinit var mBtnReset: CpButton
    private lateinit var mBtnHangOn: CpButton
    private lateinit var mBtnGoToSku: CpButton
    private lateinit var mIvSet: ImageView

    private lateinit var mTvCamera: ImageView

    /**是否扫描快递单号*/
    private var isScanLid: Boolean = true

    /**是否展示商品界面(或是订单界面)*/
    private var isShowProduct = false

    /**
     * True when the packing-material row is shown. It is read once in initData from the stored
     * INPUT_PACKAGE_SKUID string, which is forced to false when AutoChoosePackingMaterial is off.
     */
    private var isInputPackage = false

    /**是否显示数量*/
    private var isInputQty = false

    /**是否显示条码录入框，0为不显示，1为需要录入商品序列号，2为需要录入箱条码*/
    private var isInputSn = 0

    /**锁定后继续录入当前商品序列号*/
    private var isLockSku = false

    /**
     * Set just before a code picked from a list screen is submitted, so needJumpSkuList does not
     * open the chooser again for that code. onSkuLoaded and needJumpSkuList clear it.
     */
    private var isChooseSkuCode = false

    companion object {
        /**
         * The three states of isInputSn, as described on that field.
         */
        const val INPUT_SN_NONE = 0
        const val INPUT_SN_SKU = 1
        const val INPUT_SN_PARK = 2
        /**
         * Request codes for the screens started for a result; onActivityResult switches on them,
         * and the item scan uses the literal 6.
         */
        const val REQUEST_SKU_LIST_CODE = 1000
        const val REQUEST_ALL_SKU_LIST_CODE = 1001
        const val REQUEST_SET_CODE = 1002
        const val REQUEST_CHECK_SKU_LIST_CODE = 1003
        const val REQUEST_LID_SCAN_CODE = 1004
        const val REQUEST_CAMERA_CODE = 1005
        const val REQUEST_CAMERA_PREVIEW = 1006

        /**视频时间*/
        var COUNT_TIME = WmsConfig.getInstance().config.videoTime * 60 * 1000L
        const val ONE_SECOND = 1000L //倒计时间隔
    }

    /**
     * The single timer that bounds a recording segment; startTimer cancels any running one before
     * replacing it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Ids of the order whose recording is open. video() reports them, so onOrderLoaded must call
     * it before overwriting them.
     */
    private var mLastWmsCoId: Long = 0
    private var mLastIoId: Long = 0
    private var mLastCoId: Long = 0
    private var mLastOwnerCoId: Long = 0
    private var mLastOId: Long = 0

    /**
     * Start of the current recording in epoch milliseconds. A value of 0 means no segment is open,
     * which makes video() do nothing and lets finish() close the screen normally.
     */
    var mCameraStartTime = 0L

    /**
     * Views must be bound before listeners and data are set up, because initData reads and hides
     * views and calls reset, which moves focus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_checkout_multi)

        initView()
        initListener()
        initData()
        registerPrintBroadcast()
        // The timer starts even with no camera configured. Its onFinish calls video, which does
        // nothing while mCameraStartTime is 0.
        startTimer()
    }

    private fun initView() {
        mRlLid = findViewById(R.id.rl_lid)
        mEtLid = findViewById(R.id.et_lid)
        mIvLidScan = findViewById(R.id.iv_lid_scan)

        mRlPackageSku = findViewById(R.id.rl_package_sku)
        mEtPackageSku = findViewById(R.id.et_package_sku)
        mLlMultiPackageInfo = findViewById(R.id.ll_input_multi_package_multi)
        mTvMultiPackageInfo = findViewById(R.id.tv_multi_package_multi)

        mRlStatus = findViewById(R.id.rl_status)
        mTvStatus = findViewById(R.id.tv_status)

        mEtSkuId = findViewById(R.id.et_sku_id)
        mIvSkuScan = findViewById(R.id.iv_sku_scan)
        mIvLock = findViewById(R.id.iv_lock)
        mRlInputSn = findViewById(R.id.rl_input_sn)
        mEtInputSn = findViewById(R.id.et_input_sn)
        mTvMultiple = findViewById(R.id.tv_multiple)
        mIvPackSn = findViewById(R.id.iv_pack_sn)

        mRlQty = findViewById(R.id.rl_qty)
        mEtQty = findViewById(R.id.et_qty)
        mTvLeftQty = findViewById(R.id.tv_left_qty)

        mRvInfo = findViewById(R.id.rv_check_info)
        mBtnOperate = findViewById(R.id.btn_operate)
        mBtnReset = findViewById(R.id.btn_reset)
        mBtnHangOn = findViewById(R.id.btn_hangon)
        mBtnGoToSku = findViewById(R.id.btn_gotosku)
        mIvSet = findViewById(R.id.top_right_setting)
        mTvCamera = findViewById(R.id.top_right_camera)

        mTvCamera.visibility = View.GONE
        mIvSet.visibility = View.VISIBLE

    }

    private fun initListener() {
        mTvCamera.setOnClickListener(this)
        mIvLidScan.setOnClickListener(this)
        mIvSkuScan.setOnClickListener(this)
        mIvLock.setOnClickListener(this)
        mIvPackSn.setOnClickListener(this)
        mBtnOperate.setOnClickListener(this)
        mBtnReset.setOnClickListener(this)
        mBtnHangOn.setOnClickListener(this)
        mBtnGoToSku.setOnClickListener(this)
        zhuTxt.setOnClickListener(this)
        mIvSet.setOnClickListener(this)

        mEtLid.setOnEditorActionListener(this)
        mEtPackageSku.setOnEditorActionListener(this)
        mEtSkuId.setOnEditorActionListener(this)
        mEtInputSn.setOnEditorActionListener(this)
        addEditChangTextListener(mEtLid)
        addEditChangTextListener(mEtPackageSku)
        addEditChangTextListener(mEtSkuId)
        addEditChangTextListener(mEtInputSn)
        addEditChangNumTextListener(mEtQty)


        // Quantity is confirmed through the Handler given to setNumEditView. Empty, non-numeric or
        // zero input clears the field and shows a toast; any other value goes to QtyUtil.checkQty,
        // which reports to ErpCheckoutMultiActivityQtyListener.
        setNumEditView(mEtQty, Handler(Handler.Callback {
            val inputValue = mEtQty.text.toString().trim()
            if (StringUtil.isEmpty(inputValue) || !StringUtil.isNumeric(inputValue) || inputValue.toInt() == 0) {
                mEtQty.setText(null)
                showToast("请输入正确的商品数量！")
            } else {
                QtyUtil.checkQty(this, inputValue, ErpCheckoutMultiActivityQtyListener(this, inputValue))
            }
            return@Callback true
        }))

        mCheckInfoAdapter.setOnActionListener(object : CheckoutMultiSkuAdapter.OnActionListener {
            /**点击了每项商品后边的出库按钮*/
            override fun onCheckOut(position: Int, sku: CheckoutMultiRespBean.Sku) {
                // Checks out the whole remainder in one step, e.g. qty 5 with checked_qty 2 sends
                // 3.
                mPresenter.doSkuCheckout(CheckoutMultiSkuFindBean(sku), sku.qty - sku.checked_qty)
            }

            /**长按了内容项*/
            override fun onLongClick(position: Int, sku: CheckoutMultiRespBean.Sku) {
                // A long press fills the item field only when the config allows it and the item
                // field has focus. The code is placed in the field but not submitted.
                if (!WmsConfig.getInstance().config.IsPdaClickGoodCheckout) return
                with(mEtSkuId) {
                    if (isFocused && !StringUtil.isEmpty(sku.sku_id)) {
                        setText(sku.sku_id)
                        setSelection(sku.sku_id.length)
                    }
                }
            }

        })

        // In multi packing-material mode, materials are collected until the _Enter_ code ends
        // input, and the hint says so.
        if (WmsConfig.getInstance().config.AutoChoosePackingMaterial
                && JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI")) {
            val span = SpannableString("多包材模式下，录入完后请扫描_Enter_结束")
            // The span covers all 23 characters of the hint, so the whole hint is drawn at 14dp.
            span.setSpan(AbsoluteSizeSpan(14, true), 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mEtPackageSku.hint = SpannedString(span)
        }

        mTvMultiPackageInfo.text = null
        mLlMultiPackageInfo.visibility = View.GONE


    }

    private fun initData() {
        title = "一单多货验货(${JustSP.get().userName})"
        initMerchantByThird()
        // Serial input needs both the config switch and the user setting. The pack-sn setting then
        // picks box codes (2) over item serials (1).
        if (WmsConfig.getInstance().config.GetSeriesNumberSku
                && JustSP.get().getBoolean("CHECKOUT_SN", false)) {
            isInputSn = if (JustSP.get().getBoolean("key_check_out_pack_sn")) 2 else 1
        }
        isLockSku = JustSP.get().getBoolean("key_check_out_lock")

        // Forces the stored packing flag off when the config disallows packing material, so the
        // next line reads false.
        if (!WmsConfig.getInstance().config.AutoChoosePackingMaterial) {
            JustSP.get().putString("INPUT_PACKAGE_SKUID", "false")
        }
        isInputPackage = JustSP.get().isTrueFromString("INPUT_PACKAGE_SKUID")
        isInputQty = WmsConfig.getInstance().config.CheckQty

        mRlStatus.visibility = if (WmsConfig.getInstance().config.WmsCheckoutAfterSend) View.VISIBLE else View.GONE

        initSwitchInfo()

        mRlPackageSku.visibility = if (isInputPackage) View.VISIBLE else View.GONE
        // The lock icon only applies in item-serial mode (1).
        mIvLock.visibility = if (isInputSn == 1) View.VISIBLE else View.GONE
        mIvLock.isSelected = isLockSku
        mRlQty.visibility = if (isInputQty) View.VISIBLE else View.GONE

        mRvInfo.layoutManager = LinearLayoutManager(this)
        mCheckInfoAdapter.setShowSkuCode(JustSP.get().getBoolean("checkout2_product_show_supplier"))
        mRvInfo.adapter = mCheckInfoAdapter

        // updateBottomBar and reset depend on isShowProduct and isScanLid, which initSwitchInfo
        // sets, so they must run after it.
        updateBottomBar()
        reset()

        showCameraStatus()
        // A non-empty camera configuration triggers checkCamera at startup. showCameraStatus picks
        // the red or white icon from the same list.
        if (JustSP.get().cameraConfig.isNotEmpty()) {
            checkCamera(this)
        }
    }

    private fun showCameraStatus() {
        if (JustSP.get().cameraConfig.isEmpty()) {
            mTvCamera.setImageDrawable(resources.getDrawable(R.drawable.icon_camera_white))
        } else {
            mTvCamera.setImageDrawable(resources.getDrawable(R.drawable.icon_camera_red))
        }
    }

    private fun initSwitchInfo() {
        // Lid scanning can only be switched off when SkuSnActivated or OrderCode is on. In that
        // case it follows the stored scanEms string flag; otherwise it is always on.
        isScanLid = if (WmsConfig.getInstance().config.SkuSnActivated || WmsConfig.getInstance().config.OrderCode) {
            val scanEms = JustSP.get().isTrueFromString("scanEms")
            if (scanEms != WmsConfig.getInstance().config.ScanLid) {
                JustSP.get().putString("scanEms", scanEms.toString())
            }
            JustSP.get().isTrueFromString("scanEms")
        } else {
            true
        }
        // Chooses between the item-oriented and the order-oriented list and bottom bar.
        isShowProduct = JustSP.get().getBoolean("checkout2_product_style")
        // Gift checking needs both the config switch and the user's slide setting. It is pushed to
        // the presenter each time the settings are read, including after the settings screen
        // returns.
        val ischeckGift:Boolean =
        WmsConfig.getInstance().config.GifeCheckout && JustSP.get().isTrueFromString("ErpCheckout2ActivitycheckGiftSlide")
        mPresenter.setCheckGift(ischeckGift)
    }

    /**
     * Property initialisers run before onCreate, so the presenter exists when initSwitchInfo uses
     * it, even though it is declared further down.
     */
    var mPresenter = CheckoutMultiPresenter(this)

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a late onFinish from posting a segment after the screen is gone.
        stopTimer()
        unRegisterPrintBroadcast()
    }

    override fun onClick(v: View) {
        when (v) {
            mIvLidScan -> RouterUtil.gotoZxing(this, REQUEST_LID_SCAN_CODE)
            mIvSkuScan -> RouterUtil.gotoZxing(this, 6)
            zhuTxt -> switchByeach()
            mIvLock -> {
                // The lock state is saved, so initData restores it in the next session.
                isLockSku = !isLockSku
                mIvLock.isSelected = isLockSku
                JustSP.get().putBoolean("key_check_out_lock", isLockSku)
            }
            mIvPackSn -> {
                // Toggles between item serial (1) and box code (2) and saves the choice; from 0 it
                // moves to 1.
                isInputSn = if (isInputSn == 1) 2 else 1
                mIvPackSn.isSelected = isInputSn == 2
                JustSP.get().putBoolean("key_check_out_pack_sn", isInputSn == 2)
            }
            mBtnOperate -> {
                // The popup is created once and reused. Item 1 gives up, item 2 hangs, and item 3
                // asks for confirmation before a forced finish.
                if (mMenuPop == null) {
                    mMenuPop = CheckoutOperatePop(this)
                    mMenuPop!!.setOnPopItemClickedListener(object : CheckoutOperatePop.onPopItemClickListener {
                        override fun onPopItemClick(key: Int, id: Int) {
                            when (id) {
                                1 -> {
                                    mPresenter.giveUp()
                                }
                                2 -> {
                                    mPresenter.hang()
                                }
                                3 -> {
                                    DialogJst.sendConfrimMessage(this@ErpCheckoutMultiActivity, "是否强制验货完成？", ErpCheckoutMultiActivityActionListener(this@ErpCheckoutMultiActivity))
                                }
                            }
                        }
                    })
                }
                mMenuPop!!.showTop(mBtnOperate)
            }
            mBtnReset -> mPresenter.giveUp()
            mBtnHangOn -> mPresenter.hang()
            mBtnGoToSku -> {
                if (mPresenter.getCheckoutOrderData() == null) {
                    showToast("并未开始需要验货的订单")
                    return
                }
                // Copies the order into the shared helper through a JSON round trip, so the list
                // screen works on a separate object from the presenter's.
                CheckoutHelper.getInstance().checkOutOrder = JSON.parseObject(JSON.toJSONString(mPresenter.getCheckoutOrderData()), CheckoutOrderModel::class.java)
                RouterUtil.startActivityForResult(this, "/wms/checkout/checkoutSkuList", REQUEST_CHECK_SKU_LIST_CODE)
            }
            mIvSet -> {
                startActivityForResult(Intent(this, ErpCheckout2SettingActivity::class.java), REQUEST_SET_CODE)
            }
            mTvCamera -> {
                startActivityForResult(Intent(this, CameraListActivity::class.java), REQUEST_CAMERA_CODE)
            }
        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Any editor action other than Enter is consumed without effect. Returning true on every
        // path keeps the editor from handling the action itself.
        if (!isKeyEnter(actionId, event)) return true
        when (v) {
            mEtLid -> {
                val lid = StringUtil.formatInput(v.text.toString())
                if (StringUtil.isEmpty(lid)) {
                    showToast("请扫描快递单号")
                    return true
                }
                mPresenter.doLidEnter(lid)
            }
            mEtPackageSku -> {
                val packageSkuId = StringUtil.formatInput(v.text.toString())
                if (StringUtil.isEmpty(packageSkuId)) {
                    showToast("请扫描包材")
                    return true
                }

                // In multi packing mode, the _Enter_ terminator is refused until at least one
                // material has been recorded.
                if (WmsConfig.getInstance().config.AutoChoosePackingMaterial
                        && JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI")
                        && StringUtil.equalsIgnoreCase(packageSkuId, "_Enter_")
                        && mPresenter.getPackageMaterial().isEmpty()) {
                    showToast("请先扫描包装材料")
                    return true
                }
                mPresenter.doPackageEnter(packageSkuId, v.text.toString())
            }
            mEtSkuId -> {
                val skuId = StringUtil.formatInput(v.text.toString())
                if (StringUtil.isEmpty(skuId)) {
                    showToast("请扫描商品编码")
                    return true
                }
                // Control codes scanned into the item field run actions instead of an item lookup.
                // __PRINT__ only acts while lid scanning is on and the presenter has an io id.
                if (skuId == "__PRINT__" && isScanLid) {
                    val printId = mPresenter.getCheckoutIoId()
                    if (printId != null) printExpress(ArrayList<String>().apply { add(printId.toString()) })
                } else if (skuId == "__HANG__") {
                    mPresenter.hang()
                } else if (skuId == "__LOAD__") {
                    mPresenter.loadHang()
                } else if (skuId == "__GIVEUP__") {
                    mPresenter.giveUp()
                } else if (skuId == "__X_CONFIRM__") {
                    mPresenter.doCheckout(true)
                } else if (skuId == "__CHECK_COMPLETE__") {
                    mPresenter.doAutoCheckFinish()
                } else {
                    mPresenter.doSkuEnter(skuId)
                }
            }
            mEtInputSn -> {
                val snPack = StringUtil.formatInput(v.text.toString())
                if (StringUtil.isEmpty(snPack)) {
                    showToast(if (isInputSn == 1) "请扫描序列号" else "请扫描箱唯一码")
                    return true
                }
                // Codes longer than 100 characters are rejected before they reach the presenter,
                // e.g. a 101-character scan clears the field.
                if (snPack.length > 100) {
                    mEtInputSn.setText("")
                    showToast("扫描条码长度必须小于100位，请重新扫描")
                    return true
                }
                // isInputSn tells the presenter whether the code is an item serial or a box code.
                mPresenter.doSnEnter(snPack, v.text.toString(), isInputSn)
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than OK are ignored for every request, including the camera list, so the
        // camera icon only refreshes after an OK result.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // The scanner result is placed in the field and the field's editor action is fired, so
            // the value goes through onEditorAction like typed input.
            6 -> {
                val text = data?.getStringExtra("text")
                if (StringUtil.isNotEmpty(text)) {
                    mEtSkuId.setText(text)
                    mEtSkuId.onEditorAction(KeyEvent.KEYCODE_ENTER)
                }
            }
            REQUEST_SKU_LIST_CODE -> {
                val skuId = data?.getStringExtra("skuid")
                if (StringUtil.isNotEmpty(skuId)) {
                    // Marks the code as chosen so needJumpSkuList will not reopen the chooser for
                    // it.
                    isChooseSkuCode = true
                    mEtSkuId.setText(skuId)
                    mPresenter.doSkuEnter(skuId!!, true)
                }
            }
            REQUEST_ALL_SKU_LIST_CODE -> {
                val skuId = data?.getStringExtra("skuid")
                if (StringUtil.isNotEmpty(skuId)) {
                    isChooseSkuCode = true
                    mEtSkuId.setText(skuId)
                    // The chooser also returns partner_id, which is passed to the lookup with the
                    // chosen code.
                    mPresenter.doLoadSkuInfo(skuId!!, skuId, data!!.getStringExtra("partner_id"))
                }
            }
            REQUEST_LID_SCAN_CODE -> {
                val text = data?.getStringExtra("text")
                if (StringUtil.isNotEmpty(text)) {
                    mEtLid.setText(text)
                    mEtLid.onEditorAction(KeyEvent.KEYCODE_ENTER)
                }
            }
            // After settings return, the switches are read again. A changed lid-scan setting
            // resets the whole order; otherwise only the list display is refreshed.
            REQUEST_SET_CODE -> {
                if (data != null) {
                    initSwitchInfo()
                    if (data.getBooleanExtra("scan_exp_change", false)) {
                        reset()
                    } else {
                        mCheckInfoAdapter.setShowSkuCode(JustSP.get().getBoolean("checkout2_product_show_supplier"))
                        mCheckInfoAdapter.refreshData(mPresenter.transformAdapterData(isShowProduct))
                    }
                    updateBottomBar()
                }
            }
            REQUEST_CHECK_SKU_LIST_CODE -> {
                if (data != null) {
                    val skuId = data.getStringExtra("skuId")
                    val list = data.getStringArrayListExtra("checkedSkuList")
                    // The list screen returns either one code, which is placed in the item field
                    // without being submitted, or a list of checked codes for bulk checkout. After
                    // a bulk checkout, preCheckout only submits the order if it is now complete.
                    if (StringUtil.isNotEmpty(skuId)) {
                        mEtSkuId.setText(skuId)
                        mEtSkuId.setSelection(skuId!!.length)
                    } else if (CommonUtil.isNotEmptyList(list)) {
                        mPresenter.doSkuIdCheckout(list)
                        mCheckInfoAdapter.refreshData(mPresenter.transformAdapterData(isShowProduct))
                        preCheckout(isOnlyCheckFinish = true)
                    }
                }
            }
            REQUEST_CAMERA_CODE -> {
                showCameraStatus()
            }
            // Closing the camera preview opens the camera list.
            REQUEST_CAMERA_PREVIEW -> {
                startActivityForResult(Intent(this, CameraListActivity::class.java), REQUEST_CAMERA_CODE)
            }
        }
    }

    /**
     * Clears every input and the presenter state, then moves focus to the first enabled field: the
     * lid if lids are scanned, else the packing material, else the item.
     */
    fun reset(isOnlyLidCheckout: Boolean = false) {
        mEtLid.setText(null)
        mEtPackageSku.setText(null)
        mTvStatus.text = null
        mEtSkuId.setText(null)
        mEtInputSn.setText(null)
        mEtQty.setText(null)
        mTvMultiple.text = null
        mLlMultiPackageInfo.visibility = View.GONE
        mTvMultiPackageInfo.text = null
        mTvLeftQty.text = "0"
        // For a lid-only order, the list is refreshed before the presenter resets, so it keeps
        // showing the finished order. Otherwise the presenter is cleared first and the list
        // empties.
        if (isOnlyLidCheckout) {
            mCheckInfoAdapter.refreshData(mPresenter.transformAdapterData(isShowProduct))
            mPresenter.reset()
        } else {
            mPresenter.reset()
            mCheckInfoAdapter.refreshData(mPresenter.transformAdapterData(isShowProduct))
        }
        mRlLid.visibility = if (isScanLid) View.VISIBLE else View.GONE
        mRlInputSn.visibility = View.GONE

        val focusView = if (isScanLid) mEtLid else if (isInputPackage) mEtPackageSku else mEtSkuId
        setFocusAndSetTextNoDelay(focusView, null)
    }

    /**
     * Runs after items change. A complete order is submitted at once. With isOnlyCheckFinish the
     * method stops there; otherwise it optionally reminds the user, clears the entry fields and
     * sets focus for the next scan.
     */
    fun preCheckout(isRemind: Boolean = false, sku: CheckoutMultiRespBean.Sku? = null, isOnlyCheckFinish: Boolean = false) {
        if (mPresenter.isCheckFinish) {
            mPresenter.doCheckout()
            return
        }
        if (isOnlyCheckFinish) return
        if (isRemind) {
            playEnd()
            showToast("请继续扫描下一件!")
        }
        mEtQty.setText(null)
        mEtInputSn.setText(null)
        // Focus stays on the serial field only when serial input is on, the lock is set, and the
        // same serial-tracked item returns false from isChecked(). Otherwise focus goes back to
        // the item field.
        val focusView = if (isInputSn > 0 && sku != null && sku.IsSeriesNumber && !sku.isChecked() && isLockSku)
            mEtInputSn else mEtSkuId

        setFocusAndSetText(focusView, null)
    }

    /**
     * The product view shows hang plus either the operations menu (when IsEnableXCheckout is on)
     * or reset. The order view always shows the go-to-items button and the menu.
     */
    private fun updateBottomBar() {
        if (isShowProduct) {
            mBtnHangOn.visibility = View.VISIBLE
            mBtnGoToSku.visibility = View.GONE
            if (WmsConfig.getInstance().config.IsEnableXCheckout) {
                mBtnOperate.visibility = View.VISIBLE
                mBtnReset.visibility = View.GONE
            } else {
                mBtnOperate.visibility = View.GONE
                mBtnReset.visibility = View.VISIBLE
            }
        } else {
            mBtnGoToSku.visibility = View.VISIBLE
            mBtnHangOn.visibility = View.GONE
            mBtnOperate.visibility = View.VISIBLE
            mBtnReset.visibility = View.GONE
        }
    }

    override val activity: ErpBaseActivity get() = this

    private var mMenuPop: CheckoutOperatePop? = null

    /**
     * Closes the open recording segment, if any: it stops the timer, tags the segment with the
     * last order's ids and every configured camera dId, and posts it.
     */
    private fun video(isFinish: Boolean) {
        if (mCameraStartTime > 0) {
            stopTimer()
            val ipcVideoBean = IpcVideoBean()

            val itemsBean = IpcVideoBean.ItemsBean()
            itemsBean.type = "出库单"
            itemsBean.bizId = mLastIoId
            itemsBean.oId = mLastOId
            itemsBean.operation = "一单多货验货"
            itemsBean.coId = mLastCoId
            itemsBean.wmsCoId = mLastWmsCoId
            itemsBean.ownerCoId = mLastOwnerCoId
            ipcVideoBean.bizInfoList.add(itemsBean)

            val ipcVideoAddInfoBean = IpcVideoBean.IpcVideoAddInfoBean()
            val item = java.util.ArrayList<LoadAsIdResBean>()
            item.addAll(JustSP.get().cameraConfig)
            for (i in item.indices) {
                ipcVideoAddInfoBean.dIds.add(item[i].dId)
            }
            // Duration in whole seconds plus one, e.g. 59500 ms gives 59 + 1 = 60.
            val duration = Math.abs(System.currentTimeMillis() - mCameraStartTime) / 1000 + 1
            ipcVideoAddInfoBean.spentTimeStamp = duration
            ipcVideoBean.ipcVideoAddInfo = ipcVideoAddInfoBean
            doIpcVideo(ipcVideoBean, isFinish)
        }
    }
    /**加载信息后进行展示*/
    override fun onOrderLoaded(checkoutOrder: CheckoutMultiRespBean) {
        // With cameras configured, the previous order's segment is posted before its ids are
        // replaced. A new segment and timer then begin for this order.
        if (JustSP.get().cameraConfig.isNotEmpty()) {
            video(false)
            waterMark(checkoutOrder.l_id)
            mLastOId = checkoutOrder.o_id
            mLastIoId = checkoutOrder.io_id
            mLastCoId = checkoutOrder.Io.co_id
            mLastWmsCoId = checkoutOrder.Io.wms_co_id
            mLastOwnerCoId = checkoutOrder.Io.owner_co_id
            mCameraStartTime = System.currentTimeMillis()
            startTimer()
        }

        mTvStatus.text = CheckoutUtil.transformStatus(checkoutOrder.status)
        mCheckInfoAdapter.setOnlyLidCheckout(checkoutOrder.is_checkout)
        mCheckInfoAdapter.refreshData(mPresenter.transformAdapterData(isShowProduct))

        // Sounds are staggered: the gift cue plays at 500 ms, and the remark prompt plays at 500
        // ms, or at 1000 ms when a gift cue came first.
        var delay: Long = 500
        if (mPresenter.hasGift()) {
            mRlLid.postDelayed({ WaveSound.getInstance().playHasGift(this) }, 500)
            delay += 500
        }

        if (StringUtil.isNotEmpty(checkoutOrder.Remark)) {
            mRlLid.postDelayed({ speak("有备注") }, delay)
        }
        // When item labels must be checked and the order is not lid-only, a complete order is
        // submitted at once. The exception is when lid scanning and packing input are both on;
        // then onPackageLoaded makes the same check after the material is scanned.
        if (!checkoutOrder.is_checkout && WmsConfig.getInstance().config.IsNeedCheckItemLabels && (!isScanLid || !isInputPackage)) {
            preCheckout(isOnlyCheckFinish = true)
        }
    }

    override fun onLidLoaded(status: Int, msg: String?, checkoutOrder: CheckoutMultiRespBean?) {
        // On success, focus goes to packing material if that row is enabled. Otherwise a lid-only
        // order is counted and finished at once, and any other order sends focus to the item
        // field.
        if (status == 0) {
            playEnd()
            if (isInputPackage) {
                setFocusAndSetTextNoDelay(mEtPackageSku, null)
            } else if (checkoutOrder!!.is_checkout) {
                mPresenter.addCheckoutNumber()
                onCheckoutFinish(0, null, null)
            } else {
                setFocusAndSetTextNoDelay(mEtSkuId, null)
            }
        } else {
            setFocusAndSetText(mEtLid, null)
            if (StringUtil.isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
        }
    }

    override fun onPackageLoaded(status: Int, msg: String?, skuInfo: SkuInfo?) {
        if (status == 0) {
            if (skuInfo != null) {
                mEtPackageSku.setText(skuInfo.SkuId)
                // In multi packing mode the field is cleared for the next material, and the
                // summary lists entries as PackageId*Qty joined by full-width commas, e.g.
                // A*1，B*2. In single mode focus moves on to the items.
                if (WmsConfig.getInstance().config.AutoChoosePackingMaterial
                        && JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI")) {
                    setFocusAndSetText(mEtPackageSku, "")
                    val sbInputPackageMulti = StringBuilder()
                    for (i in 0 until mPresenter.getPackageMaterial().size) {
                        if (i != 0) sbInputPackageMulti.append("，")
                        val multiPackageBean: MultiPackageBean = mPresenter.getPackageMaterial()[i]
                        sbInputPackageMulti.append(multiPackageBean.PackageId).append("*").append(multiPackageBean.Qty)
                    }
                    mTvMultiPackageInfo.text = sbInputPackageMulti
                    mLlMultiPackageInfo.visibility = View.VISIBLE
                } else {
                    setFocus(mEtSkuId)
                }
            } else {
                setFocus(mEtSkuId)
            }
            if (WmsConfig.getInstance().config.IsNeedCheckItemLabels && isScanLid) preCheckout(isOnlyCheckFinish = true)
        } else {
            setFocusAndSetText(mEtPackageSku, null)
            if (StringUtil.isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
        }
    }

    override fun onSkuLoaded(status: Int, msg: String?, findSku: CheckoutMultiSkuFindBean?) {
        isChooseSkuCode = false
        if (status == 0) {
            val skuId = findSku?.sku?.sku_id
            // Passes the matched code to transformAdapterData along with the current view mode.
            mCheckInfoAdapter.refreshData(mPresenter.transformAdapterData(isShowProduct, skuId))

            // Non-pack matches go through the serial and quantity steps. For pack matches no
            // quantity is asked; focus returns to the item field and preCheckout plays the
            // reminder.
            if (!findSku!!.isPack) {
                mEtSkuId.setText(findSku.sku.sku_id)
                if (StringUtil.isNotEmpty(findSku.supplerCode) && !findSku.isCombine) {//将供应商码记录
                    // Records the scanned supplier code on the item, creating the list when it is
                    // null. Combined items are skipped.
                    if (findSku.sku.perCodes == null) findSku.sku.perCodes = ArrayList()
                    findSku.sku.perCodes.add(findSku.supplerCode)
                }

                if (findSku.subPack != null) {
                    mTvMultiple.text = "X ${findSku.subPack.SubPackQty}"
                } else {
                    mTvMultiple.text = null
                }

                // Units still to check, e.g. qty 4 with checked_qty 1 shows 3.
                val qty = findSku.sku.qty - findSku.sku.checked_qty
                mTvLeftQty.text = qty.toString()

                // A serial-tracked item scanned without a serial or box code waits in the serial
                // field. onSnLoaded then enters quantity 1.
                if (StringUtil.isEmpty(findSku.sn) && StringUtil.isEmpty(findSku.packSn)
                        && isInputSn > 0 && WmsConfig.getInstance().config.GetSeriesNumberSku && findSku.sku.IsSeriesNumber) {
                    mRlInputSn.visibility = View.VISIBLE
                    setFocusAndSetTextNoDelay(mEtInputSn, null)
                    return
                } else {
                    mRlInputSn.visibility = View.GONE
                }

                //直接按数量1录入
                if (StringUtil.isNotEmpty(findSku.sn) || StringUtil.isNotEmpty(findSku.packSn)
                        || isByEach || !isInputQty || qty == 1) {
                    mEtQty.setText("1")
                    mPresenter.doQtyEnter(1, findViewById<EditText>(R.id.mSkuEdit))
                    return
                }

                // With prefill on, the field shows the remaining count, e.g. 3, fully selected so
                // the next input replaces it.
                if (JustSP.get().getBoolean("key_check_fill_num", false)) {
                    setFocusAndSetTextNoDelay(mEtQty, (findSku.sku.qty - findSku.sku.checked_qty).toString())
                    mEtQty.setSelection(0, mEtQty.text.toString().length)
                } else {
                    setFocusAndSetText(mEtQty, null)
                }
            } else {
                setFocusAndSetText(mEtSkuId, null)
                preCheckout(true)
            }
        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (StringUtil.isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
        }
    }

    override fun onSnLoaded(status: Int, msg: String?) {
        if (status == 0) {
            // Each serial or box code counts as one unit.
            mEtQty.setText("1")
            mPresenter.doQtyEnter(1, mEtInputSn)
        } else {
            setFocusAndSetText(mEtInputSn, null)
            if (StringUtil.isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
        }

    }

    override fun onQtyLoadedFail(fromEdit: EditText?, msg: String?) {
        if (fromEdit != null) setFocusAndSetText(fromEdit, null)
        // The quantity field keeps its value in by-each mode and is cleared otherwise.
        if (!isByEach) {
            mEtQty.setText(null)
        }
        if (StringUtil.isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
    }

    override fun onSkuLoadedByAll(list: ArrayList<SearchSkuByAll>, coId: String?) {
        // More than one match opens the chooser, whose pick returns as REQUEST_ALL_SKU_LIST_CODE.
        // Otherwise the first entry is loaded directly.
        if (list.size > 1) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putParcelableArrayList("SearchSkuByAll", list)
            bundle.putString("CoId", coId)
            intent.putExtras(bundle)
            intent.setClass(this@ErpCheckoutMultiActivity, ErpSkuListActivity::class.java)
            startActivityForResult(intent, REQUEST_ALL_SKU_LIST_CODE)
        } else {
            val skuCodeA = list[0].skuId
            if (StringUtil.isNotEmpty(skuCodeA)) {
                isChooseSkuCode = true
                mEtSkuId.setText(skuCodeA)
                mPresenter.doLoadSkuInfo(skuCodeA, skuCodeA, list[0].coid)
            }
        }
    }

    override fun needJumpSkuList(skuInfo: SkuInfo?): Boolean {
        // Opens the chooser when the item has more than one code and none was just chosen, and
        // returns true in that case. The codes are passed through saveTempData, not the Intent.
        if (!isChooseSkuCode && skuInfo != null && skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size > 1) {
            val intent = Intent()
            intent.setClass(this@ErpCheckoutMultiActivity, ErpSkuListActivity::class.java)
            intent.putExtra("skuCodeItems", "1")
            JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString())
            startActivityForResult(intent, REQUEST_SKU_LIST_CODE)
            return true
        }
        isChooseSkuCode = false
        return false
    }

    override fun onSkuCheckout(sku: CheckoutMultiRespBean.Sku) {
        // Shows the new remainder and refreshes the list; preCheckout then plays the reminder or
        // submits the finished order.
        mTvLeftQty.text = (sku.qty - sku.checked_qty).toString()
        mCheckInfoAdapter.refreshData(mPresenter.transformAdapterData(isShowProduct))
        preCheckout(isRemind = true, sku = sku)
    }

    override fun onHangLoaded(status: Int, msg: String?) {
        if (status == 0) {
            reset()
        } else {
            DialogJst.showError(this, msg, 3)
        }
    }

    override fun onLoadHangLoaded(status: Int, msg: String?) {
        if (status == 0) {
            setFocusAndSetText(mEtSkuId, null)
            mCheckInfoAdapter.refreshData(mPresenter.transformAdapterData(isShowProduct))
        } else {
            setFocusAndSetText(mEtSkuId, null)
            DialogJst.showError(this, msg, 3)
        }
    }

    override fun onGiveUpLoaded(status: Int, msg: String?) {
        if (status == 0) {
            reset()
        } else {
            DialogJst.showError(this, msg, 3)
        }
    }

    override fun onCheckoutFinish(status: Int, msg: String?, ioId: String?) {
        if (status == 0) {
            // The express label is printed on completion only when there is an io id and an IP
            // printer is set. When lids are scanned, it is also skipped if the presenter reports
            // it has printed already.
            if ((!isScanLid || !mPresenter.hasPrintedAlready()) && StringUtil.isNotEmpty(ioId) && ipPrinterHasSetted())
                printExpress(ArrayList<String>().apply { add(ioId!!) })//验货完成打印快递单
            playEnd()
            if (mPresenter.isOnlyLidCheckout()) setEndInfo("操作成功，请确认是否有赠品并手工添加")
            mEtSkuId.setText("--验货完成--")
            mEtLid.setText("--验货完成--")

            WaveSound.getInstance().playCheckoutFinish(this)
            // Reset waits 100 ms so the completion text shows briefly; lid-only orders keep their
            // list on screen.
            mRlLid.postDelayed({ reset(mPresenter.isOnlyLidCheckout()) }, 100)

        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (StringUtil.isNotEmpty(msg)) DialogJst.showError(this, msg, 3)
        }
    }

    override fun getContext(): Context = this

    override fun showError(message: Any?, level: Int) {
        DialogJst.showError(this, message, level)
    }

    override fun getEachTag(): String = "CHECKOUT_PICK_EACH"

    override fun pageName(): String = "一单多货验货"

    private fun doIpcVideo(ipcVideoBean: IpcVideoBean, isFinish: Boolean) {
        // Posts the segment; isFinish is passed to the listener and is true only when posted from
        // finish().
        JustRequestUtil.postWebapi(this, "/webapi/aftersaleapi/ipcVideo/BatchAddWithBizInfo", BaseReqBean(ipcVideoBean), ErpCheckoutMultiActivityDoIpcVideoListener(isFinish, this))
    }

    private fun startTimer() {
        countDownTimer?.cancel()
        // Ticks do nothing. On expiry the segment is posted and the start time cleared, so no new
        // segment opens until the next order loads.
        countDownTimer = object : CountDownTimer(COUNT_TIME, ONE_SECOND) {
            override fun onFinish() {
                countDownTimer?.cancel()
                video(false)
                mCameraStartTime = 0
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        countDownTimer!!.start()
    }

    private fun stopTimer() {
        countDownTimer?.cancel()
    }

    override fun finish() {
        // With an open segment, finishing posts it through video(true) instead of calling
        // super.finish here.
        if (mCameraStartTime > 0) {
            video(true)
        } else {
            super.finish()
        }
    }
}
