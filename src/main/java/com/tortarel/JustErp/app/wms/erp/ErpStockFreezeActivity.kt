/*
 * Runs a stock-freeze screen where the user enters a bin, then a SKU, optionally a production
 * batch and a supplier, and then a quantity. Each step passes its input to
 * ErpStockFreezePresenter, which answers through the ErpStockFreezeView callbacks in this class
 * (onBinLoad, onSkuIdLoad, onBatchInfo, onCheckSupplier, onQtyLoad, onStockFreeze). The chosen
 * batch id, produced date, expiration date and supplier live in this activity's fields and reach
 * the presenter through setBatchInfo right before loadStockFreeze. SKU lookup, SKU code choice,
 * batch list and supplier list screens return through onActivityResult, keyed by the companion
 * request codes. The presenter is lateinit and is only created in initData, so every listener that
 * uses it depends on onCreate having finished.
 */
package com.tortarel.JustErp.app.wms.erp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener
import com.tortarel.JustErp.app.wms.customview.OnExpirationDateChangeListener
import com.tortarel.JustErp.app.wms.customview.ProductView
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.app.wms.erp.mvp.presenter.ErpStockFreezePresenter
import com.tortarel.JustErp.app.wms.erp.mvp.view.ErpStockFreezeView
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel
import com.tortarel.JustErp.app.wms.model.BatchIdListModel
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility
import java.io.Serializable
import java.math.BigDecimal

/**
 * Serves as its own click listener for the lock icon, the each-mode text, the SKU picker row and
 * the reset button, and as the editor-action listener for the bin and SKU fields.
 */
class ErpStockFreezeActivity : ErpBaseActivity(), View.OnClickListener, ErpStockFreezeView,
    TextView.OnEditorActionListener {

    /**
     * When true, reset(false) after a freeze keeps the bin text and focus returns to the SKU
     * field; the value is persisted under ErpStockFreezeLock.
     */
    private var isBinLock = false

    private var mLlSkuSelect: LinearLayout? = null
    private var mEtSkuId: EditText? = null
    private var mEtQty: EditText? = null
    private var mEtBin: EditText? = null

    private var mTvSkuId: TextView? = null
    private var mBtnReset: Button? = null
    private var mIvLockBin: ImageView? = null
    private var mRlSkuQty: RelativeLayout? = null
    private var mTvFreezeQty: TextView? = null
    private var mProductView: ProductView? = null
    private var mLayoutGysDst: RelativeLayout? = null

    private lateinit var mEtGys: EditText
    private lateinit var mLayoutSupplierSelect: LinearLayout

    private lateinit var mStockFreezePresenter: ErpStockFreezePresenter

    /**
     * The batch fields below use an empty string or 0 to mean not chosen; they are filled by
     * ProductView callbacks, the batch and supplier screens, onCheckSupplier or
     * checkSkuBatchByBin, and resetProduct clears them all.
     */
    private var batchId = ""
    private var producedDate = ""
    private var expirationDate = ""
    private var supplierId = 0
    private var supplierName = ""
    /**
     * Holds the last non-empty list passed to onBatchInfo; checkSkuBatchByBin reads it.
     */
    private var mBatchInfoList: MutableList<BatchIdListModel> = ArrayList()
    /**
     * One-shot flag set when a SKU code comes back from ErpSkuListActivity, so the following
     * needJumpSkuList call returns false instead of opening the list again.
     */
    private var isChooseSkuCode = false
    private var isEndDate = false

    /**********************LifecycleMethods****************************** */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: initView binds the views, initListener attaches handlers, and
        // initData creates the presenter before calling reset(true), which needs both the views
        // and the presenter.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_stock_freeze)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        title = getString(R.string.freeze_stock)
        mEtBin = findViewById(R.id.et_bin)
        mIvLockBin = findViewById(R.id.iv_lock_bin)
        mEtSkuId = findViewById(R.id.et_sku_id)
        mLlSkuSelect = findViewById(R.id.ll_sku_select)
        mEtQty = findViewById(R.id.et_sku_qty)
        mTvSkuId = findViewById(R.id.tv_sku_id)
        mBtnReset = findViewById(R.id.btn_reset)
        mRlSkuQty = findViewById(R.id.rl_sku_qty)
        mTvFreezeQty = findViewById(R.id.tv_freeze_qty)
        mProductView = findViewById(R.id.product_view_dst)
        mLayoutGysDst = findViewById(R.id.layout_gys_dst)
        mEtGys = findViewById(R.id.et_gys_dst)
        mLayoutSupplierSelect = findViewById(R.id.layout_supplier_select)
        addEditChangTextListener(mEtBin)
        addEditChangTextListener(mEtSkuId)
        addEditChangNumTextListener(mEtQty)
        addEditChangTextListener(mProductView!!.batchIdEditer)
        // Handles produced-date input from the product view; the batch id typed there is mirrored
        // into batchId on every change.
        mProductView!!.setOnBatchChangeListener(object : OnBatchChangeListener {
            override fun onTextChanged(batchid: String) {
                batchId = batchid
            }

            override fun onShowMsg(msg: String) {
                showToast(msg)
            }

            // Moves focus to the supplier field only while the supplier row is shown.
            override fun onPatternDate() {
                if (mLayoutGysDst!!.visibility == View.VISIBLE) {
                    setFocus(mEtGys)
                }
            }

            // The date is used only if both the current batch id and the date pass the view's
            // checks; otherwise focus goes back to the batch id editor at the end.
            override fun onDateChanged(date: String) {
                if (mProductView!!.checkBatchId(batchId)) {
                    if (mProductView!!.checkProducedDate(date)) {
                        // With ENDDATE_PRODUCTDATE on, the entered date is treated as the
                        // expiration date and the produced date is derived by getProductDate from
                        // the SKU id; with it off, the date is the produced date and the
                        // expiration date is left empty.
                        producedDate =
                            if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                                getProductDate(mSkuInfo.SkuId, date)
                            } else {
                                date
                            }
                        expirationDate =
                            if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                                date
                            } else {
                                ""
                            }
                        // This branch is reached only when the expiration date is still empty. If
                        // key_expiration_date is on, the expiration date is computed from the
                        // produced date and the SKU's ShelfLife, written back to the view, and the
                        // handler returns without moving focus.
                        if (JustSP.get().getBoolean("key_expiration_date", false)
                            && StringUtil.isEmpty(expirationDate)
                        ) {
                            expirationDate = mProductView!!.calcExpirationDate(
                                producedDate,
                                mSkuInfo.ShelfLife
                            )
                            mProductView!!.setValue(batchId, producedDate, expirationDate)
                            return
                        }
                        // When the view reports true for this expiration and produced pair, the
                        // expiration date is dropped, and the expiration-date selector is opened
                        // so the user can enter a new one.
                        if (mProductView!!.checkExpirationDateAndProducedDate(
                                expirationDate,
                                producedDate,
                                ProductView.TYPE_PRODUCED_DATE
                            )
                        ) {
                            expirationDate = ""
                            setFocus(mProductView!!.batchIdEditer)
                            mProductView!!.setValue(batchId, producedDate, expirationDate)
                            mProductView!!.showTimeSelector(ProductView.TYPE_EXPIRATION_DATE)
                            return
                        }
                        // The dates are accepted, so focus moves to the supplier field or a
                        // default batch lookup is started.
                        judgeSetFocus(ProductView.TYPE_PRODUCED_DATE, date)
                        return
                    }
                }
                setFocus(mProductView!!.batchIdEditer)
            }
        })
        mProductView!!.setOnExpirationDateChangeListener(object :
            OnExpirationDateChangeListener {
            override fun onTextChanged(batchid: String) {
                batchId = batchid
            }

            override fun onShowMsg(msg: String) {
                showToast(msg)
            }

            override fun onPatternDate() {
                if (mLayoutGysDst!!.visibility == View.VISIBLE) {
                    setFocus(mEtGys)
                }
            }

            // Handles expiration-date input. A missing produced date is first taken from the
            // view's current date, so the pair check below has both values.
            override fun onDateChanged(date: String) {
                if (StringUtil.isEmpty(producedDate)) {
                    if (StringUtil.isNotEmpty(
                            mProductView!!.date
                        )
                    ) {
                        producedDate = mProductView!!.date
                    }
                }
                // The date is stored only when the pair check returns false and
                // checkExpirationDate accepts it. In every other case the expiration date is set
                // equal to the produced date and focus goes back to the batch id editor.
                if (!mProductView!!.checkExpirationDateAndProducedDate(
                        date,
                        producedDate,
                        ProductView.TYPE_EXPIRATION_DATE
                    )
                ) {
                    if (mProductView!!.checkExpirationDate(date)) {
                        expirationDate = date
                        mProductView!!.setValue(batchId, producedDate, expirationDate)
                        judgeSetFocus(ProductView.TYPE_EXPIRATION_DATE, date)
                        return
                    }
                }
                expirationDate = producedDate
                mProductView!!.setValue(batchId, producedDate, expirationDate)
                setFocus(mProductView!!.batchIdEditer)
            }
        })
        // On Enter, an empty supplier code shows an error and refocuses the field. Otherwise the
        // code is sent to the presenter as a one-element list, and the answer arrives in
        // onCheckSupplier. The handler consumes every editor action it receives.
        mEtGys.setOnEditorActionListener { view, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                val supplierCode = mEtGys.text.toString()
                if (StringUtil.isEmpty(supplierCode)) {
                    DialogJst.showError(mBaseActivity, "请输入供应商", 3)
                    setFocus(mEtGys, true)
                    return@setOnEditorActionListener true
                }
                val data: MutableList<Any> = ArrayList()
                data.add(supplierCode)
                mStockFreezePresenter.checkSupplierCode(data)
            }
            true
        }
        // Opens the batch list for the current SKU and pack; the chosen batch comes back under
        // REQUEST_BATCH_CODE.
        mProductView!!.setGotoList {
            val intent = Intent()
            intent.putExtra("skuInfo", mSkuInfo as Serializable?)
            intent.putExtra("isGJ", false)
            intent.putExtra("skuId", mEtSkuId!!.text.toString())
            intent.putExtra("binType", "1")
            intent.putExtra("fromPackId", mStockFreezePresenter.packId)
            intent.setClass(this, ErpBatchIdListActivity::class.java)
            startActivityForResult(intent, REQUEST_BATCH_CODE)
        }
        // The supplier list is started by class name with from set to js; its supplyId and name
        // extras are read under REQUEST_SUPPLIER_CODE.
        mLayoutSupplierSelect.setOnClickListener {
            val intent2 = Intent()
            intent2.setClassName(
                this,
                "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity"
            )
            val bundle = Bundle()
            bundle.putString("from", "js")
            intent2.putExtras(bundle)
            startActivityForResult(intent2, REQUEST_SUPPLIER_CODE) //供应商选择界面
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
        }
    }

    /**
     * Focus goes to the supplier field while that row is visible. Otherwise, when a produced date
     * exists and isProBatchOrPackBatch holds, it asks the presenter for default batch info, and
     * the expiration date is included only for expiration-date input. In any other case nothing
     * happens.
     */
    private fun judgeSetFocus(type: String, date: String) {
        if (mLayoutGysDst!!.visibility == View.VISIBLE) {
            setFocus(mEtGys)
        } else if (!StringUtil.isEmpty(producedDate) && isProBatchOrPackBatch) {
            val batchInfo = BatchIdInfoModel()
            batchInfo.batchId = batchId
            batchInfo.producedDate = producedDate
            if (type.equals(ProductView.TYPE_EXPIRATION_DATE, ignoreCase = true)) {
                batchInfo.expirationDate = expirationDate
            }
            mStockFreezePresenter.getDefaultPackItemsBatchInfo(
                batchInfo,
                mEtSkuId!!.text.toString()
            )
        }
    }

    private fun initListener() {
        mIvLockBin!!.setOnClickListener(this)
        zhuTxt!!.setOnClickListener(this)
        mLlSkuSelect!!.setOnClickListener(this)
        mBtnReset!!.setOnClickListener(this)
        mEtBin!!.setOnEditorActionListener(this)
        mEtSkuId!!.setOnEditorActionListener(this)

        // The handler callback trims the quantity text and passes it to loadQty, whose result
        // comes back in onQtyLoad.
        setNumEditView(mEtQty, Handler { msg ->
            mStockFreezePresenter.loadQty(mEtQty!!.text.toString().trim())
            true
        })
    }

    private fun initData() {
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false)
        mStockFreezePresenter = ErpStockFreezePresenter(this)
        mStockFreezePresenter.onCreate()
        // The saved lock state is forced to false when the lock icon is hidden. changeBinLock with
        // isChange false only sets the icon, without saving or resetting.
        isBinLock = mSp.getBoolean(ErpStockFreezeLock)
        if (JustSP.get().isBinLockShow) {
            mIvLockBin!!.visibility = View.VISIBLE
        } else {
            isBinLock = false
            mIvLockBin!!.visibility = View.GONE
        }
        changeBinLock(isBinLock, false)
        changeByEach()
        // A full reset on start clears the bin as well, whatever the lock state.
        reset(true)
    }

    override fun onClick(view: View) {
        if (view === mIvLockBin) {
            changeBinLock(!isBinLock, true)
        } else if (view === zhuTxt) {
            switchByeach()
            changeByEach()
        } else if (view === mLlSkuSelect) {
            // The SKU lookup screen needs a bin, so it is blocked with a toast while the bin field
            // is blank.
            val bin = mEtBin!!.text.toString().trim()
            if (TextUtils.isEmpty(bin)) {
                ToastUtil.getInstance().showToast("请先输入仓位或箱号")
                return
            }
            val intent = Intent(this, ErpSkuInfoActivity::class.java)//共通
            intent.putExtra("bin", bin)
            startActivityForResult(intent, REQUEST_QUERY_CODE)
        } else if (view === mBtnReset) {
            // Resets fully, including the bin, only after the user confirms; cancelling does
            // nothing.
            DialogJst.sendConfrimMessage(
                mBaseActivity,
                "是否重置？",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        reset(true)
                    }

                    override fun onCancel() {}
                })
        }
    }

    /**
     * Enter on the bin field loads bin info. Enter on the SKU field loads the SKU with both the
     * raw and the formatted id. The method returns true for every action, so no editor action
     * falls through to default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (isKeyEnter(actionId, event)) {
            val id = v?.text.toString().trim()
            if (v === mEtBin) {
                mStockFreezePresenter.loadBinInfo(id)
            } else if (v === mEtSkuId) {
                mStockFreezePresenter.loadSkuInfo(id, Utility.formatSkuId(id))
            }
        }
        return true
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, such as back presses, leave all state unchanged.
        if (resultCode != RESULT_OK) {
            return
        }
        // Fills in the chosen SKU, clears the old quantity, and calls onEditorAction on the SKU
        // field with KEYCODE_ENTER as the action code, which goes through this class's
        // onEditorAction.
        if (requestCode == REQUEST_QUERY_CODE) {
            //共通
            val skuId = data?.getStringExtra("skuId")
            mEtSkuId!!.setText(skuId)
            mEtQty!!.setText("")
            setFocus(mEtSkuId)
            mEtSkuId!!.onEditorAction(KeyEvent.KEYCODE_ENTER)
        } else if (requestCode == REQUEST_SKU_LIST_CODE) {
            // The flag is set before the SKU is loaded, so needJumpSkuList does not reopen the SKU
            // code list for the code the user just picked.
            val skuId = data?.getStringExtra("skuid")
            if (!StringUtil.isEmpty(skuId)) {
                isChooseSkuCode = true
                mEtSkuId!!.setText(skuId)
                mEtSkuId!!.onEditorAction(KeyEvent.KEYCODE_ENTER)
            }
        } else if (requestCode == REQUEST_BATCH_CODE) {
            if (data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    // A result without a produced date is ignored, and the current batch fields
                    // stay as they were.
                    if (StringUtil.isEmpty(bundle.getString("produced_date"))) {
                        return
                    }
                    batchId = bundle.getString("batch_id")!!
                    producedDate = bundle.getString("produced_date")!!
                    if (bundle.containsKey("expiration_date")) {
                        expirationDate = bundle.getString("expiration_date")!!
                    }
                    supplierId = bundle.getInt("supplier_id")
                    supplierName = bundle.getString("supplier_name")!!
                    batchId = Utility.formatSkuId(batchId)
                    // The batch fields above are always updated, but the view, the bin item lookup
                    // and the move to quantity only happen when multi-batch by bin applies. The
                    // value shown in the view depends on the mode: end_date in end-date mode, all
                    // three dates when key_expiration_date is on, otherwise the id and produced
                    // date.
                    if (isAllowMultipleBatchByBinAndEnable) {
                        mEtGys.setText(supplierName)
                        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                            mProductView!!.setValue(batchId, bundle.getString("end_date"))
                        } else if (JustSP.get()
                                .getBoolean("key_expiration_date", false)
                        ) {
                            mProductView!!.setValue(batchId, producedDate, expirationDate)
                        } else {
                            mProductView!!.setValue(batchId, producedDate)
                        }
                        mStockFreezePresenter.getBinSkuItem(
                            mEtSkuId!!.text.toString(),
                            batchId,
                            producedDate
                        )
                        goQty()
                    }
                }
            }
        } else if (requestCode == REQUEST_SUPPLIER_CODE) {
            // A supplyId that fails isQty shows an error and clears the supplier field. A valid
            // one is converted to an int and applied through searchGysDst.
            val supplierCode = StringUtil.getDefaultString(data!!.getStringExtra("supplyId"), "")
            if (StringUtil.isQty(supplierCode)) {
                val supplierId =
                    if (StringUtil.isQty(data.getStringExtra("supplyId"))) StringUtil.toInt(
                        data.getStringExtra("supplyId")
                    ) else 0
                val supplierName = data.getStringExtra("name")!!
                searchGysDst(supplierId, supplierName)
            } else {
                DialogJst.showError(mBaseActivity, "供应商编码异常，请重新选择供应商", 3)
                setFocusAndSetTextNoDelay(mEtGys, "")
            }
        }
    }

    /**
     * Stores the supplier and, for production batches or multi-batch bins, asks the presenter for
     * default batch info that includes the supplier. Any exception is shown and the supplier field
     * is cleared and refocused.
     */
    private fun searchGysDst(supplyId: Int, supplyName: String) {
        try {
            supplierId = supplyId
            supplierName = supplyName
            mEtGys.setText(supplyName)
            if (isProBatch || isAllowMultipleBatchByBin) {
                val batchInfo = BatchIdInfoModel()
                batchInfo.batchId = batchId
                batchInfo.producedDate = producedDate
                batchInfo.expirationDate = expirationDate
                batchInfo.supplierId = supplierId
                mStockFreezePresenter.getDefaultPackItemsBatchInfo(
                    batchInfo,
                    mEtSkuId!!.text.toString()
                )
            }
        } catch (e: Exception) {
            DialogJst.showError(mBaseActivity, e, 3)
            mEtGys.setText("")
            setFocus(mEtGys, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mStockFreezePresenter.onDestroy()
    }

    override val activity: ErpBaseActivity
        get() = this

    /**********************MethodAboutMVP******************************** */
    override fun onBinLoad() {
        setFocus(mEtSkuId)
    }

    /**
     * A blank scanned id is shown as dashes. A null SKU only clears the SKU field. mSkuInfo is
     * assigned before the two enable checks because both properties read it.
     */
    override fun onSkuIdLoad(skuInfo: SkuInfo?, scanSkuId: String?, freezeQty: BigDecimal?) {
        mTvSkuId!!.text = if (StringUtil.isEmpty(scanSkuId)) "-------" else scanSkuId
        mTvFreezeQty!!.text = DecimalUtil.getShowBigDecimal(freezeQty)
        if (skuInfo == null) {
            mEtSkuId!!.setText("")
        } else {
            showSkuInfo(skuInfo)
            mSkuInfo = skuInfo
            // Both batch-enabled branches request default batch info with an empty
            // BatchIdInfoModel, and the result arrives in onBatchInfo. SKUs without batches go
            // straight to the quantity step.
            if (isAllowMultipleBatchByBinAndEnable) {
                val batchInfo = BatchIdInfoModel()
                mStockFreezePresenter.getDefaultPackItemsBatchInfo(
                    batchInfo,
                    mEtSkuId!!.text.toString()
                )
            } else if (isProducedBatchByDefaultPackAndEnable) {
                val batchInfo = BatchIdInfoModel()
                mStockFreezePresenter.getDefaultPackItemsBatchInfo(
                    batchInfo,
                    mEtSkuId!!.text.toString()
                )
            } else {
                goQty()
            }
        }
    }

    override fun setFreezyQty(freezyQty: BigDecimal?) {
        mTvFreezeQty!!.text = DecimalUtil.getShowBigDecimal(freezyQty)
    }

    /**
     * Returns true only when it opens the SKU code list for two or more codes. The codes travel
     * through JustSP temp data as JSON, not as an intent extra, and the SKU field is cleared until
     * the choice comes back.
     */
    override fun needJumpSkuList(skuInfo: SkuInfo?): Boolean {
        if (isChooseSkuCode) {
            isChooseSkuCode = false
            return false
        }
        if (skuInfo == null || skuInfo.skuCodeItems == null || skuInfo.skuCodeItems!!.size <= 1) {
            isChooseSkuCode = false
            return false
        }
        val intent = Intent()
        intent.setClass(this, ErpSkuListActivity::class.java)
        val bundle = Bundle()
        bundle.putString("skuCodeItems", "1")
        JustSP.get().saveTempData(skuInfo.skuCodeItems!!.toJSONString())
        intent.putExtras(bundle)
        startActivityForResult(intent, REQUEST_SKU_LIST_CODE)
        setFocusAndSetTextNoDelay(mEtSkuId, "")
        return true
    }

    /**
     * Only a quantity accepted by greaterAndEqualZero is frozen. The batch fields are pushed to
     * the presenter first, so loadStockFreeze uses the current selection. A rejected quantity just
     * clears the field.
     */
    override fun onQtyLoad(qty: BigDecimal) {
        val rs = DecimalUtil.greaterAndEqualZero(qty)
        if (rs) {
            mStockFreezePresenter.setBatchInfo(
                batchId,
                producedDate,
                expirationDate,
                supplierId
            )
            mStockFreezePresenter.loadStockFreeze(
                qty,
                true,
                isAllowMultipleBatchByBinAndEnable
            )
        } else {
            mEtQty!!.setText("")
        }
    }

    /**
     * reset(false) keeps the bin only when it is locked, and focus is then set here, replacing the
     * bin focus that reset applied.
     */
    override fun onStockFreeze() {
        reset(false)
        if (isBinLock) {
            setFocus(mEtSkuId)
        } else {
            setFocus(mEtBin)
        }
    }

    override fun onBatchInfo(model: ArrayList<BatchIdListModel>, batchId: String) {
        try {
            // When the bin has no batches, all batch state is cleared. Focus returns to the batch
            // field if a batch id was searched, or to the SKU field if not.
            if (model == null || model.isEmpty()) {
                showToast("仓位上不存在该生产批次")
                resetProduct()
                val isBatchNo = StringUtil.isNotEmpty(batchId)
                if (isBatchNo) {
                    setFocus(mProductView!!.batchIdEditer)
                } else {
                    setFocus(mEtSkuId)
                }
                return
            }
            mBatchInfoList = model
            checkSkuBatchByBin()
        } catch (e: Exception) {
            DialogJst.showError(mBaseActivity, e, 3)
        }
    }

    /**
     * A null answer is ignored. The name is applied only when the JSON has it. Multi-batch bins
     * then re-query default batch info with the supplier; other bins move to the quantity step.
     */
    override fun onCheckSupplier(supJson: JSONObject?) {
        if (supJson == null) {
            return
        }
        try {
            supplierId = supJson.getIntValue("id")
            if (supJson.containsKey("name")) {
                supplierName = supJson.getString("name")
                mEtGys.setText(supJson.getString("name"))
            }
            if (isAllowMultipleBatchByBin) {
                val batchInfo = BatchIdInfoModel()
                batchInfo.batchId = batchId
                batchInfo.producedDate = producedDate
                batchInfo.expirationDate = expirationDate
                batchInfo.supplierId = supplierId
                mStockFreezePresenter.getDefaultPackItemsBatchInfo(
                    batchInfo,
                    mEtSkuId!!.text.toString()
                )
            } else {
                goQty()
            }
        } catch (e: Exception) {
            DialogJst.showError(mBaseActivity, e, 3)
            mEtGys.setText("")
            setFocus(mEtGys, true)
        }
    }

    /**
     * True only when multi-batch by bin is allowed, a SKU is loaded with production batches
     * enabled, and either EnableProducedBatchByBin is set or the bin type is Pack (any case) with
     * WmsSimplifyPack. For example, a Pack bin with WmsSimplifyPack off still passes if
     * EnableProducedBatchByBin is on.
     */
    private val isAllowMultipleBatchByBinAndEnable: Boolean
        get() = (isAllowMultipleBatchByBin && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch &&
                ((mStockFreezePresenter.binType.equals(
                    "Pack",
                    ignoreCase = true
                ) && _WMSSetting.WmsSimplifyPack) ||
                        _WMSSetting.EnableProducedBatchByBin))

    /**
     * Same rule as above, but gated by isProducedBatchByDefaultPack instead of
     * isAllowMultipleBatchByBin.
     */
    private val isProducedBatchByDefaultPackAndEnable: Boolean
        get() = (isProducedBatchByDefaultPack && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch &&
                ((mStockFreezePresenter.binType.equals(
                    "Pack",
                    ignoreCase = true
                ) && _WMSSetting.WmsSimplifyPack) ||
                        _WMSSetting.EnableProducedBatchByBin))

    /**
     * Takes the batch data of the bin's batches; with several batches the user picks one,
     * with exactly one it is filled in directly.
     */
    private fun checkSkuBatchByBin() {
        if (mBatchInfoList.isEmpty()) {
            return
        }
        val size = mBatchInfoList.size
        var count = 0
        var i = 0
        // Every pass overwrites the batch fields, so after the loop they hold the last entry, and
        // count ends equal to the list size.
        while (i < size) {
            batchId = mBatchInfoList[i].batch_id ?: ""
            val created = mBatchInfoList[i].created
            // Keeps only the text before the first space, which drops a trailing time part; a null
            // value becomes an empty string.
            producedDate = if (created == null) {
                ""
            } else {
                if (created.contains(" ")) {
                    created.substring(0, created.indexOf(" "))
                } else {
                    created
                }
            }
            val expirationDate = mBatchInfoList[i].expiration_date
            this.expirationDate = if (expirationDate == null) {
                ""
            } else {
                if (expirationDate.contains(" ")) {
                    expirationDate.substring(0, expirationDate.indexOf(" "))
                } else {
                    expirationDate
                }
            }
            supplierId = mBatchInfoList[i].supplier_id
            supplierName = mBatchInfoList[i].supplier_name ?: ""
            count++
            i++
        }
        // With several batches, the dates and supplier are cleared, and the product view is opened
        // for the user to choose. The supplier row is shown empty when ProducedBatchWarehouseRules
        // is 2.
        if (count > 1) {
            producedDate = ""
            expirationDate = ""
            supplierId = 0
            supplierName = ""
            mProductView!!.initOpen()
            if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                mEtGys.setText("")
                mEtGys.visibility = View.VISIBLE
                setFocus(mEtGys, false)
                mLayoutGysDst!!.visibility = View.VISIBLE
            }
            mProductView!!.setIsChoose(true)
            mProductView!!.setEnable(true)
            setFocus(mProductView!!.batchIdEditer, true)
        } else if (count == 1) {
            mProductView!!.initOpen()
            if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                mEtGys.setText(supplierName)
                mEtGys.visibility = View.VISIBLE
                setFocus(mEtGys, false)
                mLayoutGysDst!!.visibility = View.VISIBLE
            }
            mProductView!!.setValue(batchId, producedDate, expirationDate)
            mStockFreezePresenter.getBinSkuItem(
                mEtSkuId!!.text.toString(),
                batchId,
                producedDate
            )
            goQty()
        } else {
            goQty()
        }
    }

    /**
     * In each mode the quantity is fixed at 1 and submitted at once; otherwise the user types it.
     */
    private fun goQty() {
        if (isByEach) {
            mStockFreezePresenter.loadQty("1")
        } else {
            setFocus(mEtQty)
        }
    }

    /**
     * Clears all batch and supplier state in both the fields and the views.
     */
    private fun resetProduct() {
        batchId = ""
        producedDate = ""
        expirationDate = ""
        supplierId = 0
        supplierName = ""
        mProductView!!.reset()
        mEtGys.setText("")
    }

    /**********************Methods****************************** */
    private fun changeBinLock(bool: Boolean, isChange: Boolean) {
        if (isChange) {
            isBinLock = bool
            mSp.putBoolean(ErpStockFreezeLock, bool)
            if (!bool) {
                reset(true)
            }
        }
        if (bool) {
            mIvLockBin!!.setImageResource(R.drawable.lock_bin_on)
        } else {
            mIvLockBin!!.setImageResource(R.drawable.lock_bin_off)
        }
    }

    private fun changeByEach() {
        if (isByEach) {
            mRlSkuQty!!.visibility = View.GONE
        } else {
            mRlSkuQty!!.visibility = View.VISIBLE
        }
    }

    /**
     * The bin text is kept only for a partial reset while the bin is locked, and the presenter
     * gets the same decision. The product view and supplier row are hidden until a batch lookup
     * shows them again.
     */
    private fun reset(reset: Boolean) {
        if (reset || !isBinLock) {
            mEtBin!!.setText("")
        }
        mEtSkuId!!.setText("")
        mEtQty!!.setText("")
        mTvSkuId!!.text = ""
        mTvFreezeQty!!.text = "0"
        setFocus(mEtBin)
        cleanSkuInfo()
        resetProduct()
        mProductView!!.visibility = View.GONE
        mLayoutGysDst!!.visibility = View.GONE
        mStockFreezePresenter.reset(reset || !isBinLock)
    }

    override fun getContext(): Context?
        = this

    override fun showError(message: Any?, level: Int) {
        DialogJst.showError(
            mBaseActivity,
            message,
            level
        )
    }

    /**********************OtherMethods****************************** */
    companion object {

        /**
         * Distinct request codes tell the returning screens apart in onActivityResult;
         * ErpStockFreezeLock is the preference key for the lock state.
         */
        private const val REQUEST_QUERY_CODE = 100
        private const val REQUEST_SKU_LIST_CODE = 105
        private const val REQUEST_BATCH_CODE = 110
        private const val ErpStockFreezeLock = "ErpStockFreezeLock"
        private const val REQUEST_SUPPLIER_CODE = 302
    }
}
