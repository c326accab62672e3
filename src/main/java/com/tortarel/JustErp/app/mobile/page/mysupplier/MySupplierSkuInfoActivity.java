/*
 * Shows a paged list of the items supplied by one supplier, filtered by a sku_id that is typed in,
 * pasted or scanned; the supplier is passed in as the "bean" extra. Every load goes through
 * loadData. It builds the query JSON from pageIndex, pageSize and the search key, stores that key
 * in currentSearchKey, and posts it with the supplier's co_id1 and level. Typed and scanned
 * searches and pull-to-refresh restart at page 1 with isRefreshing set. Load-more sets
 * isLoadingMore and reuses the stored key, so handleData adds the new rows. The response handler's
 * finally block clears these flags and, after any refresh-style load, empties the search box.
 */
package com.tortarel.JustErp.app.mobile.page.mysupplier;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.mysupplier.Model.SupplierDetailModel;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.MySupplierSkuInfoAdapter;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 供应商商品信息界面
 */
public class MySupplierSkuInfoActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener {


    private PullToRefreshLayout mRefresh_view;
    private View mEmptyView;
    private ListView mListView;

    private EditText mEdSearch;
    private ImageView scanImg;

    private SupplierDetailModel bean;
    private MySupplierSkuInfoAdapter mAdapter;

    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    private ArrayList<Map<String, String>> beanList = null;

    private int pageIndex = 1;
    private int pageSize = 20;
    private String searchJson;
    /**
     * Key of the last request. Load-more repeats it, so later pages stay filtered even after the
     * search box has been emptied.
     */
    private String currentSearchKey = "";
    private boolean add = false;
    String status = "";
    public boolean needShowEmptyView = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_supplier_skuinfo);
        initComponse();
        if (getIntent().getSerializableExtra("bean") != null) {
            bean = (SupplierDetailModel) getIntent().getSerializableExtra("bean");

        }
        //商品信息
        loadData("");

    }

    private void initComponse() {

        initTitleLayout("商品信息");

        mEmptyView = findViewById(R.id.layout_empty);
        mListView = (ListView) findViewById(R.id.listview);
        mRefresh_view = findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mAdapter = new MySupplierSkuInfoAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(findViewById(R.id.layout_empty));


        mEdSearch = (EditText) findViewById(R.id.ed_input);
        mEdSearch.setOnEditorActionListener(this);
        mEdSearch.addTextChangedListener(new TextWatcher() {
            // Text as it was before each edit, compared in afterTextChanged to detect a
            // multi-character append.
            String beforeTxt = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTxt = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the new text starts with the old text and more than one character was added in
                // one step, such as a scanner or a paste, the old text is dropped. Example: "abc"
                // becoming "abc12345" leaves "12345". Typing "d" after "abc" is kept as "abcd".
                if (s.toString().startsWith(beforeTxt)) {
                    String afterTxt = s.toString().substring(beforeTxt.length(), s.toString().length());
                    if (afterTxt.length() > 1)        //一次追加多个字符时只保留新输入的内容
                        s.delete(0, beforeTxt.length());
                } else if (!mEdSearch.getText().toString().equals(s.toString())) {
                    mEdSearch.setText(s.toString());
                }
            }
        });

        scanImg = (ImageView) findViewById(R.id.iv_scan);
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 is the one onActivityResult checks for a scan result.
                RouterUtil.gotoZxing(MySupplierSkuInfoActivity.this, 0);
            }
        });
    }


    private void loadData(final String searchKey) {
        initSerchJson(searchKey);
        currentSearchKey = searchKey;
        List olist = new LinkedList();
        olist.add(bean.co_id1);//供应商id
        olist.add(bean.level);//等级
        olist.add(searchJson);
        WMSHttpUtil.postObject("/mobile/service/drp/drp.aspx", "LoadSupplierItems", olist, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo newOrderBean = (AjaxInfo) msg.obj;
                    if (newOrderBean.IsSuccess) {
                        //有数据则处理数据
                        JSONArray array = (JSONArray) newOrderBean.Obj;
                        // An empty successful result still reaches handleData, so an empty first
                        // page clears the list. An empty later page leaves the list as it was,
                        // with pageIndex advanced.
                        handleData(array);
                        if (!beanList.isEmpty() && mEmptyView.getVisibility() == View.VISIBLE) mEmptyView.setVisibility(View.GONE);


                    } else {
                        DialogJst.showError(MySupplierSkuInfoActivity.this, newOrderBean.ErrorMsg, 3);
                        if (pageIndex == 1) {//加载首页
                            showEmptyView();
                            mRefresh_view.refreshFinish(0);
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            // Rolls back the page number of a failed later page so the next
                            // load-more retries it. Example: a failed page 4 leaves pageIndex at
                            // 3, and the next pull-up asks for page 4 again.
                            pageIndex--;
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(MySupplierSkuInfoActivity.this, e, 4);
                    if (pageIndex == 1) {//加载首页
                        mRefresh_view.refreshFinish(0);
                    } else {
                        mRefresh_view.loadmoreFinish(0);
                        // The same rollback applies when the response cannot be handled, so a
                        // broken later page is retried rather than skipped.
                        pageIndex--;
                    }

                } finally {
                    if (isRefreshing) {
                        mRefresh_view.refreshFinish(0);
                        isRefreshing = false;
                        // After a refresh or an input search the box is emptied, while
                        // currentSearchKey keeps the key for later load-more requests.
                        mEdSearch.setText("");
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
        pageIndex = 1;
        // A refresh drops the filter: the box is emptied and page 1 is loaded with an empty key.
        mEdSearch.setText("");
        loadData("");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingMore = true;
        pageIndex++;
        // Uses the stored key rather than the box's text, which is usually empty by now.
        loadData(currentSearchKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 0) {
            // The scanned code is searched as a typed one is, from the first page.
            doInputSearch(data.getStringExtra("text"));//扫一扫的返回
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initSerchJson(String searchKey) {//初始化查询条件
        JSONObject searchobject = new JSONObject();

        int index = pageIndex;
        int size = pageSize;
        searchobject.put("page_index", index);//页码
        searchobject.put("page_size", size);//每页显示记录数
        searchobject.put("sku_id", searchKey);
        searchJson = searchobject.toJSONString();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (isKeyEnter(actionId, event)) {
            // Spaces anywhere in the entered text are removed before searching, so "AB 12" becomes
            // "AB12". Returning true consumes every editor action, not only Enter.
            String txt = v.getText().toString().replace(" ", "");
            doInputSearch(txt);
        }
        return true;
    }

    //输入查询
    private void doInputSearch(String searchKey) {
        // With isRefreshing set, the finally block stops the refresh spinner and empties the box.
        // Because isLoadingMore is false, handleData replaces the list.
        isRefreshing = true;
        pageIndex = 1;
        loadData(searchKey);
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
        // Only load-more adds to the list; every other load replaces it. Example: 20 rows shown
        // plus a next page of 20 gives 40 rows.
        if (!isLoadingMore) {
            beanList.clear();
        }

        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                Map<String, String> map = new HashMap<>();
                JSONObject obj = array.getJSONObject(i);
                Iterator iterator = obj.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Every field is stored as text via getString, so the adapter reads all values
                    // by key as strings.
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
