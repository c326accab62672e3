/*
 * Base screen for a paged, pull-to-refresh list. onCreate asks the subclass for its layout, views,
 * endpoint, request model, events and adapter, then fetches the first page. loadListData replaces
 * the adapter contents and loadMoreListData appends to them; both post through
 * ClientDataApiManager using the URL and method fields and the subclass's parameter list. The
 * model returned by getRequestModel holds the paging state: each successful response advances its
 * page_index, and a pull-to-refresh rebuilds it through initRequestModel before reloading. A page
 * shorter than page_size tells the adapter there is nothing more to load.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.manager.ClientDataApiManager;
import com.tortarel.JustErp.app.mobile.crm.model.BaseListResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.BaseListRequestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.List;

/**
 * 需要展示recyclerView列表的页面的基类
 */
public abstract class BaseRecyclerListActivity<T extends BaseListResultModel> extends MobileBaseActivity {
    private RecyclerView recyclerView;
    /**
     * Public so subclass callbacks can stop the refresh spinner. It is assigned in
     * initRecyclerView, so it is null before that step of onCreate.
     */
    public SwipeRefreshLayout refreshLayout;
    protected static final int pageSize = 20;//分页大小
    /**
     * Filled by initRequestUrlAndMethod; every request built here copies these values into
     * afterUrl and method.
     */
    protected String REQUEST_URL = "";
    protected String REQUEST_METHOD = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());

        initView();
        // These two steps must come before the loadListData call at the end, which reads
        // REQUEST_URL, REQUEST_METHOD and getRequestModel().
        initRequestUrlAndMethod();
        initRequestModel();
        initEvent();
        initRecyclerView();
        initData();

        // The first page is requested only after the adapter is bound, so the callback has a bound
        // adapter to fill.
        loadListData();
    }

    /**
     * 初始化界面组件
     */
    abstract void initView();

    /**
     * 初始化入口
     *
     * @return 子类布局id
     */
    abstract int getContentViewId();

    /**
     * 初始化事件
     */
    abstract void initEvent();

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 1.设置布局管理器,指定是LinearLayout还是GridLayout，这里默认线性
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BaseQuickAdapter adapter = getAdapter();
        // With no adapter, nothing is bound and no refresh, click or load-more listener is
        // installed.
        if (adapter != null) {
            adapter.bindToRecyclerView(recyclerView);

            initRecyclerViewEvent();
        }
    }

    /**
     * recyclerView事件
     */
    public void initRecyclerViewEvent() {
        // A refresh rebuilds the request model first, so paging restarts from whatever page the
        // subclass's initRequestModel sets, and then the whole list is reloaded.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initRequestModel();
                loadListData();
            }
        });

        getAdapter().setOnItemClickListener(getOnItemClickListener());

        // Called by the adapter when the end of the list is reached; the loadMoreEnd,
        // loadMoreComplete and loadMoreFail calls below report each outcome back to it.
        getAdapter().setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreListData();
            }
        });
    }

    /**
     * 加载页面参数数据
     */
    abstract void initData();

    /**
     * 获取适配器
     *
     * @return 适配器
     */
    abstract BaseQuickAdapter getAdapter();

    /**
     * 每一个item的点击事件
     *
     * @return 返回参数
     */
    abstract BaseQuickAdapter.OnItemClickListener getOnItemClickListener();

    /**
     * 加载请求的url和method
     */
    abstract void initRequestUrlAndMethod();

    /**
     * 加载请求的model(有多个请求接口时根据标记判断赋值即可)方便分页请求
     */
    abstract void initRequestModel();

    /**
     * 返回请求的model
     *
     * @return 请求的model
     */
    abstract BaseListRequestModel getRequestModel();

    /**
     * 返回请求的参数
     *
     * @return 请求的参数
     */
    abstract List getParamList();

    /**
     * 返回请求的结果model的class
     *
     * @return 请求结果的model类
     */
    abstract Class getClsz();

    /**
     * 加载数据
     */
    public void loadListData() {
        // The anonymous parameter defers to getParamList when the manager asks for params, so it
        // reflects the request model as it is at that moment.
        BasePostParameter parameter = new BasePostParameter() {
            @Override
            public List getParamsList() {
                return getParamList();
            }
        };
        parameter.afterUrl = REQUEST_URL;
        parameter.method = REQUEST_METHOD;
        // Captured here so that the callback advances the model this request was built from, even
        // if a refresh has since replaced it.
        BaseListRequestModel baseListRequestModel = getRequestModel();

        ClientDataApiManager.loadListData(this, parameter, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String list, String attachments) {
                // The response arrives as a JSON string and is parsed into the class from getClsz,
                // which must be a BaseListResultModel.
                BaseListResultModel data = (BaseListResultModel) JSONObject.parseObject(list, getClsz());
                refreshLayout.setRefreshing(false);
                // With page_size 20, a page of 12 rows ends paging through loadMoreEnd, while a
                // page of 20 rows leaves more loading possible through loadMoreComplete.
                if (data.getDataList().size() < baseListRequestModel.page_size) {
                    getAdapter().loadMoreEnd();
                } else {
                    getAdapter().loadMoreComplete();
                }
                // An empty first page still replaces the old rows, so stale data does not remain,
                // and view_empty is shown in their place.
                if (data.getDataList().size() == 0) {
                    getAdapter().setDataList(data.getDataList());
                    getAdapter().setEmptyView(R.layout.view_empty);
                } else {
                    getAdapter().setDataList(data.getDataList());
                }
                // After page 1 is shown, page_index becomes 2, so the next load-more asks for the
                // second page.
                baseListRequestModel.page_index++;
            }

            @Override
            public void onFailure(int error_code, String error_msg) {
                // On failure the message is shown and the spinner stops; the old rows and
                // page_index stay as they were.
                showToast(error_msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 加载更多
     */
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

        ClientDataApiManager.loadListData(this, parameter, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String list, String attachments) {
                BaseListResultModel data = (BaseListResultModel) JSONObject.parseObject(list, getClsz());
                // Appends rather than replaces, so earlier pages stay visible.
                getAdapter().addData(data.getDataList());
                if (data.getDataList().size() < baseListRequestModel.page_size) {
                    getAdapter().loadMoreEnd();
                } else {
                    getAdapter().loadMoreComplete();
                }
                baseListRequestModel.page_index++;
            }

            @Override
            public void onFailure(int error_code, String error_msg) {
                showToast(error_msg);
                // page_index is left unchanged, so a retry asks for the same page again.
                getAdapter().loadMoreFail();
            }
        });
    }
}
