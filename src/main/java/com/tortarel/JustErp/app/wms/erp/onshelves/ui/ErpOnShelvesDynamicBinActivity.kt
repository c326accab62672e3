/*
 * Runs a put-away screen where the user scans a movable bin, optionally a pack number, then a
 * product code, a quantity and a target bin, in that order. Each Enter hands the input to
 * OnShelvesDynamicBinPresenter. The presenter answers through the OnShelvesDynamicBinView
 * callbacks, and each one moves focus to the next field on success, or clears the failed field and
 * shows an error. Lock flags for the movable bin and the target bin, the pack-input switch and
 * by-each mode come from JustSP; they decide which fields survive a reset and where focus lands.
 * Bin suggestions from onShouldBinLoaded are formatted into HTML rows for a BinTableView.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.DynamicBinDataRespBean
import com.tortarel.JustErp.app.wms.erp.onshelves.presenter.OnShelvesDynamicBinPresenter
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.QtyUtil
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.small.PermissionsUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.bintable.BinItem
import com.tortarel.JustErp.lib.style.bintable.BinTableView
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil

import java.math.BigDecimal
import java.util.ArrayList

/**
 * Erp 动态仓位上架
 */
class ErpOnShelvesDynamicBinActivity : ErpBaseActivity(), View.OnClickListener,
    TextView.OnEditorActionListener,
    OnShelvesDynamicBinPresenter.OnShelvesDynamicBinView {

    // 移动仓位
    private lateinit var mEtDynamicBin: EditText

    // 动态仓位锁定
    private lateinit var mIvDynamicBinLock: ImageView

    // 商品编号
    private lateinit var mEtSkuId: EditText

    // 选择商品
    private lateinit var mLlSkuSelect: LinearLayout

    // 数量
    private lateinit var mRlQty: RelativeLayout
    /**
     * In by-each mode this field is hidden together with mRlQty, because onSkuLoaded then submits
     * a quantity of one by itself.
     */
    lateinit var mEtQty: EditText

    // 仓位
    private lateinit var mEtBin: EditText
    /**
     * Toggles isLockBin. It is shown only when the config allows several SKUs per bin and the
     * bin-lock switch is on (see initLockBin).
     */
    private lateinit var mIvLockBin: ImageView

    //扫码结果
    private lateinit var mTvScan: TextView

    //移动库存数量
    private lateinit var mTvDynamicQty: TextView

    //上架数量
    private lateinit var mTvOnShelvesSum: TextView

    //锁定数量
    private lateinit var mTvOrderLockQty: TextView

    //其它属性1
    private lateinit var mLlOther1: LinearLayout
    private lateinit var mTvOther1: TextView

    // 仓位数量
    private lateinit var mTvShowBinQty: TextView

    //销量
    private lateinit var mLlSales: LinearLayout
    private lateinit var mTvSales: TextView
    /**
     * Holds the candidate bins built in onShouldBinLoaded. A double-click copies a bin code into
     * mEtBin.
     */
    private lateinit var mBtvBin: BinTableView

    // 重置
    private lateinit var mCbReset: CpButton

    // 设置
    private lateinit var mIvSetting: ImageView

    // 备注
    private lateinit var mRlRemark: RelativeLayout
    private lateinit var mEtRemark: EditText
    private lateinit var mIvSpeech: ImageView

    //箱号
    private lateinit var mRlPack: RelativeLayout
    private lateinit var mEtPack: EditText

    //子装量
    private lateinit var mTvSubPack: TextView

    /**
     * Created along with the activity and given this activity as its view, so it already exists
     * when onCreate runs. Every scan step and every reset goes through it.
     */
    val mPresenter = OnShelvesDynamicBinPresenter(this)

    //动态仓位是否锁定
    private var isLockDynamicBin: Boolean = false
    // 仓位是否锁定
    private var isLockBin: Boolean = false

    //是否是选择SKU_CODE
    private var isChooseSkuCode: Boolean = false

    // 语音
    private lateinit var mIatUtil: IatUtil

    /**
     * When true, the pack field is shown and becomes the step between the movable bin and the
     * product. It is reloaded from JustSP when the settings screen returns.
     */
    private var isInputPack: Boolean = false

    private var isUseLast = false;

    /**
     * Warehouse ids passed to doGetSkuBinInfo. They are rebuilt by initToBinWhIds every time
     * initSwitchShow runs.
     */
    private val mToBinWhIds by lazy { ArrayList<Int>() }
    /**
     * Order matters here: initView binds the lateinit views that initListener and initData use,
     * and initData ends with a full reset that focuses the movable-bin field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_on_shelves_dynamic_bin)
        initView()
        initListener()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the speech helper created in initListener.
        mIatUtil.ofDestroy()
    }

    private fun initView() {
        mRlRemark = findViewById(R.id.rl_remark)
        mEtRemark = findViewById(R.id.et_remark)
        mIvSpeech = findViewById(R.id.iv_speech)

        mEtDynamicBin = findViewById(R.id.et_dynamic_bin)
        mIvDynamicBinLock = findViewById(R.id.iv_dynamic_bin_lock)
        mEtSkuId = findViewById(R.id.et_sku_id)
        mLlSkuSelect = findViewById(R.id.ll_sku_select)
        mRlQty = findViewById(R.id.rl_qty)
        mEtQty = findViewById(R.id.et_qty)
        mTvSubPack = findViewById(R.id.tv_multiple)
        mEtBin = findViewById(R.id.et_bin)
        mIvLockBin = findViewById(R.id.lock_txt)
        mTvScan = findViewById(R.id.tv_scan_result)
        mTvDynamicQty = findViewById(R.id.tv_dynamic_qty)
        mTvOnShelvesSum = findViewById(R.id.tv_on_shelves_sum)
        mTvOrderLockQty = findViewById(R.id.tv_order_lock_num)
        mLlOther1 = findViewById(R.id.ll_other_1)
        mTvOther1 = findViewById(R.id.tv_other_1)
        mTvShowBinQty = findViewById(R.id.tv_show_bin_qty)

        mLlSales = findViewById(R.id.ll_sales)
        mTvSales = findViewById(R.id.tv_sales)
        mBtvBin = findViewById(R.id.bin_table_view)
        mCbReset = findViewById(R.id.cb_reset)
        mIvSetting = findViewById(R.id.top_right_setting)
        //箱码
        mRlPack = findViewById(R.id.rl_pack)
        mEtPack = findViewById(R.id.et_pack)
        // Shows the top-right settings icon, which opens the settings screen under
        // REQUEST_SET_CODE.
        mIvSetting.visibility = View.VISIBLE
    }

    private fun initListener() {
        addEditChangTextListener(mEtDynamicBin)
        addEditChangTextListener(mEtPack)
        addEditChangTextListener(mEtSkuId)
        addEditChangTextListener(mEtBin)
        // mEtQty gets the numeric listener and is left out of the editor-action registration
        // below; its Enter is handled by the Handler passed to setNumEditView.
        addEditChangNumTextListener(mEtQty)

        // Enter on these four fields goes to onEditorAction, which tells them apart by view
        // identity.
        mEtDynamicBin.setOnEditorActionListener(this)
        mEtPack.setOnEditorActionListener(this)
        mEtSkuId.setOnEditorActionListener(this)
        mEtBin.setOnEditorActionListener(this)

        mIvSpeech.setOnClickListener(this)
        mIvDynamicBinLock.setOnClickListener(this)
        mLlSkuSelect.setOnClickListener(this)
        mIvLockBin.setOnClickListener(this)
        mCbReset.setOnClickListener(this)
        mIvSetting.setOnClickListener(this)
        // zhuTxt comes from the base activity; clicking it toggles by-each mode in onClick.
        zhuTxt.setOnClickListener(this)

        // Quantity Enter path. A value of zero or below, for example 0 or -2, shows an error and
        // clears the field. Any other value must still pass QtyUtil.checkQty before the presenter
        // receives it. Returning true marks the message as handled.
        setNumEditView(mEtQty, Handler {
            val qty = DecimalUtil.toBigDecimal(mEtQty.text.toString().trim())
            if (DecimalUtil.smallerAndEqualZero(qty)) {
                DialogJst.showError(this, "请输入正确数量", 1)
                setFocusAndSetTextNoDelay(mEtQty, null)
                return@Handler true
            }
            QtyUtil.checkQty(this, qty, object : QtyUtil.OnQtyCheckListener {
                override fun onSuccess() {
                    mPresenter.doQtyEnter(qty)
                }

                // On a failed check only the field is cleared and refocused; the presenter is not
                // called.
                override fun onFail() {
                    setFocusAndSetTextNoDelay(mEtQty, null)
                }
            })
            true
        })
        // A speech result replaces the whole remark text. Recognition errors are ignored.
        mIatUtil = IatUtil(this, object : IatUtil.OnIatResult {
            override fun onResult(result: String) {
                mEtRemark.setText(result)
                UMengEvent.xunfeiOcr("移动仓位上架")
            }

            override fun onError(tip: String) {

            }
        })
        // Ignored unless mEtBin has focus, so a double-click cannot overwrite the bin while
        // another field is being edited. The cursor is moved to the end of the inserted code.
        mBtvBin.setOnDoubleClickListener {
            if (!mEtBin.isFocused) return@setOnDoubleClickListener
            mEtBin.setText(it)
            mEtBin.setSelection(it.length)
        }
    }

    private fun initData() {
        setTitle("移动仓位上架")
        initLockDynamicBin()
        initLockBin()
        initSwitchShow()
        mRlQty.visibility = if(isByEach) View.GONE else View.VISIBLE
        // True only when the "onshelf_samesku_change_bin" preference is off and the target bin is
        // not locked. This depends on initLockBin having already run above.
        isUseLast = !JustSP.get().getBoolean("onshelf_samesku_change_bin", false) && !isLockBin
        mLlSkuSelect.visibility =
            if (WmsConfig.getInstance().config.IsPDANotAllowSelectSku) View.GONE else View.VISIBLE
        // A full reset clears all fields, counters and the bin table, and focuses the movable-bin
        // field.
        reset(true)
    }

    private fun initLockBin() {
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        mIvLockBin.visibility =
            if (WmsConfig.getInstance().config.BinMultipleSku && JustSP.get().isBinLockShow) View.VISIBLE else View.INVISIBLE
        // The lock needs the bin-lock switch as well as the saved string flag. It does not depend
        // on BinMultipleSku, so the bin can be locked while the icon above is invisible.
        isLockBin =
            JustSP.get().isBinLockShow && JustSP.get().isTrueFromString("ErpOnShelvesLockBin")
        mIvLockBin.isSelected = isLockBin
    }

    private fun initLockDynamicBin() {
        // Stored as a boolean under its own key, while the bin lock is stored as a string.
        isLockDynamicBin = JustSP.get().getBoolean("key_on_shelves_lock_dynamic_bin")
        mIvDynamicBinLock.setSelected(isLockDynamicBin)
    }

    private fun initSwitchShow() {
        val sp = JustSP.get()
        // Read on every call so onActivityResult can compare the old and new values after the
        // settings screen closes.
        isInputPack = sp.getBoolean("key_on_shelves_dynamic_bin_pack", false)
        // 备注
        mRlRemark.visibility = if (JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true))
            View.VISIBLE else View.GONE
        // 其它属性1
        mLlOther1.visibility = if (JustSP.get().getBoolean("show_product_other_1", false))
            View.VISIBLE else View.GONE
        mRlPack.visibility = if (!isInputPack) View.GONE else View.VISIBLE
        // Warehouse targets are rebuilt here, so a settings change applies to the next bin lookup.
        initToBinWhIds()
    }

    private fun initToBinWhIds() {
        val isMain = JustSP.get().getBoolean("key_on_shelves_main_stat", true)
        // -99 is only the default when nothing is saved; only a positive id is added.
        val otherId = JustSP.get().getInt("key_on_shelves_other_whid", -99)
        mToBinWhIds.clear()
        // Example: main on and other id 5 gives [1, 5]; main off and no saved id gives an empty
        // list.
        if (isMain) mToBinWhIds.add(1)
        if (otherId > 0) mToBinWhIds.add(otherId)
    }

    /**
     * isReset=true is the full reset used at start-up, from the reset button and when the pack
     * switch changes. false is the partial reset after a put-away. Both clear the remark, pack,
     * product, quantity and sub-pack fields. The target bin survives only when locked, and the
     * presenter receives both the lock state and the flag.
     */
    private fun reset(isReset: Boolean) {
        // 锁定动态仓位且已输入时，焦点跳到箱号或商品编码，否则焦点在动态仓位
        val focusView = if (isReset) {
            mEtDynamicBin.setText(null)
            mEtDynamicBin
        } else {
            if (isLockDynamicBin) {// 锁定动态仓位
                if (mEtDynamicBin.text.toString().isEmpty()) {// 未输入动态仓位
                    mEtDynamicBin
                } else {// 已输入动态仓位
                    if (isInputPack) {
                        mEtPack
                    } else {
                        mEtSkuId
                    }
                }
            } else {
                mEtDynamicBin.setText(null)
                mEtDynamicBin
            }

        }
        setFocus(focusView)
        mEtRemark.setText(null)
        mEtPack.setText(null)
        mEtSkuId.setText(null)
        mEtQty.setText(null)
        mTvSubPack.setText(null)
        if (!isLockBin) mEtBin.setText(null)
        // A partial reset keeps the counters and the bin table. onBinLoaded writes the new
        // movable-bin and put-away totals right after it.
        if (isReset) {
            mTvScan.setText("------")
            mTvDynamicQty.setText("(0)")
            mTvOnShelvesSum.setText("(0)")
            mTvOrderLockQty.setText("(0)")
            mTvOther1.setText(null)
            mTvShowBinQty.setText("(0)")
            mTvSales.setText("(0)")
            mBtvBin.reset()
        }
        mPresenter.reset(isLockDynamicBin, isReset)
    }

    /**
     * Lock toggles write the inverted flag to JustSP and then re-read it through the init method,
     * so the stored value and the icon state match.
     */
    override fun onClick(v: View) {
        if (v === mIvSpeech) {
            // Recording starts only if the audio permission check returns true.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord()
            }
        } else if (v === mIvDynamicBinLock) {
            JustSP.get().putBoolean("key_on_shelves_lock_dynamic_bin", !isLockDynamicBin)
            initLockDynamicBin()
        } else if (v === mLlSkuSelect) {
            // Nothing happens until the presenter holds SKU data. That data reaches
            // ErpSkuListActivity as JSON in JustSP temp storage, not inside the intent.
            val data =
                mPresenter.skuData ?: return
            val intent = Intent(this, ErpSkuListActivity::class.java)
            intent.putExtra("extra_data", "extra_data")
            JustSP.get().saveTempData(JSON.toJSONString(data))
            startActivityForResult(intent, REQUEST_SELECT_SKU_LIST_CODE)
        } else if (v === mIvLockBin) {
            JustSP.get().putString("ErpOnShelvesLockBin", (!isLockBin).toString())
            initLockBin()
            // Unlocking clears the target bin, so the next put-away needs a fresh bin scan.
            if (!isLockBin) {
                mEtBin.setText(null)
            }
        } else if (v === mCbReset) {
            // 重置前二次确认
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        reset(true)
                    }

                    override fun onCancel() {}
                })
        } else if (v === mIvSetting) {
            // The result comes back in onActivityResult under REQUEST_SET_CODE.
            RouterUtil.startActivityForResult(
                this,
                "/wms/onShelves/dynamicBinSetting",
                REQUEST_SET_CODE
            )
        } else if (v === zhuTxt) {
            // switchByeach from the base class flips isByEach, and the quantity row follows it.
            switchByeach()
            mRlQty.visibility = if(isByEach) View.GONE else View.VISIBLE
        }
    }

    /**
     * Non-Enter actions are consumed without doing anything. Each field's text is normalised; if
     * it is empty, a toast asks for a scan and nothing is sent. The method always returns true.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (!isKeyEnter(actionId, event)) {
            return true
        }
        if (v === mEtDynamicBin) {// 回车提交动态移动仓位
            val dynamicbin = StringUtil.formatInput(v.text.toString())
            if (StringUtil.isEmpty(dynamicbin)) {
                showToast("请扫描移动仓位")
                return true
            }
            mPresenter.doDynamicBinEnter(dynamicbin)
        } else if (v === mEtPack) {
            val pack = StringUtil.formatInput(v.text.toString())
            if (StringUtil.isEmpty(pack)) {
                showToast("请扫描箱号")
                return true
            }
            mPresenter.doPackEnter(pack)
        } else if (v === mEtSkuId) {// 回车提交商品
            // The raw text goes to the scan-result label and to the presenter together with the
            // barcode formatted by Utility.formatSkuId. Only the formatted value is checked for
            // emptiness.
            val skuid = mEtSkuId.text.toString()
            val barcode = Utility.formatSkuId(mEtSkuId)
            if (StringUtil.isEmpty(barcode)) {
                showToast("请扫描商品编码")
                return true
            }
            mTvScan.setText(skuid)
            mPresenter.doSkuEnter(skuid, barcode);
        } else if (v === mEtBin) {// 回车提交仓位
            val bin = StringUtil.formatInput(v.text.toString())
            if (StringUtil.isEmpty(bin)) {
                showToast("请扫描仓位")
                return true
            }
            // The current remark is submitted together with the bin.
            mPresenter.doBinEnter(bin, mEtRemark.text.toString())
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 商品选择界面返回
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Both SKU-list request codes submit the chosen id as both code and barcode, with
                // the extra flag true. isChooseSkuCode is set first so that needJumpSkuList does
                // not open the list again for this entry.
                REQUEST_SELECT_SKU_LIST_CODE, REQUEST_SKU_LIST_CODE -> {
                    val skuId = data?.getStringExtra("skuid")
                    if (StringUtil.isNotEmpty(skuId)) {
                        isChooseSkuCode = true
                        mEtSkuId.setText(skuId)
                        mPresenter.doSkuEnter(skuId!!, skuId, true)
                    }
                }
                REQUEST_SET_CODE -> {
                    // Compares the pack switch before and after the settings reload. A change
                    // forces a full reset so the focus order and the pack field match the new
                    // flow; other setting changes only update visibility.
                    val change = isInputPack
                    initSwitchShow()
                    if (change != isInputPack) {
                        reset(true)
                        return
                    }
                }
            }
        }
    }

    override fun getContext(): Context = this

    /**
     * Exposes this screen to the presenter through the view interface.
     */
    override val activity: ErpBaseActivity get() = this

    //错误提示
    override fun showError(message: Any?, level: Int) = DialogJst.showError(this, message, level)

    /**
     * Status 0 moves focus to the pack or product field depending on isInputPack. Any other status
     * clears the movable-bin field and shows msg only when it is not empty.
     */
    override fun onDynamicBinLoaded(status: Int, msg: String?) {
        if (status == 0) {
            val focusView = if (isInputPack) mEtPack else mEtSkuId
            setFocus(focusView)
        } else {
            setFocusAndSetText(mEtDynamicBin, null)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    /**
     * Same pattern for the pack step: success goes on to the product code, failure clears the pack
     * field.
     */
    override fun onPackLoaded(status: Int, msg: String?) {
        if (status == 0) {
            setFocus(mEtSkuId)
        } else {
            setFocusAndSetText(mEtPack, null)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    /**
     * On success this fills the product labels, asks for bin suggestions for mToBinWhIds, then
     * either submits quantity 1 in by-each mode or focuses an empty quantity field. The
     * movable-bin stock label changes only when the SKU's local temp data is a
     * DynamicBinDataRespBean.Sku.
     */
    override fun onSkuLoaded(status: Int, msg: String?, skuInfo: SkuInfo?) {
        if (status == 0) {
            showSkuInfo(skuInfo)
            // A successful status is expected to come with a non-null SkuInfo. other_1 is shown
            // only when present, otherwise the field is cleared.
            val other_1 = skuInfo!!.other_1
            if (other_1 != null) {
                mTvOther1.text = "($other_1)"
            } else {
                mTvOther1.text = null
            }
            val localTempDataL = skuInfo.localTempData
            if (localTempDataL is DynamicBinDataRespBean.Sku) {
                val skuL = localTempDataL
                mTvDynamicQty.text =
                    "(" + DecimalUtil.getShowBigDecimal(skuL.qty) + ")"
            }
            //子装量
            if (skuInfo.SubPackQty > 0) {
                mTvSubPack.text = "x " + skuInfo.SubPackQty
            }
            // The answer arrives through onShouldBinLoaded.
            mPresenter.doGetSkuBinInfo(mToBinWhIds)
            //单件
            if (isByEach) {
                mPresenter.doQtyEnter(BigDecimal.ONE)
            }else {
                setFocusAndSetTextNoDelay(mEtQty, null)
            }
        } else {
            setFocusAndSetText(mEtSkuId, null)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    /**
     * Flattens the per-warehouse bin lists into table rows: each warehouse's bins that have a
     * code, then its empty bin if that has a code. Along the way it notes whether any bin has
     * frozen quantity (pack freeze enabled) and whether any simplified-pack bin has type "Bin". A
     * null bean zeroes the counters and clears the table.
     */
    override fun onShouldBinLoaded(bean: SkuBinInfoWhIdBean?) {
        if (bean != null) {
            mTvOrderLockQty.text =
                "(" + DecimalUtil.getShowBigDecimal(bean.order_lock) + ")"
            // The sales row is shown only when showSalesQtyType is non-zero.
            if (bean.showSalesQtyType != 0) {
                mTvSales.text = "(" + DecimalUtil.getShowBigDecimal(bean.SalesQty) + ")"
                mLlSales.visibility = View.VISIBLE
            } else {
                mTvSales.text = "(0)"
                mLlSales.visibility = View.GONE
            }
            val skuBinItemWhs = bean.sku_bin_items
            var existSimplifyBin = false
            var shouldFreeze = false
            val binList: MutableList<BinItem> = ArrayList()
            if (CommonUtil.isNotEmptyList(skuBinItemWhs)) {
                for (skuBinItemWhJL in skuBinItemWhs) {
                    val skuBinItemsL = skuBinItemWhJL.SkuBinItemsWhId
                    if (skuBinItemsL != null) {
                        for (skuItemJL in skuBinItemsL) {
                            // Null entries and entries without a bin code are skipped and do not
                            // count toward the flags or the total.
                            if (skuItemJL == null || StringUtil.isEmpty(skuItemJL.bin)) {
                                continue
                            }
                            if (WmsConfig.getInstance().config.IsOpenWmsPackFreeze &&
                                DecimalUtil.greaterThanZero(skuItemJL.freezeQty)
                            ) {
                                shouldFreeze = true
                            }
                            if (WmsConfig.getInstance().config.WmsSimplifyPack && "Bin" == skuItemJL.binType) {
                                existSimplifyBin = true
                            }
                            binList.add(
                                getBinItem(
                                    skuBinItemWhJL.WhId,
                                    skuItemJL,
                                    bean.other_bin
                                )
                            )
                        }
                    }
                    // 空仓位
                    if (skuBinItemWhJL.SkuEmptyBinWhId != null &&
                        !StringUtil.isEmpty(skuBinItemWhJL.SkuEmptyBinWhId.bin)
                    ) {
                        binList.add(
                            getBinItem(
                                skuBinItemWhJL.WhId,
                                skuBinItemWhJL.SkuEmptyBinWhId,
                                bean.other_bin
                            )
                        )
                    }
                }
            }
            // 校验非绑定提示
            if (WmsConfig.getInstance().config.IsCheckBindBin
                && WmsConfig.getInstance().config.WmsSimplifyPack && !existSimplifyBin
            ) {
                // Added when bind checking and simplified pack are both on but no "Bin" type entry
                // was found. This row has an empty bin code, yet it still counts in the bin
                // quantity label.
                binList.add(BinItem("", "[拣]仓位未绑定"))
            }
            showTable(binList, shouldFreeze)
            // The count includes empty-bin rows and the placeholder; for example, two bins plus
            // one empty bin shows (3).
            mTvShowBinQty.text = "(${binList.size})"
        } else {
            mTvSales.text = "(0)"
            mTvOrderLockQty.text = "(0)"
            mTvShowBinQty.text = "(0)"
            mBtvBin.reset()
        }
    }

    //拼出仓位条目
    private fun getBinItem(
        whId: Int,
        item: SkuBinInfoWhIdBean.SkuItem,
        otherBin: String?
    ): BinItem {
        // The row text is mark, warehouse label, bin-type label, bold bin, quantity and capacity
        // tips. Freeze, restock and shortage notes go on a second line after a <br/>. The
        // empty-bin mark is replaced by [补] when other_bin contains the bin code.
        var mark = if (item.isEmptyBin) "[空]" else ""
        var isExchange = false
        if (otherBin != null) {
            // This is a substring check: with other_bin "A1,A10", bin "A1" matches, and so does
            // "A".
            isExchange = otherBin.contains(item.bin)
        }
        if (isExchange) mark = "[补]"
        // Warehouse labels: ids 6, 7 and 8 become [自1], [自2] and [自3] through whId - 5. Ids not
        // listed get no label.
        val binTypeS = when (whId) {
            2 -> "[销]"
            3 -> "[进]"
            4 -> "[次]"
            6, 7, 8 -> "[自" + (whId - 5) + "]"
            else -> ""
        }
        val binType: String? = item.binType
        // Only in simplified-pack mode. "Tran" and "Pack" have their own labels, and any other
        // non-empty type is labelled [拣].
        val binTypeL =
            if (WmsConfig.getInstance().config.WmsSimplifyPack && !StringUtil.isEmpty(binType)) {
                if (binType == "Tran") {
                    "[中转]"
                } else if (binType == "Pack") {
                    "[存]"
                } else {
                    "[拣]"
                }
            } else {
                ""
            }
        val bin = "<strong>" + item.bin + "</strong>"
        val qty = "(${item.qty}) "

        val spac = if (StringUtil.isNotEmpty("")) " " else ""
        var tip = ""
        // Example: available 20 and maximum 50 gives "可用库容:20 上限:50 ".
        if (item.availableCapacityQty > 0) {
            tip += "可用库容:" + item.availableCapacityQty + " "
        }
        if (item.maxCapacityQty > 0) {
            tip += "上限:" + item.maxCapacityQty + " "
        }
        var freeze = ""
        // 冻结量
        if (WmsConfig.getInstance().config.IsOpenWmsPackFreeze &&
            DecimalUtil.greaterThanZero(item.freezeQty)
        ) {
            // The freeze and shortage notes are wrapped in red font tags; the restock note is
            // plain text.
            freeze += "<font size=\"3\" color=\"red\">"
            freeze += "冻结:" + DecimalUtil.getShowBigDecimal(item.freezeQty) + "</font> "
        }
        // 补量
        if (WmsConfig.getInstance().config.IsEnableWmsAddwaveUpgrade &&
            item.addQty > 0
        ) {
            freeze += "补货:" + item.addQty + " "
        }
        // 缺量
        if (WmsConfig.getInstance().config.IsWavePreReduceStock &&
            DecimalUtil.greaterThanZero(item.stockOutQty)
        ) {
            freeze += "<font size=\"3\" color=\"red\">"
            freeze += "缺:" + DecimalUtil.getShowBigDecimal(item.stockOutQty) + "</font> "
        }
        freeze += spac
        val line = mark + binTypeS + binTypeL + bin + qty + tip
        // freeze is non-empty only when a note was added, so rows without notes stay on one line.
        if (StringUtil.isNotEmpty(freeze)) {
            return BinItem(item.bin, line + "<br/>$freeze")
        } else {
            return BinItem(item.bin, line)
        }
    }

    /**
     * Rows whose text contains "缺" (the shortage note) are moved ahead of the rest, and order
     * within each group is kept. Style 2 is used when produced-batch-by-bin is on (both batch
     * flags), when any bin is frozen, or when add-wave upgrade is on; otherwise style 3.
     */
    private fun showTable(binList: List<BinItem>, hasFreeze: Boolean) {
        val nActive = ArrayList<BinItem>()
        val nNormal = ArrayList<BinItem>()
        for (item in binList) {
            if (item.desc.contains("缺")) {
                nActive.add(item)

            } else {
                nNormal.add(item)
            }
        }
        var nStyle = 3
        if (WmsConfig.getInstance().config.EnableProducedBatch
            && WmsConfig.getInstance().config.EnableProducedBatchByBin
            || hasFreeze
            || WmsConfig.getInstance().config.IsEnableWmsAddwaveUpgrade
        ) {
            nStyle = 2
        }
        nActive.addAll(nNormal)
        mBtvBin.setBinList(nActive, nStyle)
    }


    /**
     * On success with a locked, non-empty target bin, this fires an editor action on mEtBin that
     * lands in onEditorAction, so the bin is submitted without a manual scan. Otherwise focus
     * moves to a cleared bin field.
     */
    override fun onQtyLoaded(status: Int, msg: String?) {
        if (status == 0) {
            if (isLockBin) {
                if (mEtBin.text.toString().length > 0) {
                    mEtBin.onEditorAction(KeyEvent.KEYCODE_ENTER)
                    return
                }
            }
            setFocusAndSetTextNoDelay(mEtBin, null)
        } else {
            setFocusAndSetText(mEtQty, null)
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    /**
     * Success shows a toast, plays the end sound, runs the partial reset and then writes the
     * returned movable-bin quantity and put-away sum. On failure a locked bin is kept as it is; an
     * unlocked one is cleared and refocused.
     */
    override fun onBinLoaded(
        status: Int,
        msg: String?,
        sum: BigDecimal,
        dynamicQty: BigDecimal
    ) {
        if (status == 0) {
            ToastUtil.getInstance().showToast("商品上架成功！")
            playEnd()
            reset(false)
            mTvDynamicQty.text = "(" + DecimalUtil.getShowBigDecimal(dynamicQty) + ")"
            mTvOnShelvesSum.text = "(" + DecimalUtil.getShowBigDecimal(sum) + ")"
        } else {
            if (!isLockBin) {
                setFocusAndSetText(mEtBin, null)
            }
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    /**
     * Opens the SKU list only when the product has more than one code (for example two
     * skuCodeItems) and the user did not just pick from the list. The codes travel through JustSP
     * temp storage. Every call that does not jump clears isChooseSkuCode, so the bypass after a
     * pick lasts for one lookup.
     */
    override fun needJumpSkuList(skuInfo: SkuInfo?): Boolean {
        if (!isChooseSkuCode && skuInfo != null && skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size > 1) {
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

    override fun getEachTag(): String? {
        return "ON_SHELVES_EACH"
    }

    companion object {
        const val REQUEST_SET_CODE = 1001

        // 商品选择界面
        const val REQUEST_SKU_LIST_CODE = 1000
        /**
         * These request codes are routed in onActivityResult; the two SKU-list codes are handled
         * the same way.
         */
        const val REQUEST_SELECT_SKU_LIST_CODE = 1002
    }
}
