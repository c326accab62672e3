/*
 * Shows a pull-to-refresh list of SKUs for the company id passed as the "co_id" extra, and hands
 * the tapped row's sku_id back to the caller as an OK result. onCreate builds the views, then
 * initData sets up the adapter and requests page 1. onRefresh and onLoadMore set mPageNo before
 * calling loadData. The request callback reads mPageNo to decide whether to replace or append the
 * rows in mData, turns load-more on only after a full page, and refills the adapter from mData.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnoto.view.NormalItemDecoration;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.topack.model.ScmSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表，点击条目返回所选的 sku_id
 */
public class ErpScmSkuListActivity extends ErpBaseActivity implements OnRefreshLoadMoreListener {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private RelativeLayout mEmptyView;

    /**
     * Rows asked for per request; a reply shorter than this is taken as the last page.
     */
    public static final int PAGE_SIZE = 50;
    /**
     * 1-based page of the latest request; the callbacks read it after the reply arrives, so it
     * must be set before loadData runs.
     */
    private int mPageNo = 1;
    private String mCoId;

    private BaseRecyclerAdapter<ScmSkuInfo> mAdapter;
    /**
     * Every row loaded so far across pages; the adapter is refilled from this list after each
     * parsed reply.
     */
    private List<ScmSkuInfo> mData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scm_skulist_layout);
        initView();
        initData();
    }

    private void initView() {
        setTitle("商品列表");
        mRefreshLayout = findViewById(R.id.swipeLayout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mEmptyView = findViewById(R.id.view_empty);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRefreshLayout.setEnableRefresh(true);
        // Load-more stays off until a full page has arrived, so the first reply decides whether
        // paging is offered.
        mRefreshLayout.setEnableLoadMore(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new NormalItemDecoration(getResources().getColor(R.color.gray_back)));
    }

    private void initData() {
        // Read once here, before the first loadData, because every request sends it as co_id.
        mCoId = getIntent().getStringExtra("co_id");

        mAdapter = new BaseRecyclerAdapter<ScmSkuInfo>(this, R.layout.adapter_scm_sku_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, final ScmSkuInfo item) {
                ImageView iv = holder.getView(R.id.sku_image_iv);
                ImageLoaderManager.loadImage(ErpScmSkuListActivity.this, item.pic, iv);

                holder.setText(R.id.sku_name, item.name);
                holder.setText(R.id.sku_iid, item.i_id);
                holder.setText(R.id.sku_id, item.sku_id);
                holder.setText(R.id.sku_style, item.properties_value);
                holder.setText(R.id.sku_price, String.valueOf(item.sale_price));

                // Tapping a row's mask view closes this screen with RESULT_OK and that row's
                // sku_id in the "sku_id" extra.
                holder.setOnClickListener(R.id.mask_iv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("sku_id", item.sku_id);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // Starting at page 1 makes the callback replace mData rather than append to it.
        mPageNo = 1;
        loadData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Going back to page 1 makes the reply clear the held rows instead of adding to them.
        mPageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Raised before the request so the callback knows which page it is handling; both failure
        // paths step it back.
        ++mPageNo;
        loadData();
    }

    private void loadData() {
        List<Object> param = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("mode", "scm");
        data.put("co_id", mCoId);
        data.put("PageIndex", mPageNo);
        data.put("PageSize", PAGE_SIZE);
        // The whole request body is sent as a single JSON string inside the parameter list.
        param.add(data.toJSONString());

        JustRequestUtil.post(ErpScmSkuListActivity.this, "/mobile/service/sku/sku.aspx", "GetScmModeSkuList", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                try {
                    List<ScmSkuInfo> list = JSON.parseArray(response.toString(), ScmSkuInfo.class);
                    // Page 1 replaces the held rows; any later page is appended after them.
                    if (mPageNo == 1) {
                        mData.clear();
                        mData.addAll(list);
                    } else if (mPageNo > 1) {
                        mData.addAll(list);
                    }
                    // A short page ends paging: with PAGE_SIZE 50, a reply of 30 rows turns
                    // load-more off, while exactly 50 leaves it on for the next page.
                    if (null == list || list.isEmpty() || list.size() < PAGE_SIZE) {
                        mRefreshLayout.setEnableLoadMore(false);
                    } else {
                        mRefreshLayout.setEnableLoadMore(true);
                    }
                    // The adapter always gets the full accumulated list, not just the newest page.
                    mAdapter.clearAndAddList(mData);
                    showErrorView();
                    DialogJst.stopLoading();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // When the reply cannot be parsed, the page goes back one step, never below 1,
                    // so the next load-more asks for the same page again.
                    --mPageNo;
                    if (mPageNo <= 0) mPageNo = 1;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                DialogJst.showError(ErpScmSkuListActivity.this, msg, 2);

                // Undo the page step, so a failed load-more retries the same page and a failed
                // refresh goes back to the last page already shown.
                if (mPageNo > 1) {
                    --mPageNo;
                } else {
                    // Here mPageNo becomes the count of pages already held, rounded up: 120 rows
                    // gives (120 + 49) / 50 = 3, and no rows gives 1.
                    mPageNo = Math.max(1, (mData.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                }
            }
        });
    }

    /**
     * Shows the empty view and a toast when no rows are held after a reply, and hides the empty
     * view otherwise.
     */
    private void showErrorView() {
        if (null == mData || mData.isEmpty()) {
            showToast("未查到相关数据");
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
