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

class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {

    private val TAG = "AFTER_SCAN_EACH"
    private val CODE_L_ID = 1
    private val CODE_MOBILE = 2
    private val CODE_RECEIVER_NAME = 3
    private val CODE_BUYER_ID = 4
    private val CODE_SO_ID = 5
    private val CODE_O_ID = 6
    private val CODE_L_INTERNATIONAL_ID = 7
    private val CODE_AS_ID = 8

    private val PIC_LIMIT = 9

    /**
     * This holds one of the CODE_* key types above and starts as CODE_L_ID (1). Each code from 1
     * to 8 must stay distinct so that the key types can be told apart.
     */
    private var mSearchType = CODE_L_ID

    private val CODE_REST = "__RESET__"

    //  售后类型
    private var asQuestionList = arrayOf<String>()

    private var mSkuSnLidList = arrayListOf<String>()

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
    private var isConfirming = false

    private var mSkuItemIndex = 0

    private var mPicCount = 0
    private var mAdapter: AfterScanV4Adapter? = null
    private lateinit var mTvQuestionType: TextView
    private var mQuestionIndex = 0
    private var mOperatePop: AsOpeartePop? = null
    private var mPackIndex = 0
    private var isScanSkuForAsInfo = false

    private lateinit var mTvKeyType: TextView

    private var isChooseSkuCode = false
    private var combineSubSkuIndex = 0
    var isShowTop = false
    private var mExpressConfig: ExpressConfigRespBean? = null
    private var mAsId: String = ""

    var hasAsInfo = false


    private lateinit var mIatUtil: IatUtil

    private var mLocalMediaList = ArrayList<LocalMedia>()
    private var mSkuItem: ExpressSearchRespBean.SkuItemBean? = null
    private var mCurModifySku: ExpressSearchRespBean.SkuItemBean? = null
    private var mActiveExpressSku: ExpressSearchRespBean.SkuItemBean? = null
    private var mActiveExpressPackage: ExpressSearchRespBean? = null
    var mPicPickHelper: PictureSelectorHelper? = null
    private var mPd: ProgressDialog? = null
    private var combineTips = ""
    private var cpSkuTs: Long = 0L
    private var curShopId = ""
    private var curShopName = ""
    private var hasShopInfoWithAs = false
    private var hasCustomWh = false
    private var mSkuSnList = arrayListOf<String>()
    private var mPackts = arrayListOf<ExpressSearchRespBean>()
    private var mPicDeleteBtn: ArrayList<View> = ArrayList<View>()
    /**
     * The order matters. The layout must be set before initView looks up views, and initView must
     * run before initListener and initData. Those later steps reach lateinit view fields, and
     * reading one before it is assigned throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_after_scan_v3)
        // EventBus keeps a reference to this activity from here until it is unregistered.
        EventBus.getDefault().register(this)
        initView()
        initListener()
        initData()
        bindPrintSearvice()
    }

    /**
     * This returns the fixed TAG value "AFTER_SCAN_EACH", so changing TAG changes what callers of
     * this method receive.
     */
    override fun getEachTag(): String {
        return TAG
    }

    private fun initView() {
        mBtnSelectSku = findViewById(R.id.goods_select_btn)
        mBtnScanExp = findViewById(R.id.exp_scan)
        mBtnModifyExp = findViewById(R.id.exp_modify)
        mBtnSetting = findViewById(R.id.top_right_setting)
        // The settings button is made visible here whatever visibility the layout gives it.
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
        // The image recognition setting is read only once, when the views are set up. A later
        // change to it shows up only when this activity is created again.
        mIvCamera.visibility= if(_WMSSetting.AppImageRecognition) View.VISIBLE else View.GONE
        // The image is replaced so the top home button shows a camera icon instead of its layout
        // image.
        mIvCamera.setImageDrawable(resources.getDrawable(R.drawable.ic_camera_white_path))
        // Long press opens the similar-SKU list of the last photo search
        mIvCamera.setOnLongClickListener {
            val similarEntityMap = PhotoSearchHelper.getInstance(this@ErpAfterScanV4Activity).similarEntityMap
            // A null map and an empty map are handled the same way: the user is told to take a
            // photo first, and no screen is opened.
            if (similarEntityMap != null && !similarEntityMap.isEmpty()) {
                PhotoSearchHelper.getInstance(this@ErpAfterScanV4Activity).gotoSimilarSkuListActivity()
            } else {
                ToastUtil.getInstance().showToast("无图片数据，请先拍照")
            }
            // Returning true consumes the long press, so the button's ordinary click does not also
            // fire after a long press.
            true
        }


        // This runs after every findViewById above, so all view fields are assigned by the time
        // the list is set up.
        initAsList()
    }

}
