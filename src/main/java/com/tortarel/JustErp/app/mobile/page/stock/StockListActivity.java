/*
 * Shows a paged stock list fetched from a remote inventory service, with pull-to-refresh,
 * load-more and a search popup. Every fetch goes through loadData, which posts the current
 * searchJson; a type code tells the reply handler whether handleData replaces or appends rows and
 * which indicator to end. searchJson and page[0] are the shared request state: initSearchCondition
 * and onGoodSearchCommit rebuild it at page 1, onLoadMore advances the page, and finishFailed
 * rolls a failed load-more back. The popup is built on the first tap, and barcode scan results
 * come back through onActivityResult into that popup.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.SkuListRequestBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class StockListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener, GoodSearchPopuWindow.OnGoodSearchCommitListener {

    private String mTitle = "库存列表";
    private PullToRefreshLayout mRefresh_view;//刷新控件
    private ListView mStock_list_listview;
    /**
     * Current 1-based page index, mirrored into the PageIndex of searchJson. A failed load-more
     * decrements it so the next pull asks for the same page again.
     */
    private int[] page = new int[]{1};
    /**
     * JSON request body sent by every loadData call. initSearchCondition and onGoodSearchCommit
     * replace it whole, while onLoadMore only patches its PageIndex.
     */
    private String searchJson;
    private StockListAdapter mStockListAdapter;
    /**
     * A single list instance that is cleared or appended in place and then handed to the adapter,
     * so the adapter and the activity share it.
     */
    private ArrayList<StockBean> mStockBeanList = new ArrayList<>();
    private int pageSize = 10;
    private GoodSearchPopuWindow goodSearchPopuWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_list);
        // Order matters: the views and adapter must exist before the reply handler touches them,
        // and searchJson must be built before loadData(1), or the first request carries null.
        initComponse();
        initSearchCondition();
        loadData(1);
    }

    private void initComponse() {
        initTitleLayout(mTitle);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);

        mStock_list_listview = (ListView) findViewById(R.id.sku_list_listview);
        // The adapter starts with a null list, and getCount reports 0 rows until the first reply
        // arrives.
        mStockListAdapter = new StockListAdapter(this, null);
        mStock_list_listview.setAdapter(mStockListAdapter);

        findViewById(R.id.sku_list_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first tap and then reused, so its fields keep their
                // values between openings until onRefresh clears them.
                if (goodSearchPopuWindow == null) {
                    View conentView = getLayoutInflater().inflate(R.layout.view_popupwindow_skulist, null);
                    goodSearchPopuWindow = new GoodSearchPopuWindow(conentView, StockListActivity.this);
                    goodSearchPopuWindow.setOnGoodSearchCommitListener(StockListActivity.this);
                }
                goodSearchPopuWindow.showAsDropDown(findViewById(R.id.sku_list_open), 0, 0, 0);
            }
        });
    }

    /**
     * 加载数据
     *
     * @param type {1,初始化， 2搜索，3下拉刷新，4上拉加载}
     */
    private void loadData(final int type) {

        // The service call takes a list of arguments; here the only argument is the JSON request
        // string.
        List<Object> ls = new LinkedList<Object>();
        ls.add(searchJson);
        WMSHttpUtil.postObject("/mobile/service/inventory/inventory.aspx",
                "GetStockList", ls, this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            // The reply arrives as a Message whose obj is cast to AjaxInfo; a
                            // failed cast lands in the catch below.
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            // Only a successful reply changes the list. Any reply ends the
                            // refresh or load-more indicator.
                            if (info.IsSuccess) {
                                JSONArray jsStockList = (JSONArray) info.Obj;
                                // Type 1 is the first load from onCreate, which no pull gesture
                                // started, so no indicator needs finishing.
                                if (type == 1) {
                                    handleData(jsStockList, false);
                                } else if (type == 2) {
                                    handleData(jsStockList, false);
                                    mRefresh_view.refreshFinish(0);
                                } else if (type == 3) {
                                    handleData(jsStockList, false);
                                    mRefresh_view.refreshFinish(0);
                                } else if (type == 4) {
                                    // Only type 4 appends: a page-2 reply of 10 rows after a first
                                    // page of 10 leaves 20 rows.
                                    handleData(jsStockList, true);
                                    mRefresh_view.loadmoreFinish(0);
                                }
                            } else {
                                finishFailed(type);
                            }

                        } catch (Exception e) {
                            // Parse or cast errors are shown to the user, then treated like a
                            // failed reply so the indicator stops and the page count is restored.
                            DialogJst.showError(StockListActivity.this, e, 4);
                            finishFailed(type);
                        }
                    }
                });
    }

    /**
     * Ends the running indicator without touching the list; type 1 needs nothing. For type 4 it
     * undoes onLoadMore's increment: if page 3 fails, page[0] returns to 2, and the next pull
     * rebuilds PageIndex as 3.
     */
    private void finishFailed(int type) {
        if (type == 2 || type == 3) {
            mRefresh_view.refreshFinish(0);
        } else if (type == 4) {
            page[0] -= 1;
            mRefresh_view.loadmoreFinish(0);
        }
    }

    /**
     * Maps each JSON row to a StockBean by fixed key names, replacing the list unless isLoadmore
     * is true, then pushes the list to the adapter.
     */
    private void handleData(JSONArray jsStructs, boolean isLoadmore) {
        if (!isLoadmore) {
            mStockBeanList.clear();
        }
        if (jsStructs != null && jsStructs.size() > 0) {
            for (int i = 0; i < jsStructs.size(); i++) {
                StockBean mStock = new StockBean();

                JSONObject itemJS = jsStructs.getJSONObject(i);
                mStock.sku_name = itemJS.getString("sku_name");
                mStock.sku_pic = itemJS.getString("sku_pic");
                mStock.Pv = itemJS.getString("Pv");
                mStock.sku_iid = itemJS.getString("sku_iid");
                mStock.SkuId = itemJS.getString("SkuId");
                mStock.Qty = itemJS.getString("Qty");
                mStock.OrderLock = itemJS.getString("OrderLock");
                mStock.PurchaseQty = itemJS.getString("PurchaseQty");
                mStock.Orderable = itemJS.getString("Orderable");
                mStock.MinQty = itemJS.getString("MinQty");

                mStockBeanList.add(mStock);
            }

        } else {
            // The empty view is attached only when the reply is empty and no rows are held, so an
            // empty load-more page keeps the existing rows visible.
            if (mStockBeanList == null || mStockBeanList.isEmpty()) {
                mStock_list_listview.setEmptyView(findViewById(R.id.layout_empty));
            }
        }
        mStockListAdapter.changeListData(mStockBeanList);
    }

    /**
     * Resets the request to page 1 with empty name, id, style and sort filters.
     */
    private void initSearchCondition() {
        SkuListRequestBean reqBean = new SkuListRequestBean();
        page[0] = 1;
        reqBean.PageIndex = page[0];
        reqBean.PageSize = pageSize;

        reqBean.sku_name = "";
        reqBean.sku_id = "";
        reqBean.i_id = "";
        reqBean.sort = "";

        searchJson = JSONObject.toJSON(reqBean).toString();
    }


    /**刷新*/
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initSearchCondition();
        if (goodSearchPopuWindow != null) {
            goodSearchPopuWindow.clear();
        }
        loadData(3);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Only PageIndex is rewritten in the existing JSON, so the filters of an active search
        // carry over to later pages.
        JSONObject jb = (JSONObject) JSONObject.parse(searchJson);
        page[0] += 1;
        jb.put("PageIndex", page[0]);
        searchJson = jb.toJSONString();
        loadData(4);
    }

    @Override
    public void onGoodSearchCommit(String goodNAME, String goodID, String goodCODE) {
        // A new search restarts at page 1; goodCODE goes into sku_id and goodID into i_id.
        page[0] = 1;
        SkuListRequestBean reqBean = new SkuListRequestBean();
        reqBean.PageIndex = page[0];
        reqBean.PageSize = pageSize;

        reqBean.sku_name = goodNAME;
        reqBean.sku_id = goodCODE;
        reqBean.i_id = goodID;

        searchJson = JSONObject.toJSON(reqBean).toString();
        loadData(2);
    }

    @Override
    public void onScan() {
        RouterUtil.gotoZxing(this, 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            // The scanned text is only placed into the popup's SKU field; the user still has to
            // commit the search.
            String code = data.getStringExtra("text");
            goodSearchPopuWindow.setSkuId(code);
        }
    }
}
