/*
 * Template for paged report lists. onCreate runs the subclass hooks in a fixed order (layout,
 * common views, initCompose, initRequestParams, initRequestUrl), then loads the first page.
 * loadDate posts the subclass's parameters to BASE_URL/METHOD through WMSHttpUtil, and the handler
 * feeds the reply through doHandleDataResult into notifyDataChanged, which replaces beanList on
 * page 1 and appends on later pages. mRequestBaseBean.PageIndex is the shared state: it picks the
 * page asked for and whether the refresh or the load-more spinner is ended. onRefresh and
 * onLoadMore set it before each request, and a failed or empty later page steps it back.
 */
package com.tortarel.JustErp.app.mobile.page.report;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表列表页的基类：下拉刷新、上拉分页，按 BASE_URL / METHOD 请求，分页信息放在 mRequestBaseBean
 * （PageIndex / PageSize）中。子类提供布局、适配器、请求参数和结果解析。
 */
public abstract class ListBaseActivity<T> extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener {

    protected ListView mListView;
    /**
     * May stay null when initAdapter returns null; each use below checks for that.
     */
    protected MBaseAdapter mAdapter;

    /**
     * Empty until initRequestUrl sets them; while BASE_URL is empty, loadDate sends nothing.
     */
    protected String BASE_URL = "";//接口
    protected String METHOD = ""; //方法

    /**
     * Rows of all pages loaded so far; the adapter gets the whole list after each change.
     */
    protected ArrayList<T> beanList = new ArrayList<>();

    protected String mTitle = "";

    /** 请求条件，含分页信息 */
    protected RequestBaseBean mRequestBaseBean;

    private View mEmptyView;
    private View footView;

    private PullToRefreshLayout mRefresh_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(setMContentView());
        //初始化组件
        commonInit();

        // initCompose runs after commonInit, so mListView and mAdapter already exist. If
        // initRequestParams leaves mRequestBaseBean null, paging is off: getPageIndex reports 1
        // and onLoadMore only ends its spinner.
        initCompose();
        //初始化请求参数
        initRequestParams();
        //初始化请求地址
        initRequestUrl();
        //加载数据
        loadDate(getParamsList());
    }

    /**
     * @return 布局id
     */
    public abstract int setMContentView();

    /**
     * 常见组件初始化
     */
    protected void commonInit() {
        mListView = (ListView) findViewById(R.id.listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mEmptyView = findViewById(R.id.layout_empty);
        // Inflated with no parent and added only as the list footer. It stays hidden until
        // setEndLoad shows it as the end-of-list marker.
        footView = getLayoutInflater().inflate(R.layout.layout_footview, null);
        // 头部、底部要在 setAdapter 之前加入
        addHeaderView();
        mListView.addFooterView(footView);
        footView.setVisibility(View.INVISIBLE);

        mAdapter = initAdapter();
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * 特定组件初始化
     */
    public abstract void initCompose();

    /**
     * 初始化请求参数（mRequestBaseBean）
     */
    public abstract void initRequestParams();

    /**
     * 初始化请求地址
     */
    public abstract void initRequestUrl();

    /**
     * 请求参数
     */
    public abstract List getParamsList();

    /**
     * 处理返回值
     */
    public abstract ArrayList doHandleDataResult(JSONObject result);

    public abstract MBaseAdapter initAdapter();

    protected void addHeaderView() {
    }

    private int getPageIndex() {
        // With no request bean every load counts as page 1, so results always replace the list.
        return mRequestBaseBean == null ? 1 : mRequestBaseBean.PageIndex;
    }

    /**
     * 请求网络数据
     *
     * @param ls 参数
     */
    public void loadDate(List ls) {
        // 没有参数（或没有接口）时不发请求，只结束刷新动作
        if (ls == null || BASE_URL == null || BASE_URL.length() == 0) {
            finishLoading();
            return;
        }
        WMSHttpUtil.postObject(BASE_URL, METHOD, ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (!info.IsSuccess) {
                        DialogJst.showError(ListBaseActivity.this, info.ErrorMsg, 3);
                        // ends the refresh or the load-more of the page that failed, before its index is stepped back
                        finishLoading();
                        // A failed first page shows the empty view but leaves the rows already in
                        // beanList in place.
                        if (getPageIndex() == 1) {
                            showEmptyView();
                        } else if (mRequestBaseBean != null) {
                            // 下一页失败时退回页码，下次上拉仍请求同一页
                            mRequestBaseBean.PageIndex--;
                        }
                        return;
                    }
                    JSONObject resultJson = (JSONObject) info.Obj;
                    ArrayList<T> resultList = doHandleDataResult(resultJson);
                    notifyDataChanged(resultList);
                } catch (Exception e) {
                    DialogJst.showError(ListBaseActivity.this, e, 4);
                    finishLoading();
                }
            }
        });
    }

    private void finishLoading() {
        if (getPageIndex() == 1) {
            mRefresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
        } else {
            mRefresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    /**
     * 更新数据：第一页替换列表，之后的页追加
     */
    private void notifyDataChanged(ArrayList<T> resultList) {
        if (getPageIndex() == 1) {
            // Page 1 starts from a cleared list and a hidden footer, so a refresh never mixes old
            // and new rows.
            footView.setVisibility(View.INVISIBLE);
            beanList.clear();
            mRefresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            if (resultList == null || resultList.isEmpty()) {
                showEmptyView();
                showToast("未找到相关数据");
                if (mAdapter != null) {
                    // The adapter is given the cleared list so the old rows disappear.
                    mAdapter.changeData(beanList);
                }
                return;
            }
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRefresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            if (resultList == null || resultList.isEmpty()) {
                showToast("已经没有更多数据");
                // An empty later page steps the index back: if page 3 comes back empty, PageIndex
                // returns to 2 and a later pull-up asks for page 3 again. The footer is not shown
                // in this case.
                mRequestBaseBean.PageIndex--;
                return;
            }
        }
        // 不足一页说明已到最后一页
        if (mRequestBaseBean != null && resultList.size() < mRequestBaseBean.PageSize) {
            setEndLoad();
        }
        beanList.addAll(resultList);
        if (mAdapter != null) {
            mAdapter.changeData(beanList);
        }
    }

    /**
     * 没有相关数据时，显示空视图
     */
    private void showEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 结束查询，显示 footview
     */
    private void setEndLoad() {
        footView.setVisibility(View.VISIBLE);
        // Load-more stays off until onRefresh turns it back on.
        mRefresh_view.setCanLoadMore(false);
    }

    /**
     * 下拉刷新：从第一页重新请求
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The end-of-list state is cleared before page 1 is asked for again.
        footView.setVisibility(View.INVISIBLE);
        mRefresh_view.setCanLoadMore(true);
        if (mRequestBaseBean != null) {
            mRequestBaseBean.PageIndex = 1;
        }
        loadDate(getParamsList());
    }

    /**
     * 上拉加载下一页
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (mRequestBaseBean == null) {
            mRefresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            return;
        }
        // Advanced before the request, so parameters built from mRequestBaseBean carry the new
        // page and finishLoading ends the load-more spinner rather than the refresh.
        mRequestBaseBean.PageIndex++;
        loadDate(getParamsList());
    }
}
