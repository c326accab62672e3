/*
 * Shows a paged, searchable list of companies fetched from the GetAllCompanys service, with
 * pull-to-refresh and load-more. pageIndex is the shared state. Search and refresh reset it to 1,
 * and load-more raises it before loading. The response handler reads it to decide whether to
 * replace or append and which animation to stop. When a later page fails or comes back empty, the
 * increase is undone so the next load-more asks for the same page again. Pages build up in
 * mMerchantModelList, which goes to the adapter after each successful response.
 */
package com.tortarel.JustErp.app.mobile.page.supplier;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supplier.adapter.MerchantListAdapter;
import com.tortarel.JustErp.app.mobile.page.supplier.model.MerchantModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MerchantListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * One-based page number; a response for page 1 replaces the list, and any higher page appends
     * to it.
     */
    private int pageIndex=1;
    private int pageSize=20;
    /**
     * 状态
     */
    private String confirmed="-1";
    /**
     * 启用状态
     */
    private String enabled="-1";

    private String co_id;
    /**
     * Read from the search box at the start of every load, so load-more keeps the current search
     * text as its filter.
     */
    private String co_name;

    private PullToRefreshLayout mRefreshView;
    private ListView mListView;
    private View emptyView;
    private MerchantListAdapter merchantListAdapter;
    /**
     * Collects every loaded page and is cleared only when a page-1 response arrives.
     */
    private List<MerchantModel> mMerchantModelList=new ArrayList<>();
    private EditText mEdSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list_layout);
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        initTitleLayout("商家管理");
        mEdSearch=findViewById(R.id.search_text);
        mRefreshView=findViewById(R.id.refresh_view);
        mListView=findViewById(R.id.merchant_listView);
        merchantListAdapter=new MerchantListAdapter(this);
        mListView.setAdapter(merchantListAdapter);
        emptyView=findViewById(R.id.layout_empty);
        initEvent();
    }

    private void initEvent(){
        mEdSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the Enter key-down starts a search, so the matching key-up does not load
                // twice; returning false lets the editor still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    pageIndex=1;
                    loadData();
                }
                return false;
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex=1;
                loadData();
            }
        });
        mRefreshView.setOnRefreshListener(this);
    }

    private void fillField(){
        co_name=mEdSearch.getText().toString();
    }

    private void loadData() {
        fillField();
        // The parameters go out in this fixed order: page, size, name, id, confirmed, enabled.
        List<Object> prm = new LinkedList<>();
        prm.add(pageIndex);
        prm.add(pageSize);
        prm.add(co_name);
        prm.add(co_id);
        prm.add(confirmed);
        prm.add(enabled);
        // The Handler is created on the UI thread by onCreate and the listeners, so the response
        // is handled there and can touch views directly.
        WMSHttpUtil.postObject("/mobile/service/base/common.aspx", "GetAllCompanys", prm,this, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try{
                    final AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if(ajaxInfo.IsSuccess){
                        JSONArray jSONArray = (JSONArray) ajaxInfo.Obj;
                        // 商家模块
                        List<MerchantModel> merchantModels=JSONObject.parseArray(jSONArray.toJSONString(),MerchantModel.class);
                        if (pageIndex==1){
                            mMerchantModelList.clear();
                            mRefreshView.refreshFinish(0);
                            // The empty view shows only when the first page has no rows.
                            if (merchantModels.isEmpty()){
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }else {
                            mRefreshView.loadmoreFinish(0);
                            if (merchantModels.isEmpty()){
                                // An empty later page undoes the increase; for example, if page 3
                                // is empty, pageIndex goes back to 2 and the next pull asks for
                                // page 3 again.
                                pageIndex--;
                                showToast("没有更多数据了");
                            }
                        }
                        mMerchantModelList.addAll(merchantModels);
                        merchantListAdapter.changeData(mMerchantModelList);
                    }else{
                        finishFailedLoad();
                        DialogJst.showError(MerchantListActivity.this, ajaxInfo.ErrorMsg, 2);
                    }
                }catch(Exception e){
                    // Any exception here, such as Obj not being a JSONArray, also stops the
                    // animation and rolls back the page before showing the error.
                    finishFailedLoad();
                    DialogJst.showError(MerchantListActivity.this, e, 4);
                }
            }
        });
    }


    /**
     * Stops whichever animation started the request and, for a failed load-more, steps pageIndex
     * back so that page is asked for again.
     */
    private void finishFailedLoad(){
        if (pageIndex==1){
            mRefreshView.refreshFinish(0);
        }else {
            pageIndex--;
            mRefreshView.loadmoreFinish(0);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex=1;
        // Refresh drops any search text so the list reloads unfiltered from page 1.
        mEdSearch.setText("");
        co_name="";
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page number is raised before the request; the response handler or finishFailedLoad
        // lowers it again if nothing comes back.
        pageIndex++;
        loadData();
    }
}
