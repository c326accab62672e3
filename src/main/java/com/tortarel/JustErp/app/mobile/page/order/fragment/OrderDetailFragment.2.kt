package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.ItemListView
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.SelectAddressView

/**
 * The fragment is its own click listener and cancel-reason callback, so views can register `this`
 * instead of separate listener objects.
 */
class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener, CancelReasonWindow.OnCancelReasonSelectedListener {

    /**
     * Every view lookup in initView reads from this root, so it must be assigned before initView
     * runs. Otherwise the lateinit access throws.
     */
    private lateinit var mRootView: View

    private lateinit var mTvReceiverZip: TextView
    /**
     * Address, name and mobile are EditTexts, while the other receiver fields are plain TextViews.
     */
    private lateinit var mReceiver_address: EditText
    private lateinit var mReceiver_city: TextView
    private lateinit var mShop_buyer_payno: TextView
    private lateinit var mShop_buyer_id_en: TextView
    private lateinit var mShopName: TextView
    private lateinit var mDate: TextView
    private lateinit var mTotal_price: TextView
    private lateinit var mTotalWeight: TextView
    private lateinit var mPrivilege_price: TextView
    private lateinit var mFreightPriceCurrency: TextView
    /**
     * Freight price is an EditText rather than a TextView, so it can take input directly next to
     * its modify button.
     */
    private lateinit var mFreight_price: EditText
    private lateinit var mRemark: TextView
    /**状态 */
    private lateinit var mStatus: TextView
    //异常类型
    private lateinit var anormaleText: TextView
    //异常信息
    private lateinit var anormaleInfoText: TextView
    private lateinit var mSoid: TextView
    private lateinit var mIoid: TextView
    private lateinit var mReceiver_mobile_en: EditText
    private lateinit var mReceiver_phone_en: TextView
    private lateinit var mLogistics_company: TextView
    private lateinit var mL_id: TextView
    private lateinit var mReceiver_name_en: EditText
    private lateinit var mBuyer_message: TextView
    private lateinit var mItems: ListView
    private lateinit var mChecked_price: TextView
    private lateinit var mNumber2: TextView
    private lateinit var mPay_amount: TextView
    private lateinit var mPay_price: TextView

    /**选择收货地址 */
    private lateinit var selectAddressView: SelectAddressView

    /** 分销 */
    private lateinit var mLLDistributorType: LinearLayout //分销展示title
    private lateinit var mTVDistributorType: TextView//分销订单标
    private lateinit var mLLDistributorSupplier: LinearLayout
    private lateinit var mTVDistributorSupplier: TextView
    private lateinit var mLLDistributor: LinearLayout
    private lateinit var mTVDistributor: TextView

    private lateinit var operaInfoList: ItemListView
    private lateinit var lvPayItems: ItemListView

    /** remark edit icon */
    private lateinit var mIvRemarkEdit: ImageView

    /** l_id edit icon */
    private lateinit var mIvLidEdit: ImageView

    /** offline remark text */
    private lateinit var mTvOfflineRemark: TextView

    /** offline remark edit icon */
    private lateinit var mIvOfflineRemark: ImageView

    /** freight price modify button */
    private lateinit var mFreightModifyBtn: View

    private lateinit var mIvReceiverName: ImageView

    private lateinit var mIvReceiverMobile: ImageView

    private lateinit var mIvReceiverAddress: ImageView

    /** 异常图片布局容器 */
    private lateinit var mLlImageUpload: LinearLayout

    /** 异常图片布局添加图片按钮 */
    private lateinit var mIvImageAdd: ImageView

    /** 异常图片控件 1 */
    private lateinit var mIvImage1: ImageView

    /** 异常图片控件 2 */
    private lateinit var mIvImage2: ImageView

    /** 异常图片控件 3 */
    private lateinit var mIvImage3: ImageView

    /** 异常图片布局容器 1 */
    private lateinit var mRlImage1: RelativeLayout

    /** 异常图片布局容器 2 */
    private lateinit var mRlImage2: RelativeLayout

    /** 异常图片布局容器 3 */
    private lateinit var mRlImage3: RelativeLayout

    /**
     * The close frames pair by index with mRlImage1..3 and mIvImage1..3, giving three image slots.
     */
    private lateinit var mFlImageClose1: FrameLayout
    private lateinit var mFlImageClose2: FrameLayout
    private lateinit var mFlImageClose3: FrameLayout

    private lateinit var progressLayout: View
    private lateinit var progressTipText: TextView


    private lateinit var mTvWarehouseName: TextView
    private lateinit var mIvWarehouseEdit: ImageView

    /**
     * Binds every lateinit view field from mRootView. No field below may be read before this runs.
     * Each id is looked up in the root view's layout, so a layout without that id leaves its field
     * unusable.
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
        // Currency label shown beside the freight price field.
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

        // Operation history and payment entries are both ItemListView, separate from the mItems
        // ListView.
        operaInfoList = mRootView.findViewById(R.id.erp_ordercenter_info_operation)
        lvPayItems = mRootView.findViewById(R.id.payItems)

        mIvLidEdit = mRootView.findViewById(R.id.iv_l_id_edit)
        mTvOfflineRemark = mRootView.findViewById(R.id.tv_offline_remark)
        mIvOfflineRemark = mRootView.findViewById(R.id.iv_offline_remark)

        mFreightModifyBtn = mRootView.findViewById(R.id.freight_price_modify)
        // Within this method, the freight modify button is the only view given a click listener.
        // The edit icons bound below get none here.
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

        // Progress overlay and its tip text. Touch handling is set on it below.
        progressLayout = mRootView.findViewById(R.id.layout_progerss)
        progressTipText = mRootView.findViewById(R.id.tv_tip_progress)
        // The overlay's touch handling goes through onProgressTouch. Its return value decides
        // whether a touch is consumed by the overlay or passes to the views beneath it.
        progressLayout.setOnTouchListener { view, event -> onProgressTouch(view, event) }

        mTvWarehouseName = mRootView.findViewById(R.id.tv_warehouse_name)
        mIvWarehouseEdit = mRootView.findViewById(R.id.iv_warehouse_edit)

    }

}
