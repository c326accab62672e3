/*
 * Android screen that lists purchase orders in one of two modes, chosen by whether the launching
 * intent carries a "name" extra: every purchase order of the company, or the supplier orders of
 * one customer company given by "companyid". Search conditions live in a PurchaseSearchModel,
 * seeded from shared preferences or returned by PurchaseSearchActivity. getJsonArg turns the model
 * into a name/value filter array, and loadData posts it to the endpoint for the current mode. The
 * response handler appends the parsed rows to dataList and pushes them to the adapter.
 * Pull-to-refresh, load-more, results from child screens and any String event on the default
 * EventBus all re-enter loadData after first setting pageIndex and loadType.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.HeaderTagFlowAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaseListAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseSearchModel;
import com.tortarel.JustErp.app.mobile.page.supply.presenters.PurchaseSearchPresent;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.log.TrackingDispatcher;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 平台采购列表页面
 */
public class PurchaseListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    ImageView addImg, searchImg;
    private TextView titleTxt, rightText;
    private ListView mListView;
    private PullToRefreshLayout mRefresh_view;
    private View emptyView, headerView;
    private List<PurchaseBean> dataList;
    /**
     * One-based page number sent to the server; refresh resets it to 1 and load-more increments it
     * before the request.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Read by the response handler: 1 replaces dataList and may show the empty view, 2 appends,
     * and 0 (first load) stops no spinner.
     */
    private int loadType = 0;   //0:初次加载  1:刷新  2:加载更多
    private PurchaseListAdapter mAdapter;
    /**
     * True whenever the company checks in initData fail; the handler then hides every row whose
     * status is "Confirmed".
     */
    private boolean isFC;   //平台是否为主动分仓
    private TrackingDispatcher trackingDispatcher;
    /**
     * False when launched with a non-empty "name" extra; switches endpoint, request shape, item
     * navigation and the add button target.
     */
    private boolean isAllPurchaseListPage = true;
    /**
     * Never null after initData; every query, header tag and search screen reads from it, and
     * REQUEST_CHOOSE replaces it.
     */
    private PurchaseSearchModel searchModel;
    private TagFlowLayout headerFlaowLayout;
    private ArrayList<String> headerStrTagArray;
    private PurchaseSearchPresent searchPresent;    //各个标签数据拼接操作
    private String co_name, c_co_name;
    private String companyid;

    public static final int REQUEST_ADD = 100; //新增、编辑采购单
    public static final int REQUEST_CHOOSE = 110;  //搜索跳转
    public static final int REQUEST_ITEMCLICK = 111;   //平台、供应商采购单详情
    String fromName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: dataList must exist before initData wraps it in the adapter, and the
        // views must be bound before initData uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);
        dataList = new ArrayList<>();
        initComponse();
        initData();
        setOnClickListener();
        // First request runs with loadType 0, so no refresh or load-more spinner is stopped when
        // it returns.
        loadData();
        // Registered here and unregistered in onDestroy, so String events refresh the list only
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化控件
     */
    private void initComponse() {
        emptyView = findViewById(R.id.layout_empty);
        mListView = (ListView) findViewById(R.id.purchase_list_listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
    }

    private void initData() {
        co_name = AppConfig.getMapVal("co_name");
        c_co_name = AppConfig.getMapVal("c_co_name");

        mAdapter = new PurchaseListAdapter(this, dataList);
        mListView.setAdapter(mAdapter);

        // An empty or absent "name" selects the all-purchases mode; otherwise the name becomes the
        // title and companyid names the customer company.
        fromName = getIntent().getStringExtra("name");
        if (StringUtil.isEmpty(fromName)) {
            initTitleLayout("采购单");
            trackingDispatcher = new TrackingDispatcher("采购单");
            isAllPurchaseListPage = true;
        } else {
            isAllPurchaseListPage = false;
            companyid = getIntent().getStringExtra("companyid");
            initTitleLayout(fromName);
            trackingDispatcher = new TrackingDispatcher("接单");
        }

        addImg = (ImageView) findViewById(R.id.top_right_btn1);
        searchImg = (ImageView) findViewById(R.id.top_home_btn);

        // isFC stays false only when the stored "uconame" equals c_co_name and co_name also equals
        // c_co_name; the add button is then shown only with the purchase-edit permission, and in
        // every other case it is hidden.
        if (c_co_name.equals(mSp.getString("uconame", ""))) {
            if (co_name.equals(c_co_name)) {
                isFC = false;
                //不是主动分仓,并且是采购员

                if (RoleUtil.isHasPurchaseAction("新增或编辑采购订单")) {
                    addImg.setVisibility(View.VISIBLE);
                } else {
                    addImg.setVisibility(View.GONE);
                }

            } else {
                isFC = true;
                //是主动分仓
                addImg.setVisibility(View.GONE);
            }
        } else {
            isFC = true;
            addImg.setVisibility(View.GONE);
        }
        searchImg.setVisibility(View.VISIBLE);
        addImg.setImageResource(R.drawable.menu_plus);
        searchImg.setImageResource(R.drawable.search_96);
        addImg.setOnClickListener(this);
        searchImg.setOnClickListener(this);

        searchPresent = new PurchaseSearchPresent();
        //给上次的查询条件赋值
        String lastJsonString = mSp.getString("purchaseSearchModle");
        if (!StringUtil.isEmpty(lastJsonString)) {
            searchModel = JSONObject.parseObject(lastJsonString, PurchaseSearchModel.class);
            searchModel.statuStr = "待审核,已确认";
            // With "待审核,已确认", getStatus returns "WaitConfirm,Confirmed".
            searchModel.status = getStatus(searchModel.statuStr);
            if (!isAllPurchaseListPage) {
                // The supplier filter is cleared in the single-company mode, so a seller from a
                // saved all-purchases search does not narrow these results.
                searchModel.seller = "";
            }
            // The tag header is shown only when a saved search exists here or after a search
            // returns; a fresh model leaves it hidden.
            setHeaderView();

        } else {
            searchModel = new PurchaseSearchModel();
            searchModel.statuStr = "待审核,已确认";
            searchModel.status = getStatus(searchModel.statuStr);
        }
    }

    @Override
    protected Map<String, Object> pageExt() {
        Map<String,Object> pageExt = super.pageExt();
        // In the all-purchases mode fromName is null, so the extra is recorded as null.
        pageExt.put("co_name",fromName);
        return pageExt;
    }

    private void setHeaderView() {
        // Views and the "more" click listener are bound only once; later calls just rebuild the
        // tags from the current searchModel.
        if (headerView == null) {
            headerView = findViewById(R.id.view_header);
            headerView.setVisibility(View.VISIBLE);
            headerFlaowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_header);
            headerView.findViewById(R.id.allorder_list_more).setOnClickListener(this);
        }

        headerStrTagArray = getHeaderStrTagArray();
        HeaderTagFlowAdapter headerTagFlowAdapter = new HeaderTagFlowAdapter(this, headerFlaowLayout, headerStrTagArray);
        headerFlaowLayout.setAdapter(headerTagFlowAdapter);

    }

    private void setOnClickListener() {
        mRefresh_view.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check keeps a click that arrives after the list was replaced from
                // indexing past the end.
                if (position >= 0 && position < dataList.size()) {
                    PurchaseBean item = dataList.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("poId", item.po_id);

                    if (isAllPurchaseListPage) {
                        intent.setClass(PurchaseListActivity.this, PurchaseInfoActivity.class);
                    } else {
                        intent.putExtra("co_id", companyid);
                        intent.putExtra("po_date", item.po_date);
                        intent.putExtra("statu", item.statusStr);
                        // Supplier orders still waiting for confirmation open a web page with
                        // po_id and cus_co_id instead of the detail screen; the early return means
                        // no result comes back and no refresh follows.
                        if(item.status.equals("WaitConfirm")){
                            intent.putExtra("is_confirm", "false");
                            String url ="https://www.vendor.example/mobile/h5/o2o/supplier/order/new.aspx?po_id="+item.po_id+"&cus_co_id="+companyid;
                            RouterUtil.startActivity(PurchaseListActivity.this,"/web/main?url=" + URLEncoder.encode(url));
                            return;
                        }else {
                            intent.putExtra("is_confirm", "true");
                        }
                        intent.putExtra("seller", item.seller);
                        intent.setClass(PurchaseListActivity.this, PurchaseDetailActivity.class);
                    }

                    // A RESULT_OK from either detail screen triggers a refresh in
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_ITEMCLICK);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            }
        });
    }

    /**
     * Single JSON argument for the supplier endpoint; the filter string is re-parsed so it nests
     * as an array instead of an escaped string.
     */
    private String getArgStr(){
        JSONObject jo = new JSONObject();
        jo.put("co_id", companyid);
        jo.put("pageIndex", pageIndex);
        jo.put("pageSize", pageSize);
        jo.put("filter", JSONObject.parseArray(getJsonArg()));
        return jo.toJSONString();
    }

    private void loadData() {
        List<Object> listArg = new LinkedList<>();

        String method,url;
        if(isAllPurchaseListPage){
            // The all-purchases method takes positional arguments in this order: filter string,
            // page index, page size, then true.
            listArg.add(getJsonArg());
            listArg.add(pageIndex);
            listArg.add(pageSize);
            listArg.add(true);

            method = "GetPurchaseList";
            url = "/mobile/service/scm/purchase.aspx";
        }else {
            listArg.add(getArgStr());

            method = "SearchSupplierOrders";
            url = "/mobile/service/o2o/supplier.aspx";
        }

        WMSHttpUtil.postObject(url, method, listArg, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // On refresh the old list is swapped only when the reply arrives, so the
                    // previous rows stay visible and clickable during the request.
                    if (loadType == 1) dataList = new ArrayList<>();
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    // A blank reply or "[]" counts as no data; only a refresh then swaps the list
                    // for the empty view, while load-more keeps its rows and just shows the toast.
                    if (!StringUtil.isEmpty(ajaxInfo.SrcReturnValue) && !ajaxInfo.SrcReturnValue.equals("[]")) {
                        mListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        List<PurchaseBean>  tempDataList;
                        if(isAllPurchaseListPage){
                            JSONArray jsonObject = (JSONArray) ajaxInfo.Obj;
                            // The all-purchases reply is a bare array in SrcReturnValue; the
                            // supplier reply wraps its rows in the "data" field of Obj.
                            tempDataList = JSONObject.parseArray(ajaxInfo.SrcReturnValue, PurchaseBean.class);
                        }else {
                            JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
                            tempDataList = JSONObject.parseArray(jsonObject.getString("data"), PurchaseBean.class);
                        }

                        List<PurchaseBean> isWaitClears = new ArrayList<>();
                        if (isFC) {
                            for (int i = 0; i < tempDataList.size(); i++) {
                                PurchaseBean item = tempDataList.get(i);
                                // Example: a page of 20 with 5 confirmed rows adds 15 rows while
                                // the next load-more still asks for the following page of 20.
                                if (!item.status.equals("Confirmed")) {   //排除已确认的
                                    isWaitClears.add(item);
                                }
                            }
                            dataList.addAll(isWaitClears);
                        } else {
                            dataList.addAll(tempDataList);
                        }
                        // The adapter is handed dataList itself, which after a refresh is the new
                        // list created above.
                        mAdapter.changeListData(dataList);
                    } else {
                        if (loadType == 1) {
                            mListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        showToast("没有数据了!");
                    }
                } catch (Exception ex) {
                    DialogJst.showError(PurchaseListActivity.this, ex, 4);
                } finally {
                    // Runs on success, empty reply and exception alike, so the pull or load-more
                    // spinner always stops for loadType 1 or 2.
                    if (loadType == 1) {
                        mRefresh_view.refreshFinish(0);
                    } else if (loadType == 2) {
                        mRefresh_view.loadmoreFinish(0);
                    }
                }
            }
        });
    }

    /**
     * Each non-empty field adds one {"name": ..., "value": ...} entry in this fixed order; e.g.
     * only po_id "P1" and status "WaitConfirm" give
     * [{"name":"status","value":"WaitConfirm"},{"name":"po_id","value":"P1"}].
     */
    private String getJsonArg() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo_po_date_start = new JSONObject();
        JSONObject jo_po_date_end = new JSONObject();
        JSONObject jo_seller = new JSONObject();
        JSONObject jo_status = new JSONObject();
        JSONObject jo_po_id = new JSONObject();
        JSONObject jo_sku_id = new JSONObject();
        JSONObject jo_i_id = new JSONObject();

        if (!StringUtil.isEmpty(searchModel.po_date_start)) {
            jo_po_date_start.put("name", "po_date_start");
            jo_po_date_start.put("value", searchModel.po_date_start);

            jsonArray.add(jo_po_date_start);
        }
        if (!StringUtil.isEmpty(searchModel.po_date_end)) {
            jo_po_date_end.put("name", "po_date_end");
            jo_po_date_end.put("value", searchModel.po_date_end);

            jsonArray.add(jo_po_date_end);
        }
        if (!StringUtil.isEmpty(searchModel.seller)) {
            jo_seller.put("name", "seller");
            jo_seller.put("value", searchModel.seller );

            jsonArray.add(jo_seller);
        }
        if (!StringUtil.isEmpty(searchModel.status)) {
            jo_status.put("name", "status");
            jo_status.put("value", searchModel.status);
            jsonArray.add(jo_status);
        }
        if (!StringUtil.isEmpty(searchModel.po_id)) {
            jo_po_id.put("name", "po_id");
            jo_po_id.put("value", searchModel.po_id);
            jsonArray.add(jo_po_id);
        }

        if (!StringUtil.isEmpty(searchModel.sku_id)) {
            jo_sku_id.put("name", "sku_id");
            jo_sku_id.put("value", searchModel.sku_id);
            jsonArray.add(jo_sku_id);
        }
        if (!StringUtil.isEmpty(searchModel.i_id)) {
            jo_i_id.put("name", "i_id");
            jo_i_id.put("value", searchModel.i_id);
            jsonArray.add(jo_i_id);
        }

        // The presenter receives the same array before serialization, so whatever it appends is
        // sent with these filters.
        searchPresent.dealWhereJson(searchModel, jsonArray);
        return jsonArray.toJSONString();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.top_right_btn1) {   //新增
            UMengEvent.postAppCommonEvent("purchases_list_biz", "采购", "新建采购单");
            // The add button is visible only when isFC is false; in the single-company mode it
            // opens the web order form for companyid instead of PurchaseInfoActivity.
            if(!isAllPurchaseListPage){
                String url ="https://www.vendor.example/mobile/h5/o2o/supplier/order/new.aspx?cus_co_id="+companyid;
                RouterUtil.startActivity(this,"/web/main?url=" + URLEncoder.encode(url));
            }else{
                Intent intent = new Intent();
                // An empty poId opens PurchaseInfoActivity for a new order rather than an existing
                // one.
                intent.putExtra("poId", "");
                intent.setClass(this, PurchaseInfoActivity.class);
                startActivityForResult(intent, REQUEST_ADD);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            if (trackingDispatcher != null) {
                trackingDispatcher.addClickEvent("新建采购单");
            }
        } else if (view.getId() == R.id.allorder_list_more) {        //更多
            Intent intent = new Intent();
            intent.putExtra("poId", "");
            // The search screen gets the current model to edit and, through showSupplier, whether
            // a supplier condition applies in this mode.
            intent.putExtra("searchModel", searchModel);
            intent.putExtra("showSupplier", isAllPurchaseListPage);
            intent.setClass(PurchaseListActivity.this, PurchaseSearchActivity.class);
            startActivityForResult(intent, REQUEST_CHOOSE);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

        } else if (view.getId() == R.id.top_home_btn) {      //跳转搜索
            UMengEvent.postAppCommonEvent("purchases_list_biz", "采购", "搜索");
            Intent intent = new Intent();
            intent.putExtra("poId", "");
            intent.putExtra("searchModel", searchModel);
            intent.setClass(PurchaseListActivity.this, PurchaseSearchActivity.class);
            intent.putExtra("showSupplier", isAllPurchaseListPage);
            startActivityForResult(intent, REQUEST_CHOOSE);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (view.getId() == R.id.top_back_btn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = 1;
        loadType = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page advances before the request, and the handler appends to dataList instead of
        // replacing it.
        pageIndex++;
        loadType = 2;
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_ITEMCLICK&&resultCode==RESULT_OK){
            onRefresh(mRefresh_view);
        }

        // The returned model replaces the current one; status is rebuilt from the chosen labels,
        // the tags are redrawn, and the list reloads from page 1.
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            PurchaseSearchModel bundleObject = (PurchaseSearchModel) data.getSerializableExtra("searchModel");
            searchModel = bundleObject;
            searchModel.status = getStatus(searchModel.statuStr);
            setHeaderView();
            //重新请求接口
            onRefresh(mRefresh_view);
        }

        // Checked apart from the request code, so any child screen returning result code 100
        // reloads page 1 as a refresh.
        if (100 == resultCode) {
            pageIndex = 1;
            loadType = 1;
            loadData();
        }
    }

    /**
     * 顶部可删除搜索搜索条件
     */
    public ArrayList<String> getHeaderStrTagArray() {
        ArrayList<String> tagStrs = new ArrayList<>();
        if (!StringUtil.isEmpty(searchModel.statuStr)) {
            // Comma lists become one tag per item; "待审核,已确认" yields "订单状态：待审核" and "订单状态：已确认".
            String str[] = searchModel.statuStr.split(",");
            for (int i = 0; i < str.length; i++) {
                tagStrs.add("订单状态：" + str[i]);
            }
        }
        if (!StringUtil.isEmpty(searchModel.po_date_start)) {
            tagStrs.add("开始时间：" + searchModel.po_date_start);
        }
        if (!StringUtil.isEmpty(searchModel.po_date_end)) {
            tagStrs.add("结束时间：" + searchModel.po_date_end);
        }

        if (!StringUtil.isEmpty(searchModel.po_id)) {
            tagStrs.add("采购单号：" + searchModel.po_id);
        }
        if (!StringUtil.isEmpty(searchModel.sku_id)) {
            tagStrs.add("商品编码：" + searchModel.sku_id);
        }
        if (!StringUtil.isEmpty(searchModel.i_id)) {
            tagStrs.add("商品款号：" + searchModel.i_id);
        }

        searchPresent.getHeaderStrTagArray(searchModel, tagStrs);

        if (!StringUtil.isEmpty(searchModel.seller)) {
            String str[] = searchModel.seller.split(",");
            for (int i = 0; i < str.length; i++) {
                tagStrs.add("供应商：" + str[i]);
            }
        }
        return tagStrs;
    }

    /**
     * Maps display labels to server status codes by substring match, always in this fixed order
     * regardless of input order; e.g. "作废,待审核" gives "WaitConfirm,Cancelled", and a string with no
     * known label gives "".
     */
    private String getStatus(String statuStr) {
        String status = "";
        if (statuStr.contains("待审核")) {
            status += "WaitConfirm,";
        }
        if (statuStr.contains("已确认")) {
            status += "Confirmed,";
        }
        if (statuStr.contains("完成")) {
            status += "Finished,";
        }
        if (statuStr.contains("归档")) {
            status += "Archive,";
        }

        if (statuStr.contains("作废")) {
            status += "Cancelled,";
        }
        if (statuStr.contains("待发货")) {
            status += "WaitDeliver,";
        }
        if (statuStr.contains("待收货")) {
            status += "WaitReceive,";
        }

        // The trailing comma left by the last match is removed, so the result is a plain
        // comma-separated list.
        if (status.endsWith(",")) {
            status = status.substring(0, status.length() - 1);
        }
        return status;
    }

    @Override
    protected String pageName() {
        return "采购单";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);  //解除订阅者
    }

    //订阅方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        // Any String posted on the default bus reloads page 1 on the main thread; the message text
        // is ignored.
        onRefresh(mRefresh_view);
    }
}
