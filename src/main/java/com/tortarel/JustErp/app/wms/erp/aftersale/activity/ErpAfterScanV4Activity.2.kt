package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.customview.WeightInputView
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.AfterScanV4Adapter
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressConfigRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.WhQtyItem
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpBatchInfoActivity
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper
import com.luck.picture.lib.entity.LocalMedia

/**
 * After-sale scan screen: lists the scanned packages and their SKU items, and sends quantity,
 * split and batch edits to other screens under request codes 401, 402 and 1001.
 */
class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {
    private var mPicPickHelper: PictureSelectorHelper? = null
    private var mExpressConfig: ExpressConfigRespBean? = null
    private var hasCustomWh: Boolean = false
    lateinit var mEtSku: EditText
    lateinit var mEtExpressId: EditText
    private lateinit var mBtnSetting: View
    private lateinit var mBtnChooseKeyType: View
    private lateinit var mBtnChange: CpButton
    private lateinit var mTvNum: TextView
    private lateinit var mBtnSelectShop: View
    private lateinit var mBtnSelectSku: View
    private lateinit var mBtnScanExp: View
    private lateinit var mBtnModifyExp: View
    private lateinit var mViewWeightInput: WeightInputView
    private lateinit var mIvSpeech: ImageView
    private lateinit var mBtnAddPic: View
    private lateinit var mLayoutPic: ViewGroup
    private lateinit var mIvCamera: ImageView
    private lateinit var mTvDetail: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mBtnConfirm: CpButton
    private lateinit var mIvClearExp: ImageView
    private lateinit var mIvClearGoods: ImageView
    private lateinit var mEtQty: EditText
    private lateinit var mLayoutAfterScanType: View
    private var mAdapter: AfterScanV4Adapter? = null
    private lateinit var mPackts: ArrayList<ExpressSearchRespBean>
    private var mActiveExpressPackage: ExpressSearchRespBean? = null
    private var mSkuItem: ExpressSearchRespBean.SkuItemBean? = null
    private var mPackIndex:Int = 0
    private var mSkuItemIndex:Int = 0
    private var mCurModifySku: ExpressSearchRespBean.SkuItemBean? = null
    private var mAsId: String? = null

    private lateinit var mLocalMediaList: ArrayList<LocalMedia>

    /**
     * mPackts, mLocalMediaList and mLayoutPic are lateinit, so all three must be assigned before
     * this runs.
     */
    private fun initAsList() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.isNestedScrollingEnabled = false
        mAdapter = AfterScanV4Adapter(this)
        mRecyclerView.adapter = mAdapter
        mAdapter!!.setOnAsChoosenListener(object : AfterScanV4Adapter.OnAsChoosenListener {
            override fun onAsChoosen(asId: String?) {
                // Reset first so that, if no package is active, the active package stays null
                // rather than keeping the previous one.
                mActiveExpressPackage = null
                for (bean: ExpressSearchRespBean in mPackts) {
                    if (bean.isActive) {
                        mActiveExpressPackage = bean
                        break
                    }
                }
            }

            override fun onSkuNumberDispatch(item: ExpressSearchRespBean.SkuItemBean?) {
                mCurModifySku = item

                // With custom warehouses the item goes to the split screen (402); otherwise it
                // goes to the plain return/defective screen (401).
                if (hasCustomWh) {
                    val intent = Intent(this@ErpAfterScanV4Activity, AfterQtySplitActivity::class.java)
                    intent.putExtra("return", item!!.currentQty)
                    val list = mutableListOf<WhQtyItem>()
                    // The "return" entry gets whatever is left after defective and the ten custom
                    // quantities. For example, current 10, defective 2, custom1 3 and the rest 0
                    // gives 5.
                    list.add(WhQtyItem("return", item.currentQty - item.defectiveQty - item.custom1Qty - item.custom2Qty - item.custom3Qty - item.custom4Qty - item.custom5Qty - item.custom6Qty - item.custom7Qty - item.custom8Qty - item.custom9Qty - item.custom10Qty))
                    list.add(WhQtyItem("defective", item.defectiveQty))
                    list.add(WhQtyItem("customize_1", item.custom1Qty))
                    list.add(WhQtyItem("customize_2", item.custom2Qty))
                    list.add(WhQtyItem("customize_3", item.custom3Qty))
                    list.add(WhQtyItem("customize_4", item.custom4Qty))
                    list.add(WhQtyItem("customize_5", item.custom5Qty))
                    list.add(WhQtyItem("customize_6", item.custom6Qty))
                    list.add(WhQtyItem("customize_7", item.custom7Qty))
                    list.add(WhQtyItem("customize_8", item.custom8Qty))
                    list.add(WhQtyItem("customize_9", item.custom9Qty))
                    list.add(WhQtyItem("customize_10", item.custom10Qty))
                    intent.putExtra("qty_data", JSON.toJSONString(list))
                    this@ErpAfterScanV4Activity.startActivityForResult(intent, 402)
                } else {
                    val intent = Intent(this@ErpAfterScanV4Activity, AfterScanQuantityDispatchActivity::class.java)
                    intent.putExtra("return", item!!.currentQty)
                    intent.putExtra("defective", item.defectiveQty)
                    startActivityForResult(intent, 401)
                }
            }

            override fun onSkuQtyPlus(posizion: Int, group: ExpressSearchRespBean) {
                // Store the updated package, then recompute the total and the after-sale id from
                // the new data.
                mPackts.set(posizion, group)

                updateTotalCount()

                refreshAsId()
            }

            override fun onSkuQtyMinus(positioon: Int, group: ExpressSearchRespBean) {
                mPackts.set(positioon, group)

                updateTotalCount()

                refreshAsId()
            }

            // Remember which package and item this batch request (1001) refers to.
            override fun onBatchModify(position: Int, subPos: Int) {
                var item:ExpressSearchRespBean.SkuItemBean = mPackts[position].items[subPos]
                mPackIndex = position
                mSkuItemIndex = subPos
                // One SkuItemBean is reused across requests, and only the fields copied below are
                // overwritten.
                if (mSkuItem == null) {
                    mSkuItem = ExpressSearchRespBean.SkuItemBean()
                }
                mSkuItem!!.skuId = item!!.skuId
                mSkuItem!!.shelfLife = item!!.shelfLife
                mSkuItem!!.batchEnable = item!!.batchEnable
                mSkuItem!!.ProductionBatchFormat = item!!.ProductionBatchFormat
                var intent:Intent = Intent(this@ErpAfterScanV4Activity, ErpBatchInfoActivity::class.java)
                intent.putExtra("sku_id",item!!.skuId)
                intent.putExtra("batch_id",item!!.batchId)
                intent.putExtra("created", StringUtil.getBatchDate(item!!.producedDate))
                intent.putExtra("expiration_date", StringUtil.getBatchDate(item!!.expirationDate))
                intent.putExtra("end_date", item!!.endDate)
                intent.putExtra("supplier_id", item!!.supplierId)
                intent.putExtra("supplier_name", item!!.supplierName)
                intent.putExtra("ShelfLife", item!!.shelfLife)
                intent.putExtra("IsEnableProductionBatch", item!!.batchEnable)
                intent.putExtra("ProductionBatchFormat", item!!.ProductionBatchFormat)
                startActivityForResultAni(intent, 1001)
            }

        })

        // If several packages are active, the last one sets the checked position. mAsId always
        // ends up as the last package's asId, not the active one's.
        var size = mPackts.size
        for (i in 0 until size) {
            val item: ExpressSearchRespBean = mPackts[i]
            if (item.isActive) {
                mAdapter!!.setLastCheckPositipon(i)
            }
            mAsId = item.afterSale.asId
        }

        mAdapter!!.setData(mPackts)
        mAdapter!!.expendAll()
        if (mExpressConfig != null) {
            mAdapter!!.setIsCalc(mExpressConfig!!.calcAmount)

        }
        mPicPickHelper = PictureSelectorHelper.getInstance()
        mPicPickHelper?.init(this)

        // With no after-sale id, any picked media is dropped and the picture section is hidden.
        if (StringUtil.isEmpty(mAsId)) {
            mLocalMediaList.clear()
            mLayoutPic.visibility = View.GONE
        } else {
            mLayoutPic.visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        mEtSku.setOnEditorActionListener(this)
        mEtExpressId.setOnEditorActionListener(this)
        addEditChangTextListener(mEtSku)
        addEditChangTextListener(mEtExpressId)
        addEditChangTextListener(mViewWeightInput.editor)
        addEditChangNumTextListener(mEtQty)
        mBtnSelectSku.setOnClickListener(this)
        mBtnScanExp.setOnClickListener(this)
        mBtnModifyExp.setOnClickListener(this)
        mBtnSelectShop.setOnClickListener(this)
        mBtnAddPic.setOnClickListener(this)
        mTvDetail.setOnClickListener(this)
        mIvCamera.setOnClickListener(this)
        mBtnChooseKeyType.setOnClickListener(this)
        mBtnSetting.setOnClickListener(this)
        mIvClearGoods.setOnClickListener(this)
        mIvClearExp.setOnClickListener(this)
        mBtnConfirm.setOnClickListener(this)
        mLayoutAfterScanType.setOnClickListener(this)
        mIvSpeech.setOnClickListener(this)
        mBtnChange.setOnClickListener(this)
        mTvNum.setOnClickListener(this)
        zhuTxt.setOnClickListener(this)

        setNumEditView(mEtQty, Handler {
            try {
                var num = mEtQty.text.toString()
                // `and` evaluates both sides, unlike `&&`. Both checks still run before toInt is
                // reached.
                if (!StringUtil.isEmpty(num) and StringUtil.isNumeric(num)) {

                    // toInt can still throw, for example on a value beyond Int range. The catch
                    // below handles that.
                    checkQty(num.toInt())

                } else {
                    // Invalid input clears the field, so the user does not keep a bad quantity.
                    mEtQty.setText("")
                    showToast("请输入正确的商品数量！")
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                DialogJst.showError(mBaseActivity, e, 4)
            }
            // Returning true marks the message as handled.
            true
        })

        // The weight field takes decimals ("numberDecimal"), unlike the integer quantity field.
        setNumEditView(mViewWeightInput.editor, Handler {
            var weight:String = mViewWeightInput.getValue()
            // Only a non-empty numeric weight triggers a refresh. Anything else is ignored without
            // a message.
            if (!StringUtil.isEmpty(weight) && StringUtil.isNumeric(weight)) {
                refreshAsId()
            }
            true
        }, "numberDecimal")
    }

}
