/*
 * Shows one sales order's detail screen, lets the user edit selected fields and runs order actions
 * against the server. onCreate reads the order id, binds the views and calls loadData, which
 * requests the detail, the operation log and the list of allowed actions. The detail response is
 * parsed by handleLoadData into mOrderInfo and mItemList and then drawn by setView. Edits made in
 * text fields, dialogs or child screens are written into the views or mOrderInfo, and post sends
 * them as one AddOrder request built by getParameterData. Order actions post a request and reload
 * the detail on success, and EventBus messages fill the operation log and payment lists or trigger
 * refreshes. Picked photos are uploaded one at a time to object storage and then attached to the
 * order.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.JstSearchListActivity;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow;
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderCenterItemAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderOperationInfoAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderPayItemsAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.FinancialForceAuditRespBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderWareHouseBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.PayAmountModifyEvent;
import com.tortarel.JustErp.app.mobile.page.ordercenter.dialog.RemarkEditDialog;
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PayItemsSubPresent;
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PermissionPresent;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.ItemListView;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.OrderInfoSelectCancleReasonView3;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.OrderInfoSelectFunctionView;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.SelectAddressView;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.TextUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.OssSignBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.model.CheckPicResultModel;
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the cancel-reason listener so CancelReasonWindow can hand back the chosen code and
 * remark, which onCancelReasonSelected forwards to PostcancleOrder.
 */
public class AllOrderInfoActivity extends MobileBaseActivity implements View.OnClickListener,
        CancelReasonWindow.OnCancelReasonSelectedListener {

    /**
     * Request code for HandworkPayOrderActivity; an OK result for it reloads the detail in
     * onActivityResult.
     */
    private static final int HANDWORK_ORDER_PAY_CODE = 0x01;
    /**
     * Content type given to each photo file part built in uploadPic2Oss.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Request codes for the express, offline remark and shipping warehouse child screens, each
     * matched by its own branch in onActivityResult.
     */
    private static final int EXPRESS_CHOOSE = 0x67;
    private static final int OFFLINE_REMARK_LIST = 0x68;
    private static final int GET_SHIPPING_WAREHOUSE = 0x69;
    private String mTitle = "订单详情";
    /**
     * Server method name passed by every loadData call, on first load and on each refresh after an
     * action.
     */
    private String mMethod = "GetOrderDetail";
    /**
     * Endpoint used for the detail, the AddOrder edit and most of the order action calls.
     */
    private String mBaseUrl = "/mobile/service/order/order.aspx#isAllowReturnValue=true";
    private View backBtn;
    private TextView titleTxt;
    private ImageView clearImg;
    private TextView mStatus, mSoid, mDate, mShopName, mShop_buyer_id_en,
            mTVDistributor, mShop_buyer_payno, mPay_amount, mRemark,
            mLogistics_company,
            mL_id, mIoid, mReceiver_phone_en, mTotal_price, mPrivilege_price,
            mPay_price, mChecked_price, mNumber2, mReceiver_city,
            mBuyer_message, mTotalWeight;
    private EditText mFreight_price;
    private EditText mReceiver_address;
    private ItemListView mListView;
    /**
     * Order id from the launching intent's "O_ID" extra; it stays 0 when the intent has no extras,
     * and it is sent as-is in the detail, log, action-permission and image requests.
     */
    private int o_id = 0;
    private ListView mItems;// 订单项列表

    private EditText mReceiver_mobile_en, mReceiver_name_en;
    private LinearLayout menuPop;
    private PopupWindow mPopupWindow;
    private ImageView mIvRemarkEdit, mIvLidEdit;
    private ImageView mIvReceiverName, mIvReceiverMobile, mIvReceiverAddress;
    private TextView mTvReceiverZip;
    private TextView mTvWarehouseName;
    private View progressLayout;
    private TextView progressTipText;

    // 补充信息
    private TextView mTvOfflineRemark;
    private ImageView mIvOfflineRemark;
    private View convert;
    private ItemListView operaInfoList;

    private TextView anormaleText;
    private TextView anormaleInfoText;

    /**
     * Hold the reason code and remark last read from the cancel or exception view, copied into
     * requestParams just before the request.
     */
    private String type = "";
    private String remark = "";
    private ItemListView lvPayItems;
    private View mFreightModifyBtn;
    private TextView mFreightPriceCurrency;
    private SelectAddressView selectAddressView;
    private String order_state;
    private OrderInfoSelectFunctionView mSelectFuntion;
    private OrderInfoSelectCancleReasonView3 mSelectException;
    /**
     * Item rows parsed from the detail; handleLoadData clears and refills this same list and
     * mOrderInfo.items points to it, so the item adapter and the bean share one list.
     */
    private List<AllOrderSkuInfo> mItemList = new ArrayList<>();
    /**
     * Order bean filled by handleLoadData and changed in place by the edit flows; getParameterData
     * compares view text against its loaded values to decide what to send.
     */
    private AllOrderInfoChildBean mOrderInfo = new AllOrderInfoChildBean();
    /**
     * Raw detail JSON kept so startUpdate can pass it unchanged to the edit screen; it is null
     * until the first successful detail response.
     */
    private JSONObject orderInfoJson;
    // 操作列表，由操作列表判断此单是否可修改,隐藏对应的编辑按钮
    private OrderActionBean mActionBean;
    private FrameLayout mFlImageClose1, mFlImageClose2, mFlImageClose3;
    private ImageView mIvImage1, mIvImage2, mIvImage3, mIvImageAdd;
    private ImageView mIvWarehouseEdit;
    private RelativeLayout mRlImage1, mRlImage2, mRlImage3;
    private LinearLayout mLlImageUpload;
    /**
     * Created in onCreate as PayItemsSubPresent; this screen uses it to parse order type and
     * distributor fields and to request the operation log and permissions.
     */
    private PermissionPresent<AllOrderInfoActivity> orderDeailPresent;
    private LinearLayout mLLDistributorType, mLLDistributor, mLLDistributorSupplier;
    private TextView mTVDistributorType, mTVDistributorSupplier;
    private CancelReasonWindow cancelReasonWindow;
    private TextView payDateText;
    /**
     * Shared argument list for the cancel, exception, pay, confirm, mark-normal and not-cancel
     * calls; each of them clears it before adding its own values.
     */
    private List requestParams = new LinkedList<>();

    /**
     * Number of photos picked for the current batch, set in prepareUpload and used to number the
     * progress message.
     */
    private int totalPicCount = 0;
    /**
     * Queue of picked photos; uploadPic2Oss removes from the front until it is empty.
     */
    private final List<LocalMedia> mMediaList = new ArrayList<>();
    /**
     * Images that uploaded successfully in the current batch, later sent to AddOrderImgs and
     * appended to the order's image list.
     */
    private final List<AllOrderInfoChildBean.ImageInfo.Image> mImageList = new ArrayList<>();
    /**
     * Upload signature from GetOssSignature; uploadPic2Oss reads its directory, policy, key id,
     * signature, host and domain.
     */
    private OssSignBean mOssSignBean = null;
    private PictureSelectorHelper mPicPickHelper;

    private String mSource;

    /**
     * Upload progress dialog, created on the first showLoading call and reused afterwards.
     */
    private ProgressDialog mPd = null;

    /**
     * String order id copied from the detail response; the action calls send this value, while
     * o_id is the int from the intent.
     */
    private String o_Id = "";

    private RemarkEditDialog mRemarkDialog;

    /**
     * Region values always sent by getParameterData; they start as the raw receiver_state,
     * receiver_city and receiver_district of the detail and are replaced by the codes from
     * SelectAddressView when the user picks a new region.
     */
    private String province;
    private String city;
    private String district;

    /**
     * Warehouses fetched by getWarehouse and reused for later picks, so the list is requested only
     * while it is empty.
     */
    private List<NavInfo> mWareHouseList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erp_all_ordercenter_info);
        // initData runs before loadData because the detail and log requests need o_id.
        initData();
        initComponse();
        // The presenter must exist before loadData, which calls it for the operation log and,
        // through setView, for the order type.
        orderDeailPresent = new PayItemsSubPresent<>(this);
        loadData(mMethod);// 网络加载
        setOnClickListener();

        payDateText = (TextView) findViewById(R.id.tv_date_pay);
        // Focus is requested on the top text view so the screen opens with focus there instead of
        // on one of the editable fields.
        TextView top = (TextView) findViewById(R.id.tv_top);
        top.setFocusable(true);
        top.setFocusableInTouchMode(true);
        top.requestFocus();
    }

    @Override protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so eventCallback only receives events while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, o_id stays 0 and the picture helper is not initialised.
        if (bundle == null) {
            return;
        }
        o_id = bundle.getInt("O_ID");
        // The picture helper is bound to this activity here and later used by the add-image click
        // to open the picker.
        mPicPickHelper = PictureSelectorHelper.getInstance();
        mPicPickHelper.init(this);
    }

    private void initComponse() {
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        titleTxt.setText(mTitle);
        clearImg.setImageResource(R.drawable.wholesale_more);
        clearImg.setVisibility(View.VISIBLE);
        // This second setImageResource replaces the first one, so the menu_3 icon is what appears.
        clearImg.setImageResource(R.drawable.menu_3);
        mIvRemarkEdit = (ImageView) findViewById(R.id.iv_edit);

        anormaleText = (TextView) findViewById(R.id.erp_ordercenter_info_question_type);// 异常类型
        anormaleInfoText = (TextView) findViewById(R.id.erp_ordercenter_info_question_info);// 异常描述
        mStatus = (TextView) findViewById(R.id.erp_ordercenter_info_status);// 订单状态
        mSoid = (TextView) findViewById(R.id.erp_ordercenter_info_soid);// 订单编号
        mIoid = (TextView) findViewById(R.id.erp_ordercenter_info_ioid);//内部单号
        mDate = (TextView) findViewById(R.id.erp_ordercenter_info_order_date);// 下单时间
        mShopName = (TextView) findViewById(R.id.erp_ordercenter_info_shop_name);// 店铺名称
        mShop_buyer_id_en = (TextView) findViewById(R.id.
                erp_ordercenter_info_shop_buyer_id_en);// 店铺购买者ID
        mShop_buyer_payno = (TextView) findViewById(R.id.
                erp_ordercenter_info_shop_buye_payno);// 订单在各店铺OUTER_PAY_ID
        mPay_amount = (TextView) findViewById(R.id.
                erp_ordercenter_info_pay_amount);// 订单应付
        mRemark = (TextView) findViewById(R.id.erp_ordercenter_info_remark);// 备注
        mLogistics_company = (TextView) findViewById(R.id.erp_ordercenter_info_logistics_company);// 物流公司
        mL_id = (TextView) findViewById(R.id.erp_ordercenter_info_l_id);// 物流单号
        mReceiver_name_en = (EditText) findViewById(R.id.erp_ordercenter_info_receiver_name_en);// 收货人
        mReceiver_mobile_en = (EditText) findViewById(R.id.erp_ordercenter_info_receiver_mobile_en);// 联系方式
        mReceiver_phone_en = (TextView) findViewById(R.id.
                erp_ordercenter_info_receiver_phone_en);// 联系方式
        mReceiver_city = (TextView) findViewById(R.id.erp_ordercenter_info_receiver_city);// 所在省市县区
        mReceiver_address = (EditText) findViewById(R.id.
                erp_ordercenter_info_receiver_address);// 详细地址

        mTvReceiverZip = (TextView) findViewById(R.id.erp_ordercenter_info_receiver_zip);

        mBuyer_message = (TextView) findViewById(R.id.
                erp_ordercenter_info_buyer_message);// 订单留言
        mItems = (ListView) findViewById(R.id.erp_ordercenter_info_items);
        mTotal_price = (TextView) findViewById(R.id.
                erp_ordercenter_info_total_price);// 商品金额
        mTotalWeight = (TextView) findViewById(R.id.erp_ordercenter_info_totalWeight);// 总重量

        mPrivilege_price = (TextView) findViewById(R.id.
                erp_ordercenter_info_privilege_price);// 优惠金额
        mFreightPriceCurrency = (TextView) findViewById(R.id.freight_price_currency);
        mFreight_price = (EditText) findViewById(R.id.erp_ordercenter_info_freight_price); // 运费

        mPay_price = (TextView) findViewById(R.id.
                erp_ordercenter_info_pay_price);// 实付金额
        mChecked_price = (TextView) findViewById(R.id.erp_ordercenter_info_checked_price);// 已付金额
        mNumber2 = (TextView) findViewById(R.id.erp_ordercenter_info_number2);
        selectAddressView = (SelectAddressView) findViewById(R.id.select_address_view);
        //订单类型
        mLLDistributorType = (LinearLayout) findViewById(R.id.llDistributorType);
        mTVDistributorType = (TextView) findViewById(R.id.erp_ordercenter_info_orderType);
        //供应商
        mLLDistributorSupplier = (LinearLayout) findViewById(R.id.llDistributorSupplier);
        mTVDistributorSupplier = (TextView) findViewById(R.id.erp_ordercenter_info_supplier);
        //分销商
        mLLDistributor = (LinearLayout) findViewById(R.id.llDistributor);
        mTVDistributor = (TextView) findViewById(R.id.erp_ordercenter_info_distributor);
        //操作日志
        operaInfoList = (ItemListView) findViewById(R.id.erp_ordercenter_info_operation);
        //付款
        lvPayItems = (ItemListView) findViewById(R.id.payItems);
        mIvLidEdit = (ImageView) findViewById(R.id.iv_l_id_edit);
        //补充信息
        mTvOfflineRemark = (TextView) findViewById(R.id.tv_offline_remark);
        mIvOfflineRemark = (ImageView) findViewById(R.id.iv_offline_remark);

        mFreightModifyBtn = findViewById(R.id.freight_price_modify);
        mFreightModifyBtn.setOnClickListener(this);
        mIvReceiverName = (ImageView) findViewById(R.id.erp_ordercenter_info_receiver_name_image);
        mIvReceiverMobile = (ImageView) findViewById(R.id.erp_ordercenter_info_receiver_mobile_image);
        mIvReceiverAddress = (ImageView) findViewById(R.id.erp_ordercenter_info_receiver_edit);

        mLlImageUpload = (LinearLayout) findViewById(R.id.ll_image_upload_container);
        mIvImageAdd = (ImageView) findViewById(R.id.iv_image_upload_add);
        mIvImage1 = (ImageView) findViewById(R.id.iv_image_upload_1);
        mIvImage2 = (ImageView) findViewById(R.id.iv_image_upload_2);
        mIvImage3 = (ImageView) findViewById(R.id.iv_image_upload_3);
        mRlImage1 = (RelativeLayout) findViewById(R.id.rl_image_upload_1);
        mRlImage2 = (RelativeLayout) findViewById(R.id.rl_image_upload_2);
        mRlImage3 = (RelativeLayout) findViewById(R.id.rl_image_upload_3);
        mFlImageClose1 = (FrameLayout) findViewById(R.id.fl_image_close_1);
        mFlImageClose2 = (FrameLayout) findViewById(R.id.fl_image_close_2);
        mFlImageClose3 = (FrameLayout) findViewById(R.id.fl_image_close_3);
        progressLayout = findViewById(R.id.layout_progerss);
        progressTipText = (TextView) findViewById(R.id.tv_tip_progress);
        // Returning true consumes every touch on the progress overlay, so the views beneath it get
        // no taps while it is visible.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //拦截
                return true;
            }
        });

        mTvWarehouseName = (TextView) findViewById(R.id.tv_warehouse_name);
        mIvWarehouseEdit = (ImageView) findViewById(R.id.iv_warehouse_edit);
    }

    // 设置信息
    private void setView() {
        // Copies the parsed bean into the views; it is only called after handleLoadData has filled
        // mOrderInfo and mItemList.
        mStatus.setText(mOrderInfo.status_text);
        mSoid.setText(mOrderInfo.so_id);
        mIoid.setText(mOrderInfo.o_id);
        mDate.setText(mOrderInfo.order_date);
        mShopName.setText(mOrderInfo.shop_name);
        mShop_buyer_payno.setText(mOrderInfo.outer_pay_id);
        mShop_buyer_id_en.setText(mOrderInfo.shop_buyer_id);
        mRemark.setText(mOrderInfo.remark);
        mLogistics_company.setText(mOrderInfo.logistics_company);// 物流公司
        mL_id.setText(mOrderInfo.l_id);
        mReceiver_name_en.setText(mOrderInfo.receiver_name);
        mReceiver_mobile_en.setText(mOrderInfo.receiver_mobile);
        mReceiver_phone_en.setText(mOrderInfo.receiver_phone);
        mReceiver_city.setText(mOrderInfo.receiver_city);
        mReceiver_address.setText(mOrderInfo.receiver_address);
        mTvReceiverZip.setText(mOrderInfo.receiver_zip);
        mBuyer_message.setText(mOrderInfo.buyer_message);
        payDateText.setText(mOrderInfo.pay_date);
        //补充信息
        mTvOfflineRemark.setText(mOrderInfo.node);
        //仓库
        mTvWarehouseName.setText(mOrderInfo.wms_co_name);

        // With no order currency the amounts go through CurrencyUtil's default format and the
        // freight symbol comes from getCurrencySymbol; otherwise the order's currency text is put
        // before getStandardPrice output. The freight field never carries a symbol, which sits in
        // mFreightPriceCurrency, so its text stays a plain number for getParameterData.
        String curr = mOrderInfo.currency;
        if (StringUtil.isEmpty(curr)) {
            mPay_amount.setText(CurrencyUtil.getCurrencyFormat(
                    mOrderInfo.pay_amount + ""));// 订单应付
            mTotal_price.setText(CurrencyUtil.getCurrencyFormat(mOrderInfo.amount + ""));// 商品总金额
            mPrivilege_price.setText("-" + CurrencyUtil.getCurrencyFormat(
                    mOrderInfo.free_amount + ""));
            mFreightPriceCurrency.setText(CurrencyUtil.getCurrencySymbol());
            // String.valueOf of the double, for example "12.0" for 12, which is the same form
            // getParameterData builds with freight + "", so an untouched freight is not resent.
            mFreight_price.setText(String.valueOf(mOrderInfo.freight));// 运费
            mPay_price.setText(CurrencyUtil.getCurrencyFormat(mOrderInfo.pay_amount + ""));// 待收金额
            mChecked_price.setText(CurrencyUtil.getCurrencyFormat(
                    mOrderInfo.paid_amount + ""));// 已收金额
        } else {
            mPay_amount.setText(mOrderInfo.currency + CurrencyUtil
                    .getStandardPrice(String.valueOf(mOrderInfo.pay_amount)));// 订单应付
            mTotal_price.setText(mOrderInfo.currency + CurrencyUtil
                    .getStandardPrice(String.valueOf(mOrderInfo.amount)));// 商品总金额
            // 优惠金额
            mPrivilege_price.setText(
                    "-" + mOrderInfo.currency + CurrencyUtil.getStandardPrice(
                            String.valueOf(mOrderInfo.free_amount)));
            mFreightPriceCurrency.setText(mOrderInfo.currency);
            // Here the field holds whatever getStandardPrice returns; whenever that text differs
            // from the double's own string form, getParameterData treats the freight as changed
            // and sends it.
            mFreight_price.setText(CurrencyUtil.getStandardPrice(String.valueOf(mOrderInfo.freight)));// 运费
            mPay_price.setText(mOrderInfo.currency + CurrencyUtil.getStandardPrice(
                    String.valueOf(mOrderInfo.pay_amount)));// 待收金额
            mChecked_price.setText(mOrderInfo.currency + CurrencyUtil.getStandardPrice(
                    String.valueOf(mOrderInfo.paid_amount)));// 已收金额
        }

        // Freight editing is offered only for the WaitConfirm, WaitPay and Question statuses; any
        // other status hides the button.
        if (StringUtil.equals(mOrderInfo.status, "WaitConfirm") || StringUtil.equals(
                mOrderInfo.status, "WaitPay") || StringUtil.equals(mOrderInfo.status, "Question")) {
            mFreightModifyBtn.setVisibility(View.VISIBLE);
        } else {
            mFreightModifyBtn.setVisibility(View.GONE);
        }

        String symbol = mOrderInfo.currency;
        // A new adapter is built on each setView over the shared mItemList, with the order
        // currency as symbol.
        mItems.setAdapter(new OrderCenterItemAdapter(this, mItemList, symbol));

        //计算总重量
        float totalWeightWithG = 0.0f;
        int totalCount = 0;
        for (int i = 0; i < mItemList.size(); i++) {
            int conut = mItemList.get(i).qty;
            totalCount += conut;
            float weight = mItemList.get(i).weight;
            totalWeightWithG += OrderCenterItemAdapter.getWeights(weight, conut);
        }
        String totalWeight = OrderCenterItemAdapter.getTotalWeights(totalWeightWithG) + " " + (
                WmsConfig.getInstance().getConfig().getWeightName());
        mTotalWeight.setText(totalWeight);

        int number1 = mItemList.size();
        mNumber2.setText("x" + totalCount);

        //订单类型
        orderDeailPresent.dealOrderType(mOrderInfo.type);
        if (TextUtil.isEmpty(orderDeailPresent.getOrderType())) {
            mLLDistributorType.setVisibility(View.GONE);
        } else {
            mLLDistributorType.setVisibility(View.VISIBLE);
            mTVDistributorType.setText(orderDeailPresent.getOrderType());
        }
        // The supplier and distributor rows show only when the matching drp field is non-empty.
        if (TextUtil.isEmpty(mOrderInfo.drp_co_id_to)) {
            mLLDistributorSupplier.setVisibility(View.GONE);
        } else {
            mLLDistributorSupplier.setVisibility(View.VISIBLE);
            mTVDistributorSupplier.setText(mOrderInfo.drp_co_id_to);
        }
        if (TextUtil.isEmpty(mOrderInfo.drp_co_id_from)) {
            mLLDistributor.setVisibility(View.GONE);
        } else {
            mLLDistributor.setVisibility(View.VISIBLE);
            mTVDistributor.setText(mOrderInfo.drp_co_id_from);
        }
        // Redraws the image strip and then the edit icons; handleEditShow also runs when the
        // actions arrive, so whichever response comes last sets the final icon state.
        initUploadImage();

        //控制编辑按钮
        handleEditShow();
    }

    /**
     * Shows up to three image slots from mOrderInfo.image_info. With no images every slot is
     * hidden and the add button shows; with one or two, that many slots show plus the add button;
     * with three or more the three slots show the first three images and the add button is hidden.
     */
    private void initUploadImage() {
        mLlImageUpload.setVisibility(View.VISIBLE);
        if (mOrderInfo.image_info == null || mOrderInfo.image_info.images == null
                || mOrderInfo.image_info.images.isEmpty()) {
            mRlImage1.setVisibility(View.GONE);
            mRlImage2.setVisibility(View.GONE);
            mRlImage3.setVisibility(View.GONE);
            mIvImageAdd.setVisibility(View.VISIBLE);
        } else {
            if (mOrderInfo.image_info.images.size() == 1) {
                mRlImage1.setVisibility(View.VISIBLE);
                mRlImage2.setVisibility(View.GONE);
                mRlImage3.setVisibility(View.GONE);
                mIvImageAdd.setVisibility(View.VISIBLE);
                AllOrderInfoChildBean.ImageInfo.Image image = mOrderInfo.image_info.images.get(0);
                // A null entry leaves its slot visible without loading a new picture into it.
                if (image != null) {
                    ImageLoaderManager.loadImage(this, image.getUrl(), mIvImage1);
                }
            } else if (mOrderInfo.image_info.images.size() == 2) {
                mRlImage1.setVisibility(View.VISIBLE);
                mRlImage2.setVisibility(View.VISIBLE);
                mRlImage3.setVisibility(View.GONE);
                mIvImageAdd.setVisibility(View.VISIBLE);
                AllOrderInfoChildBean.ImageInfo.Image image = mOrderInfo.image_info.images.get(0);
                if (image != null) {
                    ImageLoaderManager.loadImage(this, image.getUrl(), mIvImage1);
                }
                AllOrderInfoChildBean.ImageInfo.Image image2 = mOrderInfo.image_info.images.get(1);
                if (image2 != null) {
                    ImageLoaderManager.loadImage(this, image2.getUrl(), mIvImage2);
                }
            } else {
                mRlImage1.setVisibility(View.VISIBLE);
                mRlImage2.setVisibility(View.VISIBLE);
                mRlImage3.setVisibility(View.VISIBLE);
                mIvImageAdd.setVisibility(View.GONE);
                AllOrderInfoChildBean.ImageInfo.Image image = mOrderInfo.image_info.images.get(0);
                if (image != null) {
                    ImageLoaderManager.loadImage(this, image.getUrl(), mIvImage1);
                }
                AllOrderInfoChildBean.ImageInfo.Image image2 = mOrderInfo.image_info.images.get(1);
                if (image2 != null) {
                    ImageLoaderManager.loadImage(this, image2.getUrl(), mIvImage2);
                }
                AllOrderInfoChildBean.ImageInfo.Image image3 = mOrderInfo.image_info.images.get(2);
                if (image3 != null) {
                    ImageLoaderManager.loadImage(this, image3.getUrl(), mIvImage3);
                }
            }
        }
    }

    public void setOnClickListener() {
        backBtn.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        mIvOfflineRemark.setOnClickListener(this);
        mIvRemarkEdit.setOnClickListener(this);
        mIvReceiverName.setOnClickListener(this);
        mIvReceiverMobile.setOnClickListener(this);
        mIvReceiverAddress.setOnClickListener(this);
        mIvWarehouseEdit.setOnClickListener(this);
        // The call icon does not dial the field text; callUp fetches the number from the server
        // first.
        findViewById(R.id.img_call_up).setOnClickListener(this);
        mIvLidEdit.setOnClickListener(this);

        // 运费
        mFreight_price.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // When fixTextEntry accepts the editor action, post(true) sends the change and reloads
            // the detail, then the field is made unfocusable until the freight button unlocks it
            // again. Returning false lets the default editor handling continue.
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (fixTextEntry(actionId, event)) {
                    post(true);
                    mFreight_price.setFocusable(false);
                    mFreight_price.setFocusableInTouchMode(false);
                }
                return false;
            }
        });

        // 收件人
        mReceiver_name_en.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Same lock-after-send pattern as freight, but post() without a forced reload.
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (fixTextEntry(actionId, event)) {
                    post();
                    mReceiver_name_en.setFocusable(false);
                    mReceiver_name_en.setFocusableInTouchMode(false);
                }
                return false;
            }
        });

        // 收件人手机号码
        mReceiver_mobile_en
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override public boolean onEditorAction(TextView v, int actionId,
                                                            KeyEvent event) {
                        // A number containing '*' is refused here with a toast and the field stays
                        // editable; post itself checks only the name and address for '*'.
                        if (fixTextEntry(actionId, event)) {
                            if (mReceiver_mobile_en.getText().toString().contains("*")) {
                                ToastUtil.getInstance().showToast("手机号不合法");
                                return false;
                            }
                            post();
                            mReceiver_mobile_en.setFocusable(false);
                            mReceiver_mobile_en.setFocusableInTouchMode(false);
                        }
                        return false;
                    }
                });

        // 详细收件地址
        mReceiver_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (fixTextEntry(actionId, event)) {
                    post();
                    mReceiver_address.setFocusable(false);
                    mReceiver_address.setFocusableInTouchMode(false);
                }
                return false;
            }
        });

        // The region picker needs the modifyDetailedAddress action. Picking only updates the local
        // fields and the label; the new region is sent with the next post, since getParameterData
        // always includes province, city and district.
        mReceiver_city.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!isEditEnableByCode("modifyDetailedAddress")) {
                    return;
                }

                UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改地区");
                selectAddressView.setVisibility(View.VISIBLE);
                loadAddressPicker();
            }
        });

        mIvImageAdd.setOnClickListener(this);
        mIvImage1.setOnClickListener(this);
        mIvImage2.setOnClickListener(this);
        mIvImage3.setOnClickListener(this);
        mFlImageClose1.setOnClickListener(this);
        mFlImageClose2.setOnClickListener(this);
        mFlImageClose3.setOnClickListener(this);
    }

    private void loadAddressPicker() {
        // The callback is set again on every region click and stores the picked codes in the
        // fields used by getParameterData.
        selectAddressView.setOnOkClickCallBack(
                new SelectAddressView.onOkClickCallBack() {
                    @Override public void onOkClick(String provinceCod, String cityCode, String districtCode,
                                                    String detailStr) {
                        province = provinceCod;
                        city = cityCode;
                        district = districtCode;
                        mReceiver_city.setText(detailStr);
                    }
                });
    }

    // 获取数据
    private void loadData(String method) {
        // The single argument is the JSON text of the order id built by initSearchCondition.
        List<Object> argument = new LinkedList();
        String condition = initSearchCondition();
        argument.add(condition);
        WMSHttpUtil
                .postObject(mBaseUrl, method, argument, this,
                        new Handler(new Handler.Callback() {
                            // On success with a non-null object the JSON is kept for startUpdate,
                            // parsed and then drawn; an exception during parsing or drawing is
                            // shown in an error dialog. A response with IsSuccess false changes
                            // nothing on screen.
                            @Override public boolean handleMessage(Message msg) {
                                try {
                                    AjaxInfo info = (AjaxInfo) msg.obj;
                                    if (info.IsSuccess) {
                                        JSONObject json = (JSONObject) info.Obj;
                                        if (json != null) {
                                            orderInfoJson = json;
                                            handleLoadData(json);
                                            setView();
                                        }
                                    }
                                } catch (Exception e) {
                                    DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                                }
                                return true;
                            }
                        }));

        // 操作日志
        orderDeailPresent.requestOperationInfo(o_id + "");
        //请求订单所有的角色是否有编辑权限
        getOrderActions(0);
    }

    private void handleLoadData(JSONObject json) {
        // Raw region values are stored in the fields so a later post resends them unchanged unless
        // the address picker has replaced them.
        province = json.getString("receiver_state");
        city = json.getString("receiver_city");
        district = json.getString("receiver_district");

        mOrderInfo.o_id = json.getString("o_id");
        // o_Id mirrors the server's o_id string for the action calls and for the event posted at
        // the end.
        o_Id = mOrderInfo.o_id;
        mOrderInfo.status = json.getString("status");
        mOrderInfo.status_text = json.getString("status_text");
        mOrderInfo.so_id = json.getString("so_id");
        mOrderInfo.order_date = json.getString("order_date");
        mOrderInfo.shop_name = json.getString("shop_name");
        mOrderInfo.shop_buyer_id = json.getString("shop_buyer_id");
        mOrderInfo.outer_pay_id = json.getString("outer_pay_id");
        mOrderInfo.pay_amount = StringUtil.str2Double(json.getString("pay_amount"));
        mOrderInfo.remark = json.getString("remark");
        mOrderInfo.lc_id = StringUtil.getString(json, "lc_id");
        mOrderInfo.logistics_company = json.getString("logistics_company");
        mOrderInfo.l_id = json.getString("l_id");
        mOrderInfo.receiver_name = json.getString("receiver_name");
        mOrderInfo.receiver_mobile = json.getString("receiver_mobile");
        mOrderInfo.receiver_phone = json.getString("receiver_phone");
        orderDeailPresent.parseDistributor(json, mOrderInfo);
        // The local city and district shadow the fields of the same name; only the display text is
        // built here. Example: state "A", city "B" and an empty district give "A  B  ", each
        // non-empty part followed by two spaces.
        String s = json.getString("receiver_state");
        String city = json.getString("receiver_city");
        String district = json.getString("receiver_district");
        s = StringUtil.isEmpty(s) ? "" : s + "  "; // 省
        city = StringUtil.isEmpty(city) ? "" : city + "  "; // 市
        district = StringUtil.isEmpty(district) ? "" : district + "  ";
        s = s + city + district;
        mOrderInfo.receiver_city = s;
        mOrderInfo.receiver_address = json.getString("receiver_address");
        mOrderInfo.receiver_zip = json.getString("receiver_zip");
        mOrderInfo.buyer_message = json.getString("buyer_message");
        mOrderInfo.buyer_id = json.getString("buyer_id");
        mOrderInfo.pay_date = json.getString("pay_date");
        mOrderInfo.amount = StringUtil.str2Double(json.getString("amount"));
        mOrderInfo.freight = StringUtil.str2Double(json.getString("freight"));
        mOrderInfo.paid_amount = StringUtil.str2Double(json.getString("paid_amount"));
        mOrderInfo.free_amount = StringUtil.str2Double(json.getString("free_amount"));
        mOrderInfo.currency = json.getString("currency");

        //补充信息
        mOrderInfo.node = StringUtil.getString(json, "node");
        //物流仓
        mOrderInfo.wms_co_name = StringUtil.getString(json, "wms_co_name");

        // A malformed image_info is printed and skipped, and since the assignment never happens
        // the previous image_info is kept.
        try {
            mOrderInfo.image_info = JSON
                    .parseObject(StringUtil.getString(json, "image_info"),
                            AllOrderInfoChildBean.ImageInfo.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        View questionTypeParent = (View) anormaleText.getParent();
        View questionInfoParent = (View) anormaleInfoText.getParent();

        // The question type and description rows show only when status_text equals the exception
        // label, and the description row also needs a non-empty question_desc. question_type is
        // refreshed only in that case, and switchException later passes it as the preselected
        // reason.
        boolean isException = mOrderInfo.status_text.equals("异常");

        if (isException) {
            mOrderInfo.question_type = json.getString("question_type");
            questionTypeParent.setVisibility(View.VISIBLE);
            anormaleText.setText(mOrderInfo.question_type);
            String questiondesc = json.getString("question_desc");
            if (!StringUtil.isEmpty(questiondesc)) {
                questionInfoParent.setVisibility(View.VISIBLE);
                anormaleInfoText.setText(questiondesc);
            } else {
                questionInfoParent.setVisibility(View.GONE);
            }
        } else {
            questionTypeParent.setVisibility(View.GONE);
            questionInfoParent.setVisibility(View.GONE);
        }

        // The item list is rebuilt from the "items" array; a null i_id or refund_status becomes an
        // empty string.
        mItemList.clear();
        JSONArray jsarrtemps = JSONArray
                .parseArray(json.getString("items"));
        for (int t = 0; t < jsarrtemps.size(); t++) {
            AllOrderSkuInfo item = new AllOrderSkuInfo();
            JSONObject jstemp = (JSONObject) jsarrtemps
                    .get(t);
            item.u_i_id = jstemp.getString("i_id");
            if (StringUtil.isEmpty(item.u_i_id)) {
                item.u_i_id = "";
            }
            item.name = jstemp.getString("name");
            item.pic = jstemp.getString("pic");
            item.sku_id = jstemp.getString("sku_id");
            item.amount = jstemp.getString("amount");
            item.price = jstemp.getString("price");
            item.weight = jstemp.getFloatValue("weight");
            item.properties_value = StringUtil.getString(jstemp, "properties_value");
            // qty goes through str2int and is_gift through getBooleanValue; weight is read as a
            // float for the total in setView.
            item.qty = StringUtil.str2int(jstemp.getString("qty"));
            item.refund_status = jstemp.getString("refund_status");
            item.is_gift = StringUtil.getBooleanValue(jstemp, "is_gift");
            if (StringUtil.isEmpty(item.refund_status)) {
                item.refund_status = "";
            }
            mItemList.add(item);
        }
        mOrderInfo.items = mItemList;

        //通知option menu页面改变
        EventBus.getDefault().post(new PayAmountModifyEvent(o_Id, mOrderInfo.pay_amount));
    }

    private String initSearchCondition() {
        // Turns the int id into a string, passes it through fastjson's toJSON and returns the
        // result's text as the single GetOrderDetail argument.
        String condition = JSONObject.toJSON(String.valueOf(o_id)).toString();
        return condition;
    }

    /*
     * 回调事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the freight button is matched by reference instead.
        int i = v.getId();
        if (i == R.id.top_back_btn) {// 返回
            this.finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (i == R.id.top_right_btn2) {
            // 操作菜单
            showSelectionItemPopwindow();

        } else if (i == R.id.erp_ordercenter_info_receiver_mobile_en) {
            final String phone = mReceiver_mobile_en.getText().toString();
            try {
                if (!StringUtil.isEmpty(phone)) {
                    if (StringUtil.isMobile(phone)) {
                        // A non-empty number that passes isMobile gets a confirmation dialog whose
                        // handler opens the dialer with it; a number that fails shows a format
                        // message, and an empty one does nothing.
                        DialogJst.sendConfrimMessage(this, "拨打手机号：" + phone + " ?", new Handler() {
                            @Override public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                Intent call = new Intent(Intent.ACTION_DIAL);
                                call.setData(Uri.parse("tel:" + phone));
                                startActivity(call);
                            }
                        });
                    } else {
                        DialogJst.sendShowMessage(this, "手机格式错误", new Handler());
                    }
                }
            } catch (Exception e) {
                DialogJst.sendShowMessage(this, "拨打电话失败，请检查拨打电话权限", new Handler());
            }

        } else if (i == R.id.iv_edit) {
            //备注编辑
            UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改备注");
            // The remark dialog is built once and reused; each opening preloads the current
            // remark, and a commit writes the text into mRemark before post, because
            // getParameterData reads the remark from that view.
            if (mRemarkDialog == null) {
                mRemarkDialog = new RemarkEditDialog(this);
                mRemarkDialog.setCallBack(new RemarkEditDialog.CallBack() {
                    @Override public void onCommit(String text) {
                        mRemark.setText(text);
                        post();
                    }
                });
            }
            mRemarkDialog.setText(mRemark.getText().toString());
            mRemarkDialog.show();

        } else if (v == mFreightModifyBtn) {
            UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改运费");
            // Unlocks the field, focuses it and puts the caret at the end; the editor listener
            // then sends the value and locks the field again.
            mFreight_price.setFocusable(true);
            mFreight_price.setFocusableInTouchMode(true);
            mFreight_price.requestFocus();
            try {
                mFreight_price
                        .setSelection(mFreight_price.getText().toString().length());
            } catch (Exception e) {
            }
            showOrHideIme();

        } else if (i == R.id.erp_ordercenter_info_receiver_name_image) {
            UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改收件人");
            mReceiver_name_en.setFocusable(true);
            mReceiver_name_en.setFocusableInTouchMode(true);
            mReceiver_name_en.requestFocus();
            try {
                // 将光标移动到内容的最后
                mReceiver_name_en.setSelection(
                        mReceiver_name_en.getText().toString().length());
            } catch (Exception e) {
            }
            showOrHideIme();

        } else if (i == R.id.erp_ordercenter_info_receiver_mobile_image) {
            UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改手机号");
            mReceiver_mobile_en.setFocusable(true);
            mReceiver_mobile_en.setFocusableInTouchMode(true);
            mReceiver_mobile_en.requestFocus();
            try {
                // 将光标移动到内容的最后
                mReceiver_mobile_en.setSelection(mReceiver_mobile_en.getText().toString().length());
            } catch (Exception e) {
            }
            showOrHideIme();

        } else if (i == R.id.erp_ordercenter_info_receiver_edit) {
            UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改详细地址");
            mReceiver_address.setFocusable(true);
            mReceiver_address.setFocusableInTouchMode(true);
            mReceiver_address.requestFocus();
            try {
                // 将光标移动到内容的最后
                mReceiver_address.setSelection(mReceiver_address.getText().toString().length());
            } catch (Exception e) {
            }
            showOrHideIme();

        } else if (i == R.id.img_call_up) {
            callUp();

        } else if (i == R.id.iv_l_id_edit) {
            UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改快递");
            // The route asks for an empty entry in the express list; the chosen code and name come
            // back through the EXPRESS_CHOOSE branch.
            RouterUtil.startActivityForResult(AllOrderInfoActivity.this
                    , "/wms/expresschoose?includeEmpty=true&emptyText=清空已设快递", EXPRESS_CHOOSE);

        } else if (i == R.id.iv_offline_remark) {
            UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改线下备注");
            // The current note is passed URL-encoded as "node" only when it is non-empty.
            RouterUtil.startActivityForResult(this, "/mobile/offlineremark" + (StringUtil.isEmpty(mOrderInfo.node) ? "" : "?node=" + Uri.encode(mOrderInfo.node))
                    , OFFLINE_REMARK_LIST);

        } else if (i == R.id.iv_image_upload_add) {
            // Lets the picker choose at most the free slots: no images allow 3, one image allows
            // 2, two images allow 1.
            int maxSize = 3;
            if (mOrderInfo.image_info != null && mOrderInfo.image_info.images != null) {
                maxSize = 3 - mOrderInfo.image_info.images.size();
            }
            mPicPickHelper.choosePic(this, maxSize);
        } else if (i == R.id.iv_image_upload_1) {
            // Each thumbnail opens the full image only when an image exists at its index, passing
            // the URL as "imgurl".
            if (getImageSize() > 0) {
                AllOrderInfoChildBean.ImageInfo.Image imageInfo = mOrderInfo.image_info.images
                        .get(0);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("imgurl", imageInfo.getUrl());
                intent.setClass(this, ShowImageActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (i == R.id.iv_image_upload_2) {
            if (getImageSize() > 1) {
                AllOrderInfoChildBean.ImageInfo.Image imageInfo = mOrderInfo.image_info.images
                        .get(1);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("imgurl", imageInfo.getUrl());
                intent.setClass(this, ShowImageActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (i == R.id.iv_image_upload_3) {
            if (getImageSize() > 2) {
                AllOrderInfoChildBean.ImageInfo.Image imageInfo = mOrderInfo.image_info.images
                        .get(2);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("imgurl", imageInfo.getUrl());
                intent.setClass(this, ShowImageActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (i == R.id.fl_image_close_1) {
            showDeleteDialog(0);
        } else if (i == R.id.fl_image_close_2) {
            showDeleteDialog(1);
        } else if (i == R.id.fl_image_close_3) {
            showDeleteDialog(2);
        } else if (i == R.id.iv_warehouse_edit) {
            // The warehouse list is fetched on the first tap and reused on later taps.
            if (CommonUtil.isEmptyList(mWareHouseList)) {
                getWarehouse();
            } else {
                showWarehouse();
            }
        }
    }

    private void showDeleteDialog(final int position) {
        DialogJst.sendConfrimMessage(this, "要删掉这张照片吗？", new DialogJst.OnActionListener() {
            @Override public void onConfirm() {
                // The index is checked again at confirm time, so a position no longer in the list
                // does nothing.
                if (getImageSize() > position) {
                    deletePics(mOrderInfo.image_info.images.get(position).key, position);
                }
            }

            @Override public void onCancel() {

            }
        });
    }

    /**
     * Returns 0 when image_info or its image list is null.
     */
    private int getImageSize() {
        if (mOrderInfo.image_info != null && mOrderInfo.image_info.images != null) {
            return mOrderInfo.image_info.images.size();
        } else {
            return 0;
        }
    }

    /**
     * Fetches receiver_mobile from GetReceiverMobile instead of using the field's text, then dials
     * it; a failed response shows its error message.
     */
    private void callUp() {
        List<Object> arg = new LinkedList();
        arg.add(JSONObject.toJSON(o_id).toString());
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "GetReceiverMobile", arg, this,
                new Handler() {
                    @Override public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            JSONObject json = (JSONObject) info.Obj;
                            String num = json.getString("receiver_mobile");
                            AllOrderInfoActivity.this.callPhone(num);
                        } else {
                            showToast(info.ErrorMsg);
                        }
                    }
                });
    }

    private void callPhone(String num) {
        // An empty number shows a toast; otherwise the dialer opens, and any failure to start it
        // is caught and reported by toast.
        if (TextUtils.isEmpty(num)) {
            ToastUtil.getInstance().showToast("无效的手机号");
            return;
        }
        try {
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
            startActivity(call);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            ToastUtil.getInstance().showToast("请确认号码是否正确");
        }
    }

    /**
     * 请求订单编辑信息
     */
    private void getOrderActions(final int type) {
        // type 0 only refreshes the edit icons, while any other value opens the action menu once
        // the actions arrive. A failure shows the server message and leaves mActionBean unchanged.
        JSONObject json = new JSONObject();
        json.put("Oid", o_id);
        JustRequestUtil.postWebapi(this, "/webapi/OrderApi/OrderActionRoles/GetOrderActions", json
                , new DataListener<OrderActionBean>() {
                    @Override
                    public void onSuccess(int requestCode, BaseResponse<OrderActionBean> resp) {
                        if (resp.isSuccess() && resp.hasData()) {
                            mActionBean = resp.data;
                            if (type == 0) {
                                handleEditShow();
                            } else {
                                showSelectionItemPopwindow();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, BaseResponse<OrderActionBean> resp) {
                        DialogJst.showError(AllOrderInfoActivity.this, resp.msg, 2);
                    }
                });
    }

    private void handleEditShow() {
        // Each edit control shows only if its action code is enabled; the city arrow and warehouse
        // icon become INVISIBLE rather than GONE, so they keep their space in the layout.
        mIvLidEdit.setVisibility(isEditEnableByCode("modifyExpress") ? View.VISIBLE : View.GONE);
        mIvRemarkEdit.setVisibility(isEditEnableByCode("modifyRemark") ? View.VISIBLE : View.GONE);
        mIvOfflineRemark.setVisibility(isEditEnableByCode("modifyOfflineRemark") ? View.VISIBLE : View.GONE);
        mIvReceiverName.setVisibility(isEditEnableByCode("modifyReceiver") ? View.VISIBLE : View.GONE);
        mIvReceiverMobile.setVisibility(isEditEnableByCode("modifyReceiverMobile") ? View.VISIBLE : View.GONE);
        mIvReceiverAddress.setVisibility(isEditEnableByCode("modifyDetailedAddress") ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_city_arrow).setVisibility(isEditEnableByCode("modifyDetailedAddress") ? View.VISIBLE : View.INVISIBLE);
        mIvWarehouseEdit.setVisibility(isEditEnableByCode("modifyWmsCoid") ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isEditEnableByCode(String code) {
        // Matches code case-insensitively against the actionCode of each enabled entry; a null
        // bean or an empty list gives false.
        if (mActionBean == null || CommonUtil.isEmptyList(mActionBean.enableEditList)) {
            return false;
        }

        for (OrderActionBean.Action action : mActionBean.enableEditList) {
            if (StringUtil.equalsIgnoreCase(code, action.actionCode)) {
                return true;
            }
        }
        return false;
    }

    /*
     * 弹出操作菜单
     */
    private void showSelectionItemPopwindow() {
        // Without actions the menu waits: getOrderActions(1) fetches them and calls back here.
        // With actions, a new function view is built each time from actionList, the presenter and
        // the order bean.
        if (mActionBean == null) {
            getOrderActions(1);
        } else {
            mSelectFuntion = new OrderInfoSelectFunctionView(this, mActionBean.actionList
                    , orderDeailPresent, mOrderInfo);
        }
    }

    /**
     * 修改订单
     */
    public void updateOrder() {
        // Asks the presenter for the order edit permission; the edit screen itself is opened by
        // startUpdate when eventCallback receives type 200.
        List<Object> codes = new ArrayList<>(2);
        codes.add("order");
        codes.add("修改订单");
        orderDeailPresent.requestPermission(codes);
    }

    private void startUpdate() {
        // Needs orderInfoJson and mActionBean already loaded; passes the id, the raw detail JSON
        // and the enabled edits to HandworkPlaceOrderActivity and then closes this screen.
        Intent intent = new Intent();
        intent.setClass(this, HandworkPlaceOrderActivity.class);
        intent.putExtra("orderId", String.valueOf(o_id));//订单ID
        intent.putExtra("orderInfo", orderInfoJson.toString());
        intent.putExtra("enableEdits", mActionBean.enableEditList);
        startActivity(intent);
        this.finish();
        this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * 取消订单
     */
    public void cancleOrder(boolean good) {
        // Used in two steps: with true it opens the reason view and returns; with false it reads
        // the selected reason and remark from the view made by the earlier true call and sends
        // CancelOrders.
        if (good) {
            mSelectException = new OrderInfoSelectCancleReasonView3(AllOrderInfoActivity.
                    this, "取消订单原因", null);
            return;
        }
        type = mSelectException.getSelectedItem();
        remark = mSelectException.getRemark();

        requestParams.clear();
        requestParams.add(o_Id);
        requestParams.add(type);
        requestParams.add(remark);

        WMSHttpUtil.postObject(mBaseUrl, "CancelOrders", requestParams,
                this, new Handler() {
                    @Override public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                // Success sets RESULT_OK for the calling screen, shows a toast and
                                // reloads the detail; failure shows the server error. The other
                                // action calls below handle results the same way.
                                setResult(RESULT_OK);
                                showToast("操作成功");
                                loadData(mMethod);
                                JSONArray json = (JSONArray) info.Obj;
                            } else {
                                DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                        }
                    }

                });

    }

    /**
     * 转异常
     *
     * @param good
     */
    public void switchException(boolean good) {
        if (good) {
            // Same two-step use as cancleOrder, but the reason view is preselected with the
            // order's question_type and the request is QuestionOrder.
            mSelectException = new OrderInfoSelectCancleReasonView3(AllOrderInfoActivity.
                    this, "转异常原因", mOrderInfo.question_type);
            return;
        }
        type = mSelectException.getSelectedItem();
        remark = mSelectException.getRemark();

        requestParams.clear();
        requestParams.add(o_Id);
        requestParams.add(type);
        requestParams.add(remark);

        WMSHttpUtil
                .postObject(mBaseUrl, "QuestionOrder", requestParams,
                        this, new Handler() {
                            @Override public void handleMessage(Message msg) {
                                try {
                                    AjaxInfo info = (AjaxInfo) msg.obj;
                                    if (info.IsSuccess) {
                                        setResult(RESULT_OK);
                                        showToast("操作成功");
                                        loadData(mMethod);
                                    } else {
                                        DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 2);
                                    }
                                } catch (Exception e) {
                                    DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                                }
                            }

                        });

    }

    public void PostcancleOrder(String O_Id, String type, String remark) {
        // Uses its own argument list rather than requestParams; it is called from
        // onCancelReasonSelected with the reason returned by CancelReasonWindow and sends
        // FUnConfirms.
        List<Object> cancleRequestParams = new LinkedList();
        cancleRequestParams.add(O_Id);
        cancleRequestParams.add(type);
        cancleRequestParams.add(remark);
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "FUnConfirms", cancleRequestParams, this,
                new Handler() {
                    @Override public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                setResult(RESULT_OK);
                                showToast("操作成功");
                                loadData(mMethod);
                            } else {
                                DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                        }
                    }

                });
    }

    /**
     * 销售订单付款
     */
    public void orderPay() {
        // QuickPay takes only the string order id.
        requestParams.clear();
        requestParams.add(o_Id);

        WMSHttpUtil.postObject(mBaseUrl, "QuickPay", requestParams,
                this, new Handler() {
                    @Override public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                setResult(RESULT_OK);
                                showToast("操作成功");
                                loadData(mMethod);
                            } else {
                                DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                        }
                    }

                });
    }

    /**
     * 销售订单付款
     */
    public void orderHandworkPay() {
        // Opens the manual payment screen with the int id; its OK result reloads the detail in
        // onActivityResult.
        Intent mIntent = new Intent(this, HandworkPayOrderActivity.class);
        mIntent.putExtra("o_id", o_id);
        startActivityForResult(mIntent, HANDWORK_ORDER_PAY_CODE);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HANDWORK_ORDER_PAY_CODE && resultCode == RESULT_OK) {
            // 刷新付款明细
            showToast("操作成功");
            this.loadData(mMethod);
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            // Code 100 is the supplier search started in choiseSupplier, and the presenter reads
            // its result.
            orderDeailPresent.setSupplier(data);
        } else if (resultCode == RESULT_OK && requestCode == EXPRESS_CHOOSE) {
            if (data == null) {
                return;
            }
            String lc_code = data.getStringExtra("express_code");
            String lc_name = data.getStringExtra("express_name");
            // 没变化不post（选择了相同的快递，或者清空已选快递但无已选快递）
            if (TextUtils.equals(mOrderInfo.lc_id, lc_code)) {
                return;
            }

            // The view and both bean fields are updated before post, because getParameterData
            // sends lc_id and logistics_company from the bean.
            mLogistics_company.setText(lc_name);
            mOrderInfo.lc_id = lc_code;
            mOrderInfo.logistics_company = lc_name;
            post();
        } else if (resultCode == RESULT_OK && requestCode == OFFLINE_REMARK_LIST) {
            //补充信息
            if (data == null) {
                return;
            }
            String node = data.getStringExtra("node");
            // 由 null 改为空，或空改为 null 不修改
            if ((StringUtil.isEmpty(node) && StringUtil.isEmpty(mOrderInfo.node)) || (!StringUtil.isEmpty(node) && node.equals(mOrderInfo.node))) {
                return;
            }

            // The bean's node is set before post because getParameterData sends node from the
            // bean.
            mOrderInfo.node = node;
            mTvOfflineRemark.setText(mOrderInfo.node);
            post();
        } else if (requestCode == 188) {
            // This branch reads the picked media through PictureSelector; an empty result leaves
            // everything as it was. Otherwise both lists restart empty so only this batch is
            // uploaded and recorded.
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            if (CommonUtil.isEmptyList(result)) {
                return;
            }
            mImageList.clear();
            mMediaList.clear();
            mMediaList.addAll(result);
            prepareUpload();
        } else if (requestCode == GET_SHIPPING_WAREHOUSE && data != null) {
            // The warehouse choice comes back as JSON in "value"; its id and name go into the bean
            // and the label, and post then sends wms_co_id.
            NavInfo navInfo = JSON.parseObject(data.getStringExtra("value"), NavInfo.class);
            if (navInfo != null) {
                mOrderInfo.wms_co_id = navInfo.getValue();
                mOrderInfo.wms_co_name = navInfo.getText();
                mTvWarehouseName.setText(navInfo.getText());

                post();
            }
        }
    }

    private void prepareUpload() {
        // Fetches the upload signature first; only on success is totalPicCount fixed and the
        // sequential upload started, while a failure shows the error and uploads nothing.
        JustRequestUtil.post(this, "/mobile/service/order/order.aspx", "GetOssSignature",
                new RequestCallBack<OssSignBean>() {
                    @Override
                    public void onSuccess(OssSignBean result, String message) {
                        mOssSignBean = result;
                        totalPicCount = mMediaList.size();
                        uploadPic2Oss();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        DialogJst.showError(AllOrderInfoActivity.this, error, 2);
                    }
                });
    }

    /*
     * 确认订单
     */
    public void checkOrder() {
        // ConfirmOrders receives the string order id and a fixed second argument.
        requestParams.clear();
        requestParams.add(o_Id);
        requestParams.add("app_rm:owner_co_id");

        WMSHttpUtil.postObject(mBaseUrl, "ConfirmOrders", requestParams,
                this, new Handler() {
                    @Override public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                setResult(RESULT_OK);
                                // 重新获取数据
                                showToast("操作成功");
                                loadData(mMethod);
                                JSONObject json = (JSONObject) info.Obj;

                            } else {
                                DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                        }
                    }

                });
    }

    public void postComfirmOrders() {
        // Sends the int o_id, not o_Id, to FConfirms in a fresh list.
        List<Object> cancleRequestParams = new LinkedList();
        cancleRequestParams.add(o_id);
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "FConfirms", cancleRequestParams,
                this, new Handler() {
                    @Override public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                setResult(RESULT_OK);
                                showToast("操作成功");
                                loadData(mMethod);
                            } else {
                                DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                        }
                    }

                });
    }

    public void financialForceAudit() {
        // Posts the id inside an "Oids" array; the call counts as done only when the response
        // succeeded, has data and that data's isSuccess is true, otherwise the message is shown.
        JSONObject postData = new JSONObject();
        JSONArray oids = new JSONArray();
        oids.add(o_id);
        postData.put("Oids", oids);
        JustRequestUtil.postWebapi(this, "/webapi/OrderApi/OrderConfirm/ForceFConfirms", postData,
                new DataListener<FinancialForceAuditRespBean>() {
                    @Override
                    public void onSuccess(int requestCode, BaseResponse<FinancialForceAuditRespBean> resp) {
                        if (resp.isSuccess() && resp.hasData() && resp.data.isSuccess) {
                            setResult(RESULT_OK);
                            showToast("操作成功");
                            loadData(mMethod);
                        } else {
                            DialogJst.showError(AllOrderInfoActivity.this, resp.msg, 2);
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, BaseResponse<FinancialForceAuditRespBean> resp) {
                        DialogJst.showError(AllOrderInfoActivity.this, resp.msg, 2);
                    }
                });
    }

    /**
     * 异常订单标记正常
     */
    public void makeOrderNormal() {
        // BackQuestionOrder takes only the string order id.
        requestParams.clear();
        requestParams.add(o_Id);

        WMSHttpUtil.postObject(mBaseUrl, "BackQuestionOrder", requestParams,
                this, new Handler() {
                    @Override public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                setResult(RESULT_OK);
                                showToast("操作成功");
                                loadData(mMethod);
                            } else {
                                DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                        }
                    }

                });
    }

    /**
     * 异常不取消
     */
    public void notCancle() {

        // BackCancel takes only the string order id.
        requestParams.clear();
        requestParams.add(o_Id);

        WMSHttpUtil.postObject(mBaseUrl, "BackCancel", requestParams, this,
                new Handler() {
                    @Override public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                setResult(RESULT_OK);
                                showToast("操作成功");
                                loadData(mMethod);
                            } else {
                                DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                        }
                    }

                });
    }

    // 订单选择了供应商
    public void choiseSupplier(String json) {
        // An empty JSON does nothing; otherwise it is handed to the search screen under request
        // code 100.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Intent mIntent = new Intent(this, JstSearchListActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("title", "选择供应商");
        mBundle.putString("method", "drp");
        mBundle.putString("jsonStr", json);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, 100);
    }

    /**
     * 销毁时执行
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /************************************************************************
     * 处理数据
     ************************************************************************/

    public JSONObject getParameterData() {
        // Builds the AddOrder payload. Freight, receiver name, mobile and address are added only
        // when the field text differs from the loaded value, while region, remark, buyer fields,
        // node and warehouse always go. Example: loaded freight 12 and field "12.0" leave freight
        // out, while "15" sends "15".
        JSONObject data = new JSONObject();
        data.put("o_id", mOrderInfo.o_id);
        if (!TextUtils.equals(mOrderInfo.freight + "", mFreight_price.getText().toString())) {
            // Freight and name are trimmed before sending; mobile and address are sent as typed.
            data.put("freight", mFreight_price.getText().toString().trim());
        }
        if (!TextUtils.equals(mOrderInfo.receiver_name, mReceiver_name_en.getText().toString())) {
            data.put("receiver_name", mReceiver_name_en.getText().toString().trim());
        }
        if (!TextUtils.equals(mOrderInfo.receiver_mobile,
                mReceiver_mobile_en.getText().toString())) {
            data.put("receiver_mobile", mReceiver_mobile_en.getText().toString());
        }
        data.put("receiver_state", province);
        data.put("receiver_city", city);
        data.put("receiver_district", district);

        if (!TextUtils.equals(mOrderInfo.receiver_address, mReceiver_address.getText().toString())) {
            data.put("receiver_address", mReceiver_address.getText().toString());
        }
        data.put("remark", mRemark.getText().toString());
        data.put("buyer_message", mOrderInfo.buyer_message);
        data.put("buyer_id", mOrderInfo.buyer_id);
        // (其他物流) OTHER.DOOR
        if (TextUtils.equals("OTHER.DOOR", mOrderInfo.lc_id)) {
            data.put("isOtherDoor", true);
        } else {
            data.put("lc_id", mOrderInfo.lc_id);
            data.put("logistics_company", mOrderInfo.logistics_company);
        }
        data.put("node", mOrderInfo.node);
        data.put("wms_co_id", mOrderInfo.wms_co_id);
        data.put("is_supplier_plus_modify_express", true);

        return data;
    }

    private void post() {
        // Sends an edit without forcing a reload of the detail.
        post(false);
    }

    /**
     * POST修改到服务器
     * isForceReloadDetail true 重新获取详情  false 不提示重算运费是重新获取详情
     */
    private void post(final boolean isForceReloadDetail) {
        //订单编号为空
        if (StringUtil.isEmpty(mOrderInfo.o_id)) {
            UMengEvent.postAppCommonEvent("order_action_error", "订单", "单号为空");
            showToast("内部订单号异常，请稍后再试");
            return;
        }
        hideIme();
        // 修改后的收货地址、收货人不能含*号
        if (!TextUtils.equals(mOrderInfo.receiver_address, mReceiver_address.getText().toString())
                && StringUtil
                .containsIgnoreCase(mReceiver_address.getText().toString(), "*")) {
            showToast("收货地址存在*号，地址格式不正确，请重新输入！");
            mReceiver_address.setText(mOrderInfo.receiver_address);
            return;
        }
        if (!TextUtils.equals(mOrderInfo.receiver_name, mReceiver_name_en.getText().toString())
                && StringUtil
                .containsIgnoreCase(mReceiver_name_en.getText().toString(), "*")) {
            showToast("收货人存在*号，格式不正确，请重新输入！");
            mReceiver_name_en.setText(mOrderInfo.receiver_name);
            return;
        }

        List<Object> arg = new LinkedList();
        // The whole payload goes as a single JSON string argument.
        arg.add(getParameterData().toJSONString());
        WMSHttpUtil.postObject(mBaseUrl, "AddOrder", arg, this,
                new Handler(new Handler.Callback() {
                    @Override public boolean handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                showToast("修改订单信息成功！");
                                // With isForceReloadDetail the detail is reloaded; otherwise the
                                // response's is_recalc flag decides whether a distribution freight
                                // recalculation is offered, and nothing is reloaded.
                                if (isForceReloadDetail) {
                                    loadData(mMethod);
                                } else {
                                    JSONObject jsonObject = JSON.parseObject(info.Obj.toString());
                                    if (StringUtil.getBooleanValue(jsonObject, "is_recalc")) {
                                        DialogJst.sendConfrimMessage(AllOrderInfoActivity.this, "快递已经变更，是否进行重算分销运费", new DialogJst.OnActionListener() {
                                            @Override public void onConfirm() {
                                                loadRecalcDrpFreight();
                                            }

                                            @Override public void onCancel() {

                                            }
                                        });
                                    }
                                }
                            } else {
                                DialogJst.showError(AllOrderInfoActivity.this, info.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(AllOrderInfoActivity.this, e, 4);
                        }
                        return true;
                    }
                }));
    }

    private void loadRecalcDrpFreight() {
        // Posts a list holding the order's string id; success shows a toast and reloads, failure
        // shows the server message or a default text.
        List<String> oids = new ArrayList<>();
        oids.add(mOrderInfo.o_id);
        JustRequestUtil.postWebapi(this, 0, "/webapi/GylApi/LogisticsCompany/RecalcDrpFreight", oids, new DataListener<Integer>() {
            @Override public void onSuccess(int requestCode, BaseResponse<Integer> resp) {
                if (resp.isSuccess()) {
                    showToast("分销运费重算提交成功");
                    loadData(mMethod);
                }
            }

            @Override public void onFailure(int requestCode, BaseResponse<Integer> resp) {
                DialogJst.showError(AllOrderInfoActivity.this, StringUtil.isEmpty(resp.msg) ? "分销运费计算失败" : resp.msg, 3);
            }
        });
    }

    public void showCancelReasonWindow() {
        // Built once at 90% of the screen width with this activity as listener; the view_bg
        // overlay is shown with the popup and hidden by the dismiss listener.
        if (cancelReasonWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.view_popupwindow_orderinfo_selectreason, null);
            cancelReasonWindow = new CancelReasonWindow(view, this, 1);
            cancelReasonWindow.getPopupWindow().setWidth(
                    (int) (ScreenUtil.getInstance(this).getScreenWidth() * 0.9));
            cancelReasonWindow.setOnCancelReasonSelectedListener(this);
            cancelReasonWindow.setAlpha(0.6f);
            cancelReasonWindow.getPopupWindow()
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            findViewById(R.id.view_bg).setVisibility(View.GONE);
                        }
                    });
        }
        cancelReasonWindow.showPop(titleTxt, Gravity.CENTER, 0, 0, 0);
        findViewById(R.id.view_bg).setVisibility(View.VISIBLE);
    }

    @Override public void onCancelReasonSelected(String code, String remark) {
        PostcancleOrder(o_Id, code, remark);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventCallback(EventBusMsgModel model) {
        switch (model.getType()) {
            case 200://修改订单
                startUpdate();
                break;
            case 210://获取请求的订单操作信息(列表)
                // The message is cast to a raw List and wrapped in a new adapter each time.
                operaInfoList.setAdapter(new OrderOperationInfoAdapter(((List) model.getMsg())));
                break;
            case 220://刷新订单详情
                loadData(mMethod);
                break;
            case 230://选择了供应商
                choiseSupplier(model.getMsg().toString());
                break;
            case 240://获取请求的付款信息
                lvPayItems.setAdapter(new OrderPayItemsAdapter(((List) model.getMsg())));
                break;
            case 250://操作完成，提示并刷新
                showToast((String) model.getMsg());
                setResult(RESULT_OK);
                loadData(mMethod);
                break;
            case 400:
                showToast((String) model.getMsg());
                break;
        }
    }

    /**
     * 上传照片到OSS
     */
    private void uploadPic2Oss() {
        // Uploads the head of mMediaList and calls itself from the OkHttp callback until the queue
        // is empty, then calls uploadAfterPics. Calls after the first run on OkHttp's callback
        // thread, which is why the dialog helpers go through runOnUiThread.
        if (CommonUtil.isEmptyList(mMediaList)) {
            return;
        }
        showLoading("开始上传 ");

        // The photo is removed before its upload, so the queue size already counts it as handled.
        String picPath = mMediaList.remove(0).getPath();

        File file = new File(picPath);
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The object key is the signature's Dir plus the local file name; it is also the file
        // part's filename and is stored in the image record.
        final String key = mOssSignBean.Dir + file.getName();
        builder.addFormDataPart("key", key);

        builder.addFormDataPart("Policy", mOssSignBean.Policy);

        builder.addFormDataPart("OSSAccessKeyId", mOssSignBean.AccessId);

        builder.addFormDataPart("signature", mOssSignBean.Signature);

        builder.addFormDataPart("file", key, RequestBody.create(FILE_TYPE, file));

        String url = mOssSignBean.Host;
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        // Example: three picks give totalPicCount 3; after the first removal 2 remain, so the
        // message shows 1, then 2, then 3.
        updateLoadingMsg("正在上传第" + (totalPicCount - mMediaList.size()) + "张图片");

        OkNetCore.newInstance().getClient().newCall(request).enqueue(
                new okhttp3.Callback() {
                    @Override public void onFailure(Call call, IOException e) {
                        // A failed upload is skipped and the chain continues, so only successes
                        // reach mImageList.
                        if (!CommonUtil.isEmptyList(mMediaList)) {
                            uploadPic2Oss();
                        } else {
                            uploadAfterPics();
                        }
                    }

                    @Override public void onResponse(Call call, Response response) {
                        // A response that is not successful is skipped as well; the response is
                        // closed in both cases.
                        if (response.isSuccessful()) {
                            AllOrderInfoChildBean.ImageInfo.Image image = new AllOrderInfoChildBean.ImageInfo.Image();
                            image.domain = mOssSignBean.OssUrlDomain;
                            image.key = key;
                            mImageList.add(image);
                        }
                        response.close();

                        if (!CommonUtil.isEmptyList(mMediaList)) {
                            uploadPic2Oss();
                        } else {
                            uploadAfterPics();
                        }
                    }
                });
    }

    /**
     * Runs on the UI thread because uploadPic2Oss may call it from a background thread; the dialog
     * cannot be cancelled by touching outside.
     */
    private void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mPd == null) {
                    mPd = new ProgressDialog(AllOrderInfoActivity.this);
                    mPd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    mPd.setCanceledOnTouchOutside(false);
                }
                mPd.setMessage(msg);
                if (!mPd.isShowing()) {
                    mPd.show();
                }
            }
        });
    }

    private void updateLoadingMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mPd != null) {
                    mPd.setMessage(msg);
                }
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mPd != null) {
                    mPd.dismiss();
                }
            }
        });
    }

    private void uploadAfterPics() {
        // The values carry the int id and the successful images as a JSON array string.
        List<Object> values = new ArrayList<>();
        values.add(o_id);
        values.add(JSON.toJSON(mImageList).toString());

        // With no successful uploads the dialog closes, a failure toast is shown on the UI thread
        // and AddOrderImgs is never called.
        if (mImageList.isEmpty()) {
            hideLoading();
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    showToast("图片上传失败");
                }
            });
            return;
        }

        updateLoadingMsg("保存图片");

        JustRequestUtil.post(getApplicationContext(), "/mobile/service/order/order.aspx", "AddOrderImgs",
                values, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result, String message) {
                        // Success hides the dialog and appends the new images to the bean so the
                        // strip shows them without reloading the detail.
                        showToast("图片上传成功");
                        hideLoading();
                        playEnd();
                        // image_info is created when the order has none yet, then the shown list is extended.
                        if (mOrderInfo.image_info == null) {
                            mOrderInfo.image_info = new AllOrderInfoChildBean.ImageInfo();
                        }
                        if (mOrderInfo.image_info != null) {
                            if (mOrderInfo.image_info.images == null) {
                                mOrderInfo.image_info.images = new ArrayList<>();
                            }
                            mOrderInfo.image_info.images.addAll(mImageList);
                        }
                        initUploadImage();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        hideLoading();
                        DialogJst.showError(AllOrderInfoActivity.this, error, 2);
                    }
                });
    }

    /**
     * Sends the int id and the object key to DelImg; on success the entry at the same position is
     * removed locally and the strip is redrawn.
     */
    public void deletePics(String key, final int position) {
        List<Object> values = new ArrayList<>();
        values.add(o_id);
        values.add(key);
        JustRequestUtil.post(this, "/mobile/service/order/order.aspx", "DelImg", values, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String message) {
                showToast("删除成功");
                playEnd();
                mOrderInfo.image_info.images.remove(position);
                initUploadImage();
            }

            @Override
            public void onFailure(int code, String error) {
                DialogJst.showError(AllOrderInfoActivity.this, error, 2);
            }
        });
    }

    /**
     * Returns the label of the first item whose suggestion is not "pass", or an empty string when
     * labels is null or every item passes.
     */
    private String getLabelStr(List<CheckPicResultModel.ResultBean.ScenesBean.ItemBean> labels) {
        if (labels == null) {
            return "";
        }

        for (CheckPicResultModel.ResultBean.ScenesBean.ItemBean label : labels) {
            if (!label.suggestion.equals("pass")) {
                return label.label;
            }
        }
        return "";
    }

    private void getWarehouse() {
        // Maps each warehouse to a NavInfo with its name as text and its id as value, replacing
        // the cache; an empty result shows a toast and leaves the cache empty so the next tap
        // fetches again.
        JustRequestUtil.post(this, "/mobile/service/order/order.aspx", "GetAuthorizedWareHouseInfo", new RequestCallBack<List<OrderWareHouseBean>>() {
            @Override
            public void onSuccess(List<OrderWareHouseBean> result, String message) {
                if (CommonUtil.isEmptyList(result)) {
                    showToast("没有返货仓，请确认后重试");
                    return;
                }

                mWareHouseList.clear();

                for (OrderWareHouseBean warehouse : result) {
                    NavInfo navInfo = new NavInfo();
                    navInfo.setText(warehouse.name);
                    navInfo.setValue(warehouse.id);
                    mWareHouseList.add(navInfo);
                }

                showWarehouse();
            }

            @Override
            public void onFailure(int code, String error) {
                showToast(error);
            }
        });
    }

    private void showWarehouse() {
        // Hands the cached warehouses as JSON to the search screen; the pick returns under
        // GET_SHIPPING_WAREHOUSE.
        Intent mIntent = new Intent(this, JstSearchListActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("title", "选择发货仓");
        mBundle.putString("jsonStr", JSON.toJSONString(mWareHouseList));
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, GET_SHIPPING_WAREHOUSE);
    }
}
