/*
 * Builds and drives the header form of a manual order screen: shop, online order number, time,
 * freight, receiver contact and region, express, supplier, shipping warehouse and remarks. It
 * works in two modes: a new order, where the last chosen shop is restored from preferences, or an
 * existing order loaded through changeOrderInfo, which locks several fields and gates others by
 * the allowed edit actions. Pickers open other screens with request codes, and the host activity
 * feeds results back through public methods such as updateExpress, updateWarehouse, onDrpSelect
 * and setClientData, while shop choices arrive as EventBus events. Before submitting, the caller
 * runs checkInput and checkEncryptionInvalid, then getParameterData, which builds the request JSON
 * from the current field text.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.JstSearchListActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.ClientChooseActivity;
import com.tortarel.JustErp.app.mobile.page.order.model.ClientModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderWareHouseBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.dialog.RemarkEditDialog;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuListNewActivity;
import com.tortarel.JustErp.app.mobile.page.stores.StoreListActivity;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.StoreModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手工下单头部View
 */
public class HandworkPlaceHeadView extends LinearLayout {

    private View mShopTipView;
    TextView mTvShop;
    TextView mTvOnLineOrderIcon;
    EditText mEditOnLineOrderNum;
    TextView mPlaceOrderTime;
    EditText mEdFreight;
    LinearLayout mLlAddGift;
    EditText mEdFreeAmount;
    CheckBox mCheckBox;
    EditText mEditPhoneNum;
    EditText mTvReceiverName;
    EditText mShopBuyerId;
    EditText mEtReceiverZip;//邮编
    RelativeLayout mRlShippingWarehouse;  //发货仓
    TextView mTvShippingWarehouse;    //发货仓名称
    TextView mTvAddress;
    EditText mEditAddressDetail;
    LinearLayout mPoAddManullyLayout;
    LinearLayout mPoAddOutLayout;
    RelativeLayout relativeShop;
    RelativeLayout relativeAddress;
    TextView orderIdTxt;
    TextView mTvTitleItems;
    TextView mTvMustFill1;
    TextView mTvMustFill2;
    TextView mTvMustFill3;
    TextView mTvMustFill4;
    RelativeLayout drpBtn;
    TextView drpTxt;
    EditText buyerSayEdit;
    ImageView addClientImageBtn;
    private TextView mOrderRemarkText;
    //省，市，区
    String mProvinceId, mCityId, mDistrictId;
    /**
     * Snapshot of the zip field taken by fillInputField; compared against the loaded order's zip
     * to decide whether to send it.
     */
    String mReceiverZip; //邮编

    /**
     * When true, checkInput requires mobile, receiver, region and detail address; it is cleared
     * whenever the order is pickup (express OTHER.DOOR or the pickup checkbox).
     */
    boolean baseInfoMustFill = true;

    /**
     * Request code for the express chooser; the result is expected back at the host activity.
     */
    public static final int EXPRESS_CHOOSE = 103;
    private TextView mExpressNameTV;
    private View mExpressItem;
    /**
     * Current express code; "OTHER.DOOR" switches the form to pickup mode and changes which keys
     * getParameterData sends.
     */
    private String expressCode;
    private String expressName;
    private TextView mTvOfflineRemark;
    /**
     * Offline remark text; sent as "node" and passed back to the remark picker so it can show the
     * current value.
     */
    private String mNode;
    /**
     * Request code for the offline remark list screen.
     */
    public static final int OFFLINE_REMARK_LIST = 104;
    private RemarkEditDialog mRemarkDialog;
    /**
     * Request code for the shipping warehouse picker opened by showWarehouse.
     */
    public static final int GET_SHIPPING_WAREHOUSE = 105;
    private String mWareHouseId;
    /**
     * Cached warehouse choices; filled once by getWarehouse and reused on later taps, so a second
     * tap opens the picker without a new request.
     */
    private List<NavInfo> mWareHouseList = new ArrayList<>();
    /**
     * Edit actions allowed for a loaded order; null or empty means every edit is allowed (see
     * isEditEnableByCode).
     */
    private ArrayList<OrderActionBean.Action> mEnableEdits;
    private RelativeLayout mLlOfflineRemark;//线下备注
    /**
     * Non-null only after changeOrderInfo; getParameterData and the "*" checks use it both to tell
     * edit mode from new order and as the source of original values to compare or restore.
     */
    private JSONObject mOrderInfo;

    public HandworkPlaceHeadView(Context context) {
        super(context);
        // The field must be set before init, because inflation, listeners and the supplier request
        // all use it.
        this.context = context;
        init();
    }

    public HandworkPlaceHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    Context context;

    /**
     * Order matters: views must be inflated and found before listeners are attached, and
     * initViewData may restore a shop through onMessageEvent, which touches found views. The final
     * updateExpress with a null code sets non-pickup mode, so the must-fill markers start visible.
     */
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_handwork_place_order_head_view, this);
        findView();
        initEvent();
        initViewData();
        updateExpress(expressCode, expressName);
    }

    private void findView() {
        mShopTipView = findViewById(R.id.tv_shop_tip);
        mTvShop = (TextView) findViewById(R.id.tv_shop); //店铺
        mTvOnLineOrderIcon = (TextView) findViewById(R.id.tv_order_id_icon);
        mEditOnLineOrderNum = (EditText) findViewById(R.id.edit_onLineOrderNum); //线上订单号
        mPlaceOrderTime = (TextView) findViewById(R.id.placeOrderTime);
        mEdFreight = (EditText) findViewById(R.id.edit_freight);
        mEdFreeAmount = (EditText) findViewById(R.id.edit_free_amount);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mEditPhoneNum = (EditText) findViewById(R.id.edit_phoneNum); //手机号
        mTvReceiverName = (EditText) findViewById(R.id.tv_receiverName);
        mEtReceiverZip = (EditText) findViewById(R.id.et_reveiver_zip); //邮编
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mEditAddressDetail = (EditText) findViewById(R.id.edit_addressDetail);
        mTvTitleItems = (TextView) findViewById(R.id.tv_title_items);
        mPoAddManullyLayout = (LinearLayout) findViewById(R.id.po_add_manully_layout);
        mPoAddOutLayout = (LinearLayout) findViewById(R.id.po_add_out_layout);
        mLlAddGift = (LinearLayout) findViewById(R.id.po_add_gift_layout);
        relativeShop = (RelativeLayout) findViewById(R.id.rela_shop);
        relativeAddress = (RelativeLayout) findViewById(R.id.relativeAddress);
        orderIdTxt = (TextView) findViewById(R.id.tv_order_id);  //ERP单号
        mTvMustFill1 = (TextView) findViewById(R.id.tv_mustFill1);
        mTvMustFill2 = (TextView) findViewById(R.id.tv_mustFill2);
        mTvMustFill3 = (TextView) findViewById(R.id.tv_mustFill3);
        mTvMustFill4 = (TextView) findViewById(R.id.tv_mustFill4);
        mShopBuyerId = (EditText) findViewById(R.id.tv_shop_buyer_id);
        drpBtn = (RelativeLayout) findViewById(R.id.btn_wholesale_select_drp);
        drpTxt = (TextView) findViewById(R.id.btn_wholesale_select_drp_title);
        mExpressItem = findViewById(R.id.express_item);
        mExpressNameTV = (TextView) findViewById(R.id.express_name);
        buyerSayEdit = (EditText) findViewById(R.id.ed_buyer_say);
        mOrderRemarkText = (TextView) findViewById(R.id.tv_remark_order);
        addClientImageBtn = (ImageView) findViewById(R.id.iv_client_add);
        mLlOfflineRemark = (RelativeLayout) findViewById(R.id.ll_offline_remark);
        mTvOfflineRemark = (TextView) findViewById(R.id.tv_offline_remark);
        mRlShippingWarehouse = (RelativeLayout) findViewById(R.id.rl_shipping_warehouse);
        mTvShippingWarehouse = (TextView) findViewById(R.id.tv_shipping_warehouse);
    }

    /**
     * Switches the header into edit mode for an existing order. orderId is assigned first because
     * isEditEnableByCode treats an empty orderId as "everything editable", and mEnableEdits is
     * assigned before the permission-driven visibility calls at the end.
     */
    public void changeOrderInfo(JSONObject order, ArrayList<OrderActionBean.Action> enableEdits) {
        mOrderInfo = order;
        orderId = order.getString("o_id");
        String shopName = order.getString("shop_name");
        mTvShop.setText(shopName);
        if (StringUtil.isNotEmpty(shopName)) {
            mTvShop.setHint("");
        } else {
            mTvShop.setHint("请选择店铺");
        }
        // An existing order's online number is shown read-only, so the required marker is cleared.
        mTvOnLineOrderIcon.setText("");
        mEditOnLineOrderNum.setText(order.getString("so_id"));
        orderIdTxt.setText(order.getString("o_id"));
        mPlaceOrderTime.setText(order.getString("created"));
        mEdFreight.setText(order.getString("freight"));
        mEdFreight.setEnabled(false);
        mEdFreeAmount.setText(order.getString("free_amount"));
        mEdFreeAmount.setEnabled(false);
        mEditPhoneNum.setText(order.getString("receiver_mobile"));
        mTvReceiverName.setText(order.getString("receiver_name"));
        mEtReceiverZip.setText(order.getString("receiver_zip"));
        mShopBuyerId.setText(order.getString("shop_buyer_id"));
        mShopBuyerId.setEnabled(false);

        // The region text joins the three parts with two spaces; it is display only, the values
        // sent come from mProvinceId, mCityId and mDistrictId.
        mTvAddress.setText(order.getString("receiver_state") + "  " + order.getString("receiver_city") + "  " +
                order.getString("receiver_district"));
        mEditAddressDetail.setText(order.getString("receiver_address"));
        mEditOnLineOrderNum.setFocusable(false);
        mEditOnLineOrderNum.setFocusableInTouchMode(false);
        mOrderRemarkText.setText(order.getString("remark"));
        buyerSayEdit.setText(order.getString("buyer_message"));
        buyerSayEdit.setEnabled(false);
        // Supplier choice, client picking and shop choice are disabled for an existing order by
        // dropping their listeners.
        drpBtn.setOnClickListener(null);
        addClientImageBtn.setOnClickListener(null);
        mProvinceId = order.getString("receiver_state");
        mCityId = order.getString("receiver_city");
        mDistrictId = order.getString("receiver_district");
        relativeShop.setOnClickListener(null);
        // Seeds the freight snapshot; fillInputField overwrites it from the field before submit.
        freight = order.getString("freight");

        String expressCode = order.getString("lc_id");
        // Pickup orders carry "OTHER.DOOR" as lc_id, so the checkbox is ticked and mandatory
        // receiver fields are relaxed; this mirrors the logic in updateExpress.
        if ("OTHER.DOOR".equals(expressCode)) {
            mCheckBox.setChecked(true);
            toggleVisibleMustFill(View.GONE);
            baseInfoMustFill = false;
            isPickup = true;
        } else {
            toggleVisibleMustFill(View.VISIBLE);
            baseInfoMustFill = true;
            isPickup = false;
        }
        // Ensures a store exists so getParameterData can read shop_id and shop_name without a shop
        // having been chosen on this screen.
        if (storeModel == null) {
            storeModel = new StoreModel();
        }
        storeModel.shop_id = order.getString("shop_id");
        storeModel.shop_name = mTvShop.getText().toString();
        this.expressCode = expressCode;
        this.expressName = order.getString("logistics_company");
        mExpressNameTV.setText(expressName);
        // Creates a client holder if none was chosen, so the order's buyer_id is carried into
        // getParameterData.
        if (mClientModel == null) {
            mClientModel = new ClientModel();
        }
        mClientModel.buyer_id = order.getString("buyer_id");
        mNode = StringUtil.getString(order, "node");
        mTvOfflineRemark.setText(mNode);

        mTvShippingWarehouse.setText(order.getString("wms_co_name"));
        mWareHouseId = order.getString("wms_co_id");
        mEnableEdits = enableEdits;
        // Arrows show only for actions allowed on this order; INVISIBLE keeps the row layout
        // unchanged.
        findViewById(R.id.floor_right_more).setVisibility(isEditEnableByCode("modifyExpress") ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.iv_offline_remark_arrow).setVisibility(isEditEnableByCode("modifyOfflineRemark") ? View.VISIBLE : View.INVISIBLE);
        mEditPhoneNum.setEnabled(isEditEnableByCode("modifyReceiverMobile"));
        mTvReceiverName.setEnabled(isEditEnableByCode("modifyReceiver"));
        mEditAddressDetail.setEnabled(isEditEnableByCode("modifyDetailedAddress"));
        findViewById(R.id.iv_shipping_warehouse_arrow).setVisibility(isEditEnableByCode("modifyWmsCoid") ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Restores the last shop only if it was saved for the same company, or saved without a company
     * id, by replaying it through onMessageEvent. The tip view is shown afterwards because
     * onMessageEvent hides it, marking the shop as restored rather than freshly picked.
     */
    private void initViewData() {
        String storeStr = JustSP.get().getString("handwork_order_shoop");
        if (StringUtil.isNotEmpty(storeStr)) {
            StoreModel savedStore = JSONObject.parseObject(storeStr, StoreModel.class);
            if (StringUtil.isEmpty(savedStore.local_co_id) || savedStore.local_co_id.equals(CompanyUtil.getUcoid())) {
                onMessageEvent(savedStore);
                mShopTipView.setVisibility(View.VISIBLE);
            }
        }
        // New orders default their order time to now; changeOrderInfo later replaces it with the
        // order's created time.
        mPlaceOrderTime.setText(DateUtil.getNowTime("yyyy/MM/dd HH:mm:ss"));
        // Starts the supplier list request early so that ChangeWms has data when tapped.
        GetDrpList();
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        relativeShop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreListActivity.open(context);
            }
        });

        //配送地址选择
        relativeAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the region picker; setSelectAddressView must have been called before this
                // tap, since this handler uses the view it stores.
                selectAddressView.setVisibility(View.VISIBLE);
            }
        });
        drpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeWms();
            }
        });
        // Opens the SKU list for normal items; the gift handler below differs only by isGift=true.
        mPoAddManullyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SkuListNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "js");
                bundle.putBoolean("multiple", true);
                bundle.putBoolean("isGift", false);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        //赠品
        mLlAddGift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SkuListNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "js");
                bundle.putBoolean("multiple", true);
                bundle.putBoolean("isGift", true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        //二维码点击
        mPoAddOutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner route with mode 7, the value as passed by this code.
                RouterUtil.gotoZxing(context, 7);
            }
        });
        mExpressItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the chooser when the express may be edited; the route allows an empty
                // choice so a set express can be cleared.
                if (isEditEnableByCode("modifyExpress")) {
                    RouterUtil.startActivityForResult(HandworkPlaceHeadView.this.context, "/wms/expresschoose?includeEmpty=true&emptyText=清空已设快递", EXPRESS_CHOOSE);
                }
            }
        });
        // Ticking pickup hides the four required-field markers and relaxes checkInput; it changes
        // only the flags and markers, not expressCode.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggleVisibleMustFill(View.GONE);
                } else {
                    toggleVisibleMustFill(View.VISIBLE);
                }
                baseInfoMustFill = !isChecked;
                isPickup = isChecked;
            }
        });
        mLlOfflineRemark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditEnableByCode("modifyOfflineRemark")) {
                    // The current remark is URL-encoded into the route query so the list can
                    // preselect it; with no remark no query is added.
                    String param = StringUtil.isEmpty(mNode) ? "" : "?node=" + Uri.encode(mNode);
                    RouterUtil.startActivityForResult(context, "/mobile/offlineremark" + param, OFFLINE_REMARK_LIST);
                }
            }
        });
        addClientImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen client returns to the host activity under request code 66, which is
                // expected to hand it to setClientData.
                Intent intent = new Intent(context, ClientChooseActivity.class);
                ((BaseActivity) context).startActivityForResult(intent, 66);
                ((BaseActivity) context).overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        //解析收货地址
        mEditAddressDetail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on the detail address sends it to the server for parsing into receiver
                // parts. Text containing "*" is masked data and is refused; in edit mode the
                // original address is put back.
                if (isKeyEnter(actionId, event)) {
                    String receiver = mEditAddressDetail.getText().toString();
                    if (receiver.contains("*")) {
                        showToast("收货地址存在*号，地址格式不正确，请重新输入！");
                        if (mOrderInfo != null) {
                            mEditAddressDetail.setText(StringUtil.getString(mOrderInfo, "receiver_address"));
                        }
                        return true;
                    }
                    if (!StringUtil.isEmpty(receiver)) {
                        List<Object> dataSource = new LinkedList<Object>();
                        dataSource.add(receiver);
                        JustRequestUtil.post(context,
                                "/mobile/service/order/order.aspx#isAllowReturnValue=true",
                                "ParseReceiver", dataSource, new RequestCallBack() {
                                    @Override
                                    public void onSuccess(Object response,
                                                          String successMsg) {
                                        // Fills region, buyer id and, when present, mobile, name
                                        // and a cleaned address from the parsed response. The
                                        // field address gets the region joined by single spaces;
                                        // the later local address shadows it, so the field keeps
                                        // the region string.
                                        JSONObject administrative = JSONObject.parseObject(response.toString());
                                        mProvinceId = StringUtil.getString(administrative, "state", "");
                                        mCityId = StringUtil.getString(administrative, "city", "");
                                        mDistrictId = StringUtil.getString(administrative, "district", "");
                                        address = String.format("%s %s %s", mProvinceId, mCityId, mDistrictId);
                                        shopBuyerId = StringUtil.getString(administrative, "shop_buyer_id", "");
                                        mTvAddress.setText(address);
                                        mShopBuyerId.setText(shopBuyerId);
                                        if (StringUtil.getString(administrative, "mobile", "").length() > 0) {
                                            mEditPhoneNum.setText(StringUtil.getString(administrative, "mobile", ""));
                                        }
                                        if (StringUtil.getString(administrative, "name", "").length() > 0) {
                                            mTvReceiverName.setText(StringUtil.getString(administrative, "name", ""));
                                        }
                                        String address = StringUtil.getString(administrative, "address");
                                        if (!StringUtil.isEmpty(address)) {
                                            mEditAddressDetail.setText(address);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int id, String errorMsg) {

                                    }
                                });
                    }
                }

                // The action is always consumed, so the keyboard's default enter handling does not
                // run.
                return true;
            }

        });

        mRlShippingWarehouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches warehouses only while the cache is empty; an empty server response
                // leaves it empty, so the next tap fetches again.
                if (isEditEnableByCode("modifyWmsCoid")) {
                    if (CommonUtil.isEmptyList(mWareHouseList)) {
                        getWarehouse();
                    } else {
                        showWarehouse();
                    }
                }
            }
        });
        mOrderRemarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and reused; each opening seeds it with the current
                // remark, and a commit writes back to the text view, which fillInputField then
                // reads as remark.
                if (mRemarkDialog == null) {
                    mRemarkDialog = new RemarkEditDialog(context);
                    mRemarkDialog.setCallBack(new RemarkEditDialog.CallBack() {
                        @Override
                        public void onCommit(String remark) {
                            mOrderRemarkText.setText(remark);
                        }
                    });
                }
                mRemarkDialog.setText(mOrderRemarkText.getText().toString());
                mRemarkDialog.show();
            }
        });
    }

    /**
     * Called after the express chooser returns. A "OTHER.DOOR" code turns on pickup mode and
     * relaxes the required fields; any other code, including null for a cleared choice, turns them
     * back on. The shown name is the passed one even if null.
     */
    public void updateExpress(String expressCode, String expressName) {
        this.expressCode = expressCode;
        this.expressName = expressName;
        if ("OTHER.DOOR".equals(expressCode)) {
            toggleVisibleMustFill(View.GONE);
            baseInfoMustFill = false;
            isPickup = true;
        } else {
            toggleVisibleMustFill(View.VISIBLE);
            baseInfoMustFill = true;
            isPickup = false;
        }
        mExpressNameTV.setText(this.expressName);
    }

    /**
     * Stores the chosen offline remark as mNode so it is sent as "node" and passed back to the
     * remark list next time.
     */
    public void updateOfflineRemark(String offlineRemark) {
        this.mNode = offlineRemark;
        mTvOfflineRemark.setText(offlineRemark);
    }

    /**
     * Only the id is kept for the request; the name is display only.
     */
    public void updateWarehouse(String id, String name) {
        this.mWareHouseId = id;
        mTvShippingWarehouse.setText(name);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window so onMessageEvent receives shop choices only while
        // the view is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from holding and calling a view that is off
        // screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 切换必填符合是否显示
     */
    private void toggleVisibleMustFill(int visibility) {
        mTvMustFill1.setVisibility(visibility);
        mTvMustFill2.setVisibility(visibility);
        mTvMustFill3.setVisibility(visibility);
        mTvMustFill4.setVisibility(visibility);
    }

    /**
     * Supplier list from GetSupplyer; stays null until the response arrives.
     */
    private JSONArray drpList;

    /**
     * 供应商列表
     */
    private void GetDrpList() {
        // The response arrives through the Handler; on success the "data" array is cached, and any
        // exception, including a cast failure, is shown as an error dialog.
        WMSHttpUtil.postObject("/app/storefront/drpbill/sale_new.aspx", "GetSupplyer", null, (BaseActivity) context, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajax = (AjaxInfo) msg.obj;
                    if (ajax.IsSuccess) {
                        JSONObject resObj = (JSONObject) ajax.Obj;
                        if (resObj != null) {
                            drpList = resObj.getJSONArray("data");
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError((BaseActivity) context, e, 4);
                }
            }
        });
    }

    /**
     * 选择列表
     */
    private void ChangeWms() {
        // Opens a searchable list titled for supplier choice with method "drp" and request code
        // 100; the selection is expected to come back through onDrpSelect. With no list loaded, or
        // an empty one, an error is shown instead.
        if (null != drpList && drpList.size() > 0) {
            Intent it = new Intent(context, JstSearchListActivity.class);
            Bundle b = new Bundle();
            b.putString("title", "选择供应商");
            b.putString("method", "drp");
            b.putString("jsonStr", drpList.toJSONString());
            it.putExtras(b);
            ((BaseActivity) context).startActivityForResult(it, 100);
        } else {
            DialogJst.showError((BaseActivity) context, "没有供应商信息，请先绑定供应商", 2);
        }
    }

    SelectAddressView selectAddressView;

    /**
     * Keeps the region picker for the address row and routes its confirmation into the region
     * fields and the shown region text.
     */
    public void setSelectAddressView(SelectAddressView mSelectAddressView) {
        this.selectAddressView = mSelectAddressView;
        mSelectAddressView.setOnOkClickCallBack(new SelectAddressView.onOkClickCallBack() {
            @Override
            public void onOkClick(String mProvinceId, String mCityId, String mDistrictId, String address) {
                HandworkPlaceHeadView.this.mProvinceId = mProvinceId;
                HandworkPlaceHeadView.this.mCityId = mCityId;
                HandworkPlaceHeadView.this.mDistrictId = mDistrictId;
                mTvAddress.setText(address);
            }
        });
    }

    /**
     * Handles a list selection whose "value" extra is a JSON object with text, value and
     * check_qty. The public value and check_qty fields are set for any method; only "drp" updates
     * the supplier label and drpValue, whose drp_id getParameterData later sends.
     */
    public void onDrpSelect(Intent data) {
        String value = data.getStringExtra("value");
        String type = data.getStringExtra("method");
        JSONObject selectObj = JSONObject.parseObject(value);
        String txt = selectObj.getString("text");
        this.value = selectObj.getString("value");
        check_qty = selectObj.getString("check_qty");
        if (type.equals("drp")) {
            drpTxt.setText(txt);
            // drpValue is created on first selection and overwritten on later ones.
            if (drpValue == null) {
                drpValue = new JSONObject();
            }
            drpValue.put("drp_id", this.value);
            drpValue.put("drp_name", txt);
            drpValue.put("check_qty", check_qty);
        } else if (type.equals("poscheckout")) {
            String orderId = selectObj.getString("order_id");
            if (StringUtil.isEmpty(orderId)) {
                return;
            }
        }

    }


    /**
     * Selected supplier (drp_id, drp_name, check_qty); null until one is chosen, in which case no
     * drp_id is sent.
     */
    private JSONObject drpValue;
    public String value;
    public String check_qty;


    /**
     * Snapshots filled by fillInputField just before validation or submit; orderId is set only by
     * changeOrderInfo and marks edit mode.
     */
    String onLineOrderNum, placeOrderTime, freight, phoneNum, shopBuyerId, receiver, address, addressDetail, buyer_message, remark, orderId;

    /**
     * Fills receiver fields from a chosen client. phoneNum keeps the full mobile, but the field
     * shows it masked.
     */
    public void setClientData(ClientModel clientData) {
        mClientModel = clientData;
        String mobile = clientData.mobile;
        phoneNum = clientData.mobile;
        // Mobiles longer than seven characters keep the first three and last four, e.g.
        // 12345678901 shows as 123****8901; shorter ones are shown unchanged.
        if (mobile != null && mobile.length() > 7) {
            String temp = mobile.substring(3, mobile.length() - 4);
            String newStr = "";
            for (int i = 0; i < temp.length(); i++) {
                newStr += "*";
            }
            mobile = mobile.substring(0, 3) + newStr + mobile.substring(mobile.length() - 4);
        }
        mEditPhoneNum.setText(mobile);
        mShopBuyerId.setText(clientData.shop_buyer_id);
        mTvReceiverName.setText(clientData.name);
        mEditAddressDetail.setText(clientData.address);
        mProvinceId = clientData.state;
        mCityId = clientData.city;
        mDistrictId = clientData.district;
        mTvAddress.setText(mProvinceId + " " + mCityId + " " + mDistrictId);
    }

    /**
     * Reads the fields first so checks see the current text. A shop is required only for a new
     * order; the receiver checks run only when not pickup and stop at the first empty field with a
     * toast.
     */
    public boolean checkInput() {
        fillInputField();
        if (storeModel == null && StringUtil.isEmpty(orderId)) {
            showToast("请选择店铺");
            return false;
        }
        if (baseInfoMustFill) {
            if (StringUtil.isEmpty(phoneNum)) {
                showToast("请填写手机号");
                return false;
            }
            if (StringUtil.isEmpty(receiver)) {
                showToast("请填写收货人");
                return false;
            }
            if (StringUtil.isEmpty(address)) {
                showToast("请填选择地区");
                return false;
            }
            if (StringUtil.isEmpty(addressDetail)) {
                showToast("请输入详细地址");
                return false;
            }
        }
        return true;
    }

    /**
     * 收货人获取焦点
     */
    public void focusOnName() {
        // Puts the cursor just after the last "*" so the masked part can be retyped, e.g. "ab**"
        // puts it at 4; with no "*" the index is -1 and the cursor goes to 0.
        try {
            mTvReceiverName.requestFocus();
            mTvReceiverName.setSelection(mTvReceiverName.getText().toString().lastIndexOf("*") + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 收货人手机号获取焦点
     */
    public void focusOnMobile() {
        try {
            mEditPhoneNum.requestFocus();
            mEditPhoneNum.setSelection(mEditPhoneNum.getText().toString().lastIndexOf("*") + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 收货地址获取焦点
     */
    public void focusOnAddress() {
        try {
            mEditAddressDetail.requestFocus();
            // Uses the first "*" rather than the last, so the cursor lands right after the start
            // of the masked part of the address.
            mEditAddressDetail.setSelection(mEditAddressDetail.getText().toString().indexOf("*") + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查加密数据是否合法
     */
    public boolean checkEncryptionInvalid() {
        // Returns true when the data must not be sent because a value still holds "*". Mobile is
        // checked first and left as is; for a name or address, edit mode restores the order's
        // original value before returning.
        JSONObject parameter = getParameterData();
        String mobile = StringUtil.getString(parameter, "receiver_mobile");
        String receiver = StringUtil.getString(parameter, "receiver_name");
        String address = StringUtil.getString(parameter, "receiver_address");
        if (mobile.contains("*")) {
            com.tortarel.JustErp.common.util.ToastUtil.getInstance().showToast("手机号不合法");
            return true;
        }
        if (receiver.contains("*")) {
            com.tortarel.JustErp.common.util.ToastUtil.getInstance().showToast("收货人存在*号，格式不正确，请重新输入！");
            if (mOrderInfo != null) {
                mTvReceiverName.setText(StringUtil.getString(mOrderInfo, "receiver_name"));
            }
            return true;
        }
        if (address.contains("*")) {
            com.tortarel.JustErp.common.util.ToastUtil.getInstance().showToast("收货地址存在*号，地址格式不正确，请重新输入！");
            if (mOrderInfo != null) {
                mEditAddressDetail.setText(StringUtil.getString(mOrderInfo, "receiver_address"));
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the request from fresh field snapshots. Shop values come from storeModel, which a
     * chosen shop or changeOrderInfo provides. Edit mode sends o_id; a new order sends order_date
     * and shop_type instead.
     */
    public JSONObject getParameterData() {
        fillInputField();
        JSONObject data = new JSONObject();
        data.put("so_id", onLineOrderNum);
        data.put("shop_id", storeModel.shop_id);
        data.put("shop_name", storeModel.shop_name);
        if (!StringUtil.isEmpty(orderId)) {
            data.put("o_id", orderId);
        } else {
            data.put("order_date", placeOrderTime);
            data.put("shop_type", storeModel.shop_type);
        }
        data.put("free_amount", mEdFreeAmount.getText().toString());
        data.put("freight", freight);
        if (mClientModel != null) {
            data.put("buyer_id", mClientModel.buyer_id);
        }
        data.put("shop_buyer_id", shopBuyerId);
        // The name is sent for a new order without a client, when it differs from the loaded
        // order's name, or when a non-empty client was chosen; otherwise the key is left out.
        if ((mOrderInfo == null && mClientModel == null)
                || (mOrderInfo != null && !TextUtils.equals(StringUtil.getString(mOrderInfo, "receiver_name"), receiver))
                || (mClientModel != null && !mClientModel.isEmpty())) {
            data.put("receiver_name", receiver == null ? "" : receiver.trim());
        }
        // Mobile follows the same rule as the name, except that with a chosen client it is sent
        // only when the field differs from the client's stored mobile, plain or as shown masked.
        if ((mOrderInfo == null && mClientModel == null)
                || (mOrderInfo != null && !TextUtils.equals(StringUtil.getString(mOrderInfo, "receiver_mobile"), phoneNum))) {
            data.put("receiver_mobile", phoneNum);
        } else if (mClientModel != null && !mClientModel.isEmpty()) {
            if (!TextUtils.equals(mClientModel.mobile, phoneNum) && !TextUtils.equals(maskMobile(mClientModel.mobile), phoneNum)) {
                data.put("receiver_mobile", phoneNum);
            }
        }
        //邮编
        if (mOrderInfo == null || !TextUtils.equals(StringUtil.getString(mOrderInfo, "receiver_zip"), mReceiverZip)) {
            data.put("receiver_zip", mReceiverZip);
        }
        //省
        data.put("receiver_state", mProvinceId);
        //市
        data.put("receiver_city", mCityId);
        //区
        data.put("receiver_district", mDistrictId);
        // Detail address follows the same rule as the receiver name.
        if ((mOrderInfo == null && mClientModel == null)
                || (mOrderInfo != null && !TextUtils.equals(StringUtil.getString(mOrderInfo, "receiver_address"), addressDetail))
                || (mClientModel != null && !mClientModel.isEmpty())) {
            data.put("receiver_address", addressDetail);
        }
        data.put("remark", remark);
        data.put("buyer_message", buyer_message);
        // Pickup orders send only the isOtherDoor flag; any other express, including null after
        // clearing, sends lc_id and logistics_company.
        if (TextUtils.equals("OTHER.DOOR", expressCode)) {
            data.put("isOtherDoor", isPickup);
        } else {
            data.put("lc_id", expressCode);
            data.put("logistics_company", expressName);
        }
        if (drpValue != null) {
            data.put("drp_id", StringUtil.getString(drpValue, "drp_id", ""));
        }
        // A null warehouse id omits the key, so no wms_co_id is sent.
        if (mWareHouseId != null) {
            data.put("wms_co_id", mWareHouseId);
        }
        // "node" is always present, even when null.
        data.put("node", mNode);
        return data;
    }

    /**
     * 赋值下单界面数据
     */
    private void fillInputField() {
        onLineOrderNum = mEditOnLineOrderNum.getText().toString();
        placeOrderTime = mPlaceOrderTime.getText().toString();
        freight = mEdFreight.getText().toString();
        phoneNum = mEditPhoneNum.getText().toString();
        shopBuyerId = mShopBuyerId.getText().toString();
        receiver = mTvReceiverName.getText().toString();
        // The region text is read only so checkInput can require a region to be chosen.
        address = mTvAddress.getText().toString();  //界面省市区，不传给后台
        addressDetail = mEditAddressDetail.getText().toString();
        buyer_message = buyerSayEdit.getText().toString();
        remark = mOrderRemarkText.getText().toString();
        mReceiverZip = mEtReceiverZip.getText().toString(); //邮编
    }

    /**
     * Chosen shop; set by onMessageEvent or created by changeOrderInfo.
     */
    StoreModel storeModel;

    /**
     * Runs on the main thread for each StoreModel posted on the bus, and also directly from
     * initViewData for the restored shop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoreModel mStoreModel) {
        storeModel = mStoreModel;
        mShopTipView.setVisibility(View.GONE);
        // Shop id "0" or an Offline shop makes the online order number optional (generated when
        // blank); any other shop marks it with ※ as required.
        if (mStoreModel.shop_id.equals("0") || mStoreModel.shop_type.equals("Offline")) {
            mTvOnLineOrderIcon.setText("");
            mEditOnLineOrderNum.setHint("不填写自动生成");
        } else {
            mTvOnLineOrderIcon.setText("※");
            mEditOnLineOrderNum.setHint("请填写线上订单号");
        }
        String text = mStoreModel.shop_name;
        mTvShop.setText(text);
        if (StringUtil.isNotEmpty(text)) {
            mTvShop.setHint("");
        } else {
            mTvShop.setHint("请选择店铺");
        }
        // Stamps the current company id and saves the shop as JSON, so initViewData restores it
        // next time only for the same company.
        mStoreModel.local_co_id = CompanyUtil.getUcoid();
        JustSP.get().putString("handwork_order_shoop", JSONObject.toJSONString(mStoreModel));
    }

    /**
     * Chosen client, or a holder made by changeOrderInfo; getParameterData uses it for buyer_id
     * and to decide which receiver fields to send.
     */
    ClientModel mClientModel;

    public void showToast(String msg) {
        ToastUtil.getInstance().showToast(msg);
    }

    /**
     * True in pickup mode; sent as isOtherDoor when the express code is "OTHER.DOOR".
     */
    boolean isPickup;

    /**
     * 检测回车键
     */
    public boolean isKeyEnter(int actionId, KeyEvent event) {
        // Accepts unspecified or done IME actions, and action ids equal to the enter or
        // dpad-center key codes.
        boolean isNext = (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) || (actionId == KeyEvent.KEYCODE_ENTER)
                || (actionId == KeyEvent.KEYCODE_DPAD_CENTER) || (actionId == EditorInfo.IME_ACTION_DONE);
        // When a key event comes with the action, only key-up counts, so one press is not handled
        // twice.
        return isNext && (event == null || event.getAction() == KeyEvent.ACTION_UP);
    }

    /**
     * 判断是否是联系人的加密数据
     */
    public static boolean isEncrypt(String value) {
        // Treats text as masked when it contains "**" anywhere, or is at most four characters with
        // any "*"; e.g. "ab*" is masked, while "a*b*c" is not.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.contains("**") ||
                (value.length() <= 4 && value.contains("*"));
    }


    /**
     * Same masking as setClientData, e.g. 12345678901 becomes 123****8901; null or seven
     * characters or fewer are returned unchanged. getParameterData uses it to tell an untouched
     * masked mobile from a real edit.
     */
    private static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() <= 7) {
            return mobile;
        }
        StringBuilder sb = new StringBuilder(mobile.substring(0, 3));
        for (int i = 3; i < mobile.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(mobile.substring(mobile.length() - 4)).toString();
    }

    /**
     * Everything is editable for a new order or when no action list was given; otherwise the code
     * must match an allowed action code, ignoring case.
     */
    private boolean isEditEnableByCode(String code) {
        if (StringUtil.isEmpty(orderId) || CommonUtil.isEmptyList(mEnableEdits)) {
            return true;
        } else {
            for (OrderActionBean.Action action : mEnableEdits) {
                if (StringUtil.equalsIgnoreCase(code, action.actionCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void getWarehouse() {
        // Loads the warehouses this user may ship from and rebuilds the cache as text=name,
        // value=id entries before opening the picker; failures show the server message and leave
        // the cache as it was.
        JustRequestUtil.post(context, "/mobile/service/order/order.aspx",
                "GetAuthorizedWareHouseInfo", new RequestCallBack<List<OrderWareHouseBean>>() {
                    @Override
                    public void onSuccess(List<OrderWareHouseBean> response, String successMsg) {
                        if (CommonUtil.isEmptyList(response)) {
                            showToast("没有返货仓，请确认后重试");
                        } else {
                            mWareHouseList.clear();
                            for (OrderWareHouseBean warehouse : response) {
                                NavInfo navInfo = new NavInfo();
                                navInfo.setText(warehouse.name);
                                navInfo.setValue(warehouse.id);
                                mWareHouseList.add(navInfo);
                            }
                            showWarehouse();
                        }
                    }

                    @Override
                    public void onFailure(int id, String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * Passes the cached list as JSON to the searchable list screen; the choice returns to the host
     * activity under GET_SHIPPING_WAREHOUSE.
     */
    private void showWarehouse() {
        Intent it = new Intent(context, JstSearchListActivity.class);
        Bundle b = new Bundle();
        b.putString("title", "选择发货仓");
        b.putString("jsonStr", JSON.toJSONString(mWareHouseList));
        it.putExtras(b);
        ((BaseActivity) context).startActivityForResult(it, GET_SHIPPING_WAREHOUSE);
    }
}
