/*
 * Shows a paged list of SKUs for a fixed set of sku ids, ranked by photo-search similarity, and
 * either opens the tapped item or hands its sku id back to the caller. initData lifts the sku ids
 * out of the "condition" extra and starts the first page. loadData sends each page request, and
 * ReqCallbackAction answers it: it overlays similarity and image data from the PhotoSearchHelper
 * map, merges the page into mData and re-sorts the whole list. mData is shared with the EventBus
 * handlers, which patch image URLs in place. Refresh resets to page 1, load more advances the
 * page, and a failure rolls the page number back to match the rows held.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.photosearch.JumpUtils;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.event.ImageAddEvent;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.event.ImageDeleteEvent;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.SimilarSkuListAdapter;
import com.tortarel.JustErp.app.wms.model.SkuListRequestBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相似商品列表
 */
public class SimilarSkuListActivity extends ErpBaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Rows per request. A response with exactly this many rows is also the only signal that turns
     * load more on.
     */
    private static final int PAGE_SIZE = 50;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mErrorView;
    private SimilarSkuListAdapter mAdapter;
    /**
     * Sku ids taken from the incoming condition. The same list object is put into every request by
     * getParam.
     */
    private List<String> mSkuIds = new ArrayList<>();
    /**
     * Keyed by sku_id. A matching entry overrides similarity and oss_img on each fetched row.
     */
    private LinkedHashMap<String, SimilarEntity> mSimilarityMap;
    /**
     * All rows loaded so far across pages. It is rebuilt on page 1, appended to on later pages,
     * and edited in place by the image event handlers.
     */
    private List<SkuItemBean> mData = new ArrayList<>();
    /**
     * Empty means a tap routes to the sku list screen. Non-empty means a tap returns the sku id as
     * an activity result.
     */
    private String mSourceFrom = "";
    /**
     * 1-based page index, sent as PageIndex.
     */
    private int mPageNo = 1;
    private String mCondition;//原始搜索条件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. While registered, the two Subscribe handlers get
        // image events on the main thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_similar_sku_list_layout);
        // initView must run first, because initData sets the adapter on the RecyclerView and the
        // request callback drives the refresh layout.
        initView();
        initData();
    }

    private void initView() {
        TextView textView = findViewById(R.id.top_title);
        textView.setText("商品列表");
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下拉刷新
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getApplicationContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getApplicationContext()));
        mRefreshLayout.setEnableRefresh(true);
        // Load more stays off until a response returns a full page.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        //叹号
        mErrorView = findViewById(R.id.layout_empty);
        //列表
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    private void initData() {
        mCondition = getIntent().getStringExtra("condition");
        if(!TextUtil.isEmpty(mCondition)){
            JSONObject conditionJson = JSONObject.parseObject(mCondition);
            if(conditionJson!=null){
                SkuListRequestBean requestBean = JSONObject.toJavaObject(conditionJson,SkuListRequestBean.class);
                // The ids are moved into mSkuIds and cleared from the bean, which is then
                // serialised back. The condition later returned to the caller therefore keeps its
                // other filters but has an empty sku_ids list.
                if(requestBean!=null && requestBean.sku_ids!=null){
                    mSkuIds.addAll(requestBean.sku_ids);
                    requestBean.sku_ids.clear();
                    mCondition = JSONObject.toJSONString(requestBean);
                }
            }
        }
        // Read once here and consulted on every successful page.
        mSimilarityMap = PhotoSearchHelper.getInstance(this).getSimilarEntityMap();
        mSourceFrom = getIntent().getStringExtra("from");
        mAdapter = new SimilarSkuListAdapter(getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnSkuItemActionListener(new SimilarSkuListAdapter.OnSkuItemActionListener() {
            @Override
            public void onFindSimilar(SkuItemBean skuItemBean) {
                Intent mIntent = new Intent(SimilarSkuListActivity.this, SimilarIIdListActivity.class);
                mIntent.putExtra("i_id", skuItemBean.i_id);
                mIntent.putExtra("from", mSourceFrom);
                // Request code 109 is matched in onActivityResult, which forwards the chosen sku
                // id to this screen's own caller.
                startActivityForResult(mIntent, 109);
            }

            @Override
            public void onSkuItemSelected(SkuItemBean skuItemBean) {
                // A standalone launch opens the sku list route and keeps this screen. Otherwise
                // the sku id and the stripped condition are returned and the screen closes.
                if (StringUtil.isEmpty(mSourceFrom)) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("skuid", skuItemBean.sku_id);
                    RouterUtil.startActivity(SimilarSkuListActivity.this, "/mobile/skulist", mBundle);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("skuid", skuItemBean.sku_id);
                    intent.putExtra("condition", mCondition);
                    SimilarSkuListActivity.this.setResult(Activity.RESULT_OK, intent);
                    SimilarSkuListActivity.this.finish();
                }
            }

            @Override
            public void onImageClick(SkuItemBean skuItemBean) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The viewer is given the large picture URL.
                bundle.putString("imgurl", skuItemBean.pic_big);
                intent.setClass(SimilarSkuListActivity.this, ShowImageActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(com.tortarel.JustErp.lib.logic.R.anim.zoom_enter,
                        com.tortarel.JustErp.lib.logic.R.anim.zoom_exit);
            }

            @Override
            public void onOssImageClick(SkuItemBean skuItemBean) {
                //商品图片管理
                JumpUtils.jump2SkuImageManager(SimilarSkuListActivity.this,skuItemBean);
            }
        });
        // First request, sent with mPageNo still at 1.
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting to 1 makes the callback replace mData instead of appending to it.
        mPageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Incremented before the request is sent. The callbacks roll it back if the page fails.
        mPageNo++;
        loadData();
    }

    private void loadData() {
        List<Object> dataList = new ArrayList<>();
        // The request body is a one-element list holding the JSON string from getParam.
        dataList.add(getParam());
        JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "GetSkuList", dataList, new ReqCallbackAction());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the screen started with code 109 is forwarded. Anything
        // else leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 109) {
            String skuid = data.getStringExtra("skuid");
            Intent intent = new Intent();
            intent.putExtra("skuid", skuid);
            intent.putExtra("condition", mCondition);
            SimilarSkuListActivity.this.setResult(Activity.RESULT_OK, intent);
            SimilarSkuListActivity.this.finish();
        }
    }

    /**
     * 获取请求参数
     */
    public String getParam() {
        // Built fresh on each call, so only PageIndex differs between pages.
        SkuListRequestBean skuListBean = new SkuListRequestBean();
        skuListBean.PageIndex = mPageNo;
        skuListBean.PageSize = PAGE_SIZE;
        skuListBean.sku_ids = mSkuIds;
        skuListBean.show_bin = true;
        Object jsonObject = JSONObject.toJSON(skuListBean);
        return jsonObject.toString();
    }

    /**
     * Any exception, including the one thrown when similarity is null, becomes negative infinity
     * instead of aborting the sort.
     */
    private float parseSimilarity(SkuItemBean item) {
        try {
            return Float.valueOf(item.similarity.replace("%", ""));
        } catch (Exception e) {
            return Float.NEGATIVE_INFINITY;
        }
    }

    /**
     * 主线程，处理增加图片结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleImageAddEvent(ImageAddEvent event) {
        // Only the first row with this sku_id and no oss_img gets the new URL. Rows that already
        // show an image are left unchanged.
        String removedSkuId = event.skuId;
        boolean isNeedRefresh = false;
        for (SkuItemBean itemBean: mData) {
            if (TextUtils.equals(itemBean.sku_id, removedSkuId) && TextUtils.isEmpty(itemBean.oss_img)) {
                isNeedRefresh = true;
                itemBean.oss_img = event.url;
                break;
            }
        }
        // Redraws only when a row actually changed.
        if (isNeedRefresh) {
            mAdapter.refreshData(mData);
        }
    }

    /**
     * 主线程，处理删除图片结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleImageDeleteEvent(ImageDeleteEvent event) {
        String removedSkuId = event.skuId;
        boolean isNeedRefresh = false;
        for (SkuItemBean itemBean: mData) {
            // Rows for other skus are skipped, and the loop stops at the first matching row it
            // changes.
            if (!TextUtils.equals(itemBean.sku_id, removedSkuId)) {
                continue;
            }
            // Type 17 blanks the image of the first matching row, whatever URL was removed.
            if (event.type == 17) {
                itemBean.oss_img = "";
                isNeedRefresh = true;
                break;
            }
            // 判断移除的url是否是当前展示的图片url, 如果是，就替换掉
            if (TextUtils.equals(event.removedUrl, itemBean.oss_img)) {
                itemBean.oss_img = event.placeholderUrl;
                isNeedRefresh = true;
                break;
            }
        }
        if (isNeedRefresh) {
            mAdapter.refreshData(mData);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles GetSkuList replies for both refresh and load more, and tells them apart only by
     * mPageNo.
     */
    public class ReqCallbackAction extends RequestCallBack {
        @Override
        public void onSuccess(Object parent, String msg) {
            DialogJst.stopLoading();
            // Both spinners are stopped, whichever gesture started the request.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            try {
                // The reply is parsed as a JSON array, then serialised again and bound to
                // SkuItemBean. Any failure on the way falls into the catch below.
                JSONArray data = JSON.parseArray(parent.toString());
                String parseJson = data.toString();
                List<SkuItemBean> items = JSON.parseArray(parseJson, SkuItemBean.class);
                // For example, 50 rows turn load more on, while 49 rows or none turn it off.
                if (items == null || items.isEmpty() || items.size() < PAGE_SIZE) {
                    mRefreshLayout.setEnableLoadMore(false);
                } else {
                    mRefreshLayout.setEnableLoadMore(true);
                }
                if (items != null && mSimilarityMap != null) {
                    for (SkuItemBean item : items) {
                        // Rows without a photo-search entry keep the similarity and oss_img sent
                        // by the server.
                        SimilarEntity entity = mSimilarityMap.get(item.sku_id);
                        if(entity == null){
                            continue;
                        }
                        item.similarity = entity.similarity;
                        item.oss_img = entity.url;
                    }
                }
                // Page 1 replaces the rows and later pages append. Either way the combined list is
                // what gets sorted and shown.
                if (mPageNo == 1) {
                    mData.clear();
                    mData.addAll(items);
                } else if (mPageNo > 1) {
                    mData.addAll(items);
                }
                // An empty result on a later page leaves earlier rows in place, so this branch
                // runs only when nothing at all is held.
                if (mData == null || mData.isEmpty()) {
                    showToast("未查到相关数据");
                    mErrorView.setVisibility(View.VISIBLE);
                    mAdapter.refreshData(mData);
                } else {
                    // The whole accumulated list is sorted, so rows from a later page are merged
                    // by similarity instead of staying at the bottom.
                    mErrorView.setVisibility(View.GONE);
                    //默认按相似度排序（降序）
                    Collections.sort(mData, new Comparator<SkuItemBean>() {
                        @Override
                        public int compare(SkuItemBean o1, SkuItemBean o2) {
                            // A "%" suffix is stripped before parsing, e.g. "87.5%" becomes 87.5.
                            // Arguments are swapped so higher similarity comes first. A value that
                            // is missing or can't be parsed sorts after all parsed values.
                            return Float.compare(parseSimilarity(o2), parseSimilarity(o1));
                        }
                    });
                    mAdapter.refreshData(mData);
                }
            } catch (Throwable e) {
                // With 120 rows held, (120 + 49) / 50 gives 3. With none held, the result is
                // raised to 1.
                e.printStackTrace();
                // Goes back to the number of pages held in the list, so the same page is
                // requested again.
                mPageNo = Math.max(1, (mData.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                DialogJst.showError(SimilarSkuListActivity.this, "返回信息解析失败", 2);
            }
        }

        /**
         * Shows the server's message and stops both spinners before the page number is rolled
         * back.
         */
        @Override
        public void onFailure(int errCode, String msg) {
            DialogJst.stopLoading();
            DialogJst.showError(SimilarSkuListActivity.this, msg, 2);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            // Goes back to the number of pages held in the list, at least 1, so a failed load more
            // asks for the same page again and a failed refresh keeps the pages still shown.
            mPageNo = Math.max(1, (mData.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        }
    }
}
