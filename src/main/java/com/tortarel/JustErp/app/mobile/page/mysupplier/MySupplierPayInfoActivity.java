/*
 * Shows a paged list of payment records for one supplier, with pull-to-refresh, load-more and a
 * search screen for filters; the supplier is passed in as the "bean" extra. Each load goes through
 * loadData, which builds the query JSON from pageIndex, pageSize and searchModel, posts it with
 * the supplier's co_id1, and hands the returned rows to handleData. The fields isRefreshing and
 * isLoadingMore are set before a load and cleared in the response handler's finally block.
 * handleData uses isLoadingMore to decide whether the rows replace the list or are added to it.
 * initData must run before loadData, since building the query reads searchModel.
 */
package com.tortarel.JustErp.app.mobile.page.mysupplier;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.mysupplier.Model.SearchModel;
import com.tortarel.JustErp.app.mobile.page.mysupplier.Model.SupplierDetailModel;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.MySupplierPayInfoAdapter;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 供应商支付信息界面
 */
public class MySupplierPayInfoActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener {


    private PullToRefreshLayout mRefresh_view;
    private View mEmptyView;
    private ListView mListView;

    /**
     * Supplier read from the "bean" intent extra; its co_id1 is sent as the first argument of
     * every request.
     */
    private SupplierDetailModel bean;
    private MySupplierPayInfoAdapter mAdapter;

    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    /**
     * Created lazily by handleData and then reused; after each load the adapter is handed this
     * same list.
     */
    private ArrayList<Map<String, String>> beanList = null;

    /**
     * One-based page number sent as page_index. It is reset to 1 for a refresh or new filters,
     * raised for load-more, and lowered again when a later page fails.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private String searchJson;
    private boolean add = false;
    String status = "";
    public boolean needShowEmptyView = true;

    public SearchModel searchModel;//搜索条件


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_supplier_payinfo);
        initComponse();
        if (getIntent().getSerializableExtra("bean") != null) {
            bean = (SupplierDetailModel) getIntent().getSerializableExtra("bean");

        }
        initData();
        //支付信息
        loadData();


    }

    private void initComponse() {

        initTitleLayout("支付信息");

        mEmptyView = findViewById(R.id.layout_empty);
        mListView = (ListView) findViewById(R.id.listview);
        mRefresh_view = findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mAdapter = new MySupplierPayInfoAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(findViewById(R.id.layout_empty));

        ImageView top_right_btn1 = findViewById(R.id.top_right_btn1);
        top_right_btn1.setImageDrawable(getResources().getDrawable(R.drawable.search_96));
        top_right_btn1.setVisibility(View.VISIBLE);
        top_right_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterSearchActivity();
            }
        });
    }

    private void initData() {
        searchModel = new SearchModel();
    }


    //进入搜索界面
    private void enterSearchActivity() {
        Intent intent = new Intent(MySupplierPayInfoActivity.this, PayInfoSearchActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Request code 100 is not checked when the screen returns; onActivityResult acts on any
        // RESULT_OK.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void loadData() {
        // Rebuilds searchJson from the current pageIndex and filters, so any change of page must
        // happen before this call.
        initSearchJson();
        List olist = new LinkedList();
        olist.add(bean.co_id1);//供应商id
        olist.add(searchJson);
        WMSHttpUtil.postObject("/mobile/service/drp/drp.aspx", "LoadDrpPays", olist, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo newOrderBean = (AjaxInfo) msg.obj;
                    if (newOrderBean.IsSuccess) {
                        JSONArray array = (JSONArray) newOrderBean.Obj;

                        // An empty first page clears the list and shows the empty view. An empty
                        // later page is ignored, which leaves the list as it was and pageIndex
                        // advanced.
                        if (array != null && array.size() == 0 && pageIndex == 1) {
                            handleData(array);
                            mEmptyView.setVisibility(View.VISIBLE);
                            mRefresh_view.loadmoreFinish(0);
                        } else if (array != null && array.size() > 0) {//有数据则处理数据
                            handleData(array);
                            if (mEmptyView.getVisibility() == View.VISIBLE) mEmptyView.setVisibility(View.GONE);
                        }
                    } else {
                        DialogJst.showError(MySupplierPayInfoActivity.this, newOrderBean.ErrorMsg, 3);
                        if (pageIndex == 1) {//加载首页
                            showEmptyView();
                            mRefresh_view.refreshFinish(0);
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            // Rolls the page number back so the next load-more asks for the same
                            // page again. Example: a failed request for page 3 leaves pageIndex at
                            // 2, and the next pull-up asks for page 3 again.
                            pageIndex--;
                        }

                    }


                } catch (Exception e) {
                    DialogJst.showError(MySupplierPayInfoActivity.this, e, 4);
                    if (pageIndex == 1) {//加载首页
                        mRefresh_view.refreshFinish(0);
                    } else {
                        mRefresh_view.loadmoreFinish(0);
                    }

                } finally {
                    // Whatever the outcome, this stops the spinner that started the request and
                    // clears its flag, so the next handleData call sees the right mode.
                    if (isRefreshing) {
                        mRefresh_view.refreshFinish(0);
                        isRefreshing = false;
                    }
                    if (isLoadingMore) {
                        mRefresh_view.loadmoreFinish(0);
                        isLoadingMore = false;
                    }
                }


            }
        });

    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefreshing = true;
        // Page 1, with isLoadingMore false, makes handleData replace the list rather than add to
        // it.
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingMore = true;
        pageIndex++;
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //搜索界面的返回
        if (resultCode == RESULT_OK) {
            // The returned filters replace the old ones, and the list restarts from page 1.
            // Because isLoadingMore is false, the new rows replace the old ones.
            searchModel = (SearchModel) data.getSerializableExtra("searchModel");
            pageIndex = 1;
            loadData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initSearchJson() {//初始化查询条件
        JSONObject searchobject = new JSONObject();

        int index = pageIndex;
        int size = pageSize;
        searchobject.put("page_index", index);//页码
        searchobject.put("page_size", size);//每页显示记录数
        searchobject.put("o_id", searchModel.o_id);
        searchobject.put("payment", searchModel.payment);
        searchobject.put("status", searchModel.status);
        searchobject.put("begin_date", searchModel.begin_date);
        searchobject.put("end_date", searchModel.end_date);
        // shop_id is left out of the query when it is zero or negative, so only a positive shop id
        // filters the results.
        if (searchModel.shop_id > 0) {
            searchobject.put("shop_id", searchModel.shop_id);
        }

        searchJson = searchobject.toJSONString();
    }


    //加载空界面
    private void showEmptyView() {
        if (needShowEmptyView) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void handleData(JSONArray array) {
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        // A first load, refresh or new search replaces the list; only load-more adds to it.
        // Example: 20 rows already shown plus a second page of 20 gives 40 rows.
        if (!isLoadingMore) {
            beanList.clear();
        }

        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                Map<String, String> map = new HashMap<>();
                JSONObject obj = array.getJSONObject(i);
                // Every field of a row is copied as text via getString, so the adapter reads all
                // values by key as strings.
                Iterator iterator = obj.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    map.put(key, obj.getString(key));
                }
                beanList.add(map);
            }
        }


        if (beanList.isEmpty()) {
            mListView.setEmptyView(findViewById(R.id.layout_empty));
        }
        mAdapter.changeListData(beanList);

    }

}
