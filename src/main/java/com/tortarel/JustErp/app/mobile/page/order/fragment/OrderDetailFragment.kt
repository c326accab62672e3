/*
 * Shows one order's details and lets the user edit fields and run order actions against the
 * server. loadData posts the detail request; handleLoadData copies the JSON into mOrderInfo and
 * mItemList, and setView renders them. getOrderActions fills mActionBean, which decides which edit
 * icons are shown. Edits go through post(), which sends a payload built by getParameterData; most
 * actions call loadData again on success. Picked photos are uploaded one by one to the signed
 * storage host and then saved against the order, and EventBus messages handled in eventCallback
 * bring presenter results back into the page.
 */
package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.dialog.RemarkEditDialog
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PayItemsSubPresent
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PermissionPresent
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.ItemListView
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.OrderInfoSelectCancleReasonView3
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.OrderInfoSelectFunctionView
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.SelectAddressView
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.NavInfo
import com.tortarel.JustErp.lib.logic.model.OssSignBean
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper
import com.luck.picture.lib.entity.LocalMedia
import java.util.LinkedList
import okhttp3.MediaType
import org.greenrobot.eventbus.EventBus
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderCenterItemAdapter
import com.tortarel.JustErp.app.mobile.view.datepicker.TextUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import android.view.Gravity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.HandworkPlaceOrderActivity
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.PayAmountModifyEvent
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import java.io.Serializable
import java.util.ArrayList
import com.tortarel.JustErp.app.mobile.JstSearchListActivity
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.HandworkPayOrderActivity
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.FinancialForceAuditRespBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.luck.picture.lib.PictureSelector
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderOperationInfoAdapter
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderPayItemsAdapter
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OperationInfoBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderPayItemsBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderWareHouseBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore
import com.tortarel.JustErp.lib.utils.model.CheckPicResultModel
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException

/**
 * Serves as the click listener for every edit icon and image slot it registers. It also receives
 * the reason chosen in CancelReasonWindow and forwards it to PostcancleOrder together with the
 * server order id.
 */
class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener, CancelReasonWindow.OnCancelReasonSelectedListener {
    companion object {
        /**
         * Stores the id as a String under "o_id". initData parses it back to an Int, so the caller
         * must pass the numeric internal order id as text.
         */
        fun newInstance(oid: String): OrderDetailFragment{
            val bundle = Bundle();
            bundle.putString("o_id",oid)
            val fragment = OrderDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mRootView:View
    private var mPd:ProgressDialog? = null
    /**
     * Server copy of the order id, taken from the detail response in handleLoadData. It stays
     * empty until the first load succeeds. Cancel, exception, pay, check and revert actions send
     * this value, while detail, image and phone requests send the numeric o_id below.
     */
    private var o_Id:String = ""//订单id 标记（平台的单号）
    /**
     * Numeric id parsed from the fragment arguments. It is 0 when no argument was given, and it
     * drives the detail request, the order actions query and the image calls.
     */
    private var o_id:Int = 0
    /**
     * Stays null until getOrderActions succeeds. While it is null, isEditEnableByCode returns
     * false for every code, so all edit icons stay hidden.
     */
    private var mActionBean: OrderActionBean? = null
    /**
     * type and remark are read from mSelectException just before the cancel or exception request
     * and sent as its second and third arguments.
     */
    private var type:String = ""
    private var remark:String = ""
    /**
     * Cleared and refilled on each detail load. The same list instance is assigned to
     * mOrderInfo.items and handed to the item adapter in setView.
     */
    private var mItemList: MutableList<AllOrderSkuInfo> = mutableListOf()
    /**
     * One instance is reused across reloads. handleLoadData overwrites the fields it reads, and
     * fields it never sets, such as wms_co_id, keep whatever the warehouse picker last put there.
     */
    private var mOrderInfo: AllOrderInfoChildBean = AllOrderInfoChildBean()
    private lateinit var payDateText:TextView
    private lateinit var progressLayout:View//订单详情进度条布局
    private lateinit var progressTipText:TextView//显示进度
    /**
     * Shared argument list for several action requests. Each action clears it and refills it
     * before posting.
     */
    private var lv:MutableList<Any> = LinkedList()

    private var cancelReasonWindow: CancelReasonWindow? = null

    /**
     * Queue of pictures picked but not yet uploaded. uploadPic2Oss removes one from the front on
     * each step until the queue is empty.
     */
    private var mMediaList: MutableList<LocalMedia> = mutableListOf()
    /**
     * Images that uploaded successfully in the current batch. This list becomes the payload of
     * AddOrderImgs and is cleared when a new picker result arrives.
     */
    private var mImageList: MutableList<AllOrderInfoChildBean.ImageInfo.Image> = mutableListOf()
    /**
     * Warehouse choices cached after the first successful fetch, so later taps on the warehouse
     * icon open the picker without another request.
     */
    private var mWareHouseList: MutableList<NavInfo> = mutableListOf()
    // 拍照上传工具类
    private var mPicPickHelper: PictureSelectorHelper? = null
    /**
     * Upload signature fetched by prepareUpload. It must be set before uploadPic2Oss runs, because
     * every form field and the target host come from it.
     */
    private lateinit var mOssSignBean: OssSignBean
    /**
     * Size of the batch when uploading starts; it is used to show which picture of the batch is
     * being uploaded.
     */
    private var totalPicCount: Int = 0   // 上传的总条数
    private var order_state:String? = null//订单的状态
    /**
     * province, city and district come from the detail response or from the address picker.
     * getParameterData sends them on every save, changed or not.
     */
    private var province:String? = null//地址provice
    private var city:String? = null
    private var district:String? = null

    /**
     * Raw detail response kept for startUpdate, which passes it to the edit screen. It is
     * lateinit, so startUpdate needs a detail load to have succeeded first.
     */
    private lateinit var orderInfoJson: JSONObject

    private lateinit var mPopupWindow: PopupWindow
    private lateinit var selectAddressView: SelectAddressView

    /**
     * Created in onCreateView before loadData. It parses distributor data, resolves the order type
     * text, requests operation info and handles permission checks and the supplier result.
     */
    private lateinit var orderDeailPresent: PermissionPresent<Activity>
    private var mRemarkDialog: RemarkEditDialog? = null
    private lateinit var mSelectException: OrderInfoSelectCancleReasonView3
    private lateinit var mSelectFuntion: OrderInfoSelectFunctionView
    private lateinit var menuPop: LinearLayout
    private lateinit var lvPayItems: ItemListView
    private lateinit var operaInfoList: ItemListView
    private lateinit var mItems: ListView

    private lateinit var anormaleInfoText: TextView
    private lateinit var anormaleText: TextView
    private lateinit var mBuyer_message: TextView
    private lateinit var mChecked_price: TextView
    private lateinit var mDate: TextView
    private lateinit var mFreightPriceCurrency: TextView
    private lateinit var mIoid: TextView
    private lateinit var mL_id: TextView
    private lateinit var mLogistics_company: TextView
    private lateinit var mNumber2: TextView
    private lateinit var mPay_amount: TextView
    private lateinit var mPay_price: TextView
    private lateinit var mPrivilege_price: TextView
    private lateinit var mReceiver_city: TextView
    private lateinit var mReceiver_phone_en: TextView
    private lateinit var mRemark: TextView
    private lateinit var mShopName: TextView
    private lateinit var mShop_buyer_id_en: TextView
    private lateinit var mShop_buyer_payno: TextView
    private lateinit var mSoid: TextView
    private lateinit var mStatus: TextView
    private lateinit var mTVDistributor: TextView
    private lateinit var mTVDistributorSupplier: TextView
    private lateinit var mTVDistributorType: TextView
    private lateinit var mTotalWeight: TextView
    private lateinit var mTotal_price: TextView
    private lateinit var mTvOfflineRemark: TextView
    private lateinit var mTvReceiverZip: TextView
    private lateinit var mTvWarehouseName: TextView

    private lateinit var mFreight_price: EditText
    private lateinit var mReceiver_address: EditText
    private lateinit var mReceiver_mobile_en: EditText
    private lateinit var mReceiver_name_en: EditText

    private lateinit var mFreightModifyBtn: View
    private lateinit var mFlImageClose1: FrameLayout
    private lateinit var mFlImageClose2: FrameLayout
    private lateinit var mFlImageClose3: FrameLayout
    private lateinit var mIvImage1: ImageView
    private lateinit var mIvImage2: ImageView
    private lateinit var mIvImage3: ImageView
    private lateinit var mIvImageAdd: ImageView
    private lateinit var mIvLidEdit: ImageView
    private lateinit var mIvOfflineRemark: ImageView
    private lateinit var mIvReceiverAddress: ImageView
    private lateinit var mIvReceiverMobile: ImageView
    private lateinit var mIvReceiverName: ImageView
    private lateinit var mIvRemarkEdit: ImageView
    private lateinit var mIvWarehouseEdit: ImageView
    private lateinit var mLLDistributor: LinearLayout
    private lateinit var mLLDistributorSupplier: LinearLayout
    private lateinit var mLLDistributorType: LinearLayout
    private lateinit var mLlImageUpload: LinearLayout
    private lateinit var mRlImage1: RelativeLayout
    private lateinit var mRlImage2: RelativeLayout
    private lateinit var mRlImage3: RelativeLayout

    /**
     * Request codes for startActivityForResult. onActivityResult tells the results apart by these
     * values, by the literal 100 used for the supplier picker and by the picture picker's 188.
     */
    private val HANDWORK_ORDER_PAY_CODE = 1
    private val EXPRESS_CHOOSE = 103
    private val OFFLINE_REMARK_LIST = 104
    private val GET_SHIPPING_WAREHOUSE = 105
    /**
     * Content type given to each picture file part in the multipart upload form.
     */
    private val FILE_TYPE: MediaType? = MediaType.parse("application/octet-stream")

    /**
     * The order of the steps matters. initView must bind the views before setOnClickListener, and
     * the presenter must exist before loadData, which calls it at once. setView, reached from the
     * detail response handler, reads payDateText, which is bound just after loadData is called.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_order_detail,container,false)
        EventBus.getDefault().register(this)
        initData()
        initView()
        orderDeailPresent = PayItemsSubPresent(activity) as PermissionPresent<Activity>
        loadData()//数据
        setOnClickListener()
        payDateText = mRootView.findViewById(R.id.tv_date_pay)
        // Moves the initial focus onto the top text view rather than one of the edit fields.
        val tvTop = mRootView.findViewById<TextView>(R.id.tv_top)
        tvTop.isFocusable = true
        tvTop.isFocusableInTouchMode = true
        tvTop.requestFocus()
        return mRootView
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // 获取activity 对应 activity 的参数
        val args = arguments

        // When the arguments or the "o_id" entry are missing, the string "0" is parsed, so o_id
        // becomes 0.
        o_id =StringUtil.toInt(args?.run {
                    getString("o_id")
                } ?:"0")

        // 图片选择工具类初始化
        mPicPickHelper = PictureSelectorHelper.getInstance()
        // The picker helper is bound to the host activity here; the image add button later opens
        // it through choosePic.
        mPicPickHelper?.init(activity)
    }


    /**
     * Binds every view used later, so it must run before setView, handleEditShow or any listener
     * registration touches them.
     */
    private fun initView() {
        mIvRemarkEdit = mRootView.findViewById(R.id.iv_edit)
        anormaleText = mRootView.findViewById(R.id.erp_ordercenter_info_question_type)
        anormaleInfoText = mRootView.findViewById(R.id.erp_ordercenter_info_question_info)
        mStatus = mRootView.findViewById(R.id.erp_ordercenter_info_status)
        mSoid = mRootView.findViewById(R.id.erp_ordercenter_info_soid)
        mIoid = mRootView.findViewById(R.id.erp_ordercenter_info_ioid)
        mDate = mRootView.findViewById(R.id.erp_ordercenter_info_order_date)
        mShopName = mRootView.findViewById(R.id.erp_ordercenter_info_shop_name)
        mShop_buyer_id_en =
            mRootView.findViewById(R.id.erp_ordercenter_info_shop_buyer_id_en)
        mShop_buyer_payno =
            mRootView.findViewById(R.id.erp_ordercenter_info_shop_buye_payno)
        mPay_amount = mRootView.findViewById(R.id.erp_ordercenter_info_pay_amount)
        mRemark = mRootView.findViewById(R.id.erp_ordercenter_info_remark)
        mLogistics_company =
            mRootView.findViewById(R.id.erp_ordercenter_info_logistics_company)
        mL_id = mRootView.findViewById(R.id.erp_ordercenter_info_l_id)
        mReceiver_name_en =
            mRootView.findViewById(R.id.erp_ordercenter_info_receiver_name_en)
        mReceiver_mobile_en =
            mRootView.findViewById(R.id.erp_ordercenter_info_receiver_mobile_en)
        mReceiver_phone_en =
            mRootView.findViewById(R.id.erp_ordercenter_info_receiver_phone_en)
        mReceiver_city = mRootView.findViewById(R.id.erp_ordercenter_info_receiver_city)
        mReceiver_address =
            mRootView.findViewById(R.id.erp_ordercenter_info_receiver_address)
        mTvReceiverZip = mRootView.findViewById(R.id.erp_ordercenter_info_receiver_zip)
        mBuyer_message = mRootView.findViewById(R.id.erp_ordercenter_info_buyer_message)
        mItems = mRootView.findViewById(R.id.erp_ordercenter_info_items)
        mTotal_price =
            mRootView.findViewById(R.id.erp_ordercenter_info_total_price)
        mTotalWeight =
            mRootView.findViewById(R.id.erp_ordercenter_info_totalWeight)
        mPrivilege_price =
            mRootView.findViewById(R.id.erp_ordercenter_info_privilege_price)
        mFreightPriceCurrency = mRootView.findViewById(R.id.freight_price_currency)
        mFreight_price =
            mRootView.findViewById(R.id.erp_ordercenter_info_freight_price)
        mPay_price =
            mRootView.findViewById(R.id.erp_ordercenter_info_pay_price)
        mChecked_price =
            mRootView.findViewById(R.id.erp_ordercenter_info_checked_price)
        mNumber2 = mRootView.findViewById(R.id.erp_ordercenter_info_number2)
        selectAddressView = mRootView.findViewById(R.id.select_address_view)

        //分销
        mLLDistributorType = mRootView.findViewById(R.id.llDistributorType)
        mTVDistributorType = mRootView.findViewById(R.id.erp_ordercenter_info_orderType)
        mLLDistributorSupplier = mRootView.findViewById(R.id.llDistributorSupplier)
        mTVDistributorSupplier = mRootView.findViewById(R.id.erp_ordercenter_info_supplier)
        mLLDistributor = mRootView.findViewById(R.id.llDistributor)
        mTVDistributor = mRootView.findViewById(R.id.erp_ordercenter_info_distributor)

        operaInfoList = mRootView.findViewById(R.id.erp_ordercenter_info_operation)
        lvPayItems = mRootView.findViewById(R.id.payItems)

        mIvLidEdit = mRootView.findViewById(R.id.iv_l_id_edit)
        mTvOfflineRemark = mRootView.findViewById(R.id.tv_offline_remark)
        mIvOfflineRemark = mRootView.findViewById(R.id.iv_offline_remark)

        mFreightModifyBtn = mRootView.findViewById(R.id.freight_price_modify)
        // Only the freight button gets its click listener here; the other icons are registered in
        // setOnClickListener.
        mFreightModifyBtn.setOnClickListener(this)

        mIvReceiverName = mRootView.findViewById(R.id.erp_ordercenter_info_receiver_name_image)
        mIvReceiverMobile = mRootView.findViewById(R.id.erp_ordercenter_info_receiver_mobile_image)
        mIvReceiverAddress = mRootView.findViewById(R.id.erp_ordercenter_info_receiver_edit)

        mLlImageUpload = mRootView.findViewById(R.id.ll_image_upload_container)
        mIvImageAdd = mRootView.findViewById(R.id.iv_image_upload_add)
        mIvImage1 = mRootView.findViewById(R.id.iv_image_upload_1)
        mIvImage2 = mRootView.findViewById(R.id.iv_image_upload_2)
        mIvImage3 = mRootView.findViewById(R.id.iv_image_upload_3)
        mRlImage1 = mRootView.findViewById(R.id.rl_image_upload_1)
        mRlImage2 = mRootView.findViewById(R.id.rl_image_upload_2)
        mRlImage3 = mRootView.findViewById(R.id.rl_image_upload_3)
        mFlImageClose1 = mRootView.findViewById(R.id.fl_image_close_1)
        mFlImageClose2 = mRootView.findViewById(R.id.fl_image_close_2)
        mFlImageClose3 = mRootView.findViewById(R.id.fl_image_close_3)

        progressLayout = mRootView.findViewById(R.id.layout_progerss)
        progressTipText = mRootView.findViewById(R.id.tv_tip_progress)
        // Every touch on the progress overlay goes to onProgressTouch, whose return value decides
        // whether the touch is consumed.
        progressLayout.setOnTouchListener { view, event -> onProgressTouch(view, event) }

        mTvWarehouseName = mRootView.findViewById(R.id.tv_warehouse_name)
        mIvWarehouseEdit = mRootView.findViewById(R.id.iv_warehouse_edit)

    }

    // Fills the order detail views from the current order data.
    private fun setView() {
        // Reads only mOrderInfo and mItemList, so handleLoadData must have filled them first.
        mStatus.setText(mOrderInfo.status_text)
        mSoid.setText(mOrderInfo.so_id)
        mIoid.setText(mOrderInfo.o_id)

        mDate.setText(mOrderInfo.order_date)
        mShopName.setText(mOrderInfo.shop_name)
        mShop_buyer_payno.setText(mOrderInfo.outer_pay_id)
        mShop_buyer_id_en.setText(mOrderInfo.shop_buyer_id)
        mRemark.setText(mOrderInfo.remark)
        mLogistics_company.setText(mOrderInfo.logistics_company)
        mL_id.setText(mOrderInfo.l_id)
        mReceiver_name_en.setText(mOrderInfo.receiver_name)
        mReceiver_mobile_en.setText(mOrderInfo.receiver_mobile)
        mReceiver_phone_en.setText(mOrderInfo.receiver_phone)
        mReceiver_city.setText(mOrderInfo.receiver_city)
        mReceiver_address.setText(mOrderInfo.receiver_address)
        mTvReceiverZip.setText(mOrderInfo.receiver_zip)
        mBuyer_message.setText(mOrderInfo.buyer_message)
        payDateText.setText(mOrderInfo.pay_date)
        mTvOfflineRemark.setText(mOrderInfo.node)
        mTvWarehouseName.setText(mOrderInfo.wms_co_name)
        // With no currency code, amounts use CurrencyUtil's default format and symbol. With a code
        // such as "USD" and a pay_amount of 12.5, the text is "USD" followed by
        // getStandardPrice("12.5"). The freight field gets only the number, because its symbol
        // sits in a separate view and getParameterData compares that field's text with the stored
        // freight.
        if (StringUtil.isEmpty(mOrderInfo.currency)) {
            mPay_amount.setText(CurrencyUtil.getCurrencyFormat("" + mOrderInfo.pay_amount))
            mTotal_price.setText(CurrencyUtil.getCurrencyFormat("" + mOrderInfo.amount))
            mPrivilege_price.setText("-" + CurrencyUtil.getCurrencyFormat("" + mOrderInfo.free_amount))
            mFreightPriceCurrency.setText(CurrencyUtil.getCurrencySymbol())
            mFreight_price.setText("" + mOrderInfo.freight)
            mPay_price.setText(CurrencyUtil.getCurrencyFormat("" + mOrderInfo.pay_amount))
            mChecked_price.setText(CurrencyUtil.getCurrencyFormat("" + mOrderInfo.paid_amount))
        } else {
            mPay_amount.setText(mOrderInfo.currency + "" + CurrencyUtil.getStandardPrice(mOrderInfo.pay_amount.toString() + ""))
            mTotal_price.setText(mOrderInfo.currency + "" + CurrencyUtil.getStandardPrice(mOrderInfo.amount.toString() + ""))
            mPrivilege_price.setText("-" + mOrderInfo.currency + "" + CurrencyUtil.getStandardPrice(mOrderInfo.free_amount.toString() + ""))
            mFreightPriceCurrency.setText(mOrderInfo.currency)
            mFreight_price.setText(CurrencyUtil.getStandardPrice(mOrderInfo.freight.toString() + ""))
            mPay_price.setText(mOrderInfo.currency + "" + CurrencyUtil.getStandardPrice(mOrderInfo.pay_amount.toString() + ""))
            mChecked_price.setText(mOrderInfo.currency + "" + CurrencyUtil.getStandardPrice(mOrderInfo.paid_amount.toString() + ""))
        }

        // Editing the freight is offered only while the status is WaitConfirm, WaitPay or
        // Question; every other status hides the button.
        if (!StringUtil.equals(mOrderInfo.status, "WaitConfirm") && !StringUtil.equals(mOrderInfo.status, "WaitPay") && !StringUtil.equals(mOrderInfo.status, "Question")) {
            mFreightModifyBtn.visibility = View.GONE//屏蔽修改运费
        } else {
            mFreightModifyBtn.visibility = View.VISIBLE
        }

        mItems.adapter = OrderCenterItemAdapter(activity, mItemList, mOrderInfo.currency)
        // Sums quantity and weight over all lines. For example, lines with qty 2 and 3 show "x5",
        // and each line's weight share comes from OrderCenterItemAdapter.getWeights(weight, qty).
        var totalWeight = 0f
        val count = mItemList.size
        var totalQty = 0
        for (index in 0 until count) {
            val curQty = mItemList[index].qty
            totalQty += curQty
            totalWeight += OrderCenterItemAdapter.getWeights(mItemList[index].weight, curQty)
        }

        mTotalWeight.setText(OrderCenterItemAdapter.getTotalWeights(totalWeight) + " " + WmsConfig.getInstance().config.weightName)

        val size = mItemList.size
        mNumber2.setText("x$totalQty")

        //判断订单类型并进行显示
        orderDeailPresent!!.dealOrderType(mOrderInfo.type)
        if (TextUtil.isEmpty(orderDeailPresent!!.orderType)) {
            mLLDistributorType.visibility = View.GONE
        } else {
            mLLDistributorType.visibility = View.VISIBLE
            mTVDistributorType.text = orderDeailPresent!!.orderType
        }

        //判断供应商并进行显示
        if (TextUtil.isEmpty(mOrderInfo.drp_co_id_to)) {
            mLLDistributorSupplier.visibility = View.GONE
        } else {
            mLLDistributorSupplier.visibility = View.VISIBLE
            mTVDistributorSupplier.text = mOrderInfo.drp_co_id_to
        }
        //判断分销商并进行显示
        if (TextUtil.isEmpty(mOrderInfo.drp_co_id_from)) {
            mLLDistributor.visibility = View.GONE
        } else {
            mLLDistributor.visibility = View.VISIBLE
            mTVDistributor.text = mOrderInfo.drp_co_id_from
        }

        // Runs last because both calls depend on state filled in earlier. handleEditShow is also
        // called when the actions response arrives, so the icons come out right whichever of the
        // two requests finishes last.
        initUploadImage()
        handleEditShow()
    }

    /**
     * Shows up to three image slots. With 0 images all slots are hidden and the add button is
     * shown; 1 image fills slot one; 2 images fill slots one and two; 3 or more fill all three and
     * hide the add button, and images past the third are not drawn.
     */
    private fun initUploadImage() {
        mLlImageUpload!!.setVisibility(View.VISIBLE)
        if (mOrderInfo!!.image_info?.images == null || mOrderInfo!!.image_info?.images?.isEmpty() == true) {
            mRlImage1!!.setVisibility(View.GONE)
            mRlImage2!!.setVisibility(View.GONE)
            mRlImage3!!.setVisibility(View.GONE)
            mIvImageAdd!!.setVisibility(View.VISIBLE)
        } else if (mOrderInfo!!.image_info!!.images!!.size == 1) {
            mRlImage1!!.setVisibility(View.VISIBLE)
            mRlImage2!!.setVisibility(View.GONE)
            mRlImage3!!.setVisibility(View.GONE)
            mIvImageAdd!!.setVisibility(View.VISIBLE)
            if (mOrderInfo!!.image_info!!.images!![0] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![0].url, mIvImage1
                )
            }
        } else if (mOrderInfo!!.image_info!!.images!!.size == 2) {
            mRlImage1!!.setVisibility(View.VISIBLE)
            mRlImage2!!.setVisibility(View.VISIBLE)
            mRlImage3!!.setVisibility(View.GONE)
            mIvImageAdd!!.setVisibility(View.VISIBLE)
            if (mOrderInfo!!.image_info!!.images!![0] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![0].url, mIvImage1
                )
            }
            if (mOrderInfo!!.image_info!!.images!![1] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![1].url, mIvImage2
                )
            }
        } else {
            mRlImage1!!.setVisibility(View.VISIBLE)
            mRlImage2!!.setVisibility(View.VISIBLE)
            mRlImage3!!.setVisibility(View.VISIBLE)
            mIvImageAdd!!.setVisibility(View.GONE)
            if (mOrderInfo!!.image_info!!.images!![0] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![0].url, mIvImage1
                )
            }
            if (mOrderInfo!!.image_info!!.images!![1] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![1].url, mIvImage2
                )
            }
            if (mOrderInfo!!.image_info!!.images!![2] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![2].url, mIvImage3
                )
            }
        }
    }

    /**
     * Asks for confirmation before deleting. The bounds check skips the request if the list has
     * shrunk below the tapped position since the slot was drawn.
     */
    private fun showDeleteDialog(position: Int) {
        DialogJst.sendConfrimMessage(activity,
            "要删掉这张照片吗？",
            object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    if (imageSize > position) {
                        deletePics(
                            mOrderInfo!!.image_info!!
                                .images!![position].key, position
                        )
                    }
                }

                override fun onCancel() {
                    // Do nothing
                }
            })
    }

    /**
     * Number of saved images; it is 0 when either the image info or its list is null.
     */
    private val imageSize: Int
        private get() = if (mOrderInfo!!.image_info == null || mOrderInfo!!.image_info!!.images == null) {
            0
        } else mOrderInfo!!.image_info!!.images!!.size

    /**
     * Gets the receiver mobile from the server by order id instead of using the field text, then
     * hands it to callPhone. A failed response shows the server's error message.
     */
    private fun callUp() {
        val objs: MutableList<Any?> = LinkedList<Any?>()
        objs.add(JSONObject.toJSON(o_id).toString())
        WMSHttpUtil.postObject(
            "/mobile/service/order/order.aspx", "GetReceiverMobile", objs, activity,
            object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    val info = msg.obj as AjaxInfo
                    if (info.IsSuccess) {
                        val obj = info.Obj as JSONObject
                        val phone = obj.getString("receiver_mobile")
                        callPhone(phone)
                    } else {
                        showToast(info.ErrorMsg)
                    }
                }
            })
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call. An empty number, or
     * an exception such as no app handling ACTION_DIAL, ends in a toast.
     */
    private fun callPhone(phone: String) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.getInstance().showToast("无效的手机号")
            return
        }
        try {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtil.getInstance().showToast("请确认号码是否正确")
        }
    }

    /**
     * A type of 0 only refreshes the edit icons. Any other value opens the function selection once
     * the actions have loaded. A failed request shows the server message and leaves mActionBean
     * unchanged.
     */
    private fun getOrderActions(type: Int) {
        val jsonObject = JSONObject()
        jsonObject["Oid"] = o_id
        JustRequestUtil.postWebapi(
            activity, "/webapi/OrderApi/OrderActionRoles/GetOrderActions",
            jsonObject, object : DataListener<OrderActionBean?>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<OrderActionBean?>) {
                    // mActionBean is only replaced by a successful response that has data.
                    // Empty responses leave it unchanged and give no feedback.
                    if (response.isSuccess && response.hasData()) {
                        mActionBean = response.data
                        if (type == 0) {
                            handleEditShow()
                        } else {
                            showSelectionItemPopwindow()
                        }
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<OrderActionBean?>) {
                    DialogJst.showError(activity, response.msg, 2)
                }
            })
    }

    /**
     * When the actions are not loaded yet, it fetches them with type 1, and that request's success
     * calls back here with mActionBean set. It then builds the function selection view from the
     * action list, the presenter and the current order.
     */
    private fun showSelectionItemPopwindow() {
        if (mActionBean == null) {
            getOrderActions(1)
        } else {
            val activity = activity
            mSelectFuntion =
                OrderInfoSelectFunctionView(
                    activity,
                    mActionBean!!.actionList,
                    orderDeailPresent,
                    mOrderInfo
                )
        }
    }

    /**
     * Maps each icon to a permission code, for example "modifyExpress" for the tracking number and
     * "modifyReceiverMobile" for the phone. The city arrow and the warehouse icon use INVISIBLE
     * rather than GONE, so they keep their space in the layout when hidden.
     */
    private fun handleEditShow() {
        mIvLidEdit.setVisibility(if (isEditEnableByCode("modifyExpress")) View.VISIBLE else View.GONE)
        mIvRemarkEdit.setVisibility(if (isEditEnableByCode("modifyRemark")) View.VISIBLE else View.GONE)
        mIvOfflineRemark.setVisibility(if (isEditEnableByCode("modifyOfflineRemark")) View.VISIBLE else View.GONE)
        mIvReceiverName.setVisibility(if (isEditEnableByCode("modifyReceiver")) View.VISIBLE else View.GONE)
        mIvReceiverMobile.setVisibility(if (isEditEnableByCode("modifyReceiverMobile")) View.VISIBLE else View.GONE)
        mIvReceiverAddress.setVisibility(if (isEditEnableByCode("modifyDetailedAddress")) View.VISIBLE else View.GONE)
        mRootView.findViewById<View>(R.id.iv_city_arrow).visibility =
            if (isEditEnableByCode("modifyDetailedAddress")) View.VISIBLE else View.INVISIBLE
        mIvWarehouseEdit.setVisibility(if (isEditEnableByCode("modifyWmsCoid")) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * The text fields are made focusable only when their edit icon is clicked. Each editor
     * listener submits the change and then makes its field non-focusable again, and every listener
     * returns false so the default editor handling still runs.
     */
    fun setOnClickListener() {
        mIvOfflineRemark.setOnClickListener(this)
        mIvRemarkEdit.setOnClickListener(this)

        mIvReceiverName.setOnClickListener(this)
        mIvReceiverMobile.setOnClickListener(this)
        mIvReceiverAddress.setOnClickListener(this)

        mIvWarehouseEdit.setOnClickListener(this)

        mRootView.findViewById<View>(R.id.img_call_up).setOnClickListener(this)

        mIvLidEdit.setOnClickListener(this)

        // Confirming a freight edit calls post(true), which reloads the whole detail on success so
        // the amounts that depend on freight are redrawn.
        mFreight_price.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {//回车键
                post(true)
                mFreight_price.isFocusable = false
                mFreight_price.isFocusableInTouchMode = false
            }
            false
        }

        mReceiver_name_en.setOnEditorActionListener { _, actionId, event ->
            if (fixTextEntry(actionId, event)) {
                post()
                mReceiver_name_en.isFocusable = false
                mReceiver_name_en.isFocusableInTouchMode = false
            }
            false
        }

        // A number containing "*" is rejected before saving, so a masked number shown in the field
        // cannot be sent back as the new mobile. The field stays editable so the user can type the
        // full number.
        mReceiver_mobile_en.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                //修改前确保输入的是完整手机号
                if (mReceiver_mobile_en.text.toString().contains("*")) {
                    ToastUtil.getInstance().showToast("手机号不合法")
                    return@setOnEditorActionListener false
                }
                post()
                mReceiver_mobile_en.isFocusable = false
                mReceiver_mobile_en.isFocusableInTouchMode = false
            }
            false
        }

        mReceiver_address.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {//回车键
                post()
                mReceiver_address.isFocusable = false
                mReceiver_address.isFocusableInTouchMode = false
            }
            false
        }

        // Opens the region picker only when the user holds the detailed address permission;
        // otherwise a tap does nothing.
        mReceiver_city.setOnClickListener { v: View? ->
            if (isEditEnableByCode("modifyDetailedAddress")) {
                UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改地区")
                selectAddressView.setVisibility(View.VISIBLE)
                loadAddressPicker()
            }
        }

        mIvImageAdd.setOnClickListener(this)
        mIvImage1.setOnClickListener(this)
        mIvImage2.setOnClickListener(this)
        mIvImage3.setOnClickListener(this)
        mFlImageClose1.setOnClickListener(this)
        mFlImageClose2.setOnClickListener(this)
        mFlImageClose3.setOnClickListener(this)
    }

    /**
     * Only installs the picker's OK callback. The chosen region updates the province, city and
     * district fields and the shown text without saving; getParameterData sends the new values
     * with the next post().
     */
    private fun loadAddressPicker() {
        selectAddressView.setOnOkClickCallBack { province, city, district, sureText ->
            this.province = province
            this.city = city
            this.district = district
            mReceiver_city.setText(sureText)
        }
    }

    // 加载订单详情数据
    private fun loadData() {
        // Sends three independent requests: the order detail, the operation info through the
        // presenter, and the permitted actions. A detail response that is not successful is
        // ignored, while an exception while parsing or rendering shows an error dialog.
        val params: MutableList<Any?> = LinkedList<Any?>()
        params.add(initSearchCondition())
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "GetOrderDetail", params, activity, Handler { msg ->
            try {
                val info = msg.obj as AjaxInfo
                if (info.IsSuccess) {
                    val json = info.Obj as JSONObject
                    orderInfoJson = json
                    handleLoadData(json)
                    setView()
                }
            } catch (ex: java.lang.Exception) {
                DialogJst.showError(activity, ex, 4)
            }
            true
        })
        orderDeailPresent!!.requestOperationInfo("" + o_id)

        //订单操作项
        getOrderActions(0)
    }

    /**
     * Argument list for CancelOrders, holding the server order id, the reason type and the remark,
     * in that order.
     */
    private var cancelOrderArgs: MutableList<Any> = LinkedList()

    /**
     * Overwrites mOrderInfo from the detail JSON. It also resets province, city and district from
     * the server, so an unsaved region choice is dropped on reload. Numeric fields go through
     * StringUtil.str2Double and the quantities through str2int.
     */
    private fun handleLoadData(parseObject: JSONObject) {
        province = parseObject.getString("receiver_state")
        city = parseObject.getString("receiver_city")
        district = parseObject.getString("receiver_district")
        mOrderInfo.o_id = parseObject.getString("o_id")
        o_Id = mOrderInfo.o_id
        mOrderInfo.status = parseObject.getString("status")
        mOrderInfo.status_text = parseObject.getString("status_text")
        mOrderInfo.so_id = parseObject.getString("so_id")
        mOrderInfo.order_date = parseObject.getString("order_date")
        mOrderInfo.shop_name = parseObject.getString("shop_name")
        mOrderInfo.shop_buyer_id = parseObject.getString("shop_buyer_id")
        mOrderInfo.outer_pay_id = parseObject.getString("outer_pay_id")
        mOrderInfo.pay_amount = StringUtil.str2Double(parseObject.getString("pay_amount"))
        mOrderInfo.remark = parseObject.getString("remark")
        mOrderInfo.lc_id = StringUtil.getString(parseObject,"lc_id")
        mOrderInfo.logistics_company = parseObject.getString("logistics_company")
        mOrderInfo.l_id = parseObject.getString("l_id")
        mOrderInfo.receiver_name = parseObject.getString("receiver_name")
        mOrderInfo.receiver_mobile = parseObject.getString("receiver_mobile")
        mOrderInfo.receiver_phone = parseObject.getString("receiver_phone")
        orderDeailPresent!!.parseDistributor(parseObject, mOrderInfo)
        val state = parseObject.getString("receiver_state")
        val city2 = parseObject.getString("receiver_city")
        val district2 = parseObject.getString("receiver_district")
        // Joins state, city and district, each followed by two spaces and skipped when empty. For
        // example, "A", "B" and an empty district give "A  B  ".
        val receiver_city = StringBuilder()
        if (StringUtil.isEmpty(state)) {
            receiver_city.append("")
        } else {
            receiver_city.append("$state  ")
        }
        if (StringUtil.isEmpty(city2)) {
            receiver_city.append("")
        } else {
            receiver_city.append("$city2  ")
        }
        if (StringUtil.isEmpty(district2)) {
            receiver_city.append("")
        } else {
            receiver_city.append(district2 + "  ")
        }

        mOrderInfo.receiver_city = receiver_city.toString()

        mOrderInfo.receiver_address = parseObject.getString("receiver_address")
        mOrderInfo.receiver_zip = parseObject.getString("receiver_zip")
        mOrderInfo.buyer_message = parseObject.getString("buyer_message")
        mOrderInfo.buyer_id = parseObject.getString("buyer_id")
        mOrderInfo.pay_date = parseObject.getString("pay_date")
        mOrderInfo.amount = StringUtil.str2Double(parseObject.getString("amount"))
        mOrderInfo.freight = StringUtil.str2Double(parseObject.getString("freight"))
        mOrderInfo.paid_amount = StringUtil.str2Double(parseObject.getString("paid_amount"))
        mOrderInfo.free_amount = StringUtil.str2Double(parseObject.getString("free_amount"))
        mOrderInfo.currency = parseObject.getString("currency")
        mOrderInfo.node = StringUtil.getString(parseObject,"node")
        mOrderInfo.wms_co_name = StringUtil.getString(parseObject,"wms_co_name")
        // If image_info cannot be parsed, the exception is only printed and mOrderInfo keeps the
        // image info from the previous load.
        try {
            val imageInfo = StringUtil.getString(parseObject,"image_info")
            mOrderInfo.image_info = JSON.parseObject(imageInfo, AllOrderInfoChildBean.ImageInfo::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        val anormaleParent = anormaleText.parent as View
        val anormaleInfoParent = anormaleInfoText.parent as View
        // The abnormal section is shown only when status_text equals "异常". Its description row
        // also needs a non-empty question_desc.
        if (mOrderInfo.status_text == "异常") {
            mOrderInfo.question_type = parseObject.getString("question_type")
            anormaleParent.visibility = View.VISIBLE
            anormaleText.text = mOrderInfo.question_type
            val abnormal_remark = parseObject.getString("question_desc")
            if (!StringUtil.isEmpty(abnormal_remark)) {
                anormaleInfoParent.visibility = View.VISIBLE
                anormaleInfoText.text = abnormal_remark
            } else {
                anormaleInfoParent.visibility = View.GONE
            }
        } else {
            anormaleParent.visibility = View.GONE
            anormaleInfoParent.visibility = View.GONE
        }
        // Rebuilds the item list from the "items" array. A null i_id or refund_status is stored as
        // an empty string, and is_gift goes through StringUtil.getBooleanValue.
        mItemList.clear()
        val jsonInfo = parseObject.getString("items")
        val array = JSONArray.parseArray(jsonInfo)
        var i = 0
        val j = array.size
        while (i < j) {
            val skuInfo = AllOrderSkuInfo()
            val info = array[i] as JSONObject
            skuInfo.u_i_id = info.getString("i_id")
            if (StringUtil.isEmpty(skuInfo.u_i_id)) {
                skuInfo.u_i_id = ""
            }
            skuInfo.name = info.getString("name")
            skuInfo.pic = info.getString("pic")
            skuInfo.sku_id = info.getString("sku_id")
            skuInfo.amount = info.getString("amount")
            skuInfo.price = info.getString("price")
            skuInfo.weight = info.getFloatValue("weight")
            skuInfo.properties_value = StringUtil.getString(info,"properties_value")
            skuInfo.qty = StringUtil.str2int(info.getString("qty"))
            skuInfo.refund_status = info.getString("refund_status")
            skuInfo.is_gift = StringUtil.getBooleanValue(info,"is_gift")
            if (StringUtil.isEmpty(skuInfo.refund_status)) {
                skuInfo.refund_status = ""
            }
            mItemList.add(skuInfo)
            i++
        }
        mOrderInfo.items = mItemList
        // Posts the new pay amount with the server order id on the default EventBus, so any
        // subscriber to PayAmountModifyEvent can refresh.
        EventBus.getDefault().post(PayAmountModifyEvent(o_Id, mOrderInfo.pay_amount))
    }

    /**
     * Builds the single argument of GetOrderDetail by passing the numeric id's string form through
     * fastjson.
     */
    private fun initSearchCondition(): String? {
        return JSONObject.toJSON(o_id.toString()).toString()
    }

    /**
     * 根据"编辑类型编号"判断操作是否可编辑
     *
     * @param editCode 编辑类型编号
     * @return boolean 是-> true;否则返回false
     */
    private fun isEditEnableByCode(editCode: String): Boolean {
        if (mActionBean != null && !CommonUtil.isEmptyList(mActionBean!!.enableEditList)) {
            for (action in mActionBean!!.enableEditList) {
                if (StringUtil.equalsIgnoreCase(editCode, action.actionCode)) {
                    return true
                }
            }
        }
        return false
    }

    private fun post() {
        post(false)
    }

    /**
     * Nothing is sent before a detail load has set the order id. A changed address or name
     * containing "*" is refused and the field is reset to the stored value, so masked text cannot
     * be saved. Unchanged fields skip that check, and getParameterData leaves them out anyway.
     */
    private fun post(isForceReloadDetail: Boolean) {
        if (StringUtil.isEmpty(mOrderInfo.o_id)) {
            UMengEvent.postAppCommonEvent("order_action_error", "订单", "单号为空")
            showToast("内部订单号异常，请稍后再试")
            return
        }
        hideIme()
        // 判断是否有过修改
        if (!TextUtils.equals(mOrderInfo.receiver_address, mReceiver_address.text.toString())) {
            if (StringUtil.containsIgnoreCase(mReceiver_address.text.toString(), "*")) {
                showToast("收货地址存在*号，地址格式不正确，请重新输入！")
                mReceiver_address.setText(mOrderInfo.receiver_address)
                return
            }
        }
        if (!TextUtils.equals(mOrderInfo.receiver_name, mReceiver_name_en.text.toString())) {
            if (StringUtil.containsIgnoreCase(mReceiver_name_en.text.toString(), "*")) {
                showToast("收货人存在*号，格式不正确，请重新输入！")
                mReceiver_name_en.setText(mOrderInfo.receiver_name)
                return
            }
        }
        val param: MutableList<Any> = LinkedList()
        val json = getParameterData().toJSONString()
        param.add(json)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "AddOrder", param, activity, Handler(Handler.Callback { msg ->
            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("修改订单信息成功！")
                    // Only the freight edit forces a full reload. Other edits keep the local
                    // state, and when the response reports is_recalc the user is asked whether to
                    // recalculate the distribution freight.
                    if (isForceReloadDetail) {
                        loadData()
                    } else {
                        val obj = ajaxInfo.Obj
                        val jsonObject = JSON.parseObject(obj.toString())
                        val isRecalc = StringUtil.getBooleanValue(jsonObject,"is_recalc")
                        if (isRecalc) {
                            DialogJst.sendConfrimMessage(activity, "快递已经变更，是否进行重算分销运费", RecalcFreightListener(this))
                        }
                    }
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg, 3)
                }
            } catch (e: Exception) {
                DialogJst.showError(activity, e, 4)
            }
            true
        }))
    }

    /**
     * Asks the server to recalculate the distribution freight for this order and reloads on
     * success. A response that arrives as success but is not isSuccess does nothing, and a failure
     * with an empty message falls back to a default text.
     */
    internal fun loadRecalcDrpFreight() {
        val args = ArrayList<Any>()
        args.add(mOrderInfo.o_id)
        JustRequestUtil.postWebapi(activity, 0, "/webapi/GylApi/LogisticsCompany/RecalcDrpFreight", args, object : DataListener<Int>() {
            override fun onSuccess(code: Int, baseResponse: BaseResponse<Int>) {
                if (baseResponse.isSuccess()) {
                    showToast("分销运费重算提交成功")
                    loadData()
                }
            }

            override fun onFailure(code: Int, baseResponse: BaseResponse<Int>) {
                DialogJst.showError(activity, if (StringUtil.isEmpty(baseResponse.msg)) "分销运费计算失败" else baseResponse.msg, 3)
            }
        })
    }

    /**
     * Creates the window once and reuses it after that. Its width is 90% of the screen, for
     * example 972 px on a 1080 px wide screen. The dim background view is shown while the window
     * is open and hidden again by the dismiss listener.
     */
    fun showCancelReasonWindow() {
        if (cancelReasonWindow == null) {
            val view = layoutInflater.inflate(R.layout.view_popupwindow_orderinfo_selectreason, null)
            cancelReasonWindow = CancelReasonWindow(view, activity as Activity?, 1)
            cancelReasonWindow!!.popupWindow.width = (ScreenUtil.getInstance(activity).screenWidth * 0.9).toInt()
            cancelReasonWindow!!.setOnCancelReasonSelectedListener(this)
            cancelReasonWindow!!.setAlpha(0.6f)
            cancelReasonWindow!!.popupWindow.setOnDismissListener { mRootView.findViewById<View>(R.id.view_bg).visibility = View.GONE }
        }
        cancelReasonWindow!!.showPop(null, Gravity.CENTER, 0, 0, 0)
        mRootView.findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
    }

    /**
     * 修改订单信息，集成权限管理
     */
    fun updateOrder() {
        val param: MutableList<Any> = ArrayList(2)
        param.add("order")
        param.add("修改订单")
        orderDeailPresent!!.requestPermission(param)
    }

    /**
     * Needs a successful detail load and actions load first, because it reads orderInfoJson and
     * mActionBean. It passes the numeric id as text, the raw detail JSON and the list of editable
     * fields.
     */
    private fun startUpdate() {
        val intent = Intent()
        intent.setClass(requireActivity(), HandworkPlaceOrderActivity::class.java)
        intent.putExtra("orderId", o_id.toString())
        intent.putExtra("orderInfo", orderInfoJson.toString())
        intent.putExtra("enableEdits", mActionBean!!.enableEditList as Serializable)
        startActivity(intent)
    }

    /**
     * 取消订单
     */
    fun cancleOrder(isCalled: Boolean) {
        if (isCalled) {
            mSelectException = OrderInfoSelectCancleReasonView3(activity, "取消订单原因", null)
            return
        }
        type = mSelectException!!.selectedItem
        remark = mSelectException!!.remark
        cancelOrderArgs.clear()
        cancelOrderArgs.add(o_Id)
        cancelOrderArgs.add(type)
        cancelOrderArgs.add(remark)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "CancelOrders", cancelOrderArgs!!, activity, Handler(Handler.Callback { msg -> cancleOrder(msg) }))
    }

    /**
     *
     * 操作接口
     */
    private fun cancleOrder(msg: Message):Boolean{
        try {
            val ajaxInfo = msg.obj as AjaxInfo
            if (ajaxInfo.IsSuccess) {
                showToast("操作成功")
                loadData()
                val obj  = ajaxInfo.Obj as JSONArray
            } else {
                DialogJst.showError(activity, ajaxInfo.ErrorMsg, 2)
            }
        }catch (e:Exception){
            DialogJst.showError(activity,e, 4)
        }
        return true
    }

    /**
     * Same two-phase flow as cancleOrder. The first call preselects the order's current question
     * type, and the second sends QuestionOrder with the server order id, the reason type and the
     * remark.
     */
    fun switchException(flag: Boolean){
        if (flag){
            mSelectException = OrderInfoSelectCancleReasonView3(activity, "转异常原因",mOrderInfo.question_type)
            return
        } else {
            type = mSelectException!!.selectedItem
            remark = mSelectException!!.remark
        }

        lv.clear()
        lv.add(o_Id)
        lv.add(type)
        lv.add(remark)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "QuestionOrder", lv, activity,  Handler{ msg ->

            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg ,2)
                }
            }catch (e:Exception){
                DialogJst.showError(activity,e,4)
            }
            true
        })
    }

    /**
     * 订单取消异常
     */
    fun PostcancleOrder(ids:String,type:String?,remark:String?){

        val  commandArgs = LinkedList<Any>()
        commandArgs.add(ids)
        commandArgs.add(type ?: "")
        commandArgs.add(remark ?: "")

        WMSHttpUtil.postObject("/mobile/service/order/order.aspx","FUnConfirms",commandArgs, activity,   Handler{ msg ->
            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg,2)
                }
            } catch (e:Exception){
                DialogJst.showError(activity, e, 4)
            }
            true
        })
    }

    /**
     * 快捷支付
     */
    fun orderPay(){
        lv.clear()
        lv.add(o_Id)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "QuickPay", lv, activity,   Handler{ msg ->

            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg, 2)
                }
            }  catch (e:Exception){
                DialogJst.showError(activity, e, 4)
            }
            true
        })
    }

    /**
     * 人工支付
     */
    fun orderHandworkPay(){
        val intent = Intent(activity, HandworkPayOrderActivity::class.java)
        intent.putExtra("o_id",o_id)
        startActivityForResult(intent,HANDWORK_ORDER_PAY_CODE)
    }

    /**
     * The express, offline remark and warehouse branches change mOrderInfo and the shown text
     * first and then call post(), so the screen shows the new value before the server confirms it.
     * The photo and warehouse branches run for any result code and return early when there is no
     * usable data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HANDWORK_ORDER_PAY_CODE && resultCode == Activity.RESULT_OK) {
            showToast("操作成功")
            loadData()
        }else if (resultCode == Activity.RESULT_OK &&  requestCode == 100){
            orderDeailPresent!!.setSupplier(data)
        } else if (resultCode == Activity.RESULT_OK && requestCode == EXPRESS_CHOOSE) {
            data?.let {
                val express_code: String? = it.getStringExtra("express_code")
                val express_name: String? = it.getStringExtra("express_name")
                // Saves only when the chosen express code differs from the stored one, so choosing
                // the current carrier again sends nothing.
                if (!TextUtils.equals(mOrderInfo.lc_id, express_code)) {
                    mLogistics_company.text = express_name
                    mOrderInfo.lc_id = express_code
                    mOrderInfo.logistics_company = express_name
                    post()
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == OFFLINE_REMARK_LIST) {
            data?.let {
                val msg: String? = it.getStringExtra("node")
                // Skips saving when both the old and new remark are empty, or when the new one
                // equals the old one. For example, an empty result over an empty remark returns at
                // once.
                if (StringUtil.isEmpty(msg) && StringUtil.isEmpty(mOrderInfo.node) ||
                    !StringUtil.isEmpty(msg) && msg == mOrderInfo.node) {
                    return
                }
                mOrderInfo.node = msg
                mTvOfflineRemark.text = mOrderInfo.node
                post()
            }
        } else if (requestCode == 188) {  // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (CommonUtil.isEmptyList(selectList)) {
                return
            }
            // A new selection replaces any earlier batch. Both lists are cleared before the picked
            // files are queued and the upload starts.
            mImageList.clear()
            mMediaList.clear()
            mMediaList.addAll(selectList)
            prepareUpload()
        } else if (requestCode == GET_SHIPPING_WAREHOUSE) {
            data?.let {
                // The picker returns the chosen item as JSON under "value". Its value becomes
                // wms_co_id and its text becomes the shown warehouse name before saving.
                val navInfo = JSON.parseObject(it.getStringExtra("value"), NavInfo::class.java)
                if (navInfo != null) {
                    mOrderInfo.wms_co_id = navInfo.value
                    mOrderInfo.wms_co_name = navInfo.text
                    mTvWarehouseName.text = navInfo.text
                    post()
                }
            }
        }
    }

    /**
     * 准备上传
     */
    private fun prepareUpload() {
        JustRequestUtil.post(
            activity, "/mobile/service/order/order.aspx", "GetOssSignature",
            object : RequestCallBack<OssSignBean>() {
                override fun onSuccess(response: OssSignBean, msg: String) {
                    mOssSignBean = response

                    totalPicCount = mMediaList.size
                    // 上传图片
                    uploadPic2Oss()
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(activity, msg, 2)
                }
            }
        )
    }

    /**
     * 订单审核接口
     */
    fun checkOrder(){
        lv.clear()
        lv.add(o_Id)
        lv.add("app_rm:owner_co_id")
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true","ConfirmOrders", lv, activity ,  Handler{ msg ->
            try {
                val  ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                    val  obj = ajaxInfo.Obj as JSONObject


                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg, 2)
                }
            }catch (e:Exception){
                DialogJst.showError(activity, e, 4)
            }
            true
        })
    }

    /**
     * 财务审核接口
     */
    fun postComfirmOrders(){

        val lists = LinkedList<Any>()
        lists.add(o_id)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx","FConfirms",lists, activity,  Handler { msg ->
            try {
                val  list = msg.obj as AjaxInfo
                if (list.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, list.ErrorMsg,2)
                }
            }catch (e:Exception){
                DialogJst.showError(activity, e,4)
            }
            true
        })
    }

    /**
     * 强制审核
     */
    fun financialForceAudit() {
        val request = JSONObject()
        val Oids = JSONArray()
        Oids.add(o_id)
        request["Oids"] = Oids
        JustRequestUtil.postWebapi(
            activity, "/webapi/OrderApi/OrderConfirm/ForceFConfirms", request,
            object : DataListener<FinancialForceAuditRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<FinancialForceAuditRespBean>
                ) {
                    if (response.isSuccess && response.hasData() && response.data.isSuccess) {
                        showToast("操作成功")
                        loadData()
                    } else {
                        DialogJst.showError(activity, response.msg, 2)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<FinancialForceAuditRespBean>
                ) {
                    DialogJst.showError(activity, response.msg, 2)
                }
            })
    }

    /**
     * 异常订单回退成待处理
     */
    fun makeOrderNormal(){
        lv.clear()
        lv.add(o_Id)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "BackQuestionOrder", lv, activity, Handler{ msg ->
            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg, 2)
                }
            } catch (e:Exception){
                DialogJst.showError(activity, e, 4)
            }
            true
        } )
    }

    /**
     * 异常订单回退成待审核
     */
    fun notCancle(){
        lv.clear()
        lv.add(o_Id)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true","BackCancel",lv, activity, Handler{ msg ->
            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg,2)
                }
            }  catch (e:Exception){
                DialogJst.showError(activity, e,4)
            }
            true
        })
    }

    /**
     * Does nothing for an empty payload. It otherwise opens the search list in "drp" mode, and the
     * result comes back under request code 100, where the presenter's setSupplier handles it.
     */
    fun choiseSupplier(json: String?) {
        if (TextUtils.isEmpty(json)) {
            return
        }
        val intent = Intent(
            activity,
            JstSearchListActivity::class.java
        )
        val args = Bundle()
        args.putString("title", "选择供应商")
        args.putString("method", "drp")
        args.putString("jsonStr", json)
        intent.putExtras(args)
        startActivityForResult(intent, 100)
    }

    /**
     * Unregistering here balances the register in onCreateView. EventBus throws when the same
     * subscriber registers twice, so a recreated view needs this pairing.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 提交参数
     */
    private fun getParameterData(): JSONObject {
        val map = JSONObject()
        map.put("o_id", mOrderInfo.o_id)
        var freight = "${mOrderInfo.freight}"
        if (!TextUtils.equals(freight, mFreight_price.text.toString())) {
            val charSequence = mFreight_price.text.toString()
            // Trims characters with a code at or below the space from both ends. For example, "
            // 12.5 " becomes "12.5". An all-blank "  " moves start past end and yields "", and an
            // empty string skips the loop and also yields "".
            var start = 0
            var end = charSequence.length - 1
            var startFlag = false
            var endFlag = false
            while (start <= end) {
                var c = charSequence[if (!startFlag) start else end]
                if (!startFlag) {
                    if (c.code <= ' '.code) {
                        start++
                    } else {
                        startFlag = true
                    }
                } else {
                    if (c.code <= ' '.code) {
                        end--
                    } else {
                        endFlag = true
                    }
                }
                if (startFlag && endFlag) {
                    break
                }
            }
            var value = charSequence.subSequence(start, end + 1).toString()
            map.put("freight", value)
        }
        var oldName = mOrderInfo.receiver_name
        if (!TextUtils.equals(oldName, mReceiver_name_en.text.toString())) {
            val charSequence = mReceiver_name_en.text.toString()
            var start = 0
            var end = charSequence.length - 1
            var startFlag = false
            var endFlag = false
            while (start <= end) {
                var c = charSequence[if (!startFlag) start else end]
                if (!startFlag) {
                    if (c.code <= ' '.code) {
                        start++
                    } else {
                        startFlag = true
                    }
                } else {
                    if (c.code <= ' '.code) {
                        end--
                    } else {
                        endFlag = true
                    }
                }
                if (startFlag && endFlag) {
                    break
                }
            }
            var value = charSequence.subSequence(start, end + 1).toString()
            map.put("receiver_name", value)
        }
        var olgPhone = mOrderInfo.receiver_mobile
        if (!TextUtils.equals(olgPhone, mReceiver_mobile_en.text.toString())) {
            map.put("receiver_mobile", mReceiver_mobile_en.text.toString())
        }
        map.put("receiver_state", province)
        map.put("receiver_city", city)
        map.put("receiver_district", district)
        var olgAddress = mOrderInfo.receiver_address
        if (!TextUtils.equals(olgAddress, mReceiver_address.text.toString())) {
            map.put("receiver_address", mReceiver_address.text.toString())
        }
        map.put("remark", mRemark.text.toString())

        map.put("buyer_message", mOrderInfo.buyer_message)
        map.put("buyer_id", mOrderInfo.buyer_id)

        // The "OTHER.DOOR" carrier code is sent as the isOtherDoor flag instead of lc_id and
        // logistics_company.
        if (TextUtils.equals("OTHER.DOOR", mOrderInfo.lc_id)) {
            map.put("isOtherDoor", true)
        } else {
            map.put("lc_id", mOrderInfo.lc_id)
            map.put("logistics_company", mOrderInfo.logistics_company)
        }

        map.put("node", mOrderInfo.node)

        map.put("wms_co_id", mOrderInfo.wms_co_id)

        map.put("is_supplier_plus_modify_express", true)
        return map
    }

    /**
     * Branches are tested in order. The freight button is matched by view reference and every
     * other branch by id, and unknown ids fall through to the empty else.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        when {
            id == R.id.top_right_btn2 -> showSelectionItemPopwindow();
            //拨号
            id == R.id.erp_ordercenter_info_receiver_mobile_en -> {
                // Shows the confirmation dialog only for text that StringUtil.isMobile accepts.
                // Other non-empty text gets a format message, and an exception gets a permission
                // hint.
                val tel = mReceiver_mobile_en.text.toString() //拨号
                try {
                    if (!StringUtil.isEmpty(tel)) {
                        if (StringUtil.isMobile(tel)) {
                            DialogJst.sendConfrimMessage(
                                getActivity() as Activity?,
                                "拨打手机号：$tel ?",
                                //确认后打开拨号界面
                                PhoneDialListener(tel, this)
                            )
                        } else {
                            DialogJst.sendShowMessage(getActivity() as Activity?, "手机格式错误")
                        }
                    }
                } catch (e: java.lang.Exception) {
                    DialogJst.sendShowMessage(getActivity() as Activity?, "拨打电话失败，请检查拨打电话权限")
                }
            }

            //修改备注
            id == R.id.iv_edit -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改备注"
                )

                // The dialog is built once and its callback writes the new text into the remark
                // view and saves. setText runs before every show, so the dialog opens with the
                // current remark.
                if (mRemarkDialog == null) {
                    mRemarkDialog = RemarkEditDialog(requireActivity())
                    mRemarkDialog!!.setCallBack(object : RemarkEditDialog.CallBack {
                        override fun onCommit(text: String) {
                            mRemark.text = text
                            post()
                        }
                    })
                }

                mRemarkDialog!!.setText(mRemark.text.toString())
                mRemarkDialog!!.show()
            }
            //修改运费
            v == mFreightModifyBtn -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改运费"
                )

                // The edit icons for freight, name, mobile and address all follow the same steps:
                // make the field focusable, focus it, move the cursor to the end of the text and
                // toggle the keyboard. The editor listener undoes the focusability after submit.
                mFreight_price.isFocusable = true
                mFreight_price.isFocusableInTouchMode = true
                mFreight_price.requestFocus()
                try {
                    mFreight_price.setSelection(mFreight_price.text.toString().length)
                } catch (e: Exception) {
                }
                showOrHideIme()
            }
            //编辑收件人
            id == R.id.erp_ordercenter_info_receiver_name_image -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改收件人"
                )
                mReceiver_name_en.isFocusable = true
                mReceiver_name_en.isFocusableInTouchMode = true
                mReceiver_name_en.requestFocus()
                try {
                    mReceiver_name_en.setSelection(mReceiver_name_en.text.toString().length)
                } catch (e: Exception) {
                }
                showOrHideIme()
            }
            //编辑手机号
            id == R.id.erp_ordercenter_info_receiver_mobile_image -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改手机号"
                )
                mReceiver_mobile_en.isFocusable = true
                mReceiver_mobile_en.isFocusableInTouchMode = true
                mReceiver_mobile_en.requestFocus()
                try {
                    mReceiver_mobile_en.setSelection(mReceiver_mobile_en.text.toString().length)
                } catch (e: Exception) {

                }
                showOrHideIme()
            }
            //编辑收件人地址
            id == R.id.erp_ordercenter_info_receiver_edit -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改详细地址"
                )
                mReceiver_address.isFocusable = true
                mReceiver_address.isFocusableInTouchMode = true
                mReceiver_address.requestFocus()
                try {
                    mReceiver_address.setSelection(mReceiver_address.text.toString().length)
                } catch (e: Exception) {

                }
                showOrHideIme()
            }
            //拨号
            id == R.id.img_call_up -> {
                callUp()
            }
            id == R.id.iv_l_id_edit -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改快递"
                )

                // The route asks the express picker to offer an empty entry for clearing the
                // carrier; its result is handled under EXPRESS_CHOOSE.
                RouterUtil.startActivityForResult(
                    this,
                    "/wms/expresschoose?includeEmpty=true&emptyText=清空已设快递",
                    EXPRESS_CHOOSE
                )
            }
            //修改线下备注
            id == R.id.iv_offline_remark -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改线下备注"
                )
                // The current remark is URL-encoded into a "node" query parameter so the list can
                // preselect it; with no remark the route has no query.
                var node =
                    if (!StringUtil.isEmpty(mOrderInfo.node)) "?node=" + Uri.encode(mOrderInfo.node) else ""
                RouterUtil.startActivityForResult(
                    this,
                    "/mobile/offlineremark" + node,
                    OFFLINE_REMARK_LIST
                )
            }
            //上传图片
            id == R.id.iv_image_upload_add -> {
                // Limits the picker to the free slots out of three. For example, 1 saved image
                // allows picking 2 more.
                val num = if (mOrderInfo.image_info?.images != null) 3 - mOrderInfo.image_info?.images!!.size else 3
                mPicPickHelper!!.choosePic(getActivity() as Activity?, num)
            }
            id == R.id.iv_image_upload_1 -> {
                // Each image slot opens the full-size viewer only when an image exists at its
                // index, so a tap on an empty slot does nothing.
                val size = imageSize
                if (size > 0) {
                    val imageInfo = mOrderInfo.image_info.images[0]
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("imgurl", imageInfo.url)
                    intent.setClass(getActivity(), ShowImageActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            id == R.id.iv_image_upload_2 -> {
                val size = imageSize
                if (size > 1) {
                    val imageInfo = mOrderInfo.image_info.images[1]
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("imgurl", imageInfo.url)
                    intent.setClass(getActivity(), ShowImageActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            id == R.id.iv_image_upload_3 -> {
                val size = imageSize
                if (size > 2) {
                    val imageInfo = mOrderInfo.image_info.images[2]
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("imgurl", imageInfo.url)
                    intent.setClass(getActivity(), ShowImageActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            id == R.id.fl_image_close_1 -> {
                showDeleteDialog(0)
            }
            id == R.id.fl_image_close_2 -> {
                showDeleteDialog(1)

            }
            id == R.id.fl_image_close_3 -> {
                showDeleteDialog(2)
            }
            // Fetches warehouses only while the cache is empty; later taps reuse mWareHouseList.
            id == R.id.iv_warehouse_edit -> {
                if (CommonUtil.isEmptyList(mWareHouseList)) {
                    getWarehouse()
                } else {
                    showWarehouse()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Runs on the main thread, so the adapter updates and dialogs here are safe to do directly.
     * Each branch is keyed by the message type: 220 reloads; 210 and 240 fill the operation and
     * pay item lists; 200 opens the edit screen; 250 shows a message and reloads; 230 opens the
     * supplier picker; 400 only shows a message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventCallback(model: EventBusMsgModel) {
        when (model.type) {
            220 -> loadData()
            210 -> {
                val mOperationInfoList: List<OperationInfoBean?> = model.msg as List<OperationInfoBean?>
                operaInfoList.adapter = OrderOperationInfoAdapter(mOperationInfoList)
            }
            240 -> {
                val mPayItemsInfoList: List<OrderPayItemsBean?> = model.msg as List<OrderPayItemsBean?>
                lvPayItems.adapter = OrderPayItemsAdapter(mPayItemsInfoList)
            }
            200 -> {
                startUpdate()
            }
            250 -> {
                showToast(model.msg as String)
                loadData()
            }
            230 -> {
                choiseSupplier(model.msg.toString())
            }
            400 -> {
                showToast(model.msg as String)
            }
        }
    }

    /**
     * Uploads one picture per call and calls itself from the OkHttp callback until the queue is
     * empty, then saves through uploadAfterPics. The form holds the object key (the signature's
     * Dir plus the file name), the policy, the access id, the signature and the file.
     */
    private fun uploadPic2Oss() {
        if (CommonUtil.isEmptyList(mMediaList)) return
        if (mOssSignBean == null) return

        showLoading("开始上传 ")
        val localMedia = mMediaList.removeAt(0)
        val path = localMedia.path
        val file = File(path)

        val builder = MultipartBody.Builder() //创建MultipartBody.addFormDataPart()
        builder.setType(MultipartBody.FORM) //表单类型
        val key = mOssSignBean!!.Dir + file.name
        builder.addFormDataPart("key", key)
        builder.addFormDataPart("Policy", mOssSignBean!!.Policy)
        builder.addFormDataPart("OSSAccessKeyId", mOssSignBean!!.AccessId)
        builder.addFormDataPart("signature", mOssSignBean!!.Signature)
        builder.addFormDataPart("file", key, RequestBody.create(FILE_TYPE, file))

        val url = mOssSignBean!!.Host
        val request1 = Request.Builder().url(url).post(builder.build()).build()

        // The shown number is the batch size minus the pictures still queued. With 3 picked, the
        // first call leaves 2 queued and shows picture 1.
        updateLoadingMsg("正在上传第" + (totalPicCount - mMediaList.size) + "张图片")

        OkNetCore.newInstance().client.newCall(request1).enqueue(object : Callback {

            // A failed picture is dropped and the chain goes on, so the later save holds only the
            // pictures that the store accepted.
            override fun onFailure(call: Call, e: IOException) {
                if (!CommonUtil.isEmptyList(mMediaList)) {
                    uploadPic2Oss()
                } else {
                    uploadAfterPics()
                }
            }

            // The response is closed before the chain goes on. Only successful uploads add an
            // image with the signature's domain and the object key to mImageList.
            override fun onResponse(call: Call, response: Response) {
                val success = response.isSuccessful
                response.close()
                if (success) {
                    val image = AllOrderInfoChildBean.ImageInfo.Image()
                    image.domain = mOssSignBean!!.OssUrlDomain
                    image.key = key
                    mImageList.add(image)
                }
                if (!CommonUtil.isEmptyList(mMediaList)) {
                    uploadPic2Oss()
                } else {
                    uploadAfterPics()
                }
            }
        })
    }

    /**
     * OkHttp callbacks run off the main thread, so every dialog change is posted to the root view.
     * The dialog is created once, cannot be dismissed by touching outside it, and is shown only
     * when it is not already showing.
     */
    private fun showLoading(msg: String) {
        mRootView.post {
            if (mPd == null) {
                mPd = ProgressDialog(activity)
                mPd?.setOnDismissListener { }
                mPd?.setCanceledOnTouchOutside(false)
            }
            mPd?.setMessage(msg)
            if (mPd?.isShowing == false) {
                mPd?.show()
            }
        }
    }

    private fun updateLoadingMsg(msg: String) {
        mRootView.post {
            mPd?.setMessage(msg)
        }
    }

    private fun hideLoading() {
        mRootView.post {
            mPd?.dismiss()
        }
    }

    /**
     * With no uploaded images it only hides the dialog and reports failure. Otherwise it saves the
     * keys with AddOrderImgs and, on success, appends them to the local image list, creating the
     * containers if needed, and redraws the slots without reloading the detail.
     */
    private fun uploadAfterPics() {
        val bus: MutableList<Any?> = mutableListOf()
        bus.add(o_id) // o_id
        bus.add(JSON.toJSON(mImageList).toString()) // 图片信息

        if (mImageList.isEmpty()) {
            hideLoading()
            mRootView.post { showToast("图片上传失败") }
            return
        }

        updateLoadingMsg("保存图片")
        JustRequestUtil.post(activity, "/mobile/service/order/order.aspx", "AddOrderImgs", bus, object : RequestCallBack<Any>() {
            /**
             * 成功返回
             * @param o Object
             * @param msg String
             */
            override fun onSuccess(o: Any, msg: String) {
                showToast("图片上传成功")
                hideLoading()
                playEnd()
                //增加数据
                if (mOrderInfo.image_info == null) {
                    mOrderInfo.image_info = AllOrderInfoChildBean.ImageInfo()
                }
                if (mOrderInfo.image_info != null) {
                    if (mOrderInfo.image_info?.images == null) {
                        mOrderInfo.image_info?.images = mutableListOf()
                    }
                    mOrderInfo.image_info.images.addAll(mImageList)
                }
                //更新数据
                initUploadImage()
            }

            /**
             * 失败返回
             * @param code Int 状态
             * @param msg String 信息
             */
            override fun onFailure(code: Int, msg: String) {
                hideLoading()
                DialogJst.showError(activity, msg, 2)
            }
        })
    }

    /**
     * Deletes by storage key on the server and, on success, removes the entry at index from the
     * local list and redraws the slots.
     */
    fun deletePics(key: String, index: Int) {
        val bus: MutableList<Any> = mutableListOf()
        bus.add(o_id) // o_id
        bus.add(key) // 图片信息

        JustRequestUtil.post(activity, "/mobile/service/order/order.aspx", "DelImg", bus, object : RequestCallBack<Any>() {
            /**
             * 成功返回
             * @param o Object
             * @param msg String
             */
            override fun onSuccess(o: Any, msg: String) {
                showToast("删除成功")
                playEnd()
                mOrderInfo.image_info.images.removeAt(index)
                initUploadImage()
            }

            /**
             * 失败返回
             * @param code Int 状态
             * @param msg String 信息
             */
            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(activity, msg, 2)
            }
        })
    }

    /**
     * 获取审核不通过的字符串
     * @param list List<ItemBean>
     */
    private fun getLabelStr(list: List<CheckPicResultModel.ResultBean.ScenesBean.ItemBean>?): String {
        if (list == null) return ""
        for (item in list) {
            if (item.suggestion != "pass") {
                return item.label
            }
        }
        return ""
    }
    /**
     * Turns each authorized warehouse into a NavInfo with the name as text and the id as value. An
     * empty result shows a toast and leaves the cache as it was.
     */
    private fun getWarehouse() {
        JustRequestUtil.post(activity, "/mobile/service/order/order.aspx", "GetAuthorizedWareHouseInfo",  object : RequestCallBack<List<OrderWareHouseBean>>() {
            override fun onSuccess(mOrderWareHouseBeans: List<OrderWareHouseBean>, msg: String) {
                if (CommonUtil.isEmptyList(mOrderWareHouseBeans)) {
                    showToast("没有返货仓，请确认后重试")
                    return
                }
                mWareHouseList.clear()
                for (mOrderBean in mOrderWareHouseBeans) {
                    val info = NavInfo()
                    info.text = mOrderBean.name
                    info.value = mOrderBean.id
                    mWareHouseList.add(info)
                }
                showWarehouse()
            }

            override fun onFailure(code: Int, msg: String) {
                showToast(msg)
            }

        })
    }

    /**
     * Sends the cached list to the search screen as a JSON string. The choice comes back under
     * GET_SHIPPING_WAREHOUSE in the "value" extra.
     */
    private fun showWarehouse() {
        val intent = Intent(activity, JstSearchListActivity::class.java)
        val bundle = Bundle()
        bundle.putString("title", "选择发货仓")
        bundle.putString("jsonStr", JSON.toJSONString(mWareHouseList))
        intent.putExtras(bundle)
        startActivityForResult(intent, GET_SHIPPING_WAREHOUSE)
    }

    /**
     * Uses the server order id, so it takes effect only after a detail load has set o_Id.
     */
    override fun onCancelReasonSelected(type: String, remark: String) {
        PostcancleOrder(o_Id, type, remark)
    }
}
