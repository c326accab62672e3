package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.customview.WeightInputView
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.AfterScanV4Adapter
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.WhQtyItem
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

/**
 * Activity that drives after-sale scanning.
 */
class ErpAfterScanV4Activity : ErpBaseActivity(),
    View.OnClickListener,
    TextView.OnEditorActionListener,
    AfterSalePicPresenter.IUploadPicView {

    /**
     * Default search type; resetValue always returns the search to this value and labels it as the
     * express number.
     */
    private val CODE_L_ID = 0   //快递单号
    private var mSearchType = 0  //查询的单据类型

    private lateinit var mTvPromptMsg: TextView   //输入框下提示
    private lateinit var mTvShopName: TextView   //店铺名称
    private lateinit var mTvNum: TextView    //订单数量
    private lateinit var mTvRegisterRAll: TextView //要售后商品登记件数
    private lateinit var mTvRQtyAll: TextView   //要售后退货商品数量
    private lateinit var mTvQtyAll: TextView       //件数
    internal lateinit var mEtSku: EditText        //sku编码
    private lateinit var mTvSkuInfo: TextView   //商品名称
    private lateinit var mTvBins: TextView   //货位
    private lateinit var mTvAmount: TextView     //商品价格
    private lateinit var mTvStock: TextView   //库存
    private lateinit var mTvRegisterR: TextView       //要售后退货登记
    private lateinit var mIvSkuItem: ImageView          //商品sku图片
    private lateinit var mTvQty: TextView        //数量扫描
    private lateinit var mEtQty: EditText
    private lateinit var mViewWeightInput: WeightInputView
    internal lateinit var mEtExpressId: EditText   //快递单号
    private lateinit var mTvKeyType: TextView
    private lateinit var mEtBackUp: EditText   //备注
    private var mAdapter: AfterScanV4Adapter? = null
    private lateinit var mTvChangeFlag: TextView //换货
    private var mPackts = ArrayList<ExpressSearchRespBean>()
    /**
     * Together with mSkuItemIndex, picks the sku item in mPackts that a batch result (request
     * 1001) is written to.
     */
    private var mPackIndex = 0
    private var mSkuItemIndex = 0

    private var mActiveExpressPackage: ExpressSearchRespBean? = null
    private var mActiveExpressSku: ExpressSearchRespBean.SkuItemBean? = null
    private var mCurModifySku: ExpressSearchRespBean.SkuItemBean? = null

    private var isChooseSkuCode = false
    private var isScanSkuForAsInfo = false //是否扫描sku

    private var mMenuPop: CommonMenuPop?=null

    private var mLocalMediaList = ArrayList<LocalMedia>()
    private var mPicPresenter: AfterSalePicPresenter ?= null

    private var asQuestionList: Array<String> = arrayOf()
    private var mQuestionIndex = 0

    private lateinit var mTvQuestionType: TextView

    private var mAsId: String = ""
    private var mSkuSnList = ArrayList<String>()

    private var curShopId: String ?= ""
    private var curShopName: String ?= ""

    /**
     * Returns the screen to its first state: clears the loaded packages, sku, serial numbers,
     * pictures and question choice, then puts focus back on the express number field.
     */
    internal fun resetValue() {
        this.mSearchType = CODE_L_ID
        this.mTvKeyType.text = "快递单号"
        mActiveExpressSku = null
        this.mActiveExpressPackage = null
        this.mSkuSnList.clear()
        this.mPackts.clear()
        this.mEtExpressId.text.clear()
        mEtSku.text.clear()
        mEtBackUp.text.clear()
        showErrorMsg("")
        mTvPromptMsg.text = ""
        mTvShopName.text = ""
        this.curShopId = ""
        this.curShopName = ""
        mTvRegisterRAll.text = "0"
        mTvRQtyAll.text = "0"
        mTvQtyAll.text = "0"
        mTvNum.text =  "(" + "0" + ")"
        mTvChangeFlag.visibility = View.GONE
        // 商品sku信息
        mTvSkuInfo.text = "-"
        mTvBins.text = "-"
        mTvAmount.text = "0"
        mTvStock.text = "0"
        mTvRegisterR.text = "0/0"
        mIvSkuItem.setImageResource(com.tortarel.JustErp.lib.logic.R.drawable.erp_msg_logo)
        mTvQty.text = "0"
        mEtQty.text.clear()
        mEtQty.hint = ""
        //初始化称重
        mViewWeightInput.editor.text.clear()
        // The weight input shows only when the weight-to-quantity setting is on and isByEach is
        // false; otherwise it stays hidden.
        mViewWeightInput.visibility = if(  JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY,false) && !isByEach) {
            View.VISIBLE
        } else {
            View.GONE
        }
        setFocusAndSetText(this.mEtExpressId, "")
        // Cleared before refreshAsId so the refresh sees no after-sale id.
        mAsId = ""
        refreshAsId()
        removePicView()
        mMenuPop?.reset()
        mTvQuestionType.text =""
        mQuestionIndex =0

        this.isScanSkuForAsInfo = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code, so no field changes
        // then.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // photo search
                2->{
                    PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, data)
                }
                // scanned express number
                7 -> {
                    if (data != null) {
                        val tExpressNo = data.getStringExtra("text")
                        this.mEtExpressId.setText(tExpressNo)
                        // Simulating Enter lets the field's editor-action handler run the same
                        // search as a typed-in number.
                        mEtExpressId.onEditorAction(KeyEvent.KEYCODE_ENTER)
                    }
                }

                // chosen sku code
                33, 105->{
                    if(data != null){
                        val code = data.getStringExtra("skuid")
                        // An empty code leaves the sku field and the flag untouched.
                        if(StringUtil.isEmpty(code)) return
                        // Set before doSkuIdEnter so the handler can tell that the code came from
                        // a selection and was not scanned.
                        isChooseSkuCode = true
                        mEtSku.setText(code)
                        doSkuIdEnter()
                    }
                }

                // sku scanned for exchange
                205->{
                    if(data != null) {
                        val code = data.getStringExtra("skuid")
                        mEtSku.setText(code)
                        // No sku lookup for an empty code; only the field text is replaced.
                        if (!TextUtils.isEmpty(code)) {
                            loadSkuInfo(code!!, "换货")
                        }
                    }
                }

                // chosen question type
                201->
                {
                    // With no data the index stays 0, so the first question type is chosen.
                    var index = 0
                    data?.run {
                        index= getIntExtra("index",0)
                    }

                    // An index outside asQuestionList keeps the earlier choice; with 3 types,
                    // index 5 leaves mQuestionIndex as it was.
                    if(index >= 0 && index <asQuestionList.size){
                        mQuestionIndex = index
                    }

                    if (mQuestionIndex >= 0 && mQuestionIndex < asQuestionList.size) {
                        mTvQuestionType.text = asQuestionList[mQuestionIndex]
                    }
                }

                202->{
                    mAdapter?.notifyDataSetChanged()
                }

                // batch info of the current sku
                1001->{
                    // Batch data goes onto the current sku item chosen by mPackIndex and
                    // mSkuItemIndex, not onto mCurModifySku.
                    val sku: ExpressSearchRespBean.SkuItemBean = mPackts[mPackIndex].items[mSkuItemIndex]
                    if(data != null){
                        val batchId = data.getStringExtra("batch_id") //批次id
                        val created = data.getStringExtra("created")//生产日期
                        val expirationDate = data.getStringExtra("expiration_date")//到期日期
                        val batchId2 = data.getStringExtra("batch_id")
                        val endDate = data.getStringExtra("end_date")//最晚售出日期
                        val supplie_id = data.getIntExtra("supplier_id",0)//供应商id
                        val supplier_name = data.getStringExtra("supplier_name")//供应商名称

                        sku.run {
                            this.batchId=batchId
                            this.producedDate = created
                            this.expirationDate = expirationDate
                            this.batchId = batchId2
                            this.endDate = endDate
                            this.supplierId = supplie_id
                            this.supplierName = supplier_name
                        }
                    }
                    // Runs even when no data came back.
                    refreshAsId()
                }

                // defective quantity
                401-> {
                    // Needs mCurModifySku set before the screen was opened; without it the result
                    // is dropped.
                    val sku = mCurModifySku
                    sku?:return
                    data?.run {
                        // A missing extra gives a defective quantity of 0.
                        val qty = getIntExtra("defective",0)
                        qty?.run {
                            sku.defectiveQty = qty
                        }
                    }

                }

                402-> {
                    //扩展仓

                    val sku = mCurModifySku
                    sku?:return
                    var qtyStr =""
                    data?.run {
                        // Each item maps a warehouse type to a quantity field on mCurModifySku.
                        qtyStr = getStringExtra("qty_data")!!
                    }
                    var list:MutableList<WhQtyItem>? = null

                    // Unparseable JSON is only logged; the empty-list check below then returns
                    // with the sku unchanged.
                    try {
                        list = JSON.parseArray(qtyStr,WhQtyItem::class.java)
                    }catch (e:Throwable){
                        e.printStackTrace()
                    }
                    if(list.isNullOrEmpty()) return
                    for(item in list){

                        // Only types present in the list are written; fields for other types keep
                        // their values, and unknown types are skipped.
                        when(item.wh_type){
                                "defective"->{
                                    sku.defectiveQty = item.qty
                                }
                                "customize_1"->{
                                    sku.custom1Qty = item.qty
                                }
                                "customize_2"->{
                                    sku.custom2Qty = item.qty
                                }
                                "customize_3"->{
                                    sku.custom3Qty = item.qty
                                }
                                "customize_4"->{
                                    sku.custom4Qty = item.qty
                                }
                                "customize_5"->{
                                    sku.custom5Qty = item.qty
                                }
                                "customize_6"->{
                                    sku.custom6Qty = item.qty
                                }
                                "customize_7"->{
                                    sku.custom7Qty = item.qty
                                }
                                "customize_8"->{
                                    sku.custom8Qty = item.qty
                                }
                                "customize_9"->{
                                    sku.custom9Qty = item.qty
                                }
                                "customize_10"->{
                                    sku.custom10Qty = item.qty
                                }

                        }

                    }
                }

                //选中的图片数据 通过返回的结果 添加到列表
                188->{
                    // New pictures are appended to those already chosen, and each one also gets a
                    // view.
                    val selectList= PictureSelector.obtainMultipleResult(data)
                    for(l in selectList){
                        mLocalMediaList.add(l!!)
                        addPicItem(l)
                    }
                }
            }
        }
    }

    /**
     * 上传图片
     * @param asId
     */
    private fun uploadPics(asId: String?) {
        // Nothing is uploaded without an after-sale id or without chosen pictures.
        if(asId == null || TextUtils.isEmpty(asId)) return

        if(mLocalMediaList.isEmpty()){
            return
        }

        // The presenter is created on first upload and reused after that.
        if(mPicPresenter == null){
            mPicPresenter = AfterSalePicPresenter(this)
        }

        val paths = getPicPathList()
        paths?.run {
            mPicPresenter!!.startUploadPics(asId, this)
        }

    }

    /**
     * Paths keep the order in which the pictures were selected.
     */
    private fun getPicPathList(): ArrayList<String> {
        val paths = ArrayList<String>()
        for(media in mLocalMediaList){
            paths.add(media.path)
        }
        return paths
    }
}
