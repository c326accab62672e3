/*
 * Loads the company's distributors in one request and shows them in a pull-to-refresh list that
 * the search box filters locally. loadData posts the request and handles the reply in a handler
 * that holds the activity weakly. On success, the parsed list becomes the search presenter's
 * source data; it is shown directly, or run through the filter again if a search term is present.
 * Filter results arrive through eventResult as TYPE_FILTER events and replace the adapter's data.
 * A pull refresh runs loadData again, and the reply ends the refresh indicator.
 */
package com.tortarel.JustErp.app.mobile.page.distributors;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.distributors.presenters.SearchPresent;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.DistributorsListAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.bean.DistributorsBean;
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
 * 我的分销商：列出本公司的分销商（/mobile/service/drp/drp.aspx GetDistributors），
 * 可按名称在本地筛选（输入框 search_keywords_text）。
 */
public class DistributorsListActivity extends AbsDistributorsSearchActivity<DistributorsBean> implements
        PullToRefreshLayout.OnRefreshListener {
    private ListView mListView;
    private DistributorsListAdapter mAdapter;
    private PullToRefreshLayout mRefresh_view;
    /**
     * Set only by a pull refresh, so the first load never calls refreshFinish.
     */
    private boolean isRefreshing;
    /**
     * The last full server list, kept as the unfiltered source for searching.
     */
    private List<DistributorsBean> beanList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributors_list);
        initComponse();
        initPresenters();
        loadData();
    }

    private void initComponse() {
        initTitleLayout("我的分销商");
        mListView = (ListView) findViewById(R.id.listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mAdapter = new DistributorsListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(findViewById(R.id.layout_empty));
    }

    private void loadData() {
        // The callback reaches the activity through a weak reference, so a reply arriving after
        // the page is gone is dropped and false is returned.
        Handler handler = new Handler(new WeakHandlerCallback<DistributorsListActivity>(this) {
            @Override
            public boolean handleMessage(Message msg) {
                DistributorsListActivity activity = mContext.get();
                if (activity == null) {
                    return false;
                }
                try {
                    AjaxInfo entity = (AjaxInfo) msg.obj;
                    if (entity.IsSuccess) {
                        // The return value is parsed as a JSON array of DistributorsBean; text
                        // that does not parse throws and is handled by the catch.
                        activity.beanList = JSONObject.parseArray(entity.SrcReturnValue, DistributorsBean.class);
                        activity.searchPresent.setSourceData(activity.beanList);
                        if (TextUtil.isEmpty(activity.searchMsg.getText().toString())) {
                            // With an empty search box, the full list is shown unfiltered.
                            activity.mAdapter.changeDataList((ArrayList<DistributorsBean>) activity.beanList);
                        } else {
                            // 重新加载后保留当前的筛选条件
                            activity.afterTextChanged(activity.searchMsg.getText());
                        }
                    } else {
                        // A server-side failure shows its error message, and the list keeps its
                        // previous contents.
                        DialogJst.showError(activity, entity.ErrorMsg, 3);
                    }
                } catch (Exception ex) {
                    // Parse errors and other exceptions are shown in a dialog instead of crashing
                    // the page.
                    DialogJst.showError(activity, ex, 4);
                } finally {
                    // Placed in finally so the pull indicator stops whether the load succeeded,
                    // failed or threw; it reports SUCCEED in every case.
                    if (activity.isRefreshing) {
                        activity.mRefresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                        activity.isRefreshing = false;
                    }
                }
                return true;
            }
        });
        // GetDistributors takes no arguments, so the parameter list is empty.
        List<Object> params = new LinkedList<Object>();
        WMSHttpUtil.postObject("/mobile/service/drp/drp.aspx", "GetDistributors", params, this, handler);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Set before the request so the reply handler knows it must close the refresh indicator.
        isRefreshing = true;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 一次返回全部分销商，没有分页
        mRefresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void eventResult(EventBusMsgModel data) {
        // 筛选结果替换列表显示的数据
        if (data.getType() == SearchPresent.TYPE_FILTER) {
            mAdapter.changeDataList((ArrayList<DistributorsBean>) data.getMsg());
        } else {
            // Event types other than the filter result go to the base class.
            super.eventResult(data);
        }
    }
}
