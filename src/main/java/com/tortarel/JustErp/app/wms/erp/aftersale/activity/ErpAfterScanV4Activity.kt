/*
 * Drives the after-sale receiving scan screen: the operator looks up after-sale packages by
 * express number or another chosen key, scans goods against them, adjusts quantities, attaches
 * pictures and confirms receipt to the server. A lookup runs through expressIdEnter into
 * dealWithAsList, which fills mPackts, the shared list of package beans that the adapter, the
 * totals and the save request all read. A goods scan runs through doSkuIdEnter and loadSkuInfo
 * into setLocalData, which finds or creates the matching item via getScanSku and adds quantity
 * through checkQty and fullSku. Confirming runs saveData, changeExpInner and commitInner in that
 * order, and a successful save uploads pictures, prints tags and calls resetValue to clear the
 * shared state. Child screens for SKU lists, batches, quantity splits, question types and pictures
 * report back through onActivityResult, keyed by request code.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.customview.WeightInputView
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.AfterScanV4Adapter
import com.tortarel.JustErp.app.wms.erp.aftersale.dialog.AsOpeartePop
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressConfigRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil
import com.luck.picture.lib.entity.LocalMedia
import org.greenrobot.eventbus.EventBus
import android.content.Intent
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.WhQtyItem
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpBatchInfoActivity
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import android.os.Message
import com.tortarel.JustErp.lib.logic.model.StoreModel
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.view.KeyEvent
import com.tortarel.JustErp.lib.small.PermissionsUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem
import android.text.TextUtils
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse
import android.app.Activity
import android.content.Context
import com.tortarel.JustErp.app.wms.erp.aftersale.model.QueryGoodsReqBean
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.lib.logic.util.Utility
import android.app.AlertDialog
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean.SkuItemBean
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.logic.util.WaveSound
import com.tortarel.JustErp.app.wms.erp.aftersale.dialog.LidChangeDialog
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSaveGoodsReqBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.lib.style.bintable.BinItem
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSaveGoodsRespBean
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.util.LinkedList
import com.luck.picture.lib.PictureSelector
import com.bumptech.glide.Glide
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse
import com.tortarel.JustErp.lib.logic.config.AppConfig
import com.tortarel.JustErp.lib.utils.CommonUtil
import java.util.ArrayList

/**
 * Handles clicks and editor actions for its own views, and receives the upload progress callbacks
 * of AfterSalePicPresenter through IUploadPicView.
 */
class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {

    /**
     * Returned by getEachTag, so the base activity can identify this screen by this value.
     */
    private val TAG = "AFTER_SCAN_EACH"
    /**
     * Search key codes offered in showMenuPop. getSearchTypeEnum maps each one to the field name
     * sent to the server, and saveData copies the typed value into a dedicated message field only
     * for the first four.
     */
    private val CODE_L_ID = 1
    private val CODE_MOBILE = 2
    private val CODE_RECEIVER_NAME = 3
    private val CODE_BUYER_ID = 4
    private val CODE_SO_ID = 5
    private val CODE_O_ID = 6
    private val CODE_L_INTERNATIONAL_ID = 7
    private val CODE_AS_ID = 8

    /**
     * Maximum number of attached pictures. The picker is asked for PIC_LIMIT minus mPicCount, and
     * addPicItem hides the add button once the count reaches this value.
     */
    private val PIC_LIMIT = 9

    /**
     * Currently chosen search key. It is set by the menu pop and set back to CODE_L_ID by
     * resetValue, and it decides both the request field name and whether the express number counts
     * as an lId (isSearchLid).
     */
    private var mSearchType = CODE_L_ID

    private val CODE_REST = "__RESET__"

    //  售后类型
    private var asQuestionList = arrayOf<String>()

    /**
     * lIds of the packages being saved, filled by saveData and compared by changeExpInner with the
     * typed express number to decide whether the lId-change dialog is needed.
     */
    private var mSkuSnLidList = arrayListOf<String>()

    /**
     * Action names the server disables for this user, loaded by getDefaultSetting. setLocalData
     * refuses to create a no-info item when the matching entry is present.
     */
    private var disabledActionList = arrayListOf<String>()


    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAsListContainer: View
    private lateinit var mBtnAddPic: View
    private lateinit var mBtnConfirm: CpButton
    private lateinit var mBtnChange: CpButton
    private lateinit var mTvNum: TextView
    private lateinit var mTvDetail: TextView
    private lateinit var mTvRegisterRAll: TextView
    private lateinit var mTvQtyAll: TextView
    private lateinit var mTvRQtyAll: TextView
    private lateinit var mTvChangeFlag: TextView
    private lateinit var mTvRegisterR: TextView
    private lateinit var mTvQty: TextView
    private lateinit var mIvClearGoods: ImageView
    private lateinit var mIvClearExp: ImageView
    private lateinit var mIvSpeech: ImageView
    private lateinit var mTvSkuInfo: TextView
    private lateinit var mTvBins: TextView
    private lateinit var mTvAmount: TextView
    private lateinit var mTvStock: TextView
    lateinit var mEtExpressId: EditText
    private lateinit var mEtBackUp: EditText
    lateinit var mEtSku: EditText
    private lateinit var mBtnScanExp: View
    private lateinit var mBtnModifyExp: View
    private lateinit var mBtnChooseKeyType: View

    private lateinit var mBtnSetting: View

    private lateinit var mLayoutShop: View
    private lateinit var mTvShopName: TextView
    private lateinit var mBtnSelectShop: View
    private lateinit var mEtQty: EditText
    private lateinit var mBtnSelectSku: View
    private var mMenuPop: CommonMenuPop? = null
    private lateinit var mLayoutAfterScanType:View

    private lateinit var mIvCamera:ImageView


    private lateinit var mViewWeightInput: WeightInputView

    private lateinit var mIvSkuItem: ImageView

    private lateinit var mLayoutRemark: View
    private lateinit var mLayoutPic: ViewGroup

    private lateinit var mPicPresenter: AfterSalePicPresenter
    private lateinit var mTvPromptMsg: TextView
    /**
     * True while a save request is in flight. onClick skips saveData while it is set, so a second
     * tap or confirm scan cannot send a duplicate save.
     */
    private var isConfirming = false

    /**
     * Item position inside the package at mPackIndex, recorded by onBatchModify so that the batch
     * result (request 1001) is written back into the same item.
     */
    private var mSkuItemIndex = 0

    /**
     * Number of picture views currently shown. It goes up in addPicItem and down in each delete
     * handler, and drives the remaining picker limit.
     */
    private var mPicCount = 0
    private var mAdapter: AfterScanV4Adapter? = null
    private lateinit var mTvQuestionType: TextView
    private var mQuestionIndex = 0
    private var mOperatePop: AsOpeartePop? = null
    private var mPackIndex = 0
    /**
     * Set in loadSkuInfo when a goods scan arrived while no package was loaded, meaning the
     * package list came from the goods scan itself. dealWithAsList then keeps the goods field, and
     * setLocalData uses it to route the item into the auto-judged package.
     */
    private var isScanSkuForAsInfo = false

    private lateinit var mTvKeyType: TextView

    /**
     * Set when the SKU code came back from the SKU code list, so the next loadSkuInfo skips the
     * multi-code prompt instead of opening the list again.
     */
    private var isChooseSkuCode = false
    private var combineSubSkuIndex = 0
    /**
     * Sent with the goods query. It becomes true only after the operator confirms the server's
     * prompt, and is cleared after any other answer.
     */
    var isShowTop = false
    /**
     * Scan config from getConfig. Its calcAmount flag decides whether prices and amounts are
     * computed from price times quantity, both in the adapter and in saveData.
     */
    private var mExpressConfig: ExpressConfigRespBean? = null
    /**
     * As id taken from the last package in mPackts. refreshAsId and initAsList show the picture
     * area only when it is non-empty.
     */
    private var mAsId: String = ""

    /**
     * True when the last lookup returned packages with an order. It controls the shop id in the
     * save request, the over-quantity alert and the express-number override prompt.
     */
    var hasAsInfo = false


    private lateinit var mIatUtil: IatUtil

    /**
     * Pictures picked for upload. They are sent after a successful save and cleared by
     * onUploadLoopComplete or when no as id is present.
     */
    private var mLocalMediaList = ArrayList<LocalMedia>()
    /**
     * The last queried item with a positive quantity. It is also reused by onBatchModify as a
     * carrier for batch settings, and handleWeightScan uses its weight as a fallback.
     */
    private var mSkuItem: ExpressSearchRespBean.SkuItemBean? = null
    /**
     * Item whose quantity split was opened from the adapter. Requests 401 and 402 write their
     * results into it.
     */
    private var mCurModifySku: ExpressSearchRespBean.SkuItemBean? = null
    /**
     * Item that the next typed or weighed quantity is added to. It is set by setLocalData and
     * moved by fullSku when excess quantity spills to another package.
     */
    private var mActiveExpressSku: ExpressSearchRespBean.SkuItemBean? = null
    /**
     * Package that scanned items go to. It is re-derived from the isActive flags in onResume and
     * by the adapter callback, and set directly when a package is created.
     */
    private var mActiveExpressPackage: ExpressSearchRespBean? = null
    var mPicPickHelper: PictureSelectorHelper? = null
    private var mPd: ProgressDialog? = null
    private var combineTips = ""
    /**
     * Start time of a goods scan in milliseconds. setLocalData logs and reports the elapsed time
     * when it is above zero, and every early exit zeroes it so a stale start is not measured.
     */
    private var cpSkuTs: Long = 0L
    /**
     * Shop id sent with the save only when no after-sale info is loaded. It is filled from the
     * package order or from a shop chosen on the shop list screen.
     */
    private var curShopId = ""
    private var curShopName = ""
    /**
     * True when the last package in the lookup carried a shop id or name. While set, the shop
     * button does nothing, so the shop cannot be changed away from the order's shop.
     */
    private var hasShopInfoWithAs = false
    /**
     * Set once loadWhList finds any warehouse whose type starts with customize. It makes the
     * quantity dispatch open the multi-warehouse split screen instead of the return/defective
     * screen.
     */
    private var hasCustomWh = false
    /**
     * Serial numbers already scanned in this session. loadSkuInfo rejects a code found here, so
     * one serial cannot be counted twice.
     */
    private var mSkuSnList = arrayListOf<String>()
    /**
     * Packages (after-sale order plus items) shown and saved. Adapter callbacks, the totals,
     * getScanSku and saveData all read and change this same list, and resetValue empties it.
     */
    private var mPackts = arrayListOf<ExpressSearchRespBean>()
    /**
     * Delete buttons of all picture views. removePicView clicks each one so the views and picture
     * list are cleared through the same path as a manual delete.
     */
    private var mPicDeleteBtn: ArrayList<View> = ArrayList<View>()
    /**
     * Maps mSearchType to the search field name used in requests. An unknown code falls back to
     * l_id, and CODE_L_INTERNATIONAL_ID maps to l_international_id.
     */
    private fun getSearchTypeEnum(): String
        {
            return when (mSearchType) {
                CODE_L_ID -> "l_id"
                CODE_MOBILE -> "mobile"
                CODE_RECEIVER_NAME -> "receiver_name"
                CODE_BUYER_ID -> "buyer_id"
                CODE_SO_ID -> "so_id"
                CODE_O_ID -> "o_id"
                CODE_L_INTERNATIONAL_ID -> "l_international_id"
                CODE_AS_ID -> "as_id"
                else -> "l_id"
            }
        }
    /**
     * Registers with EventBus before building the views so shop events can arrive, then wires
     * views, listeners and data in that order, because initListener attaches to views that
     * initView looks up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_after_scan_v3)
        EventBus.getDefault().register(this)
        initView()
        initListener()
        initData()
        bindPrintSearvice()
    }

    override fun getEachTag(): String {
        return TAG
    }

    /**
     * Looks up every view and finishes by setting up the package list. It must run before
     * initListener and initData, which use these fields.
     */
    private fun initView() {
        mBtnSelectSku = findViewById(R.id.goods_select_btn)
        mBtnScanExp = findViewById(R.id.exp_scan)
        mBtnModifyExp = findViewById(R.id.exp_modify)
        mBtnSetting = findViewById(R.id.top_right_setting)
        mBtnSetting.visibility = View.VISIBLE
        mBtnChooseKeyType = findViewById(R.id.keytype_layout)
        mLayoutRemark = findViewById(R.id.remark_layout)
        mLayoutShop = findViewById(R.id.shop_layout)
        mLayoutAfterScanType = findViewById(R.id.rl_after_scan_type)
        mBtnSelectShop = findViewById(R.id.shop_select_btn)
        mAsListContainer = findViewById(R.id.as_detail_layout)
        mBtnAddPic = findViewById(R.id.layout_pic)
        mLayoutPic = findViewById(R.id.layout_parent)
        mBtnConfirm = findViewById(R.id.after_scan_confirm)
        mBtnChange = findViewById(R.id.btn_change)
        mViewWeightInput = findViewById(R.id.weight_input_view)
        mTvShopName = findViewById(R.id.shop_name_tv)
        mTvPromptMsg = findViewById(R.id.after_scan_errormsg_text)
        mTvQuestionType = findViewById(R.id.after_scan_type_edit)
        mTvNum = findViewById(R.id.tv_num)
        mTvDetail = findViewById(R.id.btn_detail)
        mTvRegisterRAll = findViewById(R.id.tv_register_r_all)
        mTvRQtyAll = findViewById(R.id.tv_r_qty_all)
        mTvQtyAll = findViewById(R.id.tv_qty_all)
        mTvKeyType = findViewById(R.id.keytype_tv)
        mTvChangeFlag = findViewById(R.id.tv_change_flag)
        mTvSkuInfo = findViewById(R.id.tv_skuInfo)
        mTvBins = findViewById(R.id.tv_bins)
        mTvAmount = findViewById(R.id.tv_amount)
        mTvStock = findViewById(R.id.tv_stock)
        mTvRegisterR = findViewById(R.id.tv_register_r)
        mTvQty = findViewById(R.id.tv_qty)
        mEtSku = findViewById(R.id.after_scan_goods_no_edit)
        mEtQty = findViewById(R.id.after_scan_goods_num_edit)
        mEtBackUp = findViewById(R.id.backup_edit)
        mEtExpressId = findViewById(R.id.after_scan_express_edit)
        mIvClearGoods = findViewById(R.id.clear_goods_no_btn)
        mIvClearExp = findViewById(R.id.clear_exp_btn)
        mIvSpeech = findViewById(R.id.btn_speech)
        mIvSkuItem = findViewById(R.id.sku_item_img)
        mRecyclerView = findViewById(R.id.recyclerView)

        // The top home button doubles as the camera entry for image recognition
        mIvCamera = findViewById(R.id.top_home_btn)
        // The camera entry shows only when image recognition is enabled in the WMS settings, and
        // the photo command codes in doSkuIdEnter check the same flag.
        mIvCamera.visibility= if(_WMSSetting.AppImageRecognition) View.VISIBLE else View.GONE
        mIvCamera.setImageDrawable(resources.getDrawable(R.drawable.ic_camera_white_path))
        // Long press opens the similar-SKU list of the last photo search
        mIvCamera.setOnLongClickListener {
            val similarEntityMap = PhotoSearchHelper.getInstance(this@ErpAfterScanV4Activity).similarEntityMap
            if (similarEntityMap != null && !similarEntityMap.isEmpty()) {
                PhotoSearchHelper.getInstance(this@ErpAfterScanV4Activity).gotoSimilarSkuListActivity()
            } else {
                ToastUtil.getInstance().showToast("无图片数据，请先拍照")
            }
            true
        }


        initAsList()
    }

    /**
     * Builds the package list and its adapter callbacks, applies the current packages and price
     * mode, and decides whether the picture area shows from the as id.
     */
    private fun initAsList() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.isNestedScrollingEnabled = false
        mAdapter = AfterScanV4Adapter(this)
        mRecyclerView.adapter = mAdapter
        mAdapter!!.setOnAsChoosenListener(object : AfterScanV4Adapter.OnAsChoosenListener {
            // Ignores the passed as id and re-reads the active package from the isActive flags of
            // mPackts, stopping at the first active one.
            override fun onAsChoosen(asId: String) {
                mActiveExpressPackage = null
                for (bean: ExpressSearchRespBean in mPackts) {
                    if (bean.isActive) {
                        mActiveExpressPackage = bean
                        break
                    }
                }
            }

            // Opens a quantity split screen for the item and remembers it in mCurModifySku, so the
            // result of request 401 or 402 is written back into that item.
            override fun onSkuNumberDispatch(item: ExpressSearchRespBean.SkuItemBean) {
                mCurModifySku = item

                if (hasCustomWh) {
                    val intent = Intent(this@ErpAfterScanV4Activity, AfterQtySplitActivity::class.java)
                    intent.putExtra("return", item!!.currentQty)
                    val list = mutableListOf<WhQtyItem>()
                    // The return share is what is left after the defective and ten custom
                    // quantities are taken out, e.g. currentQty 10, defective 2, custom1 3 gives a
                    // return of 5.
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
                    // The split list goes out as JSON under qty_data and comes back in the same
                    // form, parsed in onActivityResult under request 402.
                    this@ErpAfterScanV4Activity.startActivityForResult(intent, 402)
                } else {
                    val intent = Intent(this@ErpAfterScanV4Activity, AfterScanQuantityDispatchActivity::class.java)
                    intent.putExtra("return", item!!.currentQty)
                    intent.putExtra("defective", item.defectiveQty)
                    // Only the return and defective quantities are offered here. Request 401 reads
                    // back just the defective value.
                    startActivityForResult(intent, 401)
                }
            }

            // Stores the changed package at its position, then recomputes totals and re-renders
            // the list through refreshAsId.
            override fun onSkuQtyPlus(posizion: Int, group: ExpressSearchRespBean) {
                mPackts.set(posizion, group)

                updateTotalCount()

                refreshAsId()
            }

            override fun onSkuQtyMinus(positioon: Int, group: ExpressSearchRespBean) {
                mPackts.set(positioon, group)

                updateTotalCount()

                refreshAsId()
            }

            // Records the package and item positions for request 1001 and passes the item's
            // current batch fields to the batch screen.
            override fun onBatchModify(position: Int, subPos: Int) {
                var item:ExpressSearchRespBean.SkuItemBean = mPackts[position].items[subPos]
                mPackIndex = position
                mSkuItemIndex = subPos
                // mSkuItem is reused to carry the batch-related settings of the chosen item, and
                // is created when no scan has filled it yet.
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

        // Marks the active package in the adapter and takes mAsId from the last package. At
        // creation mPackts is still empty, so this usually leaves mAsId blank.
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
        // The picture picker helper is bound to this activity before any choosePic call from the
        // add-picture button.
        mPicPickHelper = PictureSelectorHelper.getInstance()
        mPicPickHelper?.init(this)

        // Without an as id the picked pictures are discarded and the picture area hidden, since
        // there is nothing to upload them to.
        if (StringUtil.isEmpty(mAsId)) {
            mLocalMediaList.clear()
            mLayoutPic.visibility = View.GONE
        } else {
            mLayoutPic.visibility = View.VISIBLE
        }
    }

    /**
     * Routes Enter on the express and goods fields to onEditorAction and all buttons to onClick.
     * It also attaches the quantity and weight handlers that fire when those fields are confirmed.
     */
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

        // A confirmed quantity is added to the active item through checkQty. Empty or non-numeric
        // text is cleared with a prompt.
        setNumEditView(mEtQty, Handler {
            try {
                var num = mEtQty.text.toString()
                if (!StringUtil.isEmpty(num) and StringUtil.isNumeric(num)) {

                    checkQty(num.toInt())

                } else {
                    mEtQty.setText("")
                    showToast("请输入正确的商品数量！")
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                DialogJst.showError(mBaseActivity, e, 4)
            }
            true
        })

        setNumEditView(mViewWeightInput.editor, Handler {
            var weight:String = mViewWeightInput.getValue()
            // Only a non-empty numeric weight is converted into a quantity. Anything else is
            // ignored without a message.
            if (!StringUtil.isEmpty(weight) && StringUtil.isNumeric(weight)) {
                handleWeightScan(it)
            }
            true
        }, "numberDecimal")
    }

    /**
     * 根据称重结果换算数量
     */
    private fun handleWeightScan(msg: Message): Boolean {
        // Turns a weight into a quantity by dividing by the unit weight. The active item's weight
        // is tried first, then mSkuItem's, and the result goes into the quantity field, where its
        // own handler adds it.
        try {
            if (!StringUtil.isEmpty(mViewWeightInput.getEditor().text.toString())) {
                val s = mViewWeightInput.getEditor().text.toString().trim { it <= ' ' }
                val weight = StringUtil.toFloat(s)
                // The weight must be at least one unit, e.g. 2.5 with a unit weight of 0.5 gives
                // 5, formatted by StringUtil.FloatSaveOne. A smaller weight falls through to the
                // error below.
                if (mActiveExpressSku != null && weight >= mActiveExpressSku!!.weight) {
                    mEtQty.setText("" + StringUtil.FloatSaveOne(weight / mActiveExpressSku!!.weight))
                    mEtQty.setHint("" + StringUtil.FloatSaveOne(weight / mActiveExpressSku!!.weight))
                    setFocus(mEtQty)
                    return true
                } else if (mSkuItem != null) {
                    if (weight >= mSkuItem!!.weight) {
                        mEtQty.setText("" + StringUtil.FloatSaveOne(weight / mSkuItem!!.weight))
                        mEtQty.setHint("" + StringUtil.FloatSaveOne(weight / mSkuItem!!.weight))
                        setFocus(mEtQty)
                        return true
                    }
                }
                // Reached when no item qualifies or the weight is below one unit. The weight is
                // cleared and the operator is asked for a correct weight.
                mViewWeightInput.getEditor().setText("")
                showToast("请输入正确的商品重量")
                return true
            } else {
                // An empty weight just moves focus to the quantity field, so the operator can type
                // a count instead.
                setFocus(mEtQty)
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            DialogJst.showError(mBaseActivity, e, 4)
        }
        return true
    }

    /**
     * Sets the title and focus on the express field, then starts the independent loads: default
     * settings, speech input, warehouse list and scan config.
     */
    private fun initData() {
        setPageTitle("售后扫描")
        setFocus(mEtSku, false)
        setFocus(mTvQuestionType, false)
        setFocus(mEtExpressId, true)

        // The weight input shows only when weight-to-quantity is switched on and counting is not
        // per single scan (isByEach).
        mViewWeightInput.setVisibility(if (!JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) || isByEach) View.GONE else View.VISIBLE)

        getDefaultSetting()
        setUpIat()
        loadWhList()
        getConfig()
    }

    /**
     * 点击拍照
     */
    private fun takePhoto2(): Unit {
        // Opens the photo search camera. Its result returns under request 2 and is passed back to
        // PhotoSearchHelper.
        PhotoSearchHelper.getInstance(this).gotoTakePhoto()
    }

    /**
     * Re-reads the remark and shop switches on every resume, because the settings screen may have
     * changed them, and re-derives the active package from the isActive flags.
     */
    override fun onResume() {
        super.onResume()
        if (JustSP.get().getBoolean("as_set_remark_confirm")) {
            mLayoutRemark.visibility = View.VISIBLE
        } else {
            mLayoutRemark.visibility = View.GONE
        }

        if (JustSP.get().getBoolean(SpConstant.AFTERSALE_SHOP_SWITCH)) {
            mLayoutShop.visibility = View.VISIBLE
        } else {
            mLayoutShop.visibility = View.GONE
        }

        if (mLayoutShop.visibility == View.VISIBLE) {
            mTvShopName.text = curShopName
        }

        // 取当前激活的包裹
        mActiveExpressPackage = null
        for (pkt in mPackts) {
            if (pkt.isActive) {
                mActiveExpressPackage = pkt
                break
            }
        }
    }

    override fun onDestroy() {
        // Releases the speech helper and unregisters from EventBus before the base teardown, so no
        // shop event reaches a destroyed screen.
        mIatUtil?.ofDestroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 门店切换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeMenuEvent(event: StoreModel?) {
        // Applies a shop chosen on the shop list screen. The id is sent with the save only when no
        // after-sale info is loaded.
        if (event == null) {
            return
        }
        curShopId = event.shop_id
        curShopName = event.shop_name
        mTvShopName.text = curShopName

    }

    /**
     * Dispatches every click by comparing the view with the stored references. Each branch handles
     * one button.
     */
    override fun onClick(view: View) {
        if (view === zhuTxt) {
            mEtQty.setText("")
            // switchByeach toggles per-scan counting. The quantity row is hidden in per-scan mode,
            // and the weight input, if that mode is on, is hidden or shown to match.
            if (switchByeach()) {
                findViewById<View>(R.id.layout_after_goods_num_edit).visibility = if (isByEach) View.GONE else View.VISIBLE
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mViewWeightInput.visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.layout_after_goods_num_edit).visibility = if (isByEach) View.GONE else View.VISIBLE
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mViewWeightInput.visibility = View.VISIBLE
                }
            }
        } else if (view === mBtnAddPic) {
            // Asks for no more pictures than the remaining room, e.g. 3 already added leaves 6.
            mPicPickHelper?.choosePic(this, PIC_LIMIT - mPicCount)
        } else if (view === mBtnChooseKeyType) {
            showMenuPop(view)
        }
        //设置
        else if (view === mBtnSetting) {
            startActivityForResultAni(Intent(this, AfterSaleSettingActivity::class.java), 202)
        } else if (view === mIvClearGoods) {
            mEtSku.setText("")
            mIvClearGoods.visibility = View.INVISIBLE
        } else if (view === mIvClearExp) {
            mEtExpressId.setText("")
            mIvClearExp.visibility = View.INVISIBLE
        } else if (view === mBtnModifyExp) {
            setFocus(mEtExpressId)
            mEtExpressId.setSelection(mEtExpressId.text.toString().trim().length)
        } else if (view === findViewById<SettingSwitchItem>(R.id.mScanExp)) {
            RouterUtil.gotoZxing(mBaseActivity, 7)
        } else if (view === mBtnConfirm) {
            // Ignored while a save is pending, which also covers the confirm code scanned into the
            // goods field.
            if (!isConfirming) {
                saveData()
            }
        } else if (view === mBtnScanExp) {
            doScanExp()
        } else if (view === mBtnSelectSku) {
            val bundle = Bundle()
            // With after-sale info loaded, the SKU list is limited to the SKU ids already in the
            // packages.
            if (hasAsInfo && mPackts.size > 0) {
                val skulist = ArrayList<String>()
                for (pack in mPackts) {
                    for (item in pack.items) {
                        skulist.add(item.skuId)
                    }
                }
                bundle.putStringArrayList("skuids", skulist)
            }
            bundle.putString("from", "afterscan")
            RouterUtil.startActivityForResult(this, "/mobile/skulist", bundle, 105)
        } else if (view === mLayoutAfterScanType) {
            showQuestion()
        } else if (view === mIvSpeech) {
            if (PermissionsUtil.checkAudioPermission(this)) {
                // 启动语音识别
                if (mIatUtil != null) {
                    mIatUtil!!.ofSpeechRecord()
                }
            }
        } else if (view === mBtnChange) {
            showOperatePop(mBtnChange)
        } else if (view === mTvDetail || view === mTvNum) {
            mAsListContainer.visibility = if (mAsListContainer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        } else if (view === mBtnSelectShop) {
            // When the order carries a shop, the shop cannot be changed.
            if (hasShopInfoWithAs) {
                return
            }
            RouterUtil.startActivity(this, "/mobile/shopList?isChoice=true")
        }
    }

    /**
     * Handles Enter on the express and goods fields and always consumes the action.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (isKeyEnter(actionId, event)) {
            val textValue: String = v?.text.toString().trim()
            if (v === mEtExpressId) {
                // Control codes are rejected in the express field and the field is cleared, so a
                // mis-scanned control code never starts a lookup.
                if (textValue.contains("__CONFIRMRECEIVE__") || textValue.contains("__RESET__") ) {
                    showToast("请勿扫描特殊码")
                    setFocusAndSetTextNoDelay(mEtExpressId,"")
                    return true
                }
                doExpressIdEnter()
            } else if (v === mEtSku) {
                // In the goods field, the confirm code acts as a tap on the confirm button and the
                // reset code clears the whole screen. Any other text is looked up as goods.
                if (StringUtil.equalsIgnoreCase("__CONFIRMRECEIVE__", v.text.toString().trim())) { //确认领取
                    mBtnConfirm.performClick()
                    setFocusAndSetTextNoDelay(mEtSku,"")
                } else if (StringUtil.equalsIgnoreCase("__RESET__", v.text.toString().trim())) { //重置
                    resetValue()
                } else {
                    doSkuIdEnter()
                }
            }
        }
        return true
    }

    /**
     * 校验数量
     *
     * @param mQty 当前键盘录入的数量
     */
    private fun checkQty(mQty: Int) {
        // Adds mQty to the active item. Exchange items take any amount, while other items are
        // capped at their registered qty and the excess goes to fullSku. Afterwards the inputs are
        // cleared, focus returns to the goods field and the display is refreshed.
        if (null != mActiveExpressSku) {
            if (!mActiveExpressSku!!.type.equals("换货", ignoreCase = true)) {
                // E.g. qty 5, currentQty 3 and 4 scanned: 7 exceeds 5, so the item is set to 5 and
                // the excess 4 - (5 - 3) = 2 goes to fullSku.
                if (mActiveExpressSku!!.currentQty + mQty > mActiveExpressSku!!.qty) {
                    val mQty1 = mQty - (mActiveExpressSku!!.qty - mActiveExpressSku!!.currentQty)
                    mActiveExpressSku!!.currentQty = mActiveExpressSku!!.qty
                    //退货数量
                    fullSku(mQty1)
                } else {
                    mActiveExpressSku!!.currentQty = mActiveExpressSku!!.currentQty + mQty
                }
            } else {
                //如果是换货明细，则不用判断是否已超过售后数量
                mActiveExpressSku!!.currentQty = mActiveExpressSku!!.currentQty + mQty
            }
        }
        mEtQty.setText("")
        mEtQty.hint = ""
        mViewWeightInput.editor.setText("")
        setFocusAndSetText(mEtSku, "")
        showSkuInfo()
        refreshAsId()
    }

    /**
     * 将超出的退货数量分摊到其他售后单中相同的SKU上
     *
     * @param qty 待分摊的数量
     */
    private fun fullSku(qty: Int) {
        // Walks packages in order and fills the first items with the same SKU id and type that are
        // not yet full, or that have no registered qty, moving the active item and package along.
        // Whatever is still left goes onto the last active item.
        var mQty = qty
        for (index in mPackts.indices) {
            for (index02 in mPackts[index].items.indices) {
                if (mPackts[index].items[index02].skuId.equals(mActiveExpressSku?.skuId)
                    && mPackts[index].items[index02].type.equals(mActiveExpressSku?.type)
                ) {
                    //如果查询到相同的sku（不同的退货售后单），且尚未收满 或者没有登记数量
                    if (mPackts[index].items[index02].qty <= 0 || mPackts[index].items[index02].currentQty < mPackts[index].items[index02].qty) {
                        // E.g. an item with qty 3, currentQty 2 and 2 to place: it is filled to 3
                        // and 1 is carried on. An item with qty 0 or less absorbs all that is
                        // left.
                        if (mPackts[index].items[index02].currentQty + mQty > mPackts[index].items[index02].qty) {
                            if (mPackts[index].items[index02].qty > 0) {
                                mQty -= mPackts[index].items[index02].qty - mPackts[index].items[index02].currentQty
                                mPackts[index].items[index02].currentQty = mPackts[index].items[index02].qty

                            } else {
                                mPackts[index].items[index02].currentQty += mQty
                                mQty = 0
                            }
                        } else {
                            mPackts[index].items[index02].currentQty += mQty
                            mQty = 0
                        }
                        mActiveExpressSku = mPackts[index].items[index02]
                        mActiveExpressPackage = mPackts[index]
                        if (mQty == 0) {
                            break
                        }
                    }
                }
            }
            if (mQty == 0) {
                break
            }
        }
        // Leftover that no item could take stays on the active item even past its qty, so no
        // scanned unit is lost.
        if (mQty > 0 && null != mActiveExpressSku) {
            mActiveExpressSku!!.currentQty = mActiveExpressSku!!.currentQty + mQty
        }
    }

    /** 展示SKU 信息 */
    private fun showSkuInfo() {
        // Shows the active item's details and returns early when there is none. It also refreshes
        // the totals.
        val sku = mActiveExpressSku ?: return
        mTvChangeFlag.visibility = if (sku.type.equals("换货", ignoreCase = true)) View.VISIBLE else View.GONE
        mTvSkuInfo.text = String.format(
            "%s %s/%s",
            sku.skuId,
            sku.name,
            StringUtil.getSafeString(sku.propertiesValue)
        )
        mTvBins.text = if (null == sku.bins) "-" else sku.bins
        mTvAmount.text = sku.amount.toString()
        // Shows the registered qty and rQty as "qty/rQty".
        mTvRegisterR.text = String.format(
            "%d/%d",
            sku.qty,
            sku.rQty
        )
        mTvQty.text = String.format("%d", sku.currentQty)
        mTvStock.text = String.format("%d", sku.stock)

        if (!StringUtil.isEmpty(sku.pic)) {
            gotoShowImgActUrl(sku.pic, mIvSkuItem, false)
        }
        updateTotalCount()
    }

    /**
     * 刷新当前售后单号
     */
    private fun refreshAsId() {

        // Visibility is decided from the mAsId held before this call. The loop below then sets
        // mAsId to the last package's as id and marks the active package in the adapter.
        val isEmpty = TextUtils.isEmpty(mAsId)

        if (isEmpty) {
            mLocalMediaList.clear()
            mLayoutPic.visibility = View.GONE
        } else {
            mLayoutPic.visibility = View.VISIBLE
        }
        // Every package overwrites mAsId, so the last one in the list wins.
        for (index in mPackts.indices) {
            val pack = mPackts[index]
            if (pack.isActive) {
                mAdapter?.setLastCheckPositipon(index)
            }
            mAsId = pack.afterSale.asId
        }
        if (null != mAdapter) {
            mAdapter!!.setData(mPackts)
            mAdapter!!.expendAll()
        }
        // Re-applies the price mode after setData.
        if (null != mExpressConfig) {
            mAdapter!!.setIsCalc(mExpressConfig!!.calcAmount)
        }
        mTvNum.text = "(" + mPackts.size + ")"
        updateTotalCount()
    }

    /** 合计登记R数量/实收退货 */
    private fun updateTotalCount() {
        // Sums registered, rQty and received quantities over non-exchange items only, so goods
        // handed out in exchange do not inflate the return totals.
        var rqty = 0
        var rRqty = 0
        var qty = 0
        for (i in mPackts.indices) {
            for (j in mPackts[i].items.indices) {
                if (!mPackts[i].items[j].type.equals("换货")) {
                    rqty += mPackts[i].items[j].qty
                    rRqty += mPackts[i].items[j].rQty
                    qty += mPackts[i].items[j].currentQty
                }
            }
        }
        mTvRegisterRAll.text = String.format("%d", rqty)
        mTvRQtyAll.text = String.format("%d", rRqty)
        mTvQtyAll.text = String.format("%d", qty)
    }

    /**
     * 售后单号录入  获得售后单号请求数据
     */
    fun doExpressIdEnter() {
        // Trims the express field and starts the lookup. An empty value clears the packages
        // through dealWithAsList with no data.
        var expresssid = mEtExpressId.text.toString()
        expresssid = expresssid.trim { it <= ' ' }
        if (StringUtil.isEmpty(expresssid)) {
            dealWithAsList("", ArrayList())
            return
        }
        // With the matching switch on, a code starting with JD or jd is cut at its first dash,
        // e.g. JD123-1-1 becomes JD123, and the shortened value is written back to the field.
        if (JustSP.get().getBoolean(SpConstant.AFTERSALE_SCAN_JD_SWITCH)
            && (expresssid.startsWith("JD") || expresssid.startsWith("jd"))
        ) {
            expresssid = if (expresssid.contains("-")) expresssid.substring(
                0,
                expresssid.indexOf("-")
            ) else expresssid
        }
        mEtExpressId.setText(expresssid)
        expressIdEnter(expresssid)
    }

    /**
     * 售后单号录入  获得售后单号请求数据
     */
    private fun expressIdEnter(code: String) {
        // Clears the after-sale and shop state before the request, so a failed lookup does not
        // leave the previous order's shop in place.
        this.hasAsInfo = false
        this.hasShopInfoWithAs = false
        this.curShopId = ""
        this.curShopName = ""
        val req = ExpressSearchReqBean(getSearchTypeEnum(), code, true)
        JustRequestUtil.postWebapiList(mBaseContext, "/webapi/afterSaleApi/scanning/search", BaseReqBean<Any>(req), object : DataListListener<ExpressSearchRespBean>() {

            override fun onSuccess(eventId: Int, response: BaseListResponse<ExpressSearchRespBean>) {
                playEnd()
                if (response.code != 0) {
                    DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                    setFocusAndSetText(mEtExpressId, "")
                    return
                }
                dealWithAsList(code, response.data)
            }

            override fun onFailure(eventId: Int, response: BaseListResponse<ExpressSearchRespBean>) {
                DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                setFocusAndSetText(mEtExpressId, "")
            }
        })
    }

    /**
     * Replaces mPackts with the lookup result and derives the as id, shop and voice tip from it. A
     * result with no order on its first entry counts as no after-sale info.
     */
    private fun dealWithAsList(expressId: String, response: List<ExpressSearchRespBean>) {


        mPackts.clear()
        /** 语言提示 */
        var apckTips: String? = null
        apckTips = ""
        // Only the first entry's order is checked. The remaining entries are assumed to carry
        // orders too.
        if (response.isEmpty().not() && response[0].order != null) {
            hasAsInfo = true
            mPackts.addAll(response)
            mTvNum.text = "(${mPackts.size})"
            var oids = ""
            // Every package's items get the order's oId, which setLocalData and getScanSku later
            // match on. mAsId, the shop and hasShopInfoWithAs end up taken from the last package.
            response.forEach {
                oids += "${it.order.oId},"
                mAsId = it.afterSale.asId
                if (StringUtil.isEmpty(apckTips) && StringUtil.containsIgnoreCase(
                        it.afterSale.node, "异常售后单"
                    )
                ) {
                    apckTips = it.afterSale.node
                }
                it.items.forEach { item ->
                    item.oId = it.order.oId
                }
                // hasShopInfoWithAs is set anew for each package, so only the last package's order
                // decides whether the shop button stays locked.
                if (StringUtil.isEmpty(it.order.shopId) && StringUtil.isEmpty(it.order.shopName)) {
                    hasShopInfoWithAs = false

                } else {
                    hasShopInfoWithAs = true

                }
                curShopId = it.order.shopId
                curShopName = it.order.shopName
                mTvShopName.text = curShopName
            }
        } else {
            hasAsInfo = false

        }
        // The first package node containing the abnormal-order text is spoken aloud.
        if (StringUtil.isNotEmpty(apckTips)) {
            speak(apckTips, 1.5f)
        }
        refreshAsId()
        /** 不是扫描SKU格式获取售后信息, 则刷新扫描输入商品码模块 */
        if (isScanSkuForAsInfo.not()) {
            setFocusAndSetText(mEtSku, "")
        }
        // With express number search and no package found, the typed number is kept in the prompt
        // text. changeExpInner later reads it back as the express number to write onto the order.
        if (getSearchTypeEnum() != "l_id") {
            mTvPromptMsg.text = ""
        } else {
            mTvPromptMsg
                .text = if (mPackts.isEmpty()) "快递单号:$expressId" else ""
        }

        // The question type is prefilled only when exactly one package was found.
        mTvQuestionType.text = if (mPackts.size == 1) mPackts[0].afterSale.questionType else ""
    }

    /**
     * Starts the scan timer and reads the goods field. The photo commands open the camera instead
     * of a lookup, and an empty formatted code just clears the field.
     */
    private fun doSkuIdEnter() {
        cpSkuTs = System.currentTimeMillis()


        var skuId = mEtSku.text.toString().trim()
        // Utility.formatSkuId produces the code actually queried, while the raw text is only used
        // for the photo command check.
        val formatSkuId = Utility.formatSkuId(this.mEtSku)
        /** 扫到拍照指令时启动拍照识别 */
        if ((skuId.equals("-photograph-", true) || skuId.equals(
                "-photograph2-",
            true)) && _WMSSetting.AppImageRecognition
        ) {
            takePhoto2()
            setFocusAndSetText(mEtSku, "")
            return
        }
        if (formatSkuId.trim() == "") {
            setFocusAndSetText(mEtSku, "")
            return
        }
        loadSkuInfo(formatSkuId, "退货")
    }

    /**
     * 获取扫描的商品信息
     *
     */
    fun loadSkuInfo(skuId: String, type: String) {
        // Queries the scanned code, then decides whether to ask for a code choice, reject, merge
        // packages or record the scan. The express number goes along only when searching by
        // express number.
        combineSubSkuIndex = 0
        combineTips = ""
        var tempLid = ""
        // Other search keys do not describe an express number, so the lId stays empty for them.
        if (isSearchLid()) {
            tempLid = mEtExpressId.text.toString()
        }
        JustRequestUtil.postWebapiList(
            mBaseContext,
            "/webapi/afterSaleApi/scanning/query/goods",
            BaseReqBean(QueryGoodsReqBean(skuId, tempLid, getRealCoId(), isShowTop)),
            object :
                DataListListener<ExpressSearchRespBean>() {
                override fun onSuccess(
                    eventId: Int, response: BaseListResponse<ExpressSearchRespBean>
                ) {
                    playEnd()
                    if (response.code != 0) {
                        // If the server asks whether to show the item, confirming repeats the same
                        // query with isShowTop set. Any other error resets the flags and clears
                        // the goods field.
                        if (response.msg.contains("请确认是否需要展示")) {
                            DialogJst.sendConfrimMessage(
                                mBaseActivity as Activity?,
                                response.msg,
                                object : DialogJst.OnConfirmListener {
                                    override fun onConfirm() {
                                        isShowTop = true
                                        loadSkuInfo(skuId, type)
                                    }
                                }
                            )
                        } else {
                            isShowTop = false
                            isChooseSkuCode = false
                            DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                            setFocusAndSetTextNoDelay(mEtSku, "")
                        }
                        cpSkuTs = 0
                        return
                    }
                    isShowTop = false
                    // An empty item list means the code matched no goods.
                    if (response.data.isEmpty()) {

                        DialogJst.showError(
                            this@ErpAfterScanV4Activity, "商品【$skuId】不存在, 请扫描正确的商品编码", 3
                        )
                        setFocusAndSetTextNoDelay(mEtSku, "")
                        cpSkuTs = 0
                        return
                    }


                    // mSkuItem becomes the last returned item with a positive quantity. If none
                    // qualifies, it keeps its previous value.
                    response.data[0].items.forEach {
                        if (it.currentQty > 0) {
                            mSkuItem = it
                        }
                    }
                    var isCombine = false
                    val tempSkuCodes = mSkuItem?.skuCodes
                    // An item with several SKU codes opens the code list through temp storage. Its
                    // result (request 105) sets isChooseSkuCode and rescans, which skips this
                    // branch on the second pass.
                    if (mSkuItem != null && tempSkuCodes!!.size > 1 && !isChooseSkuCode) {
                        val resultIntent = Intent()
                        val bd = Bundle()
                        bd.putString("skuCodeItems", "1")
                        resultIntent.putExtras(bd)
                        resultIntent.setClass(
                            this@ErpAfterScanV4Activity, ErpSkuListActivity::class.java
                        )
                        JustSP.get().saveTempData(mSkuItem!!.skuCodes.toJSONString());
                        startActivityForResult(resultIntent, 105);
                        setFocusAndSetText(mEtSku, "");
                        cpSkuTs = 0
                        return;
                    }
                    isChooseSkuCode = false;
                    // In weight mode, an item without a unit weight cannot be converted, so the
                    // scan is refused unless it is a serial item or per-scan counting is on.
                    if (mSkuItem != null && JustSP.get()
                            .getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !mSkuItem!!.isSkuSn && !isByEach && mSkuItem!!.weight == 0f
                    ) {
                        DialogJst.showError(
                            mBaseActivity as Context?,
                            "商品编码：${mSkuItem!!.skuId}，无重量，请在商品资料中维护商品净重",
                            3
                        )
                        setFocusAndSetTextNoDelay(mEtSku, "");
                        cpSkuTs = 0
                        return;

                    }
                    // The scanned code is checked against serials already taken in this session,
                    // which rejects a repeated serial.
                    if (mSkuSnList.size > 0 && mSkuSnList.contains(skuId)) {
                        val errorMsg = "唯一码[" + skuId + "]已扫描!"
                        showErrorMsg(errorMsg);
                        setFocusAndSetTextNoDelay(mEtSku, "");
                        playAir();
                        cpSkuTs = 0;
                        return;
                    }
                    if (mSkuItem != null && mSkuItem!!.enable == -1) {
                        showErrorMsg("商品资料禁用");
                    }
                    // Recorded before dealWithAsList can fill mPackts, so it reflects whether this
                    // scan is the one that brought the packages in.
                    isScanSkuForAsInfo = mPackts.isEmpty()

                    // The scan counts as a combined item when several items came back and
                    // mSkuItem's combineSkuId equals the scanned code.
                    if (response.data[0].items.size > 1 && mSkuItem != null && TextUtils.equals(
                            mSkuItem!!.combineSkuId, skuId
                        )
                    ) {
                        isCombine = true
                    }

                    // A returned order id other than empty or 0 ties the scan to an order. With no
                    // packages loaded the response becomes the package list, and for serial items
                    // it is merged into the loaded ones.
                    if (StringUtil.isNotEmpty(response.data[0].order.oId) && TextUtils.equals(
                            response.data[0].order.oId, "0"
                        ).not()
                    ) {


                        if (mSkuItem != null && mSkuItem!!.isSkuSn) {
                            response.data[0].items.forEach {
                                it.oId = response.data[0].order.oId
                            }
                        }
                        if (mPackts.isEmpty()) {
                            dealWithAsList("", response.data)
                        } else if (mSkuItem != null && mSkuItem!!.isSkuSn) {
                            mergeAsPacks(response.data[0], mSkuItem!!)
                        }

                    }
                    // Each item with a positive quantity is recorded. For a plain item that
                    // quantity is zeroed first, because setLocalData adds quantity through
                    // checkQty, while a combined item keeps its sub-quantity.
                    response.data[0].items.forEach {
                        if (it.currentQty > 0) {
                            if (isCombine.not()) {
                                it.currentQty = 0
                            }
                            setLocalData(it, skuId, type, isCombine)

                        }

                    }
                }

                override fun onFailure(
                    eventId: Int, response: BaseListResponse<ExpressSearchRespBean>
                ) {
                    DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                    setFocusAndSetText(mEtSku, "")
                    isChooseSkuCode = false
                    isShowTop = false
                }

            })
    }

    /**
     * Attaches a queried item to a package and counts it. Existing matches come from getScanSku,
     * otherwise the item itself is added with zero quantity, and the quantity is then taken by
     * serial, per scan, combined count or manual entry.
     */
    private fun setLocalData(skuInfo: SkuItemBean, skuId: String, type: String, isCombine: Boolean) {

        val skuItem = skuInfo

        var scanSkuItem: SkuItemBean? = getScanSku(skuItem, type, isCombine)
        // Read before any change. For combined items it is the sub-quantity kept by loadSkuInfo
        // and is applied below through checkQty.
        val realQty = skuInfo.currentQty
        if (scanSkuItem == null) {
            // Creating an item the order does not contain needs the matching permission. Without
            // it the scan stops here.
            if (disabledActionList.contains("创建无信息件售后单")) {
                showErrorMsg("无创建无信息件售后单权限！")
                cpSkuTs = 0
                return
            }

            scanSkuItem = skuItem
            scanSkuItem!!.type = type
            scanSkuItem.currentQty = 0
            if (hasAsInfo) {
                if (isCombine)
                    ToastUtil.getInstance().showToast("[$skuId]不是订单退货商品")
                else
                    speak("不是订单退货商品", 1.5f)
            }
        } else {
            SoundUtil.getInstance().playEnd()
        }

        var isPackageExsited = false
        var mActiveIndex = -1
        // Exchange items always go into the active package and are skipped when no package is
        // active.
        if (TextUtils.equals(type, "换货")) {
            if (null != mActiveExpressPackage && mActiveExpressPackage?.items != null) {
                mActiveExpressPackage?.items?.add(scanSkuItem)
            }
        } else {
            // Finds the last package holding the same SKU id, oId and type. continue only moves to
            // the next item, so later matches overwrite earlier ones.
            for (i in mPackts.indices) {
                for (j in 0 until mPackts[i].items.size) {

                    if (TextUtils.equals(
                            mPackts[i].items.get(j).skuId,
                            scanSkuItem.skuId
                        ) && TextUtils.equals(mPackts[i].items.get(j).oId, scanSkuItem.oId)
                        && TextUtils.equals(scanSkuItem.type, mPackts[i].items.get(j).type)
                    ) {
                        mActiveIndex = i
                        continue
                    }
                }
            }

            // With no match, or when the packages came from this goods scan without after-sale
            // info, the item goes into the auto-judged package instead.
            if (mActiveIndex < 0 || (isScanSkuForAsInfo && !hasAsInfo)) {

                // return@run leaves only the run block, so the loop goes on over the remaining
                // packages.
                for (expressPackage in mPackts) {
                    if ("系统自动判断" == expressPackage.order.remark) {
                        run {
                            expressPackage.items.add(scanSkuItem)
                            isPackageExsited = true
                            mActiveExpressPackage = expressPackage
                            return@run
                        }
                    }
                }

                // When no auto-judged package exists, one is created with an empty order and
                // after-sale part and put at the top of the list.
                if (!isPackageExsited) {
                    mActiveExpressPackage = ExpressSearchRespBean()
                    mActiveExpressPackage!!.order = ExpressSearchRespBean.OrderBean()
                    mActiveExpressPackage!!.afterSale = ExpressSearchRespBean.AfterSaleBean()
                    mActiveExpressPackage!!.items = ArrayList<SkuItemBean>()
                    mActiveExpressPackage!!.order.remark = "系统自动判断"
                    mActiveExpressPackage!!.order.oId = scanSkuItem!!.oId
                    mActiveExpressPackage!!.items.add(scanSkuItem!!)
                    mPackts.add(0, mActiveExpressPackage!!)
                }

                refreshActive(mActiveExpressPackage)
            }
        }
        // The item becomes the target of later quantities before its details are shown.
        mActiveExpressSku = scanSkuItem
        showSkuInfo()

        // A serial scan records the serial on the item and in mSkuSnList and adds one unit.
        if (skuInfo.isSkuSn) {
            scanSkuItem!!.addSkuSns(skuId)
            mSkuSnList.add(skuId)
            checkQty(1)
        } else if (isByEach && !isCombine)
            checkQty(1)
        else if (null != mSkuItem && isCombine)
            checkQty(realQty)
        else if (!isCombine) {
            val changeQty = JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)
            val editText = if (changeQty) mViewWeightInput.editor else mEtQty
            setFocusAndSetText(editText, "")
        }
        refreshAsId()
        // Reports the scan time only once per scan and then zeroes the start.
        if (cpSkuTs!! > 0) {
            DebugLog.d(
                "after_scan_sku",
                "cost: " + (System.currentTimeMillis() - cpSkuTs!!)
            )
            UMengEvent.afterScanSkuCost(System.currentTimeMillis() - cpSkuTs!!)
            cpSkuTs = 0
        }
    }

    /**
     * Marks as active every package whose as id and oId equal the given one and clears the rest.
     * The given package is then forced active and the list is redrawn.
     */
    private fun refreshActive(activeExpressPackage: ExpressSearchRespBean?) {

        if (null != activeExpressPackage) {
            for (express in mPackts) {
                express.isActive = (TextUtils.equals(
                    express.afterSale.asId,
                    activeExpressPackage.afterSale.asId
                ) && express.order.oId == activeExpressPackage.order.oId)
            }

            activeExpressPackage.isActive = true
        }

        refreshAsId()
    }

    /**
     * Finds an already listed item for a queried one: first in the active package, then in any
     * package, then, for serial items, by exact oId. A match on the SKU id or a stored serial
     * counts, and only return, repair and other types are searched.
     */
    private fun getScanSku(skuInfo: SkuItemBean, type: String, isCombine: Boolean): SkuItemBean? {

        var res: SkuItemBean? = null
        // Types outside this list, such as exchange, never match here, so they are always added as
        // new items.
        val isLocalSearch = listOf("退货", "维修", "其它").contains(type)

        //先从临时缓存匹配
        if (mActiveExpressPackage != null) {
            // In the active package, a serial item must also share the oId. Any match records
            // whether the scanned code was a stored serial on the item.
            mActiveExpressPackage!!.items.forEach { item ->
                if ((item.skuId.equals(skuInfo.skuId, true) || item.skuSns.contains(skuInfo.skuId))
                    && (!isCombine || item.combineSkuId.equals(skuInfo.combineSkuId))
                    && isLocalSearch && (!skuInfo.isSkuSn || TextUtils.equals(item.oId, skuInfo.oId))
                ) {
                    res = item
                    item.isSkuSnInTemp =  item.skuSns.contains(skuInfo.skuId)
                    return res//临时缓存匹配
                }
            }
        }

        //从服务器缓存匹配
        mPackts.forEach { packItem ->
            packItem.items.forEach { item ->
                if ((item.skuId.equals(skuInfo.skuId, true) || item.skuSns.contains(skuInfo.skuId))
                    && (!isCombine || item.combineSkuId.equals(skuInfo.combineSkuId))
                    && isLocalSearch && (!skuInfo.isSkuSn || ((TextUtils.equals(
                        item.oId,
                        skuInfo.oId
                    )
                            || StringUtil.isEmpty(skuInfo.oId))
                            && (item.qty - item.currentQty) >0))
                ) {
                    // In the pass over all packages, a serial item needs the same or an empty oId
                    // and an item that still has room, e.g. qty 2 with currentQty 1 qualifies but
                    // currentQty 2 does not.
                    res = item
                    item.isSkuSnInTemp =  item.skuSns.contains(skuInfo.skuId)
                    return res//服务器缓存匹配
                }
            }
        }

        //序列号商品按订单号精确匹配
        if (skuInfo.isSkuSn) {
            // Last pass for serial items: an exact oId match is taken even when the item is
            // already full.
            mPackts.forEach { packItem ->
                packItem.items.forEach { item ->
                    if ((item.skuId.equals(skuInfo.skuId, true) || item.skuSns.contains(skuInfo.skuId))
                        && (!isCombine || item.combineSkuId.equals(skuInfo.combineSkuId))
                        && isLocalSearch && TextUtils.equals(item.oId, skuInfo.oId)
                    ) {
                        res = item
                        item.isSkuSnInTemp =  item.skuSns.contains(skuInfo.skuId)

                        return res//服务器缓存匹配
                    }
                }
            }
        }

        return res
    }

    /**
     *
     * 合并包裹信息
     */
    private fun mergeAsPacks(remotes: ExpressSearchRespBean, skuItem: SkuItemBean) {

        // Adds the remote package when no loaded package has its oId. When that package already
        // exists and lacks the SKU, its items gain all remote items. Otherwise nothing changes.
        if (mPackts.size == 0) {
            mPackts.add(remotes)
            return
        }
        var isPackExisted = false
        var isSkuExisted = false
        for (packItem in mPackts) {

            // Finding the SKU inside a package with the same oId ends the merge at once.
            if (packItem.order.oId == remotes.order.oId) {
                isPackExisted = true

                for (item in packItem.items) {
                    if (item.skuId.equals(skuItem.skuId, true)) {
                        isSkuExisted = true
                        return
                    }
                }
            }
        }

        // An order not loaded yet is appended as a new package.
        if (!isPackExisted) {
            mPackts.add(remotes)
            return
        }

        // Reached only when the order exists but lacks the SKU. any() checks that once more before
        // the remote items are appended.
        if (!isSkuExisted) {
            val sourcePack =
                mPackts.firstOrNull { packItem -> packItem.order.oId == remotes.order.oId }
                    ?: return

            val hasSku =
                sourcePack.items.any { packItem -> packItem.skuId.equals(skuItem.skuId, true) }
            if (!hasSku) {
                sourcePack.items.addAll(remotes.items)
            }
        }
    }

    /**
     * Lists longer than 30 go to a separate screen through temp storage, with the choice returning
     * under request 201. Shorter lists use a single-choice dialog preset to the current index.
     */
    private fun showQuestion() {
        val questionList = asQuestionList ?: return
        if (questionList.size > 30) {
            JustSP.get().saveTempData(JSON.toJSONString(asQuestionList))
            RouterUtil.startActivityForResult(
                this as Context,
                "/wms/afterSale/question",
                201
            )
        } else {
            val builderSingle = AlertDialog.Builder(this)
            builderSingle.setTitle("请选择问题类型")

            builderSingle.setSingleChoiceItems(
                asQuestionList,
                mQuestionIndex
            ) { dialog, position ->
                mQuestionIndex = position
                mTvQuestionType.text = asQuestionList!![mQuestionIndex]
                dialog.dismiss()
            }

            builderSingle.show()
        }
    }

    /**
     * Shows an error dialog. Empty text does nothing, and a disabled-goods message also plays the
     * forbidden sound.
     */
    private fun showErrorMsg(msg: String?) {
        if (StringUtil.isEmpty(msg)) return
        if (msg!!.contains("商品资料禁用")) WaveSound.getInstance().playSkuForbid(mBaseContext)
        DialogJst.showError(this as Context, msg, 3)

    }

    /**
     * Builds the save request from the search value and every package and item, checks that
     * something was scanned, and asks before saving when received plus rQty exceeds the registered
     * qty.
     */
    private fun saveData() {

        if (mPackts!!.size == 0) {
            showToast("退货商品为空，不能执行此操作!")
            isConfirming = false
            return
        }

        val req = ExpressSaveGoodsReqBean()
        req.message = ExpressSaveGoodsReqBean.MessageBean()
        req.items = ArrayList()
        req.message.remark = mEtBackUp.text.toString()
        req.message.searchValue.type = getSearchTypeEnum()
        req.message.searchValue.value = mEtExpressId.getText().toString()

        // Only the first four search keys have their own message field. All keys still go in
        // searchValue.
        if (mSearchType == CODE_L_ID) {
            req.message.lId = mEtExpressId.getText().toString()
        } else if (mSearchType == CODE_MOBILE) {
            req.message.receiverMobile = mEtExpressId.getText().toString()
        } else if (mSearchType == CODE_RECEIVER_NAME) {
            req.message.receiverName = mEtExpressId.getText().toString()
        } else if (mSearchType == CODE_BUYER_ID) {
            req.message.shopBuyerId = mEtExpressId.getText().toString()
        }

        // An lId from the packages overrides the typed express number when one exists.
        var targetLid: String = getTargetAsLid()
        if (StringUtil.isNotEmpty(targetLid)) {
            req.message.lId = targetLid
        }

        var alert = ""
        var skuCount = 0
        // A package without an owner company gets the one from getRealCoId.
        mPackts!!.forEach { itemVal ->
            if (StringUtil.isEmpty(itemVal.coId) || "0" == itemVal.coId) {
                itemVal.coId = getRealCoId()
            }
            
            // E.g. an item with qty 2, rQty 1 and currentQty 2 gives 3 > 2, so the line becomes
            // "as id, goods [sku]" and is added to the alert.
            var asErrorStr = "售后单" + itemVal.afterSale.asId
            itemVal.items.forEach { subItemVal ->
                if (subItemVal.currentQty + subItemVal.rQty > subItemVal.qty) {
                    asErrorStr += ", 商品[${subItemVal.skuId}]"
                }
                if (subItemVal.currentQty > 0) {
                    skuCount++
                }
            }
            if (asErrorStr.contains("商品")) {
                alert += asErrorStr.trimIndent() + "\n"
            }

            // A typed question type differing from the package's own is written into the package
            // and flagged as modified.
            val qtnInput = mTvQuestionType.text.toString().trim { it <= ' ' }
            if (StringUtil.isNotEmpty(qtnInput) && !StringUtil.equals(itemVal.afterSale.questionType, qtnInput)) {
                itemVal.afterSale.questionType = qtnInput
                itemVal.afterSale.isModifyQuestionType = true
            }
        }

        // The typed question type also goes on the message level, flagged as modified.
        if (StringUtil.isNotEmpty(mTvQuestionType.text.toString())) {
            req.message.questionType = mTvQuestionType.text.toString()
            req.message.IsModifyQuestionType = true
        }
        // The change and refund confirmation switches come from the settings screen.
        req.message.confirmChange = JustSP.get().getBoolean("as_set_change_confirm")
        req.message.confirmRefund = JustSP.get().getBoolean("as_set_back_confirm")


        // Refilled on every save, so changeExpInner sees only the current packages' lIds.
        mSkuSnLidList!!.clear()
        mPackts!!.forEachIndexed { index, itemPack ->
            val item = ExpressSaveGoodsReqBean.SkuItemBean().also {
                it.ownerCoId = itemPack.ownerCoId
                it.coId = itemPack.coId
                it.oId = itemPack.order.oId
                it.asId = itemPack.afterSale.asId
                it.type = itemPack.afterSale.type
                it.scanField = getSearchTypeEnum()
                it.scanFieldText = mTvKeyType.text.toString().trim()
                it.scanValue = mEtExpressId.text.toString().trim()
                it.soId = itemPack.order.soId // SOID
            }
            // A fresh item bean is built only to obtain an items list, which collects this
            // package's SKU lines before they are attached to the request item.
            val sItems = ExpressSaveGoodsReqBean.SkuItemBean().items


            itemPack.items.forEach { sku ->
                val item2 = ExpressSaveGoodsReqBean.SkuItemBean.SkuItemInfoBean().also {
                    it.asIId = sku.asiId
                    it.oiId = sku.oiId
                    it.skuId = sku.skuId
                    it.type = sku.type
                    it.iId = sku.iId
                    it.qty = sku.qty
                    it.currentQty = sku.currentQty
                    it.isGift = sku.isGift

                    // 有售后单时取售后价，否则取订单价
                    val price =
                        if (StringUtil.isNotEmpty(itemPack.afterSale.asId) && itemPack.afterSale.asId!="0") {
                            sku.asPrice
                        } else {
                            if (sku.orderInfo != null) {
                                sku.orderInfo.price
                            } else {
                                null
                            }
                        }
                    // The price is sent only when amount calculation is on and a price was found.
                    it.price = if (this@ErpAfterScanV4Activity.mExpressConfig != null) {
                        if (this@ErpAfterScanV4Activity.mExpressConfig!!.calcAmount && price != null) {
                            price
                        } else {
                            null
                        }
                    } else {
                        null
                    }

                    // With calculation on and a price, amount is price times received quantity,
                    // e.g. 12.5 × 2 = 25. Otherwise a positive item amount is kept, then the order
                    // amount, then the item amount.
                    it.amount = if (this@ErpAfterScanV4Activity.mExpressConfig != null) {
                        if (this@ErpAfterScanV4Activity.mExpressConfig!!.calcAmount && price != null) {
                            DecimalUtil.multiply(price, sku.currentQty)
                        } else {
                            if (DecimalUtil.greaterThanZero(sku.amount)) {
                                sku.amount
                            } else {
                                if (sku.orderInfo != null) {
                                    sku.orderInfo.amount
                                } else {
                                    sku.amount
                                }
                            }
                        }
                    } else {
                        if (DecimalUtil.greaterThanZero(sku.amount)) {
                            sku.amount
                        } else {
                            if (sku.orderInfo != null) {
                                sku.orderInfo.amount
                            } else {
                                sku.amount
                            }
                        }
                    }

                    it.defectiveQty = sku.defectiveQty
                    it.custom1Qty = sku.custom1Qty
                    it.custom2Qty = sku.custom2Qty
                    it.custom3Qty = sku.custom3Qty
                    it.custom4Qty = sku.custom4Qty
                    it.custom5Qty = sku.custom5Qty
                    it.custom6Qty = sku.custom6Qty
                    it.custom7Qty = sku.custom7Qty
                    it.custom8Qty = sku.custom8Qty
                    it.custom9Qty = sku.custom9Qty
                    it.custom10Qty = sku.custom10Qty

                    it.des = sku.des
                    // Zero or negative bin ids are sent as null.
                    it.buId = if (sku.buId == 0 || sku.buId < 0) null else sku.buId.toString()
                    it.defectiveBuId = if (sku.defectiveBuId == 0 || sku.defectiveBuId < 0) null else sku.defectiveBuId.toString()
                    it.create = sku.create

                    it.skuSns = sku.skuSns
                    it.packSns = sku.packSns
                    it.batchId = sku.batchId
                    // printId is the one-based position of the package in mPackts.
                    it.printId = index + 1

                    it.supplierId = sku.supplierId
                    it.supplierName = sku.supplierName
                    it.producedDate = sku.producedDate
                    it.expirationDate = sku.expirationDate

                    it.name = sku.name
                    it.combineSkuId = sku.combineSkuId
                    it.pic = sku.pic
                    it.propertiesValue = sku.propertiesValue
                    it.skuType = sku.skuType

                    it.LId = itemPack.afterSale.lId
                }

                sItems.add(item2)
            }

            // Attaches the collected lines, adds the package to the request and records its lId
            // for the lId check.
            item.run {
                items.addAll(sItems)
                req.items.add(item)
                if (StringUtil.isNotEmpty(itemPack.afterSale.lId)) mSkuSnLidList!!.add(itemPack.afterSale.lId)
            }

        }

        // The chosen shop is sent only when the packages carry no after-sale info.
        if (!hasAsInfo) {
            req.message.shopId = curShopId
        }
        // At least one item must have a positive received quantity. isConfirming has not been set
        // yet, so nothing needs undoing.
        if (skuCount == 0) {
            showToast("请扫描商品和数量")
            return
        }

        // 弹框提示
        if (StringUtil.isNotEmpty(alert) && hasAsInfo) {
            // The over-quantity alert needs confirming only when after-sale info is loaded. Cancel
            // leaves everything as it was.
            alert += "\n实退数超申请数, 是否确认收货？"
            DialogJst.sendConfrimMessage(
                this,
                alert,
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        changeExpInner(req)
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            changeExpInner(req)
        }
    }

    /**
     * Returns the lId of the first package that is not auto-judged and has one, or an empty
     * string. Auto-judged packages are skipped, and the try covers packages with missing parts.
     */
    private fun getTargetAsLid(): String {
        var targetAsLid = ""
        try {
            for (pack in this.mPackts) {
                val remark = pack.order.remark
                if (StringUtil.equals("系统自动判断", remark)) {
                    continue
                }
                if (StringUtil.isNotEmpty(targetAsLid)) {
                    break
                } else {
                    targetAsLid = pack.afterSale.lId
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return targetAsLid
    }

    /**
     * Before saving, may ask to overwrite the order's express number, or show the lId change
     * dialog, and then hands the request to commitInner.
     */
    private fun changeExpInner(reqInput: ExpressSaveGoodsReqBean){
        val fischExpressNo = mTvPromptMsg.text.toString().trim { it <= ' ' }
        // The prompt holds the typed express number only when the express lookup found nothing.
        // The label is stripped to get the number back.
        val orginExpressNo = fischExpressNo.replace("快递单号:","")
        // Confirming writes that number as the lId with the modify flag. Cancel sends nothing.
        if (StringUtil.isNotEmpty(orginExpressNo) && hasAsInfo) {
            DialogJst.sendConfrimMessage(
                this,
                "收货快递单号与售后单原快递单号不一致，是否确认覆盖快递单号信息为 $orginExpressNo",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        reqInput.message.lId = orginExpressNo
                        reqInput.message.isModifyLId = true
                        commitInner(reqInput)
                    }

                    override fun onCancel() {

                    }
                })
            return
        }
        
        if (mSkuSnLidList!!.isNotEmpty() ) {
            val list: MutableList<BinItem> = java.util.ArrayList<BinItem>()
            var expId = ""
            if (isSearchLid()) {
                expId = mEtExpressId.getText().toString()
            }
            // Each package lId that differs from the typed express number adds a pair (package
            // lId, express number) to the dialog.
            for (lid in mSkuSnLidList!!) {
                //sn 扫出的lid 与 快递面单中的lid不一致才 去修改lid
                val conditionA = StringUtil.isNotEmpty(expId) && !TextUtils.equals(expId, lid)
                if (conditionA) {
                    list.add(BinItem("", lid))
                    list.add(BinItem("", expId))
                }
            }
            if (list.isNotEmpty()) {
                // close only dismisses. confirm overwrites the lId with the typed express number,
                // and any other action saves without changing it.
                val dialog = LidChangeDialog(this)
                dialog.setBtnClickListener { action ->
                    if (TextUtils.equals(action, "close")) {
                        dialog.dismiss()
                    } else {
                        if (TextUtils.equals(action, "confirm")) {
                            //若不修改则不传递isModifyLid
                            reqInput.message.lId = expId
                            reqInput.message.isModifyLId = true
                        }
                        commitInner(reqInput)
                        dialog.dismiss()
                    }
                }
                dialog.show(list)
            }else{
                commitInner(reqInput)
            }
        }else{
            commitInner(reqInput)
        }
    }

    /**
     * Loads the scan config once at start. A non-zero code leaves mExpressConfig null, which
     * saveData treats as no amount calculation.
     */
    private fun getConfig() {
        JustRequestUtil.postWebapi(mBaseContext, "/webapi/afterSaleApi/scanning/init/config", object : DataListener<ExpressConfigRespBean>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<ExpressConfigRespBean>) {
                if (response.code == 0) {
                    mExpressConfig = response.data
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<ExpressConfigRespBean>) {
                DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                setFocusAndSetText(mEtExpressId, "")
            }
        })
    }

    /**
     * isConfirming is set while a save request is in flight. Every reply clears it, and a
     * confirm-dialog OK sets it again until the retried call answers.
     */
    fun commitInner(reqBean: ExpressSaveGoodsReqBean) {
        // Set before the request. Every reply clears it, except a confirm prompt that the operator
        // accepts, which resubmits through this method.
        isConfirming = true
        JustRequestUtil.postWebapi(mBaseContext, "/webapi/afterSaleApi/scanning/save/goods", BaseReqBean(reqBean), object : DataListener<ExpressSaveGoodsRespBean>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<ExpressSaveGoodsRespBean>) {
                playEnd()
                mTvPromptMsg.text = ""
                isConfirming = false
                if (response.code == 0) {
                    // On success the message is shown, then pictures are uploaded under the last
                    // as id, tags are printed and the screen reset. resetValue runs after the
                    // upload starts, so the picture list is read first.
                    if( response.data.success ){
                        //提示信息
                        if (StringUtil.isNotEmpty(response.msg)) {
                            showToast(response.msg)
                        } else {
                            if( response.data != null  && StringUtil.isNotEmpty(response.data.message) ){
                                showToast(response.data.message)
                            }
                        }
                        speak("确认收货成功")
                        uploadPics(response.data.lastAsId)
                        printSkuInfo(response.data.printData)
                        resetValue()
                    }else{
                        // For this message code the server wants confirmation. Confirming
                        // resubmits with isConfirm set, and other codes just show the message.
                        if(response.data.messageCode == 230628){
                            // 需要用户确认后再次提交
                            DialogJst.sendConfrimMessage(this@ErpAfterScanV4Activity, response.data.message, object : DialogJst.OnActionListener {
                                override fun onConfirm() {
                                            reqBean.isConfirm = true
                                            commitInner(reqBean)
                                }

                                override fun onCancel() {
                                            isConfirming = false
                                            setFocusAndSetText(mEtExpressId, "")
                                }
                            })
                        }else{
                            DialogJst.showError(this@ErpAfterScanV4Activity, response.data.message, 3 )
                        }
                    }
                } else {
                    DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                }
            }
            override fun onFailure(eventId: Int, response: BaseResponse<ExpressSaveGoodsRespBean>) {
                isConfirming = false
                DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
            }
        })
    }

    /**
     * Collects every non-null item of every package into one list.
     */
    private fun getPrintSkuInfo(): ArrayList<ExpressSearchRespBean.SkuItemBean>{
        val result: ArrayList<ExpressSearchRespBean.SkuItemBean> = arrayListOf()
        for( packet in mPackts ){
            packet.items?.forEach { i ->
                if(i!=null) result.add(i)           //ERP会有 item == null 的情况
            }
        }
        return result
    }

    /**
     * Does nothing for empty data or while the new tag printing switch is off. Otherwise it
     * requests print commands for the saved items and sends them to the printer.
     */
    private fun printSkuInfo(printData: List<ExpressSaveGoodsRespBean.PrintDataBean>? = null) {
        printData.let {
            if( it.isNullOrEmpty() ) return
            //勾选了售后-扫描售后完自动打印吊标
            val isNew =JustSP.get().getBoolean(SpConstant.AFTERSALE_BTH_PRINT_NEW)
            // Printing also needs either the scan-triggered print switch or a custom copy count.
            if(isNew){
                val customNum = JustSP.get().getString("aftersale_bthprint_custom_num")
                //勾选了扫描单据时自动打印吊牌
                if(JustSP.get().getBoolean(SpConstant.AFTERSALE_BTHPRINT_FLOW_AS) ||
                    //或填写了自定义数量
                    !StringUtil.isEmpty(customNum)) {
                    // Template, brand and model must all be set for the after-sale tag type.
                    // Otherwise the print settings are opened and nothing prints.
                    val ptId = JustSP.get().getString( QrSettingBean.getKeyTemplateId("售后-吊牌条码"))
                    val brandId = JustSP.get().getString( QrSettingBean.getKeyBrandId("售后-吊牌条码"))
                    val modelId = JustSP.get().getString( QrSettingBean.getKeyModelId("售后-吊牌条码"))
                    if(StringUtil.isEmpty(ptId)||StringUtil.isEmpty(brandId)||StringUtil.isEmpty(modelId)  ){
                        showLongToast("请配置售后打印模版")
                        RouterUtil.gotoPrintSetting(this)
                        return
                    }

                    val data = JSONObject()
                    data["ptId"] = StringUtil.toInt(ptId)
                    data["factoryId"] = StringUtil.toInt(brandId)
                    data["deviceId"] = modelId
                    data["copies"] = "1"
                    data["stype"] = "售后-吊牌条码"
                    val array = JSONArray()
                    for( temp in it) {
                        val o = JSONObject()
                        o["sku_id"] = temp.skuId
                        o["skuId"] = temp.skuId
                        o["i_id"] = temp.iId
                        o["as_id"] = temp.asId
                        // With scan-triggered printing the item qty is used. Otherwise an integer
                        // custom count replaces it, and a non-integer one falls back to the qty.
                        o["qty"] = (if( JustSP.get().getBoolean(SpConstant.AFTERSALE_BTHPRINT_FLOW_AS) ) temp.qty
                                    else if(StringUtil.isInt(customNum)) customNum
                                    else temp.qty)
                        o["i_id"] = temp.iId

                        array.add(o)
                    }
                    data["skuIds"] = array
                    val params: MutableList<Any> = LinkedList()
                    params.add(data.toJSONString())

                    // Posts the JSON parameters to the print command endpoint. An empty reply
                    // shows the server message or a default text.
                    JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true","GetPdaPrintCmd",  params,object : RequestCallBack<Any>() {
                        override fun onSuccess(data: Any?, msg: String?) {
                            if( data == null || StringUtil.isEmpty(data.toString() )  ){
                                showToast( if(StringUtil.isEmpty(msg)) "获取打印指令失败，请稍后再试" else msg)
                            }else {
                                // Each returned object carries a print command, decoded from
                                // Base64 when its IsBase64Data flag is set, and all commands are
                                // printed in one call.
                                val printdata = JSON.parseArray(data.toString())
                                val datas = ArrayList<String>()
                                for (i in 0 until printdata.size) {
                                    val obj = printdata.getJSONObject(i)
                                    var cmd = obj.getString("PrintCmd")
                                    val baseIsBase64 = StringUtil.getBooleanValue(obj, "IsBase64Data")
                                    if (baseIsBase64) {
                                        cmd = StringUtil.decodeBase64(cmd)
                                    }
                                    datas.add(cmd)
                                }
                                this@ErpAfterScanV4Activity.print(datas)
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            DialogJst.showError(this@ErpAfterScanV4Activity, msg, 3)
                        }
                    })
                }

            }
        }
    }

    /**
     * Opens the SKU list limited to the SKU ids in the packages. The result returns under request
     * 105.
     */
    private fun doSelectSku() {
        val data = Bundle()
        if (mPackts.size > 0) {
            val skuList: ArrayList<String> = ArrayList()
            mPackts.forEach { packet ->
                packet.items.forEach {
                    skuList.add(it.skuId)
                }
            }
            data.putStringArrayList("skuids", skuList)
        }
        data.putString("from", "afterscan")
        RouterUtil.startActivityForResult(this, "/mobile/skulist", data, 105)
    }

    /**
     * Opens the scanner. The scanned express number returns under request 7.
     */
    private fun doScanExp() {
        RouterUtil.gotoZxing(mBaseActivity, 7)
    }

    /**
     * Moves focus to the express field.
     */
    private fun doModifyExp() {
        setFocus(mEtExpressId)
    }

    /**
     * Loads the disabled actions and question types. Failures are ignored, leaving both as they
     * were.
     */
    private fun getDefaultSetting(){
        JustRequestUtil.post(this@ErpAfterScanV4Activity, "/app/wms/aftersale/scaning.aspx", "GetDefaultSetting", object : RequestCallBack<JSONObject>() {
            override fun onSuccess(result: JSONObject?, msg: String?) {
                if (result != null) {
                    if( result.containsKey("disabledAction")) {
                        val temp = result.getObject("disabledAction", Array<String>::class.java)
                        for (action in temp) {
                            if (action != null) {
                                disabledActionList.add(action)
                            }
                        }
                    }
                    // Replaces the question list with the server's. A missing key leaves whatever
                    // getObject returns for it.
                    asQuestionList = result.getObject("question", asQuestionList.javaClass)
                }
            }
            override fun onFailure(code: Int, msg: String) {}
        })

    }

    /**
     * Builds the search key menu. Choosing an entry sets mSearchType and its label and clears the
     * express field for the new key.
     */
    private fun showMenuPop(anchor: View) {
        val data = ArrayList<CommonPopItemBean>()
        data.add(CommonPopItemBean(CODE_L_ID, "快递单号"))
        data.add(CommonPopItemBean(CODE_MOBILE, "手机号"))
        data.add(CommonPopItemBean(CODE_RECEIVER_NAME, "收件人"))
        data.add(CommonPopItemBean(CODE_BUYER_ID, "买家账号"))
        data.add(CommonPopItemBean(CODE_SO_ID, "线上订单号"))
        data.add(CommonPopItemBean(CODE_O_ID, "内部订单号"))
        data.add(CommonPopItemBean(CODE_AS_ID, "售后单号"))
        // The international number key is offered only when the cross-border config flag is set.
        if (WmsConfig.getInstance().getConfig().IsCb)
            data.add(CommonPopItemBean(CODE_L_INTERNATIONAL_ID, "国际单号"))
        // The pop is created once and reused, while its data and listener are set again on every
        // opening.
        if (mMenuPop == null) {
            mMenuPop = CommonMenuPop(this, 1L, CODE_L_ID)
        }
        mMenuPop!!.setData(data)
        mMenuPop!!.setOnPopItemClickedListener(object : CommonMenuPop.onPopItemClickListener {
            override fun onPopItemClick(position: Int, id: Int, item: CommonPopItemBean) {
                mSearchType = id
                mTvKeyType.text = item.getTitle()
                setFocusAndSetText(mEtExpressId, "")
            }
        })
        mMenuPop!!.showAsDropDown(anchor)
    }

    /**
     * Shows the package action pop. One action resets the screen, the other opens the SKU list for
     * exchange goods under request 205.
     */
    private fun showOperatePop(anchor: View){
        if (mOperatePop == null) {
            mOperatePop = AsOpeartePop(this)
        }
        mOperatePop!!.setOnPopItemClickedListener(object : AsOpeartePop.onPopItemClickListener {
            override fun onPopItemClick(position: Int, id: Int) {
                when (id) {
                    17 ->  {//刷新
                        resetValue()
                        SoundUtil.getInstance().playEnd()
                    }
                    34 -> {//选择更多商品
                        // Exchange goods need an active package to go into, so the list is not
                        // opened without one.
                        if (mActiveExpressPackage == null) {
                            showToast("请选择售后单！")
                            return
                        }
                        val data = Bundle()
                        data.putString("from", "afterscan" )
                        RouterUtil.startActivityForResult(
                            this@ErpAfterScanV4Activity, "/mobile/skulist", data, 205)
                    }
                }
            }
        })
        mOperatePop!!.showTop(anchor)
    }

    /**
     * Clears all scan state, inputs, totals and pictures and returns to express number search. It
     * runs after a successful save and on the reset code.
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
        // Empty text makes showErrorMsg do nothing.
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
        // The weight input is shown again only if weight-to-quantity is on and per-scan counting
        // is off.
        mViewWeightInput.visibility = if(  JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY,false) && !isByEach) {
            View.VISIBLE
        } else {
            View.GONE
        }
        setFocusAndSetText(this.mEtExpressId, "")
        mAsId = ""
        // mAsId is cleared first so refreshAsId hides the picture area and drops the picked
        // pictures.
        refreshAsId()
        removePicView()
        mMenuPop?.reset()
        mTvQuestionType.text =""
        mQuestionIndex =0

        this.isScanSkuForAsInfo = false
    }

    /**
     * Handles results only when they are OK, dispatched by request code. Cancelled child screens
     * change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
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
                        // The scanned express number is written into the field and the editor
                        // action replayed, so onEditorAction runs the normal lookup.
                        mEtExpressId.onEditorAction(KeyEvent.KEYCODE_ENTER)
                    }
                }

                // chosen sku code
                33, 105->{
                    // A chosen SKU code is rescanned with isChooseSkuCode set, so loadSkuInfo does
                    // not ask for a code choice again.
                    if(data != null){
                        val code = data.getStringExtra("skuid")
                        if(StringUtil.isEmpty(code)) return
                        isChooseSkuCode = true
                        mEtSku.setText(code)
                        doSkuIdEnter()
                    }
                }

                // sku scanned for exchange
                205->{
                    // Goods picked for exchange are queried as exchange type and later go into the
                    // active package.
                    if(data != null) {
                        val code = data.getStringExtra("skuid")
                        mEtSku.setText(code)
                        if (!TextUtils.isEmpty(code)) {
                            loadSkuInfo(code!!, "换货")
                        }
                    }
                }

                // chosen question type
                201->
                {
                    // An out-of-range index keeps the previous choice.
                    var index = 0
                    data?.run {
                        index= getIntExtra("index",0)
                    }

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
                    // Writes the batch result into the item recorded by onBatchModify. batch_id is
                    // read twice and the second read is the value that stays.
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
                    refreshAsId()
                }

                // defective quantity
                401-> {
                    val sku = mCurModifySku
                    sku?:return
                    data?.run {
                        // A missing value gives defective 0.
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
                        // Each warehouse type in the returned list writes its quantity into the
                        // matching field of the item. Unknown types are skipped, and unparseable
                        // data changes nothing.
                        qtyStr = getStringExtra("qty_data")!!
                    }
                    var list:MutableList<WhQtyItem>? = null

                    try {
                        list = JSON.parseArray(qtyStr,WhQtyItem::class.java)
                    }catch (e:Throwable){
                        e.printStackTrace()
                    }
                    if(list.isNullOrEmpty()) return
                    for(item in list){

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
                    // Picked pictures join the upload list, each with its own preview view.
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
        // Uploads the picked pictures under the given as id. Nothing happens without an id or
        // pictures.
        if(asId == null || TextUtils.isEmpty(asId)) return

        if(mLocalMediaList.isEmpty()){
            return
        }

        // The presenter is created on first use, with this activity as its view.
        if(!::mPicPresenter.isInitialized){
            mPicPresenter = AfterSalePicPresenter(this)
        }

        val paths = getPicPathList()
        paths?.run {
            mPicPresenter!!.startUploadPics(asId, this)
        }

    }

    /**
     * Paths of the picked pictures in pick order.
     */
    private fun getPicPathList(): ArrayList<String> {
        val paths = ArrayList<String>()
        for(media in mLocalMediaList){
            paths.add(media.path)
        }
        return paths
    }

    /**
     * Adds a thumbnail with preview and delete to the picture area and counts it. At PIC_LIMIT the
     * add button's parent is hidden.
     */
    private fun addPicItem(media: LocalMedia) {
        val view = (layoutInflater.inflate(R.layout.item_add_pic, null) as ViewGroup).run {
            val ivPic = findViewById<ImageView>(R.id.iv_goods)

            // 点击查看大图
            ivPic.setTag(R.layout.item_add_pic, media)
            // Tapping a thumbnail previews all picked pictures starting from this one.
            ivPic.setOnClickListener { view ->
                (view.getTag(R.layout.item_add_pic) as LocalMedia).run {
                    PictureSelector.create(this@ErpAfterScanV4Activity).externalPicturePreview(
                            mLocalMediaList.indexOf(this), mLocalMediaList, 0
                    )
                }
            }
            Glide.with(this@ErpAfterScanV4Activity)
                    .load(media.path) //相册中拿到的图片地址，拍照后的 获取 getCompressPath
                    .into(ivPic)

            // The delete button carries its media, so deleting removes the right entry from the
            // list. It is also stored for removePicView.
            findViewById<View>(R.id.iv_delete).run {
                tag = media
                setOnClickListener {
                    try {
                        // Removing a picture shows the add button again and drops the media from
                        // the upload list when present.
                        mLayoutPic.removeView(it.parent as View)
                        mPicCount--
                        // 再次显示添加图片按钮
                        if ((mBtnAddPic.parent as View).visibility == View.GONE) {
                            (mBtnAddPic.parent as View).visibility = View.VISIBLE
                        }
                        val tagMedia = it.tag as LocalMedia
                        //可能未处理过删除前加载的图片
                        if (mLocalMediaList.contains(tagMedia)) {
                            mLocalMediaList.remove(tagMedia)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                mPicDeleteBtn.add(this)
            }
            tag = "pic"
            this
        }
        mLayoutPic.addView(view)
        mPicCount++
        // 图片达到最大值，隐藏添加图片按钮
        if (mPicCount == PIC_LIMIT) {
            (mBtnAddPic.parent as View).visibility = View.GONE
        }
    }

    /**
     * The upload loop's start, progress and end callbacks show, update and hide a loading dialog.
     */
    override fun onUploadLoopStart() {
        showLoading("开始上传")
    }

    override fun onShowTip(desc: String) {
        updateLoadingMsg(desc)
    }

    /**
     * The picked pictures are cleared whether or not the upload succeeded.
     */
    override fun onUploadLoopComplete(success: Boolean) {
        hideLoading()
        mLocalMediaList.clear()
    }

    /**
     * 清除控件
     */
    private fun removePicView() {
        // Clicks each stored delete button so views and the list are cleared through the normal
        // delete path, then resets the count.
        mPicDeleteBtn?.forEach {
            it?.performClick()
        }
        mPicDeleteBtn.clear()
        mPicCount = 0
    }

    override fun pageName(): String {
        return "售后扫描V4"
    }

    /**
     * Whether the current search key is the express number.
     */
    private fun isSearchLid(): Boolean {
        return mSearchType == CODE_L_ID
    }

    /**
     * Speech results fill the remark field and are reported as an event. Errors are ignored.
     */
    private fun setUpIat() {
        mIatUtil = IatUtil(this, object : IatUtil.OnIatResult {
            override fun onResult(result: String) {
                mEtBackUp.setText(result)
                UMengEvent.xunfeiOcr("售后扫描")
            }

            override fun onError(tip: String) {

            }
        })
    }

    /**
     * 加载仓信息
     *
     * 类型以 customize 开头的仓为自定义仓
     */
    private fun loadWhList() {
        // Checks the enabled warehouses. Any warehouse type starting with customize sets
        // hasCustomWh, and failures leave it false.
        JustRequestUtil.post(
                applicationContext,
                "/app/wms/ToPack/ToBin.aspx",
                "GetEanbledWarehouses",
                object : RequestCallBack<ArrayList<WhInfoWarehouse>>() {
                    override fun onFailure(code: Int, msg: String?) {

                    }

                    override fun onSuccess(list: ArrayList<WhInfoWarehouse>?, msg: String?) {
                        if (!CommonUtil.isEmptyList(list) && list != null) {
                            for (whInfo in list) {
                                if (StringUtil.isNotEmpty(whInfo.WhType) && whInfo.WhType.startsWith("customize")) {
                                    hasCustomWh = true
                                }
                            }
                        }
                    }
                })
    }

    // ******************************* 显示提示窗 ************************************************

    private fun showLoading(msg: String) {
        // The loading helpers post to the UI thread and create the dialog once, not cancellable by
        // touching outside.
        runOnUiThread {
            if (mPd == null) {
                mPd = ProgressDialog(this).apply {
                    setOnDismissListener {

                    }
                    setCanceledOnTouchOutside(false)
                }
            }
            mPd!!.setMessage(msg)
            if (!mPd!!.isShowing) {
                mPd!!.show()
            }
        }
    }

    private fun updateLoadingMsg(msg: String?) {
        runOnUiThread {
            if (mPd != null) {
                mPd!!.setMessage(msg)
            }
        }
    }

    private fun hideLoading() {
        runOnUiThread {
            if (mPd != null) {
                mPd!!.dismiss()
            }
        }
    }

    /**
     * Supplies this activity to the picture presenter through IUploadPicView.
     */
    override fun getContext(): ErpBaseActivity = this@ErpAfterScanV4Activity

    /**
     * Returns the owner company id. A comma-separated value yields its second part, e.g. 100,200
     * gives 200.
     */
    private fun getRealCoId(): String {
        var coId = AppConfig.getMapVal("owner_co_id")
        if (coId.contains(",")) {
            coId = AppConfig.getMapVal("owner_co_id").split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        } else {
            coId = AppConfig.getMapVal("owner_co_id")
        }
        return coId
    }

    /**
     * Required by the base class. Nothing happens here.
     */
    override fun onNext() {
    }
}
