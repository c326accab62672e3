/*
 * Lists the SKUs that share one i_id, paged through the GetSkuList service and shown in a
 * pull-to-refresh RecyclerView. onCreate runs initView, which configures the refresh layout, then
 * initData, which reads the "from" and "i_id" extras, wires the adapter callbacks and loads page
 * 1. Refresh resets mPageNo to 1 and load-more increments it; each then calls loadData, which
 * posts the JSON from getParam. ReqCallbackAction either replaces or extends mData, turns
 * load-more on only after a full page, and on failure sets mPageNo back to match the rows already
 * held.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.photosearch.JumpUtils;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.SimilarIIdSkuListAdapter;
import com.tortarel.JustErp.app.wms.model.SkuListRequestBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 同款商品列表
 */
public class SimilarIIdListActivity extends ErpBaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Used three ways: as the requested page size, as the row count that marks a full page, and as
     * the divisor when the page number is rebuilt from mData's size.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Holds every page loaded so far. A page-1 success clears it, later pages append to it, and
     * the adapter receives the whole list each time.
     */
    private List<SkuItemBean> mData = new ArrayList<>();

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private TextView mIIdTV;
    private View mErrorView;

    /**
     * Replaced in initData by the "i_id" extra, which can be null if absent. getParam then sends
     * an empty string, because TextUtils.isEmpty treats null as empty.
     */
    private String mIId = "";
    /**
     * One-based page index sent as PageIndex; it changes before each request is made.
     */
    private int mPageNo = 1;

    private String mSourceFrom = "";//为空时选中SKU后跳转到SKU资料，否则将选中的SKU返回给调用方

    private SimilarIIdSkuListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_iid_sku_list_layout);
        initView();
        initData();
    }

    private void initView() {
        TextView header = findViewById(R.id.top_title);
        header.setText("同款商品列表");

        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimilarIIdListActivity.this.finish();
            }
        });

        mIIdTV = findViewById(R.id.iid_tv);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getApplicationContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getApplicationContext()));
        mRefreshLayout.setEnableRefresh(true);
        // Load-more stays off until a response returns a full page.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        mErrorView = findViewById(R.id.layout_empty);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    private void initData() {
        // Read before the adapter callbacks are set, because onSkuItemSelected decides between its
        // two paths from this value.
        mSourceFrom = getIntent().getStringExtra("from");
        mAdapter = new SimilarIIdSkuListAdapter(getApplicationContext());
        mAdapter.setOnSkuItemActionListener(new SimilarIIdSkuListAdapter.OnSkuItemActionListener() {
            @Override
            public void onImageClick(SkuItemBean skuItemBean) {     //图片预览
                Intent skuImageintent = new Intent();
                Bundle mBundle = new Bundle();
                // The big picture URL travels under the "imgurl" key; the zoom animation is
                // applied right after the viewer starts.
                mBundle.putString("imgurl", skuItemBean.pic_big);
                skuImageintent.setClass(SimilarIIdListActivity.this, ShowImageActivity.class);
                skuImageintent.putExtras(mBundle);
                SimilarIIdListActivity.this.startActivity(skuImageintent);
                overridePendingTransition(com.tortarel.JustErp.lib.logic.R.anim.zoom_enter, com.tortarel.JustErp.lib.logic.R.anim.zoom_exit);
            }

            @Override
            public void onSkuItemSelected(SkuItemBean skuItemBean) {
                // With no "from" extra, the SKU opens through the router at /mobile/skulist.
                // Otherwise its sku_id goes back to the caller as RESULT_OK and this screen
                // closes.
                if (StringUtil.isEmpty(mSourceFrom)) {
                    //跳转到SKU资料模块
                    Bundle bundle = new Bundle();
                    bundle.putString("skuid", skuItemBean.sku_id);
                    RouterUtil.startActivity(SimilarIIdListActivity.this, "/mobile/skulist", bundle);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("skuid", skuItemBean.sku_id);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }

            @Override
            public void onImageEdit(SkuItemBean skuItemBean) {
                JumpUtils.jump2SkuImageManager(SimilarIIdListActivity.this, skuItemBean);
            }

        });

        mIId = getIntent().getStringExtra("i_id");
        // The i_id is formatted into the iid_txt string resource.
        mIIdTV.setText(String.format(getString(R.string.iid_txt), mIId));
        mRecyclerView.setAdapter(mAdapter);

        // mPageNo is still 1 at this point, so the first request fetches page 1.
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // mData is not cleared here; the page-1 branch in onSuccess replaces it once the response
        // arrives.
        mPageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Incremented before the request is sent; onFailure and the parse-error path bring it back
        // down.
        mPageNo++;
        loadData();
    }

    private void loadData() {
        // The service takes a one-element argument list holding the request JSON string.
        List<Object> list = new ArrayList<>();
        list.add(getParam());
        JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "GetSkuList", list, new ReqCallbackAction());
    }

    public String getParam() {
        String result = "";
        // Returns an empty string when there is no i_id, so the request is sent with no filter
        // fields.
        if (!TextUtils.isEmpty(mIId)) {
            SkuListRequestBean requestBean = new SkuListRequestBean();
            requestBean.i_id = mIId;
            requestBean.PageIndex = mPageNo;
            requestBean.PageSize = PAGE_SIZE;
            requestBean.show_bin = true;
            // Serialises i_id, PageIndex, PageSize and show_bin (always true) through fastjson.
            result = JSONObject.toJSON(requestBean).toString();
        }
        return result;
    }

    public class ReqCallbackAction extends RequestCallBack {
        @Override
        public void onSuccess(Object data, String result) {
            // The loading dialog and both refresh animations are stopped before parsing, so they
            // end even when parsing throws.
            DialogJst.stopLoading();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            try {
                // Parses the payload as a JSON array, then re-serialises it so it can be read back
                // as a list of SkuItemBean.
                String json = JSON.parseArray(data.toString()).toString();
                List<SkuItemBean> originData = JSON.parseArray(json, SkuItemBean.class);

                // A page shorter than PAGE_SIZE is treated as the last page. For example, 50 rows
                // turn load-more on and 49 turn it off.
                if (originData == null || originData.isEmpty() || originData.size() < PAGE_SIZE) {
                    mRefreshLayout.setEnableLoadMore(false);
                } else {
                    mRefreshLayout.setEnableLoadMore(true);
                }

                // Page 1 replaces the held rows and later pages append to them.
                if (mPageNo == 1) {//第一次加载
                    mData.clear();
                    mData.addAll(originData);
                } else if (mPageNo > 1) {//加载更多
                    mData.addAll(originData);
                }

                // When nothing has accumulated, the empty view is shown over the emptied list.
                if (mData == null || mData.isEmpty()) {
                    showToast("未查到相关数据");
                    mErrorView.setVisibility(View.VISIBLE);
                    mAdapter.refreshData(mData);
                    return;
                }
                // The empty view is hidden whenever rows exist, including after an earlier empty
                // result.
                mErrorView.setVisibility(View.GONE);
                mAdapter.refreshData(mData);
            } catch (Throwable e) {
                // Parse errors show an error and go back to the number of pages held in the list,
                // so the same page is requested again.
                e.printStackTrace();
                // With no rows held, the division gives 0, so Math.max keeps the page at 1.
                mPageNo = Math.max(1, (mData.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                showToast("返回信息解析失败");
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            // The server message is shown as given; the loading dialog and both refresh animations
            // end before the page number is rebuilt.
            DialogJst.stopLoading();
            showToast(msg);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            // The page number goes back to the pages held in the list so that the next load more
            // asks for the same page again. For example, a failure on page 3 returns mPageNo to 2.
            // It is at least 1, and a failed refresh keeps the pages still shown.
            mPageNo = Math.max(1, (mData.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        }
    }

}
