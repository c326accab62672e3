/*
 * Lets the user build a new order or change an existing one, and the presence of an "orderId"
 * extra selects edit mode. Order lines are kept in dataList as string maps that are shared with
 * OrderItemProductAdapter. After each change, jsAmount recomputes the totals and the skuList that
 * is sent when a new order is placed. Products arrive through an EventBus SelectProductEvent or a
 * search result, then go either through a price/quantity dialog or straight into the list. In edit
 * mode each line change is sent to the server at once and announced with SendMsg, so submitting
 * only saves the header fields collected by HandworkPlaceHeadView.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.model.ClientModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AddOrderResultModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.manager.OrderCenterManager;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.HandworkPlaceHeadView;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.SelectAddressView;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseInfoActivity;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.OrderItemProductAdapter;
import com.tortarel.JustErp.app.mobile.view.FloatTextWatcher;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.erp.SkuListRequestBean;
import com.tortarel.JustErp.lib.logic.model.product.SelectProductEvent;
import com.tortarel.JustErp.lib.logic.model.product.SkuListResponsedBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手工下单页面
 * 更新和新增可共用
 */
public class HandworkPlaceOrderActivity extends MobileBaseActivity implements View.OnClickListener {
    private ListView mPurchaseSkuListview;          //订单数据列表

    private TextView mSaleTotalPriceTxt;//商品总金额
    private TextView mSaleTotalQtyTxt;//商品总数量
    private ImageView mItemSkuSelectBtn;//商品全选按钮
    private RelativeLayout relativeBottom;

    private OrderItemProductAdapter mAdapter;  //订单列表数据Adapter
    /**
     * Each map is one order line with string values. Keys used here include sku_id, is_gift,
     * price, qty, amount (the line total), is_select and, once the server holds the line, o_id and
     * oi_id. The same list object is handed to the adapter, so in-place map edits appear after
     * changeListData.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();      //订单商品数据列表

    /**
     * Rebuilt from dataList on every jsAmount call and sent as the item list by placeOrderNew, so
     * it is only current after jsAmount has run.
     */
    List<AllOrderSkuInfo> skuList = new ArrayList<AllOrderSkuInfo>();

    /**
     * Sum of each line's amount field, not price times quantity recomputed; totalQty is checked on
     * submit, and a quantity sum of zero refuses the order.
     */
    double totalAmount = 0;//商品总金额
    int totalQty = 0;//商品总数量

    private Button mSaleSubmitBtn;//确认按钮
    private HandworkPlaceHeadView handworkPlaceHeadView;
    private SelectAddressView selectAddressView;//确认收货地址

    /**
     * Builder for the price/quantity dialog being set up; the confirm handler sets it back to
     * null.
     */
    private AlertDialog.Builder adb;

    /**
     * Request code matched in onActivityResult to hand the chosen client to getClientInfo.
     */
    public static final int REQUEST_ADDCLIENT = 66;//收件人搜索选择



    /**
     * Null or empty means a new order. When set, line edits go to the server straight away and
     * submit saves the existing order.
     */
    private String orderId;//修改订单编号
    /**
     * Parsed from the "orderInfo" extra; its "items" array seeds dataList.
     */
    private JSONObject orderInfoJson;//修改订单基础信息
    /**
     * Passed with the order info to the header view; stays null if the extra is missing or the
     * cast throws.
     */
    private ArrayList<OrderActionBean.Action> mEnableEdits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwork_placeorder_layout);
        // Registered here and unregistered in onDestroy, so onMessageEvent receives product
        // selections only while this page exists.
        EventBus.getDefault().register(this);
        // initView must run first, because initData fills the adapter and header view that
        // initView creates.
        initView();
        initData();
    }

    private void initView() {
        mPurchaseSkuListview = (ListView) findViewById(R.id.purchase_sku_listview);
        mItemSkuSelectBtn = (ImageView) findViewById(R.id.item_sku_select_btn);
        relativeBottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        mSaleTotalPriceTxt = (TextView) findViewById(R.id.sale_total_price_txt);
        mSaleTotalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);

        mSaleSubmitBtn = (Button) findViewById(R.id.sale_submit_btn);
        selectAddressView = (SelectAddressView) findViewById(R.id.select_address_view);

        mSaleSubmitBtn.setOnClickListener(this);
        relativeBottom.setOnClickListener(this);

        // The header view scrolls with the list as its first row and is given the address view it
        // drives.
        handworkPlaceHeadView = new HandworkPlaceHeadView(this);

        mPurchaseSkuListview.addHeaderView(handworkPlaceHeadView);
        handworkPlaceHeadView.setSelectAddressView(selectAddressView);
        mAdapter = new OrderItemProductAdapter(this, dataList);
        mPurchaseSkuListview.setAdapter(mAdapter);

        // The tag holds the select-all state that the bottom bar click flips. Because it starts at
        // true, the first click sets every line's is_select to "false".
        mItemSkuSelectBtn.setTag(true);
        // orderId has not been read yet at this point, so the button starts hidden; initData
        // applies the same check again once an order id arrives.
        mItemSkuSelectBtn.setVisibility(StringUtil.isEmpty(orderId) ? View.GONE : View.VISIBLE);

        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            // The "orderId" key selects edit mode and its page title.
            if (localBundle.containsKey("orderId")) {
                initTitleLayout("修改订单");
                orderId = localBundle.getString("orderId");
                mItemSkuSelectBtn.setVisibility(StringUtil.isEmpty(orderId) ? View.GONE : View.VISIBLE);
                // The order info must be a JSON object with an "items" array. Each item is copied
                // into a string map, so numeric fields become their text form, e.g. qty 3 becomes
                // "3".
                orderInfoJson = JSONObject.parseObject(localBundle.getString("orderInfo"));
                try {
                    // A failed cast is only logged, leaving mEnableEdits null for the header view.
                    mEnableEdits = (ArrayList<OrderActionBean.Action>) localBundle.getSerializable("enableEdits");
                } catch (Throwable fault) {
                    fault.printStackTrace();
                }

                JSONArray jsonArray = orderInfoJson.getJSONArray("items");
                for (int index = 0; index < jsonArray.size(); index++) {
                    JSONObject orderInfo = jsonArray.getJSONObject(index);
                    Map<String, String> itemJson = new HashMap<>();
                    for (String key : orderInfo.keySet()) {
                        itemJson.put(key, orderInfo.getString(key));
                    }
                    dataList.add(itemJson);
                }
                mAdapter.changeListData(dataList);

                handworkPlaceHeadView.changeOrderInfo(orderInfoJson, mEnableEdits);

                // Totals and skuList are built from the loaded items before the user changes
                // anything.
                jsAmount();
            }
        } else {
            initTitleLayout("手工下单");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sale_submit_btn) {//提交订单
            UMengEvent.postAppCommonEvent("open_order_biz","订单","提交");
            // When AppUtil.isFastClick returns true for this id with a 1000 ms argument, the
            // handler ends before any validation or request.
            if (AppUtil.isFastClick(id, 1000)) {
                return;
            }

            if (handworkPlaceHeadView.checkInput()) {

                // totalQty comes from the last jsAmount run, so it reflects the lines currently in
                // dataList.
                if (totalQty == 0) {
                    showToast("至少添加一个商品");
                    return;
                }

                toPlaceOrder();
            }
        } else if (id == R.id.relative_bottom) {
            // Toggles every line's is_select in one pass. The tag is the state before the click,
            // so tag true leads to all lines set to "false" and the cancel icon.
            final boolean isSeleted;
            if (mItemSkuSelectBtn.getTag() != null) {
                isSeleted = !(boolean) (mItemSkuSelectBtn.getTag());
                if (isSeleted) {
                    mItemSkuSelectBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));
                    for (Map map : dataList) {
                        map.put("is_select", "true");
                    }
                    mAdapter.changeListData(dataList);
                } else {
                    for (Map map2 : dataList) {
                        map2.put("is_select", "false");
                    }
                    mAdapter.changeListData(dataList);
                    mItemSkuSelectBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
                }
                mItemSkuSelectBtn.setTag(isSeleted);
            } else {
                // With no tag yet, the click is treated as selecting all lines.
                isSeleted = true;
                mItemSkuSelectBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));
                for (Map map : dataList) {
                    map.put("is_select", "true");
                }
                mAdapter.changeListData(dataList);
                mItemSkuSelectBtn.setTag(isSeleted);
            }
            // jsAmount sums every line whatever its is_select, so the footer totals do not change
            // with selection.
            jsAmount();
        }
    }

    /**
     * 删除商品
     * @param view 视图
     */
    public void onItemSelectClick(View view) {
        try {
            // The clicked view carries its row map as its tag; remove(Object) depends on it being
            // the same map instance held in dataList.
            final Map data = (Map) view.getTag();
            // A new order exists only on this page, so the line is dropped without asking and
            // without a server call.
            if (StringUtil.isEmpty(orderId)) {
                dataList.remove(data);
                mAdapter.changeListData(dataList);
                jsAmount();
                return;
            }

            // In edit mode the server line, identified by o_id, oi_id and sku_id, is deleted
            // first. The local row goes away only after the server reports success.
            DialogJst.sendConfrimMessage(this, "确认删除此商品？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    List<Object> inputPara = new LinkedList<>();
                    inputPara.add(data.get("o_id"));
                    inputPara.add(data.get("oi_id"));
                    inputPara.add(data.get("sku_id"));

                    WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "DelSku", inputPara, HandworkPlaceOrderActivity.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    // Other screens are notified before the local list is updated.
                                    SendMsg();
                                    showToast("商品删除成功！");
                                    dataList.remove(data);
                                    mAdapter.changeListData(dataList);
                                    jsAmount();
                                } else {
                                    DialogJst.showError(HandworkPlaceOrderActivity.this, info.ErrorMsg, 4);
                                }
                            } catch (Exception ex) {
                                DialogJst.showError(HandworkPlaceOrderActivity.this, ex, 4);
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 插入商品
     * @param insertList 插入商品集合
     */
    private void insertSkuInfo(final List<Map<String, String>> insertList) {
        // Each map becomes an AllOrderSkuInfo. A map whose qty is not an integer string throws
        // inside the try and is left out of the request, although it stays in dataList.
        List<AllOrderSkuInfo> insertSkus = new ArrayList<AllOrderSkuInfo>();
        for (Map<String, String> dta : insertList) {
            try {
                AllOrderSkuInfo linfo = new AllOrderSkuInfo();

                linfo.amount = dta.get("amount");
                linfo.qty = Integer.parseInt(dta.get("qty"));
                linfo.sku_id = dta.get("sku_id");
                try {
                    linfo.is_gift = Boolean.parseBoolean(dta.get("is_gift"));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                insertSkus.add(linfo);
            } catch (Throwable fault) {
                fault.printStackTrace();
            }
        }

        // what 0 is handled as success; any other value shows the AjaxInfo error message.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    SendMsg();
                    showToast("订单商品添加成功！");

                    // The response lists the order's items. Each item writes its o_id and oi_id
                    // into the first inserted map with the same sku_id and the same is_gift text.
                    // Those ids make later edits go through SaveQtyAndPrice and let deletion call
                    // DelSku.
                    JSONObject rootObject = (JSONObject) ((AjaxInfo) msg.obj).Obj;
                    JSONArray itemArray = (JSONArray) rootObject.get("items");

                    for (int i = 0; i < itemArray.size(); i++) {
                        JSONObject item = (JSONObject) itemArray.get(i);
                        for (Map dta : insertList) {
                            if (dta.get("sku_id").equals(item.get("sku_id")) && StringUtil.getString(item, "is_gift").equals(dta.get("is_gift"))) {
                                dta.put("o_id", item.get("o_id").toString());
                                dta.put("oi_id", item.get("oi_id").toString());
                                break;
                            }
                        }
                    }


                } else {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    DialogJst.showError(HandworkPlaceOrderActivity.this, ajaxInfo.ErrorMsg, 3);

                }

                return true;
            }
        });

        // All new lines go to the server in one addSku call against the current orderId.
        OrderCenterManager.addSku(this, orderId, insertSkus, handler);
    }

    /**
     * 更新商品
     * @param data 商品数据
     */
    private void updateSkuInfo(final Map<String, String> data) {
        // A line without oi_id is not yet on the server, so it is added rather than updated.
        if (!data.containsKey("oi_id")) {
            List<AllOrderSkuInfo> insertSkus = new ArrayList<AllOrderSkuInfo>();
            AllOrderSkuInfo linfo = new AllOrderSkuInfo();
            linfo.amount = data.get("amount");
            linfo.qty = Integer.parseInt(data.get("qty"));
            linfo.sku_id = data.get("sku_id");
            linfo.is_gift = Boolean.parseBoolean(data.get("is_gift"));

            insertSkus.add(linfo);


            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        SendMsg();
                        showToast("订单商品添加成功！");
                        JSONObject rootObject = (JSONObject) ((AjaxInfo) msg.obj).Obj;
                        JSONArray itemArray = (JSONArray) rootObject.get("items");
                        for (int i = 0; i < itemArray.size(); i++) {
                            JSONObject item = (JSONObject) itemArray.get(i);

                            // Unlike insertSkuInfo, only sku_id is compared here; the first
                            // response item carrying it supplies o_id and oi_id.
                            if (data.get("sku_id").equals(item.get("sku_id"))) {
                                data.put("o_id", item.get("o_id").toString());
                                data.put("oi_id", item.get("oi_id").toString());
                                break;
                            }
                        }
                    } else {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        DialogJst.showError(HandworkPlaceOrderActivity.this, ajaxInfo.ErrorMsg, 3);
                    }
                }
            };

            OrderCenterManager.addSku(this, orderId, insertSkus, handler);
        } else {
            // An existing line is saved with o_id, oi_id, price and qty in that order; amount is
            // not sent.
            List<Object> inputPara = new LinkedList<>();
            inputPara.add(data.get("o_id"));
            inputPara.add(data.get("oi_id"));
            inputPara.add(data.get("price"));
            inputPara.add(data.get("qty"));

            WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "SaveQtyAndPrice", inputPara, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            SendMsg();
                            showToast("修改商品信息成功！");

                            // The caller has already changed the map in place, so only the adapter
                            // and totals need refreshing.
                            mAdapter.changeListData(dataList);
                            jsAmount();

                        } else {
                            DialogJst.showError(HandworkPlaceOrderActivity.this, info.ErrorMsg, 4);
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(HandworkPlaceOrderActivity.this, ex, 4);
                    }
                }
            });
        }
    }

    /**
     * 商品是否全选上
     * @return true 是 false 否
     */
    private boolean isAllItemSelected() {
        // A line counts as selected unless its is_select is exactly "false". A missing key counts
        // as selected, and an empty list yields true.
        boolean result = true;
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> item = dataList.get(i);
            if (item.containsKey("is_select")) {
                if (item.get("is_select").equals("false")) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Recomputes totalAmount, totalQty and skuList from dataList and writes the totals to the
     * footer. Each line adds its amount, which already holds price times quantity. A missing
     * amount counts as "0.00", while qty must parse as an integer or the loop throws.
     */
    public void jsAmount() {
        totalAmount = 0;
        totalQty = 0;

        // Cleared so that skuList mirrors dataList exactly after each run.
        skuList.clear();
        //遍历单子购买的所有商品到购买商品App模型
        for (int i = 0; i < dataList.size(); i++) {
            double dPrice = 0.0010;
            int iQty = 0;
            Map<String, String> map = dataList.get(i);
            String price = map.get("amount");
            String qty = map.get("qty");
            if (TextUtils.isEmpty(price)) {
                price = "0.00";
            }

            dPrice = Double.parseDouble(price);
            iQty = Integer.parseInt(qty);

            totalAmount += dPrice;
            totalQty += iQty;

            AllOrderSkuInfo linfo = new AllOrderSkuInfo();
            linfo.amount = price;
            linfo.qty = Integer.parseInt(qty);
            linfo.sku_id = map.get("sku_id");
            linfo.price=map.get("price");
            try {
                linfo.is_gift = Boolean.parseBoolean(map.get("is_gift"));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            skuList.add(linfo);
        }
        // The double sum is rounded half up to two places before formatting, e.g. amounts "12.5"
        // and "3.333" sum to 15.833 and show as 15.83.
        BigDecimal decimal = new BigDecimal(totalAmount);
        double iResultTOAmount = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        mSaleTotalPriceTxt.setText(CurrencyUtil.getCurrencyFormat("" + iResultTOAmount));
        mSaleTotalQtyTxt.setText(String.valueOf(totalQty));
    }

    /**
     * Handles one product picked as a bean. A line with the same sku_id (case ignored) and the
     * same is_gift text opens the edit dialog on that existing map. Otherwise a new map is built,
     * and it joins dataList only if the dialog is confirmed.
     */
    public void addSku(SkuListResponsedBean skuItem) {
        boolean hasAdd = false;

        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> map = dataList.get(i);

            if (map.get("sku_id").equalsIgnoreCase(skuItem.sku_id) && (String.valueOf(skuItem.is_gift)).equals(dataList.get(i).get("is_gift"))) {
                hasAdd = true;
                showAddSkuDialog(map, false);
                return;
            }
        }

        if (!hasAdd) {
            // fastjson turns the bean into a JSONObject, and each value is stored as a string,
            // with nulls turned into empty strings.
            JSONObject json = (JSONObject) JSONObject.toJSON(skuItem);

            Map map = new HashMap<>();
            Iterator<Map.Entry<String, Object>> it = json.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();

                map.put(entry.getKey().toString(), entry.getValue() != null ? entry.getValue().toString() : "");
            }

            // Price falls back to "1" when sale_price is missing or empty. Gifts reach here with
            // sale_price "0" from onMessageEvent, giving price "0". The amount "1" is replaced by
            // the dialog's confirm handler, which sets amount from price and qty.
            String price = map.containsKey("sale_price") && !StringUtil.isEmpty((String) map.get("sale_price")) ? (String) map.get("sale_price") : "1";
            map.put("price", price);
            map.put("qty", "1");
            map.put("amount", "1");

            showAddSkuDialog(map, true);
        }
    }

    /**
     * 添加商品
     * @param mSkuId 商品id
     */
    private void addSku(final String mSkuId, boolean isZu) {
        // Looks up by sku id alone: an existing line with that id, case ignored, is edited in
        // place whatever its is_gift. isZu is not read here.
        boolean hasAdd = false;

        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> map = dataList.get(i);

            if (map.get("sku_id").equalsIgnoreCase(mSkuId)) {
                hasAdd = true;
                showAddSkuDialog(map, false);
                return;
            }
        }

        if (!hasAdd) {
            // When no line matches, the product is fetched from the server and shown in the add
            // dialog.
            OrderCenterManager.getProductBySkuId(this, mSkuId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            JSONObject rootObject = (JSONObject) ajaxInfo.Obj;
                            // Products whose enabled value is -1 are refused before any line is
                            // built.
                            if (rootObject != null && rootObject.getIntValue("enabled") == -1) {
                                showToast("不允许添加禁用的商品");
                                return;
                            }

                            Map<String, String> itemJson = new HashMap<>();
                            for (String key : rootObject.keySet()) {
                                itemJson.put(key, rootObject.getString(key));
                            }

                            // Same defaults as the bean version: price from sale_price or "1", qty
                            // "1", and a placeholder amount that is replaced on confirm.
                            String price = itemJson.containsKey("sale_price") && !StringUtil.isEmpty(itemJson.get("sale_price")) ? itemJson.get("sale_price") : "1";
                            itemJson.put("price", price);
                            itemJson.put("qty", "1");
                            itemJson.put("amount", "1");

                            showAddSkuDialog(itemJson, true);
                        } else {
                            // The requested sku id is appended to the server's error message.
                            showToast(ajaxInfo.ErrorMsg+",skuId:"+mSkuId);
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(HandworkPlaceOrderActivity.this, ex, 4);
                    }
                }
            });
        }
    }

    /**
     * 添加SKU(List)
     * @param skuItems SKU列表
     */
    private void addSkus(List<SkuListResponsedBean> skuItems) {
        // Adds a batch of picked beans without a dialog, each at quantity one. A null or empty
        // list does nothing, not even a refresh.
        if (skuItems != null &&
                !skuItems.isEmpty()) {
            List<Map<String, String>> insertSkus = new ArrayList<>();
            for (int j = 0; j < skuItems.size(); j++) {
                SkuListResponsedBean skuItem = skuItems.get(j);

                JSONObject json = (JSONObject) JSONObject.toJSON(skuItem);

                Map map = new HashMap<>();
                Iterator<Map.Entry<String, Object>> it = json.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();

                    map.put(entry.getKey().toString(), entry.getValue() != null ? entry.getValue().toString() : "");
                }

                String price = map.containsKey("sale_price") && !StringUtil.isEmpty((String) map.get("sale_price")) ? (String) map.get("sale_price") : "1";
                map.put("price", price);
                map.put("qty", "1");
                // With qty 1, the line amount equals the price.
                map.put("amount", price);
                // Only new orders mark added lines as selected.
                if (StringUtil.isEmpty(orderId)) {
                    map.put("is_select", "true");
                }

                // A line already in dataList with the same sku_id and is_gift (both case ignored)
                // gets one more unit instead of a new row. New maps are put into dataList during
                // this loop, so a sku that appears twice in one batch also merges into a single
                // row with qty 2.
                boolean hasAdd = false;
                for (Map tmp : dataList) {
                    if (StringUtil.equalsIgnoreCase((String) map.get("sku_id"), (String) tmp.get("sku_id")) &&
                            StringUtil.equalsIgnoreCase((String) map.get("is_gift"), (String) tmp.get("is_gift"))) {
                        try {
                            int qty = Integer.parseInt((String) tmp.get("qty"));
                            qty = qty + 1;
                            tmp.put("qty", String.valueOf(qty));

                            String price1 = (String) tmp.get("price");
                            String amount1 = (String) tmp.get("amount");

                            // Amount grows by one unit price, e.g. price "5" with amount "10" at
                            // qty 2 becomes qty 3 with amount "15".
                            String amount = CurrencyUtil.addBigDecimal(price1, amount1);

                            tmp.put("amount", amount);
                            // In edit mode a merged line already on the server is saved at once. A
                            // merged line without oi_id is not sent here; if it was added earlier
                            // in this batch, its map is already in insertSkus and goes out with
                            // the raised quantity.
                            if (!StringUtil.isEmpty(orderId) && tmp.containsKey("oi_id")) {
                                updateSkuInfo(tmp);
                            }

                        } catch (Throwable fault) {
                            fault.printStackTrace();
                        }

                        hasAdd = true;
                        break;
                    }
                }

                if (!hasAdd) {
                    // New lines go to the top of the list.
                    dataList.add(0, map);
                }

                // In edit mode, new lines are collected and sent together through insertSkuInfo
                // after the loop.
                if (!hasAdd && !StringUtil.isEmpty(orderId) &&
                        !map.containsKey("oi_id")) {
                    insertSkus.add(map);
                }
            }

            if (insertSkus.size() > 0) {
                insertSkuInfo(insertSkus);
            }

            mAdapter.changeListData(dataList);
            jsAmount();
            playEnd();
        }
    }

    /**
     * 根据商品IDs添加商品
     * @param skuIds skuIds
     */
    private void addSkus(List<String> skuIds, boolean isZu) {
        // Fetches products by id and adds each as a new row at quantity one. No duplicate check is
        // made here, because onMessageEvent has already dropped ids present in dataList.
        SkuListRequestBean requestBean = new SkuListRequestBean();
        requestBean.PageIndex = 0;
        // All ids are requested in one page of up to 999 rows.
        requestBean.PageSize = 999;
        requestBean.sku_name = "";
        requestBean.sku_id = "";
        requestBean.i_id = "";
        requestBean.properties_value = "";
        requestBean.supplier_id = "";
        requestBean.sku_ids = skuIds;

        List<Object> parameters = new LinkedList<Object>();
        parameters.add(JSONObject.toJSON(requestBean).toString());

        // isZu is passed to the service as the isCombine query value.
        WMSHttpUtil.postObject("/mobile/service/sku/sku.aspx?isCombine=" + isZu, "GetSkuList", parameters, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONArray skuItems = (JSONArray) ajaxInfo.Obj;
                        List<Map<String, String>> insertSkus = new ArrayList<>();
                        for (int j = 0; j < skuItems.size(); j++) {
                            JSONObject json = skuItems.getJSONObject(j);

                            Map map = new HashMap<>();
                            Iterator<Map.Entry<String, Object>> it = json.entrySet().iterator();

                            while (it.hasNext()) {
                                Map.Entry<String, Object> entry = it.next();

                                map.put(entry.getKey().toString(), entry.getValue() != null ? entry.getValue().toString() : "");
                            }

                            String price = map.containsKey("sale_price") && !StringUtil.isEmpty((String) map.get("sale_price")) ? (String) map.get("sale_price") : "1";
                            map.put("price", price);
                            map.put("qty", "1");
                            map.put("amount", price);
                            if (StringUtil.isEmpty(orderId)) {
                                map.put("is_select", "true");
                            }

                            // Rows are inserted at index 0 one by one, so the last result ends up
                            // first.
                            dataList.add(0, map);

                            if (!StringUtil.isEmpty(orderId) &&
                                    !map.containsKey("oi_id")) {
                                insertSkus.add(map);
                            }
                        }

                        if (insertSkus.size() > 0) {
                            insertSkuInfo(insertSkus);
                        }

                        mAdapter.changeListData(dataList);
                        jsAmount();
                        playEnd();
                    } else {
                        DialogJst.showError(HandworkPlaceOrderActivity.this, ajaxInfo.ErrorMsg, 2);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(HandworkPlaceOrderActivity.this, ex, 4);
                }
            }
        });
    }

    /**
     * 商品数据编辑
     * @param data                  商品数据Map
     * @param addWithFirstselected  是否添加到首行并标记是否选择
     */
    public void showAddSkuDialog(final Map<String, String> data, final boolean addWithFirstselected) {
        // The title tells apart adding a new line from changing an existing one.
        adb = new AlertDialog.Builder(this);
        if (addWithFirstselected) {
            adb.setTitle("设置价格和数量");
        } else {
            adb.setTitle("确认修改价格和数量？");
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        View dView = layoutInflater.inflate(R.layout.dialog_update_sku_pq, null);

        final ImageView saleAddBtn = (ImageView) dView.findViewById(R.id.sku_add_btn);
        final ImageView saleSubstrBtn = (ImageView) dView.findViewById(R.id.sku_substr_btn);
        final EditText priceEdit = (EditText) dView.findViewById(R.id.item_sku_price);
        final EditText qtyEdit = (EditText) dView.findViewById(R.id.item_sku_qty_edit);

        priceEdit.addTextChangedListener(new FloatTextWatcher(10, 4));
        // Quantity takes digits only, while price input is limited by FloatTextWatcher.
        qtyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        qtyEdit.setEnabled(true);

        String price = data.get("price");
        priceEdit.setText(StringUtil.isEmpty(price) ? "0" : price);
        qtyEdit.setText(String.valueOf(data.get("qty")));
        // A typed quantity that StringUtil.toInt reads as zero or less is cleared with a toast;
        // the empty field left behind counts as 1 on confirm.
        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtil.isNotEmpty(s.toString())) {
                    if (StringUtil.toInt(s.toString()) <= 0) {
                        qtyEdit.setText("");
                        showToast("请输入正确的数量");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Puts the cursor after the prefilled price; any failure is ignored.
        try {
            priceEdit.setSelection(priceEdit.getText().toString().length());
        } catch (Exception ex) {
        }

        adb.setView(dView);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(priceEdit);
                hideInputSoft(qtyEdit);
                dialog.cancel();

                adb = null;

                // The map is changed in place. For an existing line this is the same object held
                // in dataList, so the row updates on refresh.
                try {
                    String price = priceEdit.getText().toString();
                    String amount = price;

                    // An empty price means price and amount both become "0".
                    if (StringUtil.isEmpty(price)) {
                        price = "0";
                        amount = "0";

                        data.put("price", price);
                    } else {
                        data.put("price", price);
                    }

                    String qty = qtyEdit.getText().toString();

                    // An empty quantity becomes "1" and amount stays equal to the price, e.g.
                    // price "8" gives amount "8". Otherwise amount is price times qty, e.g. "2.5"
                    // and "4" give 10.
                    if (StringUtil.isEmpty(qty)) {
                        qty = "1";
                        data.put("qty", qty);
                    } else {
                        amount = CurrencyUtil.multiplyBigDecimal(price, qty);
                        data.put("qty", qty);
                    }

                    data.put("amount", amount);
                    if (StringUtil.isEmpty(orderId)) {
                        data.put("is_select", "true");
                    }

                    // Only a new line is inserted, at the top; an existing one is already in the
                    // list.
                    if (addWithFirstselected) {
                        dataList.add(0, data);
                    }
                    // In edit mode the change goes to the server right away: it is added if the
                    // map lacks oi_id and saved otherwise.
                    if (!StringUtil.isEmpty(orderId)) {
                        updateSkuInfo(data);
                    }
                    mAdapter.changeListData(dataList);
                    jsAmount();
                } catch (NumberFormatException nfex) {
                    nfex.printStackTrace();
                }
                playEnd();
            }
        });

        // Cancel leaves the map untouched, and a new map is never added.
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(priceEdit);
                hideInputSoft(qtyEdit);
                dialog.cancel();
            }
        });

        adb.setCancelable(true);
        adb.show();

        // Plus adds one to the shown quantity, and an empty field starts at 1.
        saleAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = qtyEdit.getText().toString();
                BigDecimal bigDecimal;
                if (StringUtil.isEmpty(number)) {
                    bigDecimal = BigDecimal.ONE;
                } else {
                    bigDecimal = DecimalUtil.add(number, 1);
                }
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(bigDecimal));
            }
        });
        // Minus never goes below 1. An empty field shows 1, and a result of zero or less is reset
        // to 1 with a toast, e.g. 1 minus 1 gives 0, which becomes 1.
        saleSubstrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = qtyEdit.getText().toString();
                BigDecimal bigDecimal;
                if (StringUtil.isEmpty(number)) {
                    bigDecimal = BigDecimal.ONE;
                } else {
                    bigDecimal = DecimalUtil.subtract(number, 1);
                    if (DecimalUtil.smallerAndEqualZero(bigDecimal)) {
                        bigDecimal = BigDecimal.ONE;
                        showToast("开单商品数量最少为1");
                    }
                }
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(bigDecimal));
            }
        });
    }

    /**
     * 下单
     * 修改订单数据
     */
    private void toPlaceOrder() {
        // 加密信息
        if (handworkPlaceHeadView.checkEncryptionInvalid()) {
            // A true result from checkEncryptionInvalid ends submission before any request.
            return;
        }

        // The header fields gathered by the header view form the request body in both modes.
        JSONObject transactionParasObject = handworkPlaceHeadView.getParameterData();
        if (StringUtil.isEmpty(orderId)) {
            // For a new order, a shop other than "0" whose type is not "Offline" must have a
            // non-empty so_id.
            if (!transactionParasObject.getString("shop_id").equals("0")) {
                if (StringUtil.isEmpty(transactionParasObject.getString("so_id"))) {
                    if (!transactionParasObject.getString("shop_type").equals("Offline")) {
                        showToast("非线下店铺的线上单号必须填写！！！");
                        return;
                    }
                }
            }

            // skuList comes from the last jsAmount run, which follows every change to dataList.
            OrderCenterManager.placeOrderNew(this, transactionParasObject, skuList, new RequestCallBack<AddOrderResultModel>() {
                @Override
                public void onSuccess(AddOrderResultModel data, String msg) {
                    if (data == null) {
                        DialogJst.showError(HandworkPlaceOrderActivity.this, "数据异常，请稍后再试", 4);
                        return;
                    }
                    SendMsg();
                    showToast("添加成功！");
                    // The page opens the detail screen only when the returned o_id is an integer;
                    // otherwise it stays open after the toast.
                    if (StringUtil.isInt(data.o_id)) {
                        Intent intent = new Intent();
                        intent.setClass(HandworkPlaceOrderActivity.this, AllOrderInfoActivity.class);
                        intent.putExtra("O_ID", Integer.parseInt(data.o_id));
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.showError(HandworkPlaceOrderActivity.this, msg, 3);
                }
            });
        } else {
            // Editing sends only the header object, because line items were already synced one by
            // one as they changed.
            List<Object> inputPara = new LinkedList<>();
            transactionParasObject.put("is_supplier_plus_modify_express", true);//设置快递
            inputPara.add(transactionParasObject.toJSONString());

            WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "AddOrder", inputPara, this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            showToast("修改订单信息成功！");
                            // 修改了快递，是否重算分销运费
                            JSONObject object = JSON.parseObject(info.Obj.toString());
                            if (StringUtil.getBooleanValue(object, "is_recalc")) {
                                DialogJst.sendConfrimMessage(HandworkPlaceOrderActivity.this, "快递已经变更，是否进行重算分销运费", new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        loadRecalcDrpFreight();
                                    }

                                    @Override
                                    public void onCancel() {
                                        jumpToOrderDetail();
                                    }
                                });
                            } else {
                                jumpToOrderDetail();
                            }

                        } else {
                            DialogJst.showError(HandworkPlaceOrderActivity.this, info.ErrorMsg, 3);
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(HandworkPlaceOrderActivity.this, ex, 4);
                    }
                    return true;
                }
            }));
        }
    }

    /**
     * 跳转到订单详情
     */
    private void jumpToOrderDetail() {
        // Broadcasts the change, then replaces this page with the order detail. orderId must be an
        // integer string, which only edit mode provides.
        SendMsg();
        Intent orderDetail = new Intent();
        orderDetail.setClass(HandworkPlaceOrderActivity.this, AllOrderInfoActivity.class);
        orderDetail.putExtra("O_ID", Integer.parseInt(orderId));
        startActivity(orderDetail);
        finish();
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * 提交变更快递后的重算运费
     */
    private void loadRecalcDrpFreight() {
        List list = new ArrayList<>();
        // The order id is the only parameter.
        list.add(orderId);
        JustRequestUtil.postWebapi(this, 0, "/webapi/GylApi/LogisticsCompany/RecalcDrpFreight", list, new DataListener<Integer>() {
            @Override
            public void onSuccess(int index, BaseResponse<Integer> response) {
                // Success and failure both end on the order detail page and differ only in the
                // toast; an empty failure message falls back to a default text.
                if (response.isSuccess() ) {
                    showToast("分销运费重算提交成功");
                }
                jumpToOrderDetail();
            }

            @Override
            public void onFailure(int index, BaseResponse<Integer> response) {
                showToast(StringUtil.isEmpty(response.msg) ? "分销运费计算失败" : response.msg);
                jumpToOrderDetail();
            }
        });
    }

    /**
     * 编辑
     * @param view 显示Tag数据
     */
    public void onItemEditClick(View view) {
        // The row map taken from the view tag is edited in place through the dialog.
        Map map = (Map) view.getTag();
        showAddSkuDialog(map, false);
    }

    /**
     * 广播订单数据变更
     */
    public void SendMsg() {
        // Screens listening for ORDER_DATA_CHANGE can reload. It is sent after each server-side
        // change made from this page.
        Intent localIntent = new Intent("ORDER_DATA_CHANGE");
        sendBroadcast(localIntent);
    }

    /**
     * 关闭当前页并打开采购详情页
     * @param orderId 页面参数ID
     */
    private void refresh(String orderId) {
        // Finishes this page and opens PurchaseInfoActivity with the given id under "orderId".
        finish();
        Intent intent = new Intent();
        intent.setClass(this, PurchaseInfoActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString("orderId", orderId);
        intent.putExtras(localBundle);
        startActivity(intent);
    }

    /**
     * 通知事件接收
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectProductEvent event) {
        // Event fields are checked in a fixed order: list of beans, single bean, list of ids, then
        // the single skuId. Only the first one present is used.
        if (event.skuItems != null && event.skuItems.size() > 0) {
            for (SkuListResponsedBean skuItem : event.skuItems) {
                // Gifts get sale_price "0", so the new line's price becomes "0" instead of the "1"
                // fallback.
                if (skuItem.is_gift) {
                    skuItem.sale_price = "0";
                }
            }

            addSkus(event.skuItems);
        } else if (event.skuItem != null) {
            // 如果是赠品，价格设置为0
            if (event.skuItem.is_gift) {
                event.skuItem.sale_price = "0";
            }

            addSku(event.skuItem);
        } else if (event.skuIds != null && event.skuIds.size() > 0) {
            // Ids already in dataList (exact sku_id match, gift flag ignored) are dropped, and
            // nothing is requested if none remain.
            List<String> skuIds = new ArrayList<>();
            for (String skuId : event.skuIds) {
                boolean bContains = false;
                for (int i = 0; i < dataList.size(); i++) {
                    if (skuId.equals(dataList.get(i).get("sku_id"))) {
                        bContains = true;

                        break;
                    }
                }
                if (!bContains) {
                    skuIds.add(skuId);
                }
            }

            if (skuIds.size() > 0) {
                addSkus(skuIds, event.isZu);
            }
        } else {
            // The single-id path may open the edit dialog for an existing line instead of fetching
            // the product.
            addSku(event.skuId, event.isZu);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the subscription taken in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Each request code routes its data to the header view
        // or to the product and client helpers.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7://商品搜索选择
                    String sku_id = data.getStringExtra("text");
                    // The id comes back under "text" and is added with isZu false.
                    addSku(sku_id, false);
                    break;
                case REQUEST_ADDCLIENT://客户搜索选择
                    ClientModel model = (ClientModel) data.getSerializableExtra("model");
                    getClientInfo(model);
                    break;
                case 100://分销商搜索选择
                    handworkPlaceHeadView.onDrpSelect(data);
                    break;
                case 103://快递选择
                    String express_code = data.getStringExtra("express_code");
                    String express_name = data.getStringExtra("express_name");
                    handworkPlaceHeadView.updateExpress(express_code, express_name);
                    break;
                case 104:
                    if (data != null) {
                        handworkPlaceHeadView.updateOfflineRemark(data.getStringExtra("node"));
                    }
                    break;
                case 105:
                    if (data != null) {
                        String navStr = data.getStringExtra("value");
                        // The "value" extra is NavInfo JSON whose value and text become the
                        // warehouse.
                        NavInfo info = JSON.parseObject(navStr, NavInfo.class);
                        if (info != null) {
                            handworkPlaceHeadView.updateWarehouse(info.getValue(), info.getText());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 获取收件人信息
     * @param model 收件人数据
     */
    private void getClientInfo(final ClientModel model) {
        // A null model is ignored.
        if (model == null) {
            return;
        }
        List<Object> inputPara = new ArrayList<>();
        inputPara.add(model.buyer_id);

        JustRequestUtil.post(this, "/mobile/service/order/order.aspx", "GetBuyer", inputPara, new RequestCallBack<ClientModel>() {
            @Override
            public void onSuccess(ClientModel data, String msg) {
                // Only the address from the fetched buyer record is copied onto the chosen model
                // before it fills the header.
                model.address = data.address;
                handworkPlaceHeadView.setClientData(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(HandworkPlaceOrderActivity.this, msg);
            }
        });
    }
}
