/*
 * Lists the user's suppliers, loading them with the same GetSuppliers call the detail page uses
 * and giving the result both to the inherited search presenter and to the list adapter. loadData
 * runs on create, on every resume, on pull-to-refresh and when a child page returns RESULT_OK. Its
 * handler shows the full list when the search box is empty and otherwise re-applies the current
 * search. Tapping a row opens MySupplierDetailActivity with the selected model. Event-bus messages
 * of type 100 replace the adapter's data with the list they carry; other types go to the base
 * class.
 */
package com.tortarel.JustErp.app.mobile.page.mysupplier;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.distributors.AbsDistributorsSearchActivity;
import com.tortarel.JustErp.app.mobile.page.mysupplier.Model.SupplierDetailModel;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.MySupplierListAdapter;
import com.tortarel.JustErp.app.mobile.view.datepicker.TextUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel;
import com.tortarel.JustErp.lib.utils.weak.WeakHandlerCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的供销商
 */
public class MySupplierListActivity extends AbsDistributorsSearchActivity<SupplierDetailModel> implements
        PullToRefreshLayout.OnRefreshListener {
    private ListView mListView;
    private MySupplierListAdapter mAdapter;
    private PullToRefreshLayout mRefresh_view;//上拉下拉对象
    /**
     * Set by onRefresh so the load handler knows it must close the pull-to-refresh header;
     * ordinary loads leave it false.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean add = false;
    String status = "";
    /**
     * Latest server list, also handed to searchPresent as the source that searches filter.
     */
    private List<SupplierDetailModel> beanList;

    /**
     * ************************* 生命周期函数 ********************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_supplier_list);

        initComponse();
        initPresenters();
        loadData();
    }

    private void initComponse() {

        initTitleLayout("我的供销商");

        mListView = (ListView) findViewById(R.id.listview);

        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mAdapter = new MySupplierListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(findViewById(R.id.layout_empty));
        // The load-more footer is hidden because the list is not paged; onLoadMore only closes it.
        findViewById(R.id.loadmore_view).setVisibility(View.INVISIBLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item comes from the adapter, so the model opened is the one on screen,
                // whether the list is filtered or not.
                SupplierDetailModel bean = (SupplierDetailModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MySupplierListActivity.this, MySupplierDetailActivity.class);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);

            }
        });
    }

    private void loadData() {
        // WeakHandlerCallback holds the activity weakly; if it has been collected, the reply is
        // dropped and reported as unhandled.
        Handler handler = new Handler(new WeakHandlerCallback<MySupplierListActivity>(this) {
            @SuppressWarnings("unchecked")
            @Override
            public boolean handleMessage(Message msg) {
                MySupplierListActivity activity = mContext.get();
                if (activity == null) {
                    return false;
                }
                try {
                    AjaxInfo entity = (AjaxInfo) msg.obj;
                    if (entity.IsSuccess) {


                        activity.beanList = JSONObject.parseArray(entity.SrcReturnValue,
                                SupplierDetailModel.class);
                        activity.searchPresent.setSourceData(activity.beanList);
                        // With no search text the whole list is shown; otherwise afterTextChanged
                        // runs the search again over the new source data, so the current filter
                        // survives a reload.
                        if (TextUtil.isEmpty(activity.searchMsg.getText().toString())) {
                            activity.mAdapter.changeDataList((ArrayList) activity.beanList);
                        } else {
                            activity.afterTextChanged(activity.searchMsg.getText());
                        }
                    } else {

                        DialogJst.showError(activity, entity.ErrorMsg, 3);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(activity, ex, 4);
                } finally {

                    // Runs after success, failure or exception, so a refresh-triggered load always
                    // closes the pull header and clears the flag.
                    if (activity.isRefreshing) {
                        activity.mRefresh_view.refreshFinish(0);
                        activity.isRefreshing = false;
                    }

                }
                return true;
            }
        });
        List<Object> parametList = new LinkedList<Object>();

        WMSHttpUtil.postObject(
                "/mobile/service/drp/drp.aspx",
                "GetSuppliers", parametList, this, handler);
    }

    /**
     * *******************************上拉下拉*************************
     */

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefreshing = true;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // There is nothing further to page in, so the load-more gesture is closed at once.
        mRefresh_view.loadmoreFinish(0);
    }

    /**
     * *********************** EventBus ***************************
     */

    @Override
    public void eventResult(EventBusMsgModel data) {
        // Type 100 carries a ready-made list that replaces what the adapter shows; other message
        // types go to the base class.
        if (data.getType() == 100) {
            mAdapter.changeDataList((ArrayList) data.getMsg());
        } else {
            super.eventResult(data);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from a child page reloads here; other result codes leave the
        // list as it is until onResume.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onResume after onCreate as well, so opening the page starts this load in
        // addition to the one in onCreate, and returning from the detail page always reloads.
        loadData();
    }


}
