package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderCenterItemAdapter
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PermissionPresent
import com.tortarel.JustErp.app.mobile.view.datepicker.TextUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil

class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener,
    CancelReasonWindow.OnCancelReasonSelectedListener {

    private lateinit var mStatus: TextView
    private lateinit var mSoid: TextView
    private lateinit var mIoid: TextView

    //商品列表
    private lateinit var mItems: ListView
    private lateinit var mTotalWeight: TextView
    private lateinit var mNumber2: TextView
    private lateinit var mShopName: TextView
    private lateinit var mShop_buyer_id_en: TextView
    private lateinit var mShop_buyer_payno: TextView
    private lateinit var mRemark: TextView
    private lateinit var mLogistics_company: TextView
    private lateinit var mL_id: TextView
    private lateinit var mReceiver_name_en: EditText
    private lateinit var mReceiver_mobile_en: EditText
    private lateinit var mReceiver_phone_en: TextView
    private lateinit var mReceiver_city: TextView
    private lateinit var mReceiver_address: EditText
    private lateinit var mTvReceiverZip: TextView
    private lateinit var mBuyer_message: TextView
    private lateinit var payDateText: TextView
    private lateinit var mDate: TextView
    private lateinit var mPay_amount: TextView
    private lateinit var mTotal_price: TextView
    private lateinit var mPrivilege_price: TextView
    private lateinit var mFreightPriceCurrency: TextView
    private lateinit var mFreight_price: EditText
    private lateinit var mPay_price: TextView
    private lateinit var mChecked_price: TextView
    private lateinit var mFreightModifyBtn: View
    private lateinit var mTvOfflineRemark: TextView

    private lateinit var mTvWarehouseName: TextView

    /**
     * Stays null until assigned; setView depends on it being non-null.
     */
    private var orderDeailPresent: PermissionPresent<Activity>? = null
    private var mItemList: MutableList<AllOrderSkuInfo> = ArrayList()

    /**
     * Starts as an empty bean so the fields can be read before real order data arrives.
     */
    private var mOrderInfo: AllOrderInfoChildBean = AllOrderInfoChildBean()
    private lateinit var mLLDistributorType: LinearLayout
    private lateinit var mTVDistributorType: TextView
    private lateinit var mLLDistributorSupplier: LinearLayout
    private lateinit var mTVDistributorSupplier: TextView
    private lateinit var mLLDistributor: LinearLayout
    private lateinit var mTVDistributor: TextView

    // Fills the order detail views from the current order data.
    private fun setView() {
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
        // With no order currency, amounts use CurrencyUtil's default formatting. Otherwise the
        // order's own currency text is put before the standard price, so a foreign-currency order
        // never shows the default symbol.
        if (StringUtil.isEmpty(mOrderInfo.currency)) {
            mPay_amount.setText(CurrencyUtil.getCurrencyFormat("" + mOrderInfo.pay_amount))
            mTotal_price.setText(CurrencyUtil.getCurrencyFormat("" + mOrderInfo.amount))
            // The discount amount is always shown with a leading minus sign.
            mPrivilege_price.setText("-" + CurrencyUtil.getCurrencyFormat("" + mOrderInfo.free_amount))
            mFreightPriceCurrency.setText(CurrencyUtil.getCurrencySymbol())
            // Freight goes into an editable field, so its symbol lives in mFreightPriceCurrency
            // and the field holds only the number.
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

        // The freight edit button is shown only while the order is WaitConfirm, WaitPay or
        // Question. Every other status, including a null or unknown one, hides it.
        if (!StringUtil.equals(mOrderInfo.status, "WaitConfirm") && !StringUtil.equals(mOrderInfo.status, "WaitPay") && !StringUtil.equals(mOrderInfo.status, "Question")) {
            mFreightModifyBtn.visibility = View.GONE//屏蔽修改运费
        } else {
            mFreightModifyBtn.visibility = View.VISIBLE
        }

        // The item list gets the order's currency so row prices match the header amounts.
        mItems.adapter = OrderCenterItemAdapter(activity, mItemList, mOrderInfo.currency)
        // Totals start at zero, so an empty item list shows zero weight and "x0".
        var totalWeight = 0f
        val count = mItemList.size
        var totalQty = 0
        for (index in 0 until count) {
            val curQty = mItemList[index].qty
            // Quantities add up across rows; items with qty 2 and 3 give "x5".
            totalQty += curQty
            // Each row's weight is taken together with its quantity before it is added to the
            // total.
            totalWeight += OrderCenterItemAdapter.getWeights(mItemList[index].weight, curQty)
        }

        // The weight unit comes from the shared WMS config, not from the order.
        mTotalWeight.setText(OrderCenterItemAdapter.getTotalWeights(totalWeight) + " " + WmsConfig.getInstance().config.weightName)

        val size = mItemList.size
        mNumber2.setText("x$totalQty")

        //判断订单类型并进行显示
        orderDeailPresent!!.dealOrderType(mOrderInfo.type)
        // dealOrderType must run before orderType is read. The presenter must already be set, or
        // the !! throws here.
        if (TextUtil.isEmpty(orderDeailPresent!!.orderType)) {
            mLLDistributorType.visibility = View.GONE
        } else {
            mLLDistributorType.visibility = View.VISIBLE
            mTVDistributorType.text = orderDeailPresent!!.orderType
        }

        //判断供应商并进行显示
        if (TextUtil.isEmpty(mOrderInfo.drp_co_id_to)) {
            // The supplier row is shown only when drp_co_id_to is not empty.
            mLLDistributorSupplier.visibility = View.GONE
        } else {
            mLLDistributorSupplier.visibility = View.VISIBLE
            mTVDistributorSupplier.text = mOrderInfo.drp_co_id_to
        }
        //判断分销商并进行显示
        if (TextUtil.isEmpty(mOrderInfo.drp_co_id_from)) {
            // The distributor row is shown only when drp_co_id_from is not empty.
            mLLDistributor.visibility = View.GONE
        } else {
            mLLDistributor.visibility = View.VISIBLE
            mTVDistributor.text = mOrderInfo.drp_co_id_from
        }

        // These run last, after every field above has been filled from mOrderInfo.
        initUploadImage()
        handleEditShow()
    }

}
