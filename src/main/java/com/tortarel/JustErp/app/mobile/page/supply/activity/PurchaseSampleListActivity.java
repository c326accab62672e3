/*
 * Lists purchase orders page by page from the server, lets the user filter them, and returns the
 * chosen order to the caller as an activity result. The filters live in one shared
 * PurchaseSearchModel. It is restored from saved preferences at start, replaced by
 * PurchaseSearchActivity results, or edited through the keyword box, and changes from the search
 * screen or the keyword box rebuild the header tags and reload page one. loadData posts the
 * filters and paging values. Its callback appends to or replaces dataList depending on loadType,
 * which onRefresh and onLoadMore set before each call. Tapping a row stores its items as JSON
 * under a fixed preference key and finishes with the order id and supplier.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.HeaderTagFlowAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaseSampleListAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseSearchModel;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseItemBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.nestia.biometriclib.BiometricSPUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseSampleListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Request code for PurchaseSearchActivity; an OK result carries the new searchModel back into
     * onActivityResult.
     */
    public static final int REQUEST_CHOOSE = 110;
    /**
     * Request code that onActivityResult answers by reloading page one when the result is OK.
     */
    public static final int REQUEST_ITEMCLICK = 111;
    ImageView searchImg;
    private PurchaseSampleListAdapter mAdapter;
    private PullToRefreshLayout mRefresh_view;
    private ListView mListView;
    private View emptyView;
    private PurchaseSearchModel searchModel;
    /**
     * One-based page number sent to the server; onRefresh resets it to 1 and onLoadMore increments
     * it before each request.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Kind of the pending request: 0 for the first load from onCreate, 1 for a refresh and 2 for
     * load more. The success callback reads it to decide whether to replace dataList and which
     * pull-to-refresh finish call to make.
     */
    private int loadType = 0;
    /**
     * Rows shown by mAdapter. A refresh swaps in a new list object, so the list must be handed to
     * the adapter again through changeListData after every load.
     */
    private List<PurchaseBean> dataList = new ArrayList<>();
    private View headerView;
    private TagFlowLayout headerFlaowLayout;
    private ArrayList<String> headerStrTagArray;
    private EditText ed_search;
    private TextView keyTypeText;
    private MPopWindow keyTypeSelectWindow;
    private View popuView = null;
    RadioGroup group;
    /**
     * Vertical offset of the key-type popup, computed once when the popup is first built and
     * reused for every later show.
     */
    int yOff = 0;
    /**
     * Setup order matters: views are found before initData uses them, the search model and co_id
     * are ready before loadData builds its request, and the first page loads with loadType 0,
     * which appends to the empty list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);
        initComponse();
        initData();
        setOnClickListener();
        loadData();
        // Undone in onDestroy; while registered, any String event on the bus refreshes the list.
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up the key-type label, empty view, list and refresh layout, and makes the key-type row
     * open the selection popup.
     */
    private void initComponse() {

        keyTypeText = (TextView) findViewById(R.id.tv_keytype);
        findViewById(R.id.layout_keytype_select).setOnClickListener(PurchaseSampleListActivity.this);
        emptyView = findViewById(R.id.layout_empty);
        mListView = (ListView) findViewById(R.id.purchase_list_listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
    }

    private void initData() {
        initTitleLayout("选择单号");
        mAdapter = new PurchaseSampleListAdapter(this, dataList);
        mListView.setAdapter(mAdapter);

        searchImg = (ImageView) findViewById(R.id.top_home_btn);
        searchImg.setVisibility(View.VISIBLE);
        searchImg.setImageResource(R.drawable.search_96);
        searchImg.setOnClickListener(PurchaseSampleListActivity.this);
        // Restores the last saved filters if a JSON copy exists under this preference key. The key
        // type is reset to the 商品编码 label, and status is rebuilt from the label list statuStr via
        // getStatus.
        String datastr = mSp.getString("purchaseSearchModle");
        if (!StringUtil.isEmpty(datastr)) {
            searchModel = JSONObject.parseObject(datastr, PurchaseSearchModel.class);
            searchModel.keyType = "商品编码";
            searchModel.status = getStatus(searchModel.statuStr);
        } else {
            // With nothing saved, filtering starts from an empty model with the same default key
            // type.
            searchModel = new PurchaseSearchModel();
            searchModel.keyType = "商品编码";
        }

        // Runs after searchModel is set, because the header tags are read from it.
        setHeaderView();
        // A co_id extra makes loadData send co_id together with mode scm; without it mCoId stays
        // empty and neither field is sent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("co_id")) {
                mCoId = extras.getString("co_id");
            }
        }
    }

    /**
     * The first call finds the header views and wires the more button and the search box's editor
     * listener. Every call rebuilds the tag adapter from the current searchModel, so it must run
     * again after a filter change to keep the tags in step.
     */
    private void setHeaderView() {
        if (headerView == null) {
            headerView = findViewById(R.id.view_header);
            headerView.setVisibility(View.VISIBLE);
            View svHead = headerView.findViewById(R.id.allorder_list_condition);
            svHead.setVisibility(View.VISIBLE);
            headerFlaowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_header);
            headerView.findViewById(R.id.allorder_list_more).setOnClickListener(this);
            ed_search = (EditText) findViewById(R.id.ed_search);
            ed_search.setOnEditorActionListener(mEditEnterListener);
        }
        headerStrTagArray = getHeaderStrTagArray();
        headerFlaowLayout.setAdapter(new HeaderTagFlowAdapter(this, headerFlaowLayout, headerStrTagArray));

    }

    private void setOnClickListener() {
        mRefresh_view.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Returns the tapped order to the caller. Each item is turned into a JSON object by
            // serializing and reparsing it. The array is stored as a string through
            // BiometricSPUtils, and only po_id, seller and seller_id travel in the result intent.
            // An order with no items stores an empty array. Any error is printed and the activity
            // stays open.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    PurchaseBean purchaseBean = dataList.get(position);
                    JSONArray jsonArray = new JSONArray();
                    if (purchaseBean.items != null && !purchaseBean.items.isEmpty()) {
                        for (int i = 0; i < purchaseBean.items.size(); i++) {
                            JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(purchaseBean.items.get(i)));
                            jsonArray.add(jsonObject);
                        }
                    }

                    Intent i = new Intent();
                    i.putExtra("poId", purchaseBean.po_id);
                    i.putExtra("supplierName", purchaseBean.seller);
                    i.putExtra("supplierId", purchaseBean.seller_id);

                    // Items go through preferences rather than the intent, so the caller must read
                    // them from this key after receiving RESULT_OK.
                    BiometricSPUtils.put(PurchaseSampleListActivity.this, "jst_temp_data",
                            "key_temp_data_transter",
                            jsonArray.toString());
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Company id from the launching intent's co_id extra; empty means the request omits co_id and
     * mode.
     */
    private String mCoId = "";

    /**
     * Builds one JSON object from the paging values, the TYPE intent extra and each non-empty
     * filter, and posts it as the only element of the parameter list to GetPdaPurchaseList. Empty
     * filters are left out of the object rather than sent blank.
     */
    private void loadData() {
        List<Object> model = new LinkedList<Object>();
        JSONObject saleObj = new JSONObject();
        saleObj.put("pageSize", pageSize);
        saleObj.put("pageIndex", pageIndex);
        saleObj.put("type", getIntent().getStringExtra("TYPE"));
        if (!StringUtil.isEmpty(searchModel.po_date_start)) {
            saleObj.put("dateStart", searchModel.po_date_start);
        }
        if (!StringUtil.isEmpty(searchModel.po_date_end)) {
            saleObj.put("dateEnd", searchModel.po_date_end);
        }
        if (!StringUtil.isEmpty(searchModel.seller)) {
            // Supplier names joined with | are sent comma-separated, so a|b goes out as a,b.
            saleObj.put("seller", searchModel.seller.replace("|", ","));
        }
        if (!StringUtil.isEmpty(searchModel.i_id)) {
            saleObj.put("iId", searchModel.i_id);
        }
        if (!StringUtil.isEmpty(searchModel.sku_id)) {
            saleObj.put("skuId", searchModel.sku_id);
        }
        if (!StringUtil.isEmpty(searchModel.skuCode)) {
            saleObj.put("skuCode", searchModel.skuCode);
        }
        if (!StringUtil.isEmpty(searchModel.lid)) {
            saleObj.put("lid", searchModel.lid);
        }
        if (!StringUtil.isEmpty(searchModel.remark)) {
            saleObj.put("remark", searchModel.remark);
        }
        if (!StringUtil.isEmpty(searchModel.purchaser_name)) {
            saleObj.put("purchaseName", searchModel.purchaser_name);
        }
        if (!StringUtil.isEmpty(mCoId)) {
            saleObj.put("co_id", mCoId);
            saleObj.put("mode", "scm");
        }
        if (!StringUtil.isEmpty(searchModel.outer_po_id)) {
            saleObj.put("outerPoId", searchModel.outer_po_id);
        }
        if (!StringUtil.isEmpty(searchModel.sortWhere)) {
            saleObj.put("sort_field", searchModel.sortWhere);
        }
        model.add(saleObj.toJSONString());
        JustRequestUtil.post(this, "/app/wms/incount/incount.aspx", "GetPdaPurchaseList", model, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String msg) {

                // The search box is cleared on every successful response, including empty pages.
                ed_search.setText("");
                try {
                    // A refresh starts a new list so old rows are dropped; loads of type 0 and 2
                    // append to the existing rows.
                    if (loadType == 1) {
                        dataList = new ArrayList<>();
                    }
                    String strData = object.toString();
                    Type type = new TypeToken<ArrayList<PurchaseBean>>() {
                    }
                            .getType();
                    Gson gson = new Gson();
                    List<PurchaseBean> datalist = gson.fromJson(strData, type);
                    // On an empty page after a refresh, the list is hidden behind the empty view;
                    // after load more, the existing rows stay visible. The return still runs the
                    // finally block, so the pull-to-refresh indicator is finished.
                    if (CommonUtil.isEmptyList(datalist)) {
                        if (loadType == 1) {
                            mListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        showToast("没有数据了!");
                        return;
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    // 排序，仓库未完全入库的商品在前
                    sortPurchaseSkuList(datalist);
                    List<PurchaseBean> datalist_FC = new ArrayList<>();
                    if (isFC) {
                        for (int i = 0; i < datalist.size(); i++) {
                            PurchaseBean poModel = datalist.get(i);
                            if (!StringUtil.isEmpty(poModel.status) && !poModel.status.equals("Confirmed")) {
                                datalist_FC.add(poModel);
                            }
                        }
                        dataList.addAll(datalist);
                    } else {
                        dataList.addAll(datalist);
                    }
                    // Needed because a refresh replaced dataList with a new object that the
                    // adapter does not yet hold.
                    mAdapter.changeListData(dataList);
                } catch (Exception e) {
                    DialogJst.showError(PurchaseSampleListActivity.this, e, 4);
                } finally {
                    // Ends the indicator that matches the request type; the first load (type 0)
                    // has no indicator to finish.
                    if (loadType == 1) {
                        mRefresh_view.refreshFinish(0);
                    } else if (loadType == 2) {
                        mRefresh_view.loadmoreFinish(0);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Shows the server message; dataList and pageIndex keep the values they had before
                // the request.
                DialogJst.showError(PurchaseSampleListActivity.this, msg, 4);
            }
        });
    }

    /**
     * The more button and the top search icon both open PurchaseSearchActivity with the current
     * searchModel and the order-status filter turned off; its result returns through
     * REQUEST_CHOOSE. Back finishes with the reverse slide animation.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.allorder_list_more) {
            Intent i = new Intent();
            i.putExtra("poId", "");
            i.putExtra("searchModel", searchModel);
            i.putExtra("NEED_ORDERSTATUS", false);
            i.putExtra("showSupplier", true);
            i.setClass(this, PurchaseSearchActivity.class);
            startActivityForResult(i, REQUEST_CHOOSE);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.top_home_btn) {
            Intent i = new Intent();
            i.putExtra("poId", "");
            i.putExtra("searchModel", searchModel);
            i.putExtra("NEED_ORDERSTATUS", false);
            i.setClass(this, PurchaseSearchActivity.class);
            i.putExtra("showSupplier", true);
            startActivityForResult(i, REQUEST_CHOOSE);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.top_back_btn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else if (id == R.id.layout_keytype_select) {
            showKeyTypeSelectWindow();
        }
    }


    /**
     * Builds the popup on first use only. Its y offset places it under the header: the header top
     * plus 49dp plus the status-bar height.
     */
    private void showKeyTypeSelectWindow() {
        if (keyTypeSelectWindow == null) {

            popuView = getLayoutInflater().inflate(R.layout.popu_purchase_menu, null);
            keyTypeSelectWindow = new MPopWindow(popuView, PurchaseSampleListActivity.this, true);

            int top = findViewById(R.id.view_header).getTop();
            yOff = top + DisplayUtil.dip2px(this, 49.0F) + DisplayUtil.getStatusBarHeight(this);

            group = (RadioGroup) popuView.findViewById(R.id.group);
            group.setOnCheckedChangeListener(this);

            // Checking the first option fires onCheckedChanged at once, which sets the label,
            // dismisses the not-yet-shown window and clears the key fields. keyTypeSelectWindow
            // and popuView must already be assigned before this line for that callback to work.
            RadioButton firstRadio = (RadioButton) group.getChildAt(0);
            firstRadio.setChecked(true);

        }
        keyTypeSelectWindow.showPop(keyTypeText, Gravity.LEFT + Gravity.TOP, 0, yOff, 0);
    }

    /**
     * Reloads from page one and marks the request as a refresh so the callback replaces dataList.
     * Other methods call this directly to reload after a filter change.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = 1;
        loadType = 1;
        loadData();
    }

    /**
     * Moves to the next page before requesting it; the callback appends the results.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex++;
        loadType = 2;
        loadData();
    }

    /**
     * After the switch, a resultCode of 100 reloads page one whatever the requestCode was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ITEMCLICK:
                if (resultCode == RESULT_OK) {
                    onRefresh(mRefresh_view);
                }
                break;
            case REQUEST_CHOOSE:
                if (resultCode == RESULT_OK) {
                    // The search screen returns a whole new model. Its status is rebuilt from the
                    // label list, then the tags and the list are refreshed.
                    searchModel = (PurchaseSearchModel) data.getSerializableExtra("searchModel");
                    searchModel.status = getStatus(searchModel.statuStr);
                    setHeaderView();
                    onRefresh(mRefresh_view);
                }
                break;
            default:
                break;
        }
        if (100 == resultCode) {
            pageIndex = 1;
            loadType = 1;
            loadData();
        }
    }


    /**
     * Turns each non-empty filter into a label:value tag for the header. Status labels and
     * suppliers are comma-separated and give one tag each, so seller A,B gives two supplier tags.
     * Tags follow this fixed order, not the order in which filters were set.
     */
    public ArrayList<String> getHeaderStrTagArray() {
        ArrayList<String> headerTag = new ArrayList<String>();

        if (!StringUtil.isEmpty(searchModel.statuStr)) {
            for (String status : searchModel.statuStr.split(",")) {
                headerTag.add("订单状态：" + status);
            }
        }
        if (!StringUtil.isEmpty(searchModel.po_date_start)) {
            headerTag.add("开始时间：" + searchModel.po_date_start);
        }
        if (!StringUtil.isEmpty(searchModel.po_date_end)) {
            headerTag.add("结束时间：" + searchModel.po_date_end);

        }
        if (!StringUtil.isEmpty(searchModel.po_id)) {
            headerTag.add("采购单号：" + searchModel.po_id);
        }
        if (!StringUtil.isEmpty(searchModel.sku_id)) {
            headerTag.add("商品编码：" + searchModel.sku_id);
        }
        if (!StringUtil.isEmpty(searchModel.skuCode)) {
            headerTag.add("国标码/辅助码：" + searchModel.skuCode);
        }
        if (!StringUtil.isEmpty(searchModel.lid)) {
            headerTag.add("物流单号：" + searchModel.lid);
        }
        if (!StringUtil.isEmpty(searchModel.i_id)) {
            headerTag.add("商品款号：" + searchModel.i_id);
        }
        if (!StringUtil.isEmpty(searchModel.remark)) {
            headerTag.add("备注：" + searchModel.remark);

        }
        if (!StringUtil.isEmpty(searchModel.seller)) {
            for (String seller : searchModel.seller.split(",")) {
                headerTag.add("供应商：" + seller);
            }
        }
        if (!StringUtil.isEmpty(searchModel.outer_po_id)) {
            headerTag.add("线上订单号：" + searchModel.outer_po_id);
        }
        return headerTag;
    }

    /**
     * Maps the comma-separated status labels to server status codes by substring tests in a fixed
     * order, joins them with commas and drops the trailing comma. For 完成,待审核 the result is
     * WaitConfirm,Finished; no match gives an empty string. status must not be null, since
     * contains is called on it directly.
     */
    private String getStatus(String status) {
        String statusStr = "";
        if (status.contains("待审核")) {
            statusStr += "WaitConfirm,";
        }
        if (status.contains("已确认")) {
            statusStr += "Confirmed,";
        }
        if (status.contains("完成")) {
            statusStr += "Finished,";
        }
        if (status.contains("归档")) {
            statusStr += "Archive,";
        }
        if (status.contains("待发货")) {
            statusStr += "WaitDeliver,";
        }
        if (status.contains("待收货")) {
            statusStr += "WaitReceive,";
        }
        return statusStr.endsWith(",") ? statusStr.substring(0, statusStr.length() - 1) : statusStr;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any String posted on the default EventBus, whatever its content, reloads page one on the
     * main thread.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String eventBean) {// 收到事件后刷新数据
        onRefresh(mRefresh_view);

    }

    /**
     * On enter, the trimmed text goes into the one field that matches the current key-type label.
     * The date range, supplier and i_id are then cleared, the tags are rebuilt and page one is
     * reloaded. If the label matches none of the four, no key field is set, but the other filters
     * are still cleared. Returning true consumes every editor action.
     */
    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
            if (isKeyEnter(keycode, event)) {
                String key = v.getText().toString().trim();
                if (key != null) {
                    if (keyTypeText.getText().equals("商品编码")) {
                        searchModel.sku_id = key;
                    }
                    if (keyTypeText.getText().equals("国标码/辅助码")) {
                        searchModel.skuCode = key;
                    }
                    if (keyTypeText.getText().equals("物流单号")) {
                        searchModel.lid = key;
                    }
                    if (keyTypeText.getText().equals("线上订单号")) {
                        searchModel.outer_po_id = key;
                    }
                    searchModel.po_date_start = null;
                    searchModel.po_date_end = null;
                    searchModel.seller = null;
                    searchModel.i_id = null;
                    setHeaderView();
                    onRefresh(mRefresh_view);
                }
            }
            return true;
        }
    };

    /**
     * Shows the chosen option's text as the key type and clears all four key fields, so a keyword
     * entered under an earlier type is not kept in the request. The list is not reloaded until the
     * next search.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = (RadioButton) popuView.findViewById(checkedId);
        keyTypeText.setText(radioButton.getText().toString());
        keyTypeSelectWindow.dismiss();

        searchModel.sku_id = "";
        searchModel.skuCode = "";
        searchModel.lid = "";
        searchModel.outer_po_id = "";
    }

    /**
     * Reorders each order's items in place. Items for which DecimalUtil.smallerThan(io_qty, qty)
     * holds go first and the rest follow, each group keeping its original order. For items A done,
     * B pending, C pending and D done, the result is B, C, A, D. Null orders and orders without
     * items are skipped.
     */
    private void sortPurchaseSkuList(List<PurchaseBean> datalist_order) {
        if (CommonUtil.isEmptyList(datalist_order)) {
            return;
        }
        for (PurchaseBean purchaseBean : datalist_order) {
            if (purchaseBean == null || CommonUtil.isEmptyList(purchaseBean.items)) {
                continue;
            }
            List<PurchaseItemBean> beanList = new ArrayList<>();
            int frontOffset = 0;

            // 把未完全入库的条目放到前面，其它放后面
            for (PurchaseItemBean itemBean : purchaseBean.items) {
                if (DecimalUtil.smallerThan(itemBean.io_qty, itemBean.qty)) {
                    // Inserting at frontOffset rather than index 0 keeps the pending items in
                    // their arrival order.
                    beanList.add(frontOffset, itemBean);
                    frontOffset++;
                } else {
                    beanList.add(beanList.size(), itemBean);
                }
            }
            // 用排好序的条目替换原先条目
            purchaseBean.items.clear();
            purchaseBean.items.addAll(beanList);
        }
    }

}
