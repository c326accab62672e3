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

class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener, CancelReasonWindow.OnCancelReasonSelectedListener {
    companion object {
        /**
         * The id is stored under "o_id", which is the key initData reads back, so the two keys
         * must stay the same.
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
    private lateinit var mPd:ProgressDialog
    /**
     * This differs from o_id only by case. It holds a string, while o_id holds the Int parsed from
     * the arguments.
     */
    private var o_Id:String = ""//订单id 标记（平台的单号）
    /**
     * This stays 0 until initData parses the argument.
     */
    private var o_id:Int = 0
    private lateinit var mActionBean: OrderActionBean
    private var type:String = ""
    private var remark:String? = ""
    private var mItemList: MutableList<AllOrderSkuInfo> = mutableListOf()
    private var mOrderInfo: AllOrderInfoChildBean = AllOrderInfoChildBean()
    private lateinit var payDateText:TextView
    private lateinit var progressLayout:View//订单详情进度条布局
    private lateinit var progressTipText:TextView//显示进度
    private var lv:List<Any> = LinkedList()

    private var cancelReasonWindow: CancelReasonWindow? = null

    private var mMediaList: MutableList<LocalMedia> = mutableListOf()
    private var mImageList: MutableList<AllOrderInfoChildBean.ImageInfo.Image> = mutableListOf()
    private var mWareHouseList: MutableList<NavInfo> = mutableListOf()
    // 拍照上传工具类
    private var mPicPickHelper: PictureSelectorHelper? = null
    private lateinit var mOssSignBean: OssSignBean
    private var totalPicCount: Int = 0   // 上传的总条数
    private var order_state:String? = null//订单的状态
    private var province:String? = null//地址provice
    private var city:String? = null
    private var district:String? = null

    private lateinit var orderInfoJson: JSONObject

    private lateinit var mPopupWindow: PopupWindow
    private lateinit var selectAddressView: SelectAddressView

    private lateinit var orderDeailPresent: PermissionPresent<Activity>
    private lateinit var mRemarkDialog: RemarkEditDialog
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
     * These are request codes and must stay distinct from one another so results can be told
     * apart.
     */
    private val HANDWORK_ORDER_PAY_CODE = 1
    private val EXPRESS_CHOOSE = 103
    private val OFFLINE_REMARK_LIST = 104
    private val GET_SHIPPING_WAREHOUSE = 105
    /**
     * okhttp3's MediaType.parse returns null for a malformed type string, which is why this field
     * is nullable.
     */
    private val FILE_TYPE: MediaType? = MediaType.parse("application/octet-stream")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_order_detail,container,false)
        // EventBus throws if the same subscriber is registered twice, so each call here has to be
        // paired with an unregister before the view is created again.
        EventBus.getDefault().register(this)
        // initData runs first so o_id is set before initView and loadData run.
        initData()
        initView()
        // The cast checks only the class at runtime, not the generic argument. The presenter is
        // lateinit and is assigned here, ahead of loadData and the click listeners, so those can
        // reach it.
        orderDeailPresent = PayItemsSubPresent(activity) as PermissionPresent<Activity>
        loadData()//数据
        setOnClickListener()
        // This is lateinit, so any read of it before this assignment throws.
        payDateText = mRootView.findViewById(R.id.tv_date_pay)
        // Making the top TextView focusable and giving it focus takes the initial focus away from
        // the editable fields below, such as freight and receiver.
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

        // The "o_id" argument is converted to an Int, and the string "0" is used instead when
        // there are no arguments or the key is absent.
        o_id =StringUtil.toInt(args?.run {
                    getString("o_id")
                } ?:"0")

        // 图片选择工具类初始化
        mPicPickHelper = PictureSelectorHelper.getInstance()
        // This is called through a safe call, so init is skipped if getInstance returned null.
        mPicPickHelper?.init(activity)
    }

}
