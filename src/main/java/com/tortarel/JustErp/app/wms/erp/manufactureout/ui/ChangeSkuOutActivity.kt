/*
 * Runs a scan-driven form that changes one SKU code to another for goods in a bin and submits the
 * change through ChangeSkuOutPresnter. An Enter on a field sends its text to the presenter. The
 * presenter's callbacks (onSupplierCheck, onBinCheck, onSkuCheck, onChangeCodeCallback) fill
 * mRequestBean and move focus along supplier, origin bin, origin SKU, target SKU, quantity, then
 * an optional target bin. Picker screens answer through onActivityResult, which writes the chosen
 * code into the matching field and fires its editor action so the same checks run. mBinDataSource,
 * mOriginSku and mSubPackQty carry state between steps, and reset() clears them after each
 * successful submit.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ChangeSkuReqBean
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureEntity
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureSkuItem
import com.tortarel.JustErp.app.wms.erp.manufactureout.presenter.ChangeSkuOutPresnter
import com.tortarel.JustErp.app.wms.model.SupplierBaseInfo
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.QtyUtil
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.small.RouterUtil


import java.math.BigDecimal

/**
 * Acts as the presenter's view and as the listener for every editor action and button click on
 * this screen.
 */
class ChangeSkuOutActivity : ErpBaseActivity(), ChangeSkuOutPresnter.IChangeSkuOutView, TextView.OnEditorActionListener,
    View.OnClickListener {
    private val TAG = "ChangeSkuOutActivity"
    private lateinit var mPresenter: ChangeSkuOutPresnter
    private val mSupplierEdit by lazy { findViewById<EditText>(R.id.mSupplierEdit) }
    private val mOriginBinEdit by lazy { findViewById<EditText>(R.id.mOriginBinEdit) }
    private val mOriginSkuEdit by lazy { findViewById<EditText>(R.id.mOriginSkuEdit) }
    private val mTargetSkuEdit by lazy { findViewById<EditText>(R.id.mTargetSkuEdit) }
    private val mQtyEdit by lazy { findViewById<EditText>(R.id.mQtyEdit) }
    private val mTargetBinEdit by lazy { findViewById<EditText>(R.id.mTargetBinEdit) }
    private val mSupplierChooseBtn by lazy { findViewById<View>(R.id.mSupplierChooseBtn) }
    private val mOriginSkuChooseBtn by lazy { findViewById<View>(R.id.mOriginSkuChooseBtn) }
    private val mTargetSkuChooseBtn by lazy { findViewById<View>(R.id.mTargetSkuChooseBtn) }
    private val mSettingBtn by lazy { findViewById<View>(R.id.mSettingBtn) }
    private val mResetBtn by lazy { findViewById<View>(R.id.mResetBtn) }
    private val mQtyLayout by lazy { findViewById<View>(R.id.mQtyLayout) }
    private val mTargetBinLayout by lazy { findViewById<View>(R.id.mTargetBinLayout) }
    private val mSubPackQtyTV by lazy { findViewById<TextView>(R.id.mSubPackQtyTV) }
    private val mBinStockTV by lazy { findViewById<TextView>(R.id.mBinStockTV) }
    private val mSettingTV by lazy { findViewById<TextView>(R.id.mSettingTV) }
    /**
     * Request codes for startActivityForResult. CODE_ORIGNSKU and CODE_TARGETSKU are also passed
     * to loadSkuInfo as the action that onSkuCheck branches on.
     */
    private val CODE_SUPPLIER = 202
    private val CODE_ORIGNSKU = 203
    private val CODE_TARGETSKU = 204

    private var isChooseSkuCode = false
    private var isChooseOriginSkuCode = false//是否选择原始sku编码来源
    private var isChooseTargetSkuCode = false//是否选择目标sku编码来源
    /**
     * Set in onSkuCheck only when the ProducedBatchSkuPack config is on; 0 means commitData
     * multiplies by 1.
     */
    private var mSubPackQty=0 //生产挂箱装箱数

    /**
     * Origin SKU, assigned only after it passes the bin membership check. Stock lookups match its
     * SkuId against mBinDataSource case-insensitively.
     */
    var mOriginSku: SkuInfo? = null
    /**
     * Items of the last accepted origin bin, replaced on each successful bin check and used for
     * membership and stock checks.
     */
    val mBinDataSource = arrayListOf<ManufactureSkuItem>()

    /**
     * Filled field by field by the callbacks. reset() swaps in a new instance, which drops the
     * supplier and bin too.
     */
    var mRequestBean: ChangeSkuReqBean = ChangeSkuReqBean()

    /**
     * Request codes for the multi-code list screen. Its results replay the chosen code into the
     * origin or target field.
     */
    private val CODE_ORIGNSKU_MULT: Int = 205
    private val CODE_TARGETSKU_MUTL: Int = 206

    /**
     * initView ends with reset(), which does not use mPresenter, so the presenter can be created
     * afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changeskuout_layout)
        initView()
        initData()
    }

    /**
     * Preferences are read again on every resume, so changes made in the screen opened by
     * mSettingBtn apply on return.
     */
    override fun onResume() {
        super.onResume()
        mTargetBinLayout.visibility = if (JustSP.get().getBoolean("changesku_movebin")) View.VISIBLE else View.GONE

        var settings = ""
        // Builds the settings label. With both flags on it is the two phrases joined by a comma;
        // with only auto-quantity on there is no leading comma.
        settings += if (JustSP.get().getBoolean("changesku_movebin")) "改码后移货" else ""
        settings += if (JustSP.get().getBoolean("changesku_auto_qty"))
            if (StringUtil.isEmpty(settings)) "自动填充数量" else ",自动填充数量" else ""

        // A fixed placeholder is shown when neither flag is set.
        mSettingTV.text = if (StringUtil.isEmpty(settings)) "当前" else settings
    }

    private fun initView() {
        initErpComponse()
        super.setTitle("改码加工")
        addEditChangTextListener(mSupplierEdit)
        addEditChangTextListener(mOriginBinEdit)
        addEditChangTextListener(mOriginSkuEdit)
        addEditChangTextListener(mTargetSkuEdit)
        addEditChangNumTextListener(mQtyEdit)
        addEditChangTextListener(mTargetBinEdit)
        mSupplierEdit.setOnEditorActionListener(this)
        mOriginSkuEdit.setOnEditorActionListener(this)
        mOriginBinEdit.setOnEditorActionListener(this)
        mTargetSkuEdit.setOnEditorActionListener(this)
        mTargetBinEdit.setOnEditorActionListener(this)
        findViewById<View>(R.id.zhujian_txt).setOnClickListener(this)
        mSupplierChooseBtn.setOnClickListener(this)
        mOriginSkuChooseBtn.setOnClickListener(this)
        mTargetSkuChooseBtn.setOnClickListener(this)
        mSettingBtn.setOnClickListener(this)
        mResetBtn.setOnClickListener(this)

        // Quantity confirmation through setNumEditView's Handler. It repeats the mQtyEdit branch
        // of onEditorAction and always reports the message as handled.
        setNumEditView(mQtyEdit, Handler {
            // Non-numeric or zero input is cleared before QtyUtil.checkQty runs.
            if (!StringUtil.isQty(mQtyEdit.text.toString().trim()) || DecimalUtil.equalToZero(mQtyEdit.text.toString().trim())) {
                showToast("请输入正确的数量！")
                mQtyEdit.setText("")
                return@Handler true
            }

            QtyUtil.checkQty(this, mQtyEdit.text.toString().trim(), object : QtyUtil.OnQtyCheckListener {
                override fun onSuccess() {
                    //获取原始sku得库存
                    val tmpQty = DecimalUtil.toBigDecimal(mQtyEdit.text.toString().trim())
                    var binStoreQty: BigDecimal = BigDecimal.ZERO
                    // Takes the first bin item whose skuId matches the origin SKU. If nothing
                    // matches, or mOriginSku is null, stock stays 0 and any positive quantity is
                    // refused. With 10 in the bin, entering 12 shows a toast and leaves the text
                    // in place.
                    for (skuItem in mBinDataSource) {
                        if (skuItem.skuId.equals(mOriginSku?.SkuId, true)) {
                            binStoreQty = skuItem.qty
                            break
                        }
                    }
                    if (tmpQty > binStoreQty) {
                        showToast("超出仓位库存数，请输入正确的数量")
                    }else{
                        // Stores the entered count. Multiplication by the pack count happens only
                        // inside commitData.
                        mRequestBean.Qty = DecimalUtil.toBigDecimal(mQtyEdit.text.toString().trim())
                        // With the move-bin flag on, submission waits for an Enter on the target
                        // bin field.
                        if (JustSP.get().getBoolean("changesku_movebin")) {
                            setFocusAndSetTextNoDelay(mTargetBinEdit, "")
                        } else {
                            commitData()
                        }
                    }
                }

                override fun onFail() {
                    showToast("请输入正确的数量")
                }
            })
            return@Handler true
        })

        // When switchByeach() returns true the quantity row is hidden, because in that mode
        // onSkuCheck fixes the quantity at 1.
        zhuTxt.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (switchByeach()){
                    mQtyLayout.visibility=View.GONE
                }else{
                    mQtyLayout.visibility=View.VISIBLE
                }
            }
        })

        // Starts from an empty form with focus on the supplier field.
        reset()
    }

    private fun initData() {
        mPresenter = ChangeSkuOutPresnter(this)
    }

    override fun getEachTag() = TAG

    /**
     * Always returns true, so the action is consumed. Anything that isKeyEnter rejects is ignored.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (!isKeyEnter(actionId, event)) {
            return true
        }
        if (v == mSupplierEdit) {
            mPresenter.loadSupplierInfo(mSupplierEdit.text.toString().trim())
        } else if (v == mOriginBinEdit) {
            mPresenter.checkBin(mOriginBinEdit.text.toString().trim())
        } else if (v == mOriginSkuEdit) {
            val query: String = mOriginSkuEdit.text.toString().trim()
            val searchType: String = Utility.formatSkuId(mOriginSkuEdit)
            // The action code tells onSkuCheck to treat the result as the origin SKU. The target
            // branch below passes CODE_TARGETSKU.
            mPresenter.loadSkuInfo(query, searchType, CODE_ORIGNSKU)
        } else if (v == mTargetSkuEdit) {
            val query: String = mTargetSkuEdit.text.toString().trim()
            val searchType: String = Utility.formatSkuId(mTargetSkuEdit)
            mPresenter.loadSkuInfo(query, searchType, CODE_TARGETSKU)
        } else if (v == mQtyEdit) {
            // Same validation, stock comparison and next step as the Handler set up in initView.
            if (!StringUtil.isQty(mQtyEdit.text.toString().trim()) || DecimalUtil.equalToZero(mQtyEdit.text.toString().trim())) {
                showToast("请输入正确的数量！")
                mQtyEdit.setText("")
                return true
            }
            QtyUtil.checkQty(this, mQtyEdit.text.toString().trim(), object : QtyUtil.OnQtyCheckListener {
                override fun onSuccess() {
                    //获取原始sku得库存
                    val tmpQty = DecimalUtil.toBigDecimal(mQtyEdit.text.toString().trim())
                    var binStoreQty: BigDecimal = BigDecimal.ZERO
                    for (skuItem in mBinDataSource) {
                        if (skuItem.skuId.equals(mOriginSku?.SkuId, true)) {
                            binStoreQty = skuItem.qty
                            break
                        }
                    }
                    if (DecimalUtil.greaterThan(tmpQty, binStoreQty)) {
                        showToast("超出仓位库存数，请输入正确的数量")
                    }else{
                        mRequestBean.Qty = DecimalUtil.toBigDecimal(mQtyEdit.text.toString().trim())
                        if (JustSP.get().getBoolean("changesku_movebin")) {
                            setFocusAndSetTextNoDelay(mTargetBinEdit, "")
                        } else {
                            commitData()
                        }
                    }
                }

                override fun onFail() {
                    showToast("请输入正确的数量")
                }
            })
        } else if (v == mTargetBinEdit) {//仓位信息提交
            // An empty target bin is refused before anything is written to the bean.
            if (TextUtils.isEmpty(mTargetBinEdit.text.toString().trim())) {
                showToast("请扫描仓位信息")
                return true
            }
            // Replaces the default that onBinCheck set to the origin bin.
            mRequestBean.MoveToBinName = mTargetBinEdit.text.toString().trim()
            commitData()
        }
        return true
    }

    fun commitData() {
        // Sends Qty multiplied by the pack count when it is above zero, so 3 boxes with
        // SubPackQty 12 are sent as 36; with no pack count the factor is 1. The bean is serialised
        // when the request is built, so the entered quantity is put back for a resubmit.
        val qty = mRequestBean.Qty
        mRequestBean.Qty=DecimalUtil.multiply(mRequestBean.Qty,if(mSubPackQty<=0)1 else mSubPackQty) //数量*箱
        mPresenter.commitData(mRequestBean)
        mRequestBean.Qty = qty
    }

    /**
     * Exposes this activity as the view's context.
     */
    override val context: Activity get() = this

    /**
     * On success, stores the SupplierId and moves focus to the origin bin. On failure, clears the
     * supplier field and shows the message at level 3.
     */
    override fun onSupplierCheck(isSuccess: Boolean, msg: String?, supplierInfo: SupplierBaseInfo?) {
        if (isSuccess && supplierInfo != null) {
            mSupplierEdit.setText(supplierInfo.SupplierName)
            mRequestBean.SupplierId = supplierInfo.SupplierId
            setFocusAndSetTextNoDelay(mOriginBinEdit, "")
        } else {
            DialogJst.showError(this, msg, 3)
            setFocusAndSetTextNoDelay(mSupplierEdit, "")
        }
    }

    /**
     * A successful check sets both BinName and MoveToBinName to the scanned bin, so MoveToBinName
     * stays the origin bin unless the target bin step replaces it.
     */
    override fun onBinCheck(isSuccess: Boolean, msg: String?, binName: String?, binList: ManufactureEntity?) {
        if (isSuccess && binList != null) {
            mRequestBean.BinName = binName
            mRequestBean.MoveToBinName = binName
            mBinDataSource.clear()
            mBinDataSource.addAll(binList.items)
            // A bin with no items is treated like a failed check, and the user is asked for
            // another bin.
            if (mBinDataSource.isEmpty()) {
                DialogJst.showError(this, "${binName}仓位没有商品")
                setFocusAndSetTextNoDelay(mOriginBinEdit, "")
            } else {
                setFocusAndSetTextNoDelay(mOriginSkuEdit, "")
            }
        } else {
            DialogJst.showError(this, msg, 3)
            setFocusAndSetTextNoDelay(mOriginBinEdit, "")
        }
    }

    /**
     * action decides the side: CODE_ORIGNSKU is the origin SKU, and any other value is handled as
     * the target SKU.
     */
    override fun onSkuCheck(
        isSuccess: Boolean,
        msg: String?,
        errorLever: Int,
        action: Int,
        isSN: Boolean,
        binName: String?,
        skuInfo: SkuInfo?
    ) {
        if (isSuccess && skuInfo != null) {
            if (action == CODE_ORIGNSKU) {//选择原始商品
                //判断是否需要列表筛选
                if (_WMSSetting.OneToMoreSkuPick && skuInfo.skuCodeItems != null && !skuInfo.skuCodeItems.isNullOrEmpty()) {
                    //跳转到列表
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("skuCodeItems", "1") /*传递数据*/
                    intent.setClass(this, ErpSkuListActivity::class.java)
                    intent.putExtras(bundle)
                    // The list screen gets only a flag in the bundle. The code items travel
                    // through JustSP temp data, and the pick returns under CODE_ORIGNSKU_MULT.
                    JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString()) //临时存储
                    startActivityForResult(intent, CODE_ORIGNSKU_MULT)
                    setFocusAndSetTextNoDelay(mOriginSkuEdit,"")
                    return
                }

                //显示生产挂箱数
                mSubPackQty=if(WmsConfig.getInstance().config.ProducedBatchSkuPack) skuInfo.SubPackQty else 0
                // Shows a suffix such as "x 12" only when the config is on and the pack count is
                // positive. Otherwise the label is blank.
                mSubPackQtyTV.text=if (WmsConfig.getInstance().config.ProducedBatchSkuPack&&mSubPackQty>0) "x $mSubPackQty" else ""

                //对比bin是否包含商品
                if (!isSkuInBinName(binName, mPresenter.transferSkuInfo2Item(binName, skuInfo))) {
                    // Membership relies on mBinDataSource.contains, so the presenter's converted
                    // item must be equal to an item from the bin list.
                    DialogJst.showError(this, "仓位不包含该商品", 2)
                    setFocusAndSetTextNoDelay(
                        if (action == CODE_ORIGNSKU) mOriginSkuEdit else mTargetSkuEdit,
                        ""
                    )
                    return
                }
                // Not assigned for a SKU outside the bin, so stock lookups keep using the previous
                // value or none.
                mOriginSku = skuInfo

                //如果开启了逐渐帐 默认数量1
                if (isByEach) {
                    DebugLog.d(TAG, "开启逐渐了----")
                    // In each-scan mode the quantity row is hidden, so the quantity is fixed at 1
                    // here.
                    mRequestBean.Qty =BigDecimal.ONE
                }

                setFocusAndSetTextNoDelay(
                    mTargetSkuEdit,
                    ""
                )
                // Shows the bin stock of the accepted origin SKU, or 0 when no item matches.
                mBinStockTV.text = getSkuBinQty().toString()//显示取货仓位库存
                mRequestBean.SkuId = mOriginSku?.SkuId
                // SkuIdAfterChanged starts equal to the origin SKU until a target SKU overwrites
                // it.
                mRequestBean.SkuIdAfterChanged = mOriginSku?.SkuId

            } else {//目标商品
                // Multi-code target results take the same list route, returning under
                // CODE_TARGETSKU_MUTL.
                if ( _WMSSetting.OneToMoreSkuPick && skuInfo.skuCodeItems != null && !skuInfo.skuCodeItems.isNullOrEmpty()) {
                    //跳转到列表
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("skuCodeItems", "1") /*传递数据*/
                    intent.setClass(this, ErpSkuListActivity::class.java)
                    intent.putExtras(bundle)
                    JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString()) //临时存储
                    startActivityForResult(intent, CODE_TARGETSKU_MUTL)
                    setFocusAndSetTextNoDelay(mTargetSkuEdit,"")
                    return
                }

                mRequestBean.SkuIdAfterChanged = skuInfo.SkuId
                // Each-scan mode skips quantity entry. It goes straight to the target bin or
                // submits with the quantity of 1 set earlier.
                if (isByEach) {
                    if (JustSP.get().getBoolean("changesku_movebin")) {
                        setFocusAndSetTextNoDelay(mTargetBinEdit, "")
                    } else {
                        commitData()
                    }
                } else {
                    //判断是否自动填充仓位数量
                    setFocusAndSetTextNoDelay(
                        mQtyEdit,
                        if (JustSP.get().getBoolean("changesku_auto_qty")) getSkuBinQty().toString() else ""
                    )
                    // Selects the pre-filled bin stock so typing replaces it.
                    if (JustSP.get().getBoolean("changesku_auto_qty")) {
                        mQtyEdit.selectAll()
                    }
                }
            }
            //显示sku信息
            showSkuInfo(skuInfo)
        } else {
            // On failure, clears whichever SKU field matches the action before showing the error.
            setFocusAndSetTextNoDelay(
                if (action == CODE_ORIGNSKU) mOriginSkuEdit else mTargetSkuEdit,
                ""
            )
            DialogJst.showError(this, msg, errorLever)
        }
    }
    //获取仓位内原始sku库存
    private fun getSkuBinQty(): BigDecimal {
        // Returns the first case-insensitive SkuId match, or zero when none matches or no origin
        // SKU is set.
        for (skuItem in mBinDataSource) {
            if (skuItem.skuId.equals(mOriginSku?.SkuId, true)) {
                return skuItem.qty
            }
        }
        return BigDecimal.ZERO
    }

    /**
     * Returns false for a null item. Otherwise it checks mBinDataSource by equality.
     */
    private fun isSkuInBinName(input: String?, skuInfo: ManufactureSkuItem?): Boolean {
        if (skuInfo == null) {
            return false
        }
        return mBinDataSource.contains(skuInfo)
    }

    /**
     * Success plays the end sound and resets the whole form, supplier included. Failure keeps
     * every entry so the user can retry. An empty message shows nothing in either case.
     */
    override fun onChangeCodeCallback(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            SoundUtil.getInstance().playEnd()
            reset()
            if (!StringUtil.isEmpty(msg)) {
                showToast(msg)
            }
        } else {
            if (!StringUtil.isEmpty(msg)) {
                DialogJst.showError(this, msg, 3)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == mSettingBtn) {
            // The settings screen writes the preferences that onResume reads.
            RouterUtil.startActivity(this, "/wms/changeskumanufactorsetting")
        } else if (v == mSupplierChooseBtn) {//选择供应商
            val bundle = Bundle()
            bundle.putString("from", "js")
            RouterUtil.startActivityForResult(this, "/mobile/supplierList", bundle, CODE_SUPPLIER)
        } else if (v == mOriginSkuChooseBtn) {//选择原始sku
            // The origin SKU picker needs the current bin text and passes it along as "bin".
            val bin=mOriginBinEdit.text.toString().trim()
            if (TextUtils.isEmpty(bin)){
                ToastUtil.getInstance().showToast("请先输入仓位")
                return
            }
            val intent=Intent(this,ErpSkuInfoActivity::class.java)
            intent.putExtra("bin",bin)
            startActivityForResult(intent,CODE_ORIGNSKU)
        } else if (v == mTargetSkuChooseBtn) {//选择目标sku
            // The result returns under CODE_TARGETSKU with the code in the "skuid" extra.
            RouterUtil.startActivityForResult(this, "/mobile/skulist?from=changeskuManufactureout", CODE_TARGETSKU)
        } else if (v == mResetBtn) {
            reset()
        }
    }

    /**
     * Clears every field and all step state. Focus returns to the supplier field, so a new round
     * starts at the first step.
     */
    fun reset() {
        mOriginBinEdit.setText("")
        mOriginSkuEdit.setText("")
        mTargetSkuEdit.setText("")
        mTargetBinEdit.setText("")
        mQtyEdit.setText("")
        mBinStockTV.text = "-"
        mSubPackQty=0
        mSubPackQtyTV.text= ""
        // Passes a fresh SkuInfo to showSkuInfo in place of the last shown SKU.
        showSkuInfo(SkuInfo())
        mBinDataSource.clear()
        mOriginSku = null
        mRequestBean = ChangeSkuReqBean()
        setFocusAndSetTextNoDelay(mSupplierEdit, "")
        // Reapplies quantity row visibility, since each-scan mode may have been toggled.
        mQtyLayout.visibility= if(isByEach) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers leave the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_ORIGNSKU_MULT) {
                if (data == null) return
                // The list screens return the code under "skuid", while the ErpSkuInfoActivity
                // result below uses "skuId".
                val skuId = data.getStringExtra("skuid") //获取子页面回传的数据

                if (StringUtil.isNotEmpty(skuId)) {
                    mOriginSkuEdit.setText(skuId)
                    // Fires the field's editor action, so the chosen code goes through
                    // onEditorAction and the presenter lookup again.
                    mOriginSkuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
                } else {
                    showToast("商品编码为空")
                    setFocusAndSetTextNoDelay(mOriginSkuEdit, "")
                }
                return
            } else if (requestCode == CODE_TARGETSKU_MUTL) {
                if (data == null) return
                val skuId = data.getStringExtra("skuid") //获取子页面回传的数据
                if (StringUtil.isNotEmpty(skuId)) {
                    mTargetSkuEdit.setText(skuId)
                    mTargetSkuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
                } else {
                    showToast("商品编码为空")
                    setFocusAndSetTextNoDelay(mTargetSkuEdit, "")
                }
                return
            } else if (requestCode == CODE_SUPPLIER) {//供应商
                if (data == null) return
                val name: String? = data.getStringExtra("name")
                val supplyId: String? = data.getStringExtra("supplyId")

                if (!TextUtils.isEmpty(supplyId)) {
                    // A picked supplier is taken directly, without the presenter's
                    // loadSupplierInfo check.
                    mRequestBean.SupplierId = supplyId
                    mSupplierEdit.setText(name)
                    setFocusAndSetTextNoDelay(mOriginBinEdit, "")
                } else {
                    showToast("供应商编码为空")
                    setFocusAndSetTextNoDelay(mSupplierEdit, "")
                }
            } else if (requestCode == CODE_ORIGNSKU) {//原始商品
                if (data == null) return
                val skuId = data.getStringExtra("skuId")//选择sku
                // An empty pick is ignored silently here, while the multi-code branches show a
                // toast.
                if (StringUtil.isEmpty(skuId)) {
                    return
                }
                setFocusAndSetTextNoDelay(mOriginSkuEdit, skuId)
                mOriginSkuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
            } else if (requestCode == CODE_TARGETSKU) {//目标商品
                if (data == null) return
                val skuId = data.getStringExtra("skuid") //获取子页面回传的数据
                if (StringUtil.isEmpty(skuId)) {
                    return
                }
                setFocusAndSetTextNoDelay(mTargetSkuEdit, skuId)
                mTargetSkuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
            }
        }
    }
}
