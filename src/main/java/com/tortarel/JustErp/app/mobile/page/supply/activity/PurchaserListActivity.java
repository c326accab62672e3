/*
 * Pages through purchaser companies 20 at a time, with an optional name search, and routes a tap
 * according to the "from" extra. loadData sends the search text, pageIndex and page size. Its
 * callback reads pageIndex when the reply arrives: page 1 replaces beanList, and later pages are
 * appended to it. When a later page fails or comes back empty, pageIndex goes back down, so it
 * names the last page actually loaded. A tap either returns co_id and name to the caller or starts
 * the screen chosen for "from".
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaserListAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 采购商列表（/mobile/service/o2o/supplier.aspx GetSupplierCompanys，可按名称搜索、分页）。
 * extra "from" 决定点击后的去向：
 * <ul>
 * <li>空：采购商信息 PurchaserDetailActivity</li>
 * <li>purchaserStorage：采购入库 PurchaserStorageActivity</li>
 * <li>jiedan：接单，该采购商的采购单 PurchaseListActivity</li>
 * <li>suggest：采购建议 PurchaseSuggestListActivity</li>
 * <li>supplierPack / scheduleDelivery：选择采购商，返回 co_id、name</li>
 * </ul>
 */
public class PurchaserListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Kept as a string because the page index is also sent as a string.
     */
    private static final String PAGE_SIZE = "20";

    private ListView mListView;
    private PullToRefreshLayout mRefresh_view;
    private View mEmptyView;
    private EditText searchEdit;
    private PurchaserListAdapter mAdapter;
    /**
     * Replaced on page 1 and extended on later pages. Tap positions index it, and the adapter is
     * always handed this list.
     */
    private ArrayList<Map<String, String>> beanList = new ArrayList<>();

    private String from = "";
    /**
     * Raised before a load-more request and lowered again when that page fails or is empty.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchaser_list);
        from = getIntent().getStringExtra("from");
        // A null "from" becomes "" because switching on a null String throws NullPointerException.
        // The empty value then falls to the default branch, which opens the detail screen.
        if (from == null) {
            from = "";
        }
        initComponse();
        loadData();
    }

    /**
     * In these two modes a tap returns a result instead of opening another screen.
     */
    private boolean isChooseMode() {
        return "supplierPack".equals(from) || "scheduleDelivery".equals(from);
    }

    private String titleOfFrom() {
        switch (from) {
            case "purchaserStorage":
                return "采购入库";
            case "jiedan":
                return "接单";
            case "suggest":
                return "采购建议";
            case "supplierPack":
            case "scheduleDelivery":
                return "选择采购商";
            default:
                return "采购商";
        }
    }

    private void initComponse() {
        initTitleLayout(titleOfFrom());
        mListView = (ListView) findViewById(R.id.listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mEmptyView = findViewById(R.id.layout_empty);
        searchEdit = (EditText) findViewById(R.id.search_keywords_text);
        mAdapter = new PurchaserListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside beanList is ignored, so a tap can never throw
                // IndexOutOfBoundsException.
                if (position < 0 || position >= beanList.size()) {
                    return;
                }
                onPurchaserClick(beanList.get(position));
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    hideIme();
                    // A new search starts again at page 1, so its results replace the list instead
                    // of being appended.
                    pageIndex = 1;
                    loadData();
                    return true;
                }
                return false;
            }
        });
    }

    private void onPurchaserClick(Map<String, String> purchaser) {
        // Read by the response keys "companyid" and "name"; a missing key gives a null extra.
        String companyId = purchaser.get("companyid");
        String name = purchaser.get("name");
        if (isChooseMode()) {
            Intent data = new Intent();
            data.putExtra("co_id", companyId);
            data.putExtra("name", name);
            // Only a caller that started this screen for a result receives co_id and name.
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        Intent intent = new Intent();
        switch (from) {
            case "purchaserStorage":
                intent.setClass(this, PurchaserStorageActivity.class);
                intent.putExtra("companyid", companyId);
                intent.putExtra("name", name);
                break;
            case "jiedan":
                intent.setClass(this, PurchaseListActivity.class);
                intent.putExtra("companyid", companyId);
                intent.putExtra("name", name);
                break;
            case "suggest":
                intent.setClass(this, PurchaseSuggestListActivity.class);
                intent.putExtra("companyid", companyId);
                // Only the suggest route forwards setInfo; the other routes send companyid and,
                // for two of them, name.
                intent.putExtra("setInfo", purchaser.get("setInfo"));
                break;
            default:
                intent.setClass(this, PurchaserDetailActivity.class);
                intent.putExtra("companyid", companyId);
                break;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * 参数依次为：搜索文字、页码、每页条数、true
     */
    private void loadData() {
        List<Object> params = new ArrayList<>();
        // The text is trimmed, so leading or trailing spaces do not change the query.
        params.add(searchEdit.getText().toString().trim());
        params.add(String.valueOf(pageIndex));
        params.add(PAGE_SIZE);
        params.add(true);
        JustRequestUtil.post(this, "/mobile/service/o2o/supplier.aspx", "GetSupplierCompanys", params,
                new RequestCallBack<ArrayList<JSONObject>>() {
                    @Override
                    public void onSuccess(ArrayList<JSONObject> data, String msg) {
                        ArrayList<Map<String, String>> page = toMapList(data);
                        // pageIndex is read when the reply arrives. The screen relies on only one
                        // request being in flight, so the value still matches the request.
                        if (pageIndex == 1) {
                            beanList = page;
                            mRefresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                            // The empty view is updated only for page 1; appended pages never
                            // change it.
                            mEmptyView.setVisibility(beanList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            mRefresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            // For example, if page 3 comes back empty, pageIndex returns to 2, a
                            // toast is shown and the return skips the adapter update, leaving the
                            // list unchanged.
                            if (page.isEmpty()) {
                                // 没有下一页，页码退回
                                pageIndex--;
                                showToast("已经没有更多数据");
                                return;
                            }
                            beanList.addAll(page);
                        }
                        mAdapter.changeListData(beanList);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure, page 1 keeps the old rows, and a later page lowers pageIndex
                        // so the next pull asks for the same page again.
                        if (pageIndex == 1) {
                            mRefresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            mRefresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            pageIndex--;
                        }
                        DialogJst.showError(PurchaserListActivity.this, msg, 3);
                    }
                });
    }

    /**
     * Turns each JSON object into a string map by key; null input gives an empty list.
     */
    private ArrayList<Map<String, String>> toMapList(List<JSONObject> data) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (JSONObject item : data) {
            Map<String, String> map = new HashMap<>();
            for (String key : item.keySet()) {
                map.put(key, StringUtil.getString(item, key));
            }
            list.add(map);
        }
        return list;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down always reloads from page 1 with the current search text.
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page number goes up before the request; the callbacks lower it again on failure or
        // an empty page.
        pageIndex++;
        loadData();
    }
}
