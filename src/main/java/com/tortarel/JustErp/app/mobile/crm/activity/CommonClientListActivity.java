/*
 * Public-pool client list built on BaseRecyclerListActivity. It posts GetCustomerNew to the
 * customer service with a ClientListRequestModel whose pub flag is true, sent as one JSON
 * parameter. It overrides both load methods to take a typed ClientListResultModel and read its
 * data list, while keeping the base paging rules: replace on first load, append on load more,
 * advance page_index on success, and end paging when a page is shorter than page_size. Submitting
 * the search box filters by cus_buyer_id and reloads from page 1; pull-to-refresh builds a fresh
 * model and clears the box. Tapping a row opens that client's detail screen.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.adapter.ClientListAdapter;
import com.tortarel.JustErp.app.mobile.crm.manager.ClientDataApiManager;
import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobile.crm.model.ClientListModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientListResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.BaseListRequestModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ClientListRequestModel;
import com.tortarel.JustErp.app.mobile.crm.view.SearchView;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 公海客户列表
 */
public class CommonClientListActivity extends BaseRecyclerListActivity<ClientListModel> {

    private TextView tv_capacity;
    private TextView tv_count;
    private SearchView mSearchView;
    /**
     * Replaced by a new instance on each initRequestModel call, first in onCreate and then on
     * every pull-to-refresh. Callbacks that are already pending keep the instance that was current
     * when their request started.
     */
    private ClientListRequestModel requestModel;
    private ClientListAdapter mAdapter;
    /**
     * Holds only the most recent first page. Each successful loadListData clears and refills it,
     * then hands it to the adapter.
     */
    private List<ClientModel> clientModelList = new ArrayList<>();

    @Override
    protected void initView() {
        mSearchView = (SearchView) findViewById(R.id.search_view);
        initTitleLayout("公有客户");
        mSearchView.setHint("输入客户");

        tv_capacity = findViewById(R.id.tv_capacity);
        tv_count = findViewById(R.id.tv_count);
    }

    @Override
    protected void initEvent() {
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a query. The typed text becomes cus_buyer_id and
                // paging restarts at 1. Returning true consumes every editor action, including
                // ones that are not a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requestModel.page_index = 1;
                    requestModel.cus_buyer_id = v.getText().toString();
                    loadListData();
                }
                return true;
            }
        });
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_common_client_list_layout;
    }

    @Override
    void initData() {

    }

    /**
     * Created once and reused, because the base class calls getAdapter repeatedly and every call
     * must reach the adapter bound to the RecyclerView.
     */
    @Override
    BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new ClientListAdapter(this);
        }
        return mAdapter;
    }

    @Override
    BaseQuickAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * 每一个item的点击事件
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            // Position i indexes the adapter's current rows, so it also covers rows appended by
            // load more.
            ClientModel clientModel = ((ClientListAdapter) baseQuickAdapter).getItem(i);
            ClientDetailManagerActivity.openOwnerLook(CommonClientListActivity.this, clientModel.buyer_id);
        }
    };


    @Override
    void initRequestUrlAndMethod() {
        REQUEST_URL = "/mobile/service/crm/customer.aspx";
        REQUEST_METHOD = "GetCustomerNew";
    }

    /**
     * Clearing the search box keeps it in step with the empty cus_buyer_id, so a refresh also
     * removes any search filter.
     */
    @Override
    void initRequestModel() {
        requestModel = new ClientListRequestModel();
        requestModel.page_index = 1;
        requestModel.pub = true;
        requestModel.cus_buyer_id = "";
        if (mSearchView != null) {
            mSearchView.setText("");
        }
    }

    @Override
    BaseListRequestModel getRequestModel() {
        return requestModel;
    }

    @Override
    List getParamList() {
        // The whole request model, including its paging fields, pub and cus_buyer_id, is sent as
        // one JSON string. It is read when the request is built, so it carries the latest
        // page_index.
        String s = JSONObject.toJSON(requestModel).toString();
        List list = new ArrayList();
        list.add(s);
        return list;
    }

    @Override
    Class getClsz() {
        return ClientListModel.class;
    }

    /**
     * Same flow as the base version, but the callback is typed as ClientListResultModel, so the
     * rows come from its data field rather than from parsing with getClsz.
     */
    @Override
    public void loadListData() {
        BasePostParameter parameter = new BasePostParameter() {
            @Override
            public List getParamsList() {
                return getParamList();
            }
        };
        parameter.afterUrl = REQUEST_URL;
        parameter.method = REQUEST_METHOD;
        BaseListRequestModel baseListRequestModel = getRequestModel();

        ClientDataApiManager.loadListData(this, parameter, new RequestCallBack<ClientListResultModel>() {
            @Override
            public void onSuccess(ClientListResultModel list, String attachments) {
                refreshLayout.setRefreshing(false);

                // The same clientModelList instance is passed to setDataList on every first-page
                // load, with its contents swapped for the new rows.
                clientModelList.clear();
                clientModelList.addAll(list.data);

                // With page_size 20, a search that returns 5 clients ends paging, while exactly 20
                // allows a load-more request for page 2.
                if (clientModelList.size() < baseListRequestModel.page_size) {
                    getAdapter().loadMoreEnd();
                } else {
                    getAdapter().loadMoreComplete();
                }
                if (clientModelList.size() == 0) {
                    getAdapter().setDataList(clientModelList);
                    getAdapter().setEmptyView(R.layout.view_empty);
                } else {
                    getAdapter().setDataList(clientModelList);
                }
                baseListRequestModel.page_index++;
            }

            @Override
            public void onFailure(int error_code, String error_msg) {
                showToast(error_msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Append path: the next page's rows go straight to the adapter, not into clientModelList.
     */
    @Override
    public void loadMoreListData() {
        BasePostParameter parameter = new BasePostParameter() {
            @Override
            public List getParamsList() {
                return getParamList();
            }
        };
        parameter.afterUrl = REQUEST_URL;
        parameter.method = REQUEST_METHOD;
        BaseListRequestModel baseListRequestModel = getRequestModel();

        ClientDataApiManager.loadListData(this, parameter, new RequestCallBack<ClientListResultModel>() {
            @Override
            public void onSuccess(ClientListResultModel list, String attachments) {
                List<ClientModel> data = list.data;
                getAdapter().addData(data);
                if (data.size() < baseListRequestModel.page_size) {
                    getAdapter().loadMoreEnd();
                } else {
                    getAdapter().loadMoreComplete();
                }
                baseListRequestModel.page_index++;
            }

            @Override
            public void onFailure(int error_code, String error_msg) {
                showToast(error_msg);
                // page_index is left unchanged, so the next load-more retries the same page.
                getAdapter().loadMoreFail();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 14 restarts paging at page 1 and reloads, keeping the
        // current search text in cus_buyer_id.
        if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            requestModel.page_index = 1;
            loadListData();
        }
    }

    /**
     * 打开公有客户列表
     *
     * @param context 上下文
     */
    public static void open(Context context) {
        // Starts this screen with no extras; all request state is built in onCreate.
        Intent intent = new Intent();
        intent.setClass(context, CommonClientListActivity.class);
        context.startActivity(intent);
    }
}
