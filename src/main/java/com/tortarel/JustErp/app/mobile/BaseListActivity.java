/*
 * Base screen for a paged, pull-to-refresh list backed by one server call. onCreate sets the
 * layout, wires the list, refresh layout, empty view and footer, then calls the subclass hooks in
 * a fixed order (initCompose, initRequestParams, initRequestUrl) before the first load. Each load
 * posts getParamsList() to BASE_URL and METHOD through WMSHttpUtil, and the reply is turned into
 * items by doHandleDataResult and merged into beanList, which feeds the adapter. pageIndex is the
 * shared paging state: a refresh resets it to 1 and replaces the list, load-more raises it and
 * appends, and a failed or empty later page lowers it again. A page shorter than pageSize shows
 * the footer and turns off load-more until the next refresh.
 */
package com.tortarel.JustErp.app.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类，和网络请求相关
 */
public abstract class BaseListActivity<T> extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener {

    protected ListView mListView;
    protected MBaseAdapter mAdapter;

    /**
     * onCreate calls initRequestUrl before the first loadDate, so values set there are used by
     * every request, including refresh and load-more.
     */
    protected String BASE_URL = "";//接口
    protected String METHOD = ""; //方法

    /**
     * Holds every item loaded since the last refresh; this same list object is handed to the
     * adapter through changeData.
     */
    protected ArrayList<T> beanList = new ArrayList<>();

    protected String mTitle = "";


    private View mEmptyView;
    private View footView;

    private PullToRefreshLayout mRefresh_view;

    /**
     * A value of 1 makes a reply replace beanList; any other value makes it append.
     */
    public int pageIndex = 1;
    public int pageSize = 25;

    /**
     * When false, the empty view stays hidden even when the first page fails or comes back empty.
     */
    public boolean needShowEmptyView = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        int mContentView = setMContentView();
        setContentView(mContentView);
        //初始化组件
        commonInit();

        // Runs after commonInit, so mListView and mAdapter already exist; initRequestParams must
        // run before getParamsList builds the first request.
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
    public void commonInit() {

        mListView = (ListView) findViewById(R.id.listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mEmptyView = findViewById(R.id.layout_empty);
        footView = getLayoutInflater().inflate(R.layout.layout_footview, null);
        // Header and footer are added before setAdapter, which older ListView versions require for
        // header and footer views.
        addHeaderView();
        mListView.addFooterView(footView);
        footView.setVisibility(View.INVISIBLE);

        // initAdapter may return null; then no adapter is set and every later changeData call is
        // skipped.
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
     * 初始化请求参数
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
    public abstract ArrayList<T> doHandleDataResult(JSONObject jsonObject);


    /**
     * 请求网络数据
     *
     * @param ls 参数
     */
    public void loadDate(List<Object> ls) {
        // With a null list no request is sent, and no refresh or load-more indicator is finished
        // here.
        if (ls == null) {
            return;
        }

        // The anonymous Handler is bound to the looper of the thread that calls loadDate, and the
        // reply is handled there.
        WMSHttpUtil.postObject(BASE_URL, METHOD, ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    // On a server-side failure the first page shows the empty view and ends the
                    // refresh; a later page ends load-more and undoes the increment from
                    // onLoadMore, so with pageIndex 3 failing it drops back to 2 and the next
                    // load-more asks for 3 again.
                    if (!info.IsSuccess) {
                        DialogJst.showError(BaseListActivity.this, info.ErrorMsg, 3);
                        if (pageIndex == 1) {
                            showEmptyView();
                            mRefresh_view.refreshFinish(0);
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            pageIndex--;
                        }
                        return;
                    }
                    // A reply object that is not a JSONObject throws here and is handled by the
                    // catch below.
                    JSONObject resultJson = (JSONObject) info.Obj;
                    ArrayList<T> resultList = doHandleDataResult(resultJson);
                    //更新数据
                    notyfiDataChanged(resultList);

                } catch (Exception e) {
                    // Errors from the cast, doHandleDataResult or the update are shown; the
                    // indicator is finished unless isUnused returns true.
                    DialogJst.showError(BaseListActivity.this, e, 4);
                    if (mRefresh_view.isUnused()) {
                        return;
                    }
                    if (pageIndex == 1) {
                        mRefresh_view.refreshFinish(0);
                    } else {
                        mRefresh_view.loadmoreFinish(0);
                    }
                }
            }
        });

    }

    /**
     * 更新数据
     *
     * @param resultList 结果集
     */
    private void notyfiDataChanged(ArrayList<T> resultList) {
        // First page: hide the footer, clear old rows and end the refresh; an empty reply pushes
        // the cleared list to the adapter so old rows disappear.
        if (pageIndex == 1) {

            if (this.footView != null && this.footView.getVisibility() == View.VISIBLE) {
                this.footView.setVisibility(View.INVISIBLE);
            }
            beanList.clear();
            mRefresh_view.refreshFinish(0);
            if (resultList == null || resultList.isEmpty()) {
                showEmptyView();
                showToast("未找到相关数据");
                if (mAdapter != null) {
                    mAdapter.changeData(beanList);
                }
                return;
            }
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            // Later page: an empty reply lowers pageIndex so it again names the last page that had
            // data.
            mRefresh_view.loadmoreFinish(0);
            if (resultList == null || resultList.isEmpty()) {
                showToast("已经没有更多数据");
                pageIndex--;
                return;
            }
        }
        // A page of fewer than pageSize items ends paging: the footer is shown and load-more is
        // disabled. For example, with pageSize 25, a page of 10 items ends paging.
        if (resultList.size() < pageSize) {
            setEndLoad();
        }
        // Rows are appended only after the short-page check, so the last short page is still
        // shown.
        beanList.addAll(resultList);
        if (mAdapter != null) {
            mAdapter.changeData(beanList);
        }
    }

    /**
     * 没有相关数据时，显示空视图
     */
    private void showEmptyView() {
        if (needShowEmptyView) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 结束查询，显示 footview
     */
    private void setEndLoad() {
        // Load-more stays off until onRefresh turns it back on.
        footView.setVisibility(View.VISIBLE);
        mRefresh_view.setCanLoadMore(false);
    }

    /**
     * 下拉刷新
     *
     * @param pullToRefreshLayout 刷新动作的view
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Refresh undoes setEndLoad, restarts at page 1 and rebuilds the parameters before
        // loading.
        footView.setVisibility(View.INVISIBLE);
        mRefresh_view.setCanLoadMore(true);
        pageIndex = 1;
        initRequestParams();
        loadDate(getParamsList());
    }

    /**
     * 上拉加载更多
     *
     * @param pullToRefreshLayout 刷新动作的view
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page number is raised before the request; the reply handlers lower it again on
        // failure or an empty page.
        pageIndex++;
        loadDate(getParamsList());
    }

    public abstract MBaseAdapter initAdapter();

    /**
     * Empty by default; called in commonInit before the footer and adapter are attached.
     */
    protected void addHeaderView() {

    }
}
